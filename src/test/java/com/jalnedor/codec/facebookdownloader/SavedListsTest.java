/*
 * Robolectric tests of the images and videos tabs as hosted in MainActivity. They cover list order
 * and the empty label, tap, long-press and share intents, rename, single delete, and multi-select
 * from the options menu. Records are written with DatabaseHelper before launch and point at files
 * in a "saved" folder under the app's files dir, so each test can check the file, the database row
 * and the list row together. Helpers find each fragment's RecyclerView, idle the main looper
 * before reading a row, unwrap chooser intents, drive a row's popup menu, and press the confirm
 * dialog's positive button.
 */
package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnedor.codec.facebookdownloader.Fragment.ImagesFragment;
import com.jalnedor.codec.facebookdownloader.Fragment.VideoFragment;
import com.jalnedor.codec.facebookdownloader.model.Image;
import com.jalnedor.codec.facebookdownloader.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The saved images and videos tabs as MainActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

    private File folder;
    private DatabaseHelper db;
    private MainActivity activity;

    @Before
    public void setUp() {
        // App-private storage, so no storage permission is needed for these files.
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved");
        folder.mkdirs();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private String file(String name) throws IOException {
        File file = new File(folder, name);
        // An empty file is enough, since only its existence and name are checked.
        file.createNewFile();
        return file.getPath();
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // Both list fragments use the same RecyclerView id, so the fragment type, not the
                // id, tells them apart.
                return fragment.getView().findViewById(R.id.images_recyclerView);
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    private View row(Class<? extends Fragment> page, int position) {
        // Rows are laid out on the main looper; idling first makes the view holder available.
        shadowOf(Looper.getMainLooper()).idle();
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private String nameAt(Class<? extends Fragment> page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.name)).getText().toString();
    }

    private Intent chosen() {
        // Intents go out through a chooser; this returns the intent inside it.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void chooseInMoreMenu(View row, int item) {
        row.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the chosen
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work that follows the confirmation has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsShowNewestFirstAndTheEmptyLabelWhenThereAreNone() throws IOException {
        db.saveImage(new Image(0, "older.jpg", file("older.jpg")));
        // Saved second, so it is shown first: the lists put the newest record at position 0.
        db.saveImage(new Image(0, "newer.jpg", file("newer.jpg")));
        launch();

        assertEquals("newer.jpg", nameAt(ImagesFragment.class, 0));
        assertEquals("older.jpg", nameAt(ImagesFragment.class, 1));
        View videosPage = (View) list(VideoFragment.class).getParent();
        // With no videos, the list is hidden and the empty label is shown.
        assertEquals(View.GONE, list(VideoFragment.class).getVisibility());
        assertEquals(View.VISIBLE, videosPage.findViewById(R.id.noDownloads).getVisibility());
    }

    @Test
    public void imageTapOpensLongPressAndShareShare() {
        // No file: AppUtils.getImageUri would add one to MediaStore, which Robolectric's refuses.
        db.saveImage(new Image(0, "photo.jpg", new File(folder, "photo.jpg").getPath()));
        launch();
        View row = row(ImagesFragment.class, 0);

        row.performClick();
        assertEquals(Intent.ACTION_VIEW, chosen().getAction());
        row.performLongClick();
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
        row.findViewById(R.id.share).performClick();
        assertEquals("image/*", chosen().getType());
        chooseInMoreMenu(row, R.id.share);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
    }

    @Test
    public void renameKeepsTheExtensionAndUpdatesFileRecordAndRow() throws IOException {
        String path = file("photo.jpg");
        db.saveImage(new Image(0, "photo.jpg", path));
        launch();

        chooseInMoreMenu(row(ImagesFragment.class, 0), R.id.rename);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("beach");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file is moved, so the old name no longer exists.
        assertFalse(new File(path).exists());
        assertTrue(new File(folder, "beach.jpg").exists());
        Image saved = db.getImages().get(0);
        assertEquals("beach", saved.getName());
        assertEquals(new File(folder, "beach.jpg").getPath(), saved.getPath());
        // Rename updates the existing record rather than adding one.
        assertEquals(1, db.getImages().size());
        assertEquals("beach", nameAt(ImagesFragment.class, 0));
    }

    @Test
    public void videoTapPlaysTheFileAndDeleteRemovesFileRecordAndRow() throws IOException {
        String path = file("clip.mp4");
        db.saveVideo(new Video(0, "clip.mp4", path));
        launch();

        row(VideoFragment.class, 0).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), played.getComponent().getClassName());
        // Saved videos play through PlayerActivity, with the file path as the "url" extra.
        assertEquals(path, played.getStringExtra("url"));

        chooseInMoreMenu(row(VideoFragment.class, 0), R.id.delete);
        // Deletion happens once the confirmation dialog's positive button is pressed.
        confirm();
        assertFalse(new File(path).exists());
        assertTrue(db.getVideos().isEmpty());
        assertEquals(0, list(VideoFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void deleteDropsAGoneFileAndKeepsOneThatCannotBeDeleted() throws IOException {
        // A record whose file never existed.
        db.saveImage(new Image(0, "gone.jpg", new File(folder, "gone.jpg").getPath()));
        File stuck = new File(folder, "stuck.jpg");
        // A non-empty directory under a file's name makes File.delete fail, which gives a file
        // that cannot be deleted.
        stuck.mkdirs();
        new File(stuck, "inside").createNewFile();
        db.saveImage(new Image(0, "stuck.jpg", stuck.getPath()));
        launch();

        // Row 0 is stuck.jpg, the newer record. Its file cannot be deleted, so its record stays
        // too.
        chooseInMoreMenu(row(ImagesFragment.class, 0), R.id.delete);
        confirm();
        assertEquals(2, db.getImages().size());
        assertTrue(stuck.exists());

        // Row 1 is gone.jpg. A missing file counts as deleted, so its record is dropped.
        chooseInMoreMenu(row(ImagesFragment.class, 1), R.id.delete);
        confirm();
        List<Image> left = db.getImages();
        assertEquals(1, left.size());
        assertEquals("stuck.jpg", left.get(0).getName());
        assertEquals(1, list(ImagesFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void multiSelectFromTheMenuSelectsAllDeletesAndCancels() throws IOException {
        String kept = file("kept.mp4");
        db.saveVideo(new Video(0, "kept.mp4", kept));
        launch();
        activity.showVideosTab();

        // Outside selection mode, delete does nothing.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertTrue(db.getVideos().size() == 1 && new File(kept).exists());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        CheckBox box = row(VideoFragment.class, 0).findViewById(R.id.deleteCheckBox);
        // Selection mode shows each row's checkbox.
        assertEquals(View.VISIBLE, box.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        assertTrue(((CheckBox) row(VideoFragment.class, 0).findViewById(R.id.deleteCheckBox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        // The row is fetched again because the rebind may give it a new view.
        box = row(VideoFragment.class, 0).findViewById(R.id.deleteCheckBox);
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(box.isChecked());

        // This record is added to the database only, after the list was loaded. It is not a row,
        // so select all does not reach it.
        db.saveVideo(new Video(0, "second.mp4", file("second.mp4")));
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        // Only the listed video's file and record go; the record added after loading remains. The
        // emptied list is then hidden.
        assertTrue(db.getVideos().size() == 1 && !new File(kept).exists());
        assertEquals(View.GONE, list(VideoFragment.class).getVisibility());
    }

    @Test
    public void ticksSurviveARebindAndOnlyTickedRowsAreDeleted() throws IOException {
        String image = file("b.jpg");
        db.saveImage(new Image(0, "a.jpg", file("a.jpg")));
        db.saveImage(new Image(0, "b.jpg", image));
        String video = file("y.mp4");
        db.saveVideo(new Video(0, "x.mp4", file("x.mp4")));
        db.saveVideo(new Video(0, "y.mp4", video));
        launch();
        activity.showImagesTab();

        shadowOf(activity).clickMenuItem(R.id.action_select);
        row(ImagesFragment.class, 0).findViewById(R.id.deleteCheckBox).performClick();
        // Forcing a rebind of every row checks that ticks are not held only in the checkbox views.
        list(ImagesFragment.class).getAdapter().notifyDataSetChanged();
        assertTrue(((CheckBox) row(ImagesFragment.class, 0).findViewById(R.id.deleteCheckBox)).isChecked());
        assertFalse(((CheckBox) row(ImagesFragment.class, 1).findViewById(R.id.deleteCheckBox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        // Row 0 was b.jpg, the newer image, so that is the file removed.
        assertTrue(db.getImages().size() == 1 && !new File(image).exists());

        activity.showVideosTab();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        // Row 1 is x.mp4, the older video. Unticking it after select all leaves only y.mp4 to
        // delete.
        row(VideoFragment.class, 1).findViewById(R.id.deleteCheckBox).performClick();
        list(VideoFragment.class).getAdapter().notifyDataSetChanged();
        assertFalse(((CheckBox) row(VideoFragment.class, 1).findViewById(R.id.deleteCheckBox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals("x.mp4", db.getVideos().get(0).getName());
        assertTrue(db.getVideos().size() == 1 && !new File(video).exists());
    }

    @Test
    public void upgradeKeepsTheSavedRecords() throws IOException {
        db.saveImage(new Image(0, "kept.jpg", file("kept.jpg")));
        // Called directly, from version 1 to 2, on the open database; saved rows must survive it.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("kept.jpg", db.getImages().get(0).getName());
    }
}
