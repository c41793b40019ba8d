/*
 * Robolectric tests of the download path end to end. They cover page-bridge calls on MainFragment,
 * the requests those calls enqueue with DownloadManager, the ids collected in MyApp, the
 * DOWNLOAD_COMPLETE broadcast, the DatabaseHelper rows it writes, the list update and the
 * Snackbar's action. Each test grants storage permission itself, because without it the bridge
 * only asks for it. A finished download is simulated by setting a status on the shadow request,
 * broadcasting its id, and idling the main looper so the receiver and UI updates run.
 */
package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnedor.codec.facebookdownloader.Fragment.MainFragment;
import com.jalnedor.codec.facebookdownloader.Widget.CustomViewPager;
import com.jalnedor.codec.facebookdownloader.model.Image;
import com.jalnedor.codec.facebookdownloader.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/** The page bridge, DownloadManager, the receiver, the database and the Snackbar. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private MainActivity activity;
    private MainFragment browser;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The bridge as the page scripts reach it: the object registered under "FBDownloader".
        WebView webView = activity.findViewById(R.id.web_view);
        browser = (MainFragment) shadowOf(webView).getJavascriptInterface("FBDownloader");
        // Shadow of the system DownloadManager, used to count and inspect enqueued requests.
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private DownloadManager.Request lastRequest() {
        List<Long> ids = MyApp.getInstance().getDownloadIds();
        // The last id in MyApp's list is the newest request, since ids are appended in enqueue
        // order.
        return downloads.getRequest(ids.get(ids.size() - 1));
    }

    @Test
    public void imageWithoutPermissionOnlyAsksForIt() {
        browser.processImage("https://cdn.example.com/p/photo.jpg");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing reaches DownloadManager before the permission is granted.
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void imageIsEnqueuedIntoTheAppFolderUnderItsLastSegment() {
        grantStorage();
        // The URL is wrapped in url(...) with percent-encoded quotes, as CSS background values
        // are. The wrapper and quotes are stripped, but the query string is kept in the request
        // URI.
        browser.processImage("url(%22https://cdn.example.com/p/photo.jpg?size=big%22)");
        // Surrounding spaces and an unquoted url(...) wrapper are also accepted.
        browser.processImage(" url(https://cdn.example.com/q/other.jpg) ");
        // A data: URI is skipped, so three calls yield two requests.
        browser.processImage("data:image/png;base64,AAAA");

        assertEquals(2, downloads.getRequestCount());
        assertEquals(2, MyApp.getInstance().getDownloadIds().size());
        DownloadManager.Request first = downloads.getRequest(MyApp.getInstance().getDownloadIds().get(0));
        assertEquals("https://cdn.example.com/p/photo.jpg?size=big", shadowOf(first).getUri().toString());
        // The file name is the last path segment with the query dropped: "photo.jpg?size=big" is
        // saved as photo.jpg in the app's folder.
        assertTrue(shadowOf(first).getDestination().getPath().endsWith("/Facebook Downloader/photo.jpg"));
        assertEquals("https://cdn.example.com/q/other.jpg", shadowOf(lastRequest()).getUri().toString());
        assertTrue(shadowOf(lastRequest()).getDestination().getPath().endsWith("/Facebook Downloader/other.jpg"));
    }

    /** Picks the item at position in the bottom sheet that processVideo shows. */
    private void chooseInSheet(int position) {
        // Runs pending main-thread work so the sheet is on screen before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView items = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // A null view is enough, because the grid's item-click listener is called with the
        // position.
        items.performItemClick(null, position, 0);
    }

    @Test
    public void videoSheetDownloadsUnderTheHqNameOrWatchesInThePlayer() {
        grantStorage();
        browser.processVideo("https://video.example.com/v.mp4", "https://video.example.com/hq/v");
        chooseInSheet(0);
        assertTrue(shadowOf(lastRequest()).getDestination().getPath()
                .endsWith("/Facebook Downloader/https:__video.example.com_hq_v.mp4"));
        assertEquals("https://video.example.com/v.mp4", shadowOf(lastRequest()).getUri().toString());
        // A 300-character query on the second URL leaves the file name unchanged, so the query is
        // not part of it.
        browser.processVideo("https://video.example.com/v.mp4", "https://video.example.com/hq/v?oh=" + "0123456789".repeat(30));
        chooseInSheet(0);
        assertTrue(shadowOf(lastRequest()).getDestination().getPath()
                .endsWith("/Facebook Downloader/https:__video.example.com_hq_v.mp4"));

        // The second argument plays no part in watching: item 1 starts PlayerActivity with the
        // first URL as its "url" extra.
        browser.processVideo("https://video.example.com/v.mp4", "hq");
        chooseInSheet(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://video.example.com/v.mp4", started.getStringExtra("url"));
    }

    @Test
    public void pagesOutsideFacebookCannotDownload() {
        grantStorage();
        WebView webView = activity.findViewById(R.id.web_view);
        // Following a link outside the start site changes the page the fragment treats as current.
        // After that, neither bridge call enqueues a request or shows the sheet.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/post");
        browser.processImage("https://cdn.example.com/p/photo.jpg");
        browser.processVideo("https://video.example.com/v.mp4", "hq");
        // Idles first so that any pending dialog would already be showing when the null check
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getRequestCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Enqueues url through the page bridge, lets it end with status, and sends DOWNLOAD_COMPLETE. */
    private void finishDownload(String url, int status) {
        browser.processImage(url);
        // The status is set before the broadcast, because the receiver decides from it whether to
        // record the file.
        shadowOf(lastRequest()).setStatus(status);
        List<Long> ids = MyApp.getInstance().getDownloadIds();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(ids.size() - 1)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedImageIsRecordedListedAndGoOpensTheImagesTab() {
        grantStorage();
        // A .jpg URL ends up in the images table under its last segment.
        finishDownload("https://cdn.example.com/p/photo.jpg", DownloadManager.STATUS_SUCCESSFUL);

        List<Image> images = new DatabaseHelper(activity).getImages();
        assertEquals(1, images.size());
        assertEquals("photo.jpg", images.get(0).getName());
        assertTrue(images.get(0).getPath().endsWith("/Facebook Downloader/photo.jpg"));
        assertTrue(new DatabaseHelper(activity).getVideos().isEmpty());

        RecyclerView list = activity.findViewById(R.id.images_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The empty label sits beside the list in the same parent, and a new row hides it.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.noDownloads).getVisibility());
        TextView go = activity.findViewById(android.support.design.R.id.snackbar_action);
        // The Snackbar's action switches the pager to the images tab, index 1.
        go.performClick();
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void finishedVideoIsRecordedAndGoOpensTheVideosTab() {
        grantStorage();
        // This URL is enqueued through processImage yet recorded as a video. The receiver sorts by
        // the downloaded file, not by which bridge call made the request.
        finishDownload("https://video.example.com/clip.mp4", DownloadManager.STATUS_SUCCESSFUL);

        List<Video> videos = new DatabaseHelper(activity).getVideos();
        assertEquals(1, videos.size());
        assertEquals("clip.mp4", videos.get(0).getName());
        assertTrue(new DatabaseHelper(activity).getImages().isEmpty());
        ((TextView) activity.findViewById(android.support.design.R.id.snackbar_action)).performClick();
        // Here the action opens the videos tab, index 2.
        assertEquals(2, ((CustomViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void otherTypesAndUnsuccessfulDownloadsAreNotRecorded() {
        grantStorage();
        // A successful .png download is recorded in neither table.
        finishDownload("https://cdn.example.com/p/page.png", DownloadManager.STATUS_SUCCESSFUL);
        // A failed .jpg is skipped as well.
        finishDownload("https://cdn.example.com/p/photo.jpg", DownloadManager.STATUS_FAILED);

        assertTrue(new DatabaseHelper(activity).getImages().isEmpty());
        assertTrue(new DatabaseHelper(activity).getVideos().isEmpty());
        // Without a recorded row no Snackbar is shown, so its action view is absent.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
    }
}
