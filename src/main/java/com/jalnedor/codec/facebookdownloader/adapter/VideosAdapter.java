/*
 * Lists downloaded videos from DatabaseHelper in a RecyclerView. Thumbnails come from a Picasso
 * instance built with VideoThumbnailHandler added as a request handler. Each row has a share
 * button, a popup with delete, rename and share, and a checkbox for bulk deletion. Every change
 * acts on the file on disk first, then on the database record, the items list and a media scan,
 * and the new count goes to ItemCountListener. Construction registers the adapter with MyApp so
 * that onDownloadComplete reloads the list, and outside code switches selection through
 * setCheckBoxVisible, selectAll, deselectAll and deleteSelected.
 */
package com.jalnedor.codec.facebookdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnedor.codec.facebookdownloader.DatabaseHelper;
import com.jalnedor.codec.facebookdownloader.MainActivity;
import com.jalnedor.codec.facebookdownloader.MyApp;
import com.jalnedor.codec.facebookdownloader.R;
import com.jalnedor.codec.facebookdownloader.listener.ItemCountListener;
import com.jalnedor.codec.facebookdownloader.listener.VideoDownloadListener;
import com.jalnedor.codec.facebookdownloader.model.Video;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.jalnedor.codec.facebookdownloader.media.VideoThumbnailHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter implements VideoDownloadListener {

  private Context context;
  private VideoItemClickListener itemClickListener;
  private LayoutInflater inflater;
  private DatabaseHelper repository;
  private ItemCountListener itemCountListener;
  /**
   * The rows shown. They are read from the database in the constructor and replaced wholesale on
   * download completion, while deletes remove entries in place.
   */
  private ArrayList<Video> items;
  /**
   * Built once in the constructor on the application context, with the video request handler
   * added. Loads made through this instance are what reach VideoThumbnailHandler.
   */
  private Picasso picasso;
  private VideoItemLongClickListener itemLongClickListener;
  private boolean selectionMode = false;
  /**
   * Videos ticked for bulk deletion. These are the same objects as in items, so contains and
   * remove find them through equals.
   */
  private ArrayList<Video> selectedItems;
  /**
   * Applies to all rows together and is changed only through setCheckBoxVisible.
   */
  private Boolean checkBoxVisible = false;

  public VideosAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    repository = new DatabaseHelper(context);
    items = repository.getVideos();
    VideoThumbnailHandler videoThumbnailHandler = new VideoThumbnailHandler();
    // The handler has to be added before build(), because the built Picasso instance is what later
    // resolves the scheme-prefixed paths.
    picasso = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(videoThumbnailHandler).build();
    // Registers this adapter so that onDownloadComplete is called when a download finishes.
    MyApp.getInstance().addDownloadListener(this);

    selectedItems = new ArrayList<>();
  }

  private void shareVideo(Video item) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("video/*");
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share));
    // The stream is whatever AppUtils.getVideoUri returns for the stored path, and it is offered
    // through a share chooser.
    intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getVideoUri(context, item.getPath()));
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createVideoViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((VideoViewHolder) holder, position);
  }

  public void setOnItemClickListener(VideoItemClickListener onItemClickListener) {
    itemClickListener = onItemClickListener;
  }

  public void setOnItemLongClickListener(VideoItemLongClickListener onItemLongClickListener) {
    itemLongClickListener = onItemLongClickListener;
  }

  public void bindViewHolder(VideoViewHolder holder, int position) {
    // The thumbnail is produced by the custom request handler registered for this scheme
    picasso.load(VideoThumbnailHandler.videoScheme + ":" + items.get(position).getPath())
        .into(holder.thumbnail);

    holder.nameView.setText(items.get(position).getName());

    holder.checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
    // Every row's check state follows whether that row is in selectedItems.
    holder.checkBox.setChecked(selectedItems.contains(items.get(position)));

    // The box has already toggled when this listener runs. A checked box adds the row's Video at
    // most once, and an unchecked box removes it if present.
    holder.checkBox.setOnClickListener(v -> {
      if (holder.checkBox.isChecked()) {
        if (!selectedItems.contains(items.get(position))) {
          selectedItems.add(items.get(position));
        }
      } else {
        if (selectedItems.contains(items.get(position))) {
          selectedItems.remove(items.get(position));
        }
      }
    });

    holder.shareButton.setOnClickListener(v -> shareVideo(items.get(position)));

    holder.moreButton.setOnClickListener(v -> {
      PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
      popupMenu.inflate(R.menu.options_menu);
      popupMenu.setOnMenuItemClickListener(item -> {
        switch (item.getItemId()) {
          case R.id.delete:
            // This is the confirm branch. The empty cancel callback leaves the list untouched.
            AppUtils.showConfirmDialog(context, (dialog, which) -> {
              File file = new File(items.get(position).getPath());
              // If the file was deleted, the record, the media scan and the row are removed. If
              // deletion failed and the file still exists, the method returns before
              // notifyDataSetChanged and nothing changes. If the file was already missing, the
              // stale record and the row are dropped.
              if (file.delete()) {
                repository.deleteVideo(items.get(position));
                AppUtils.scanMediaFile(context, items.get(position).getPath());
                // Removal comes last because the database delete and the scan still read
                // items.get(position). Removing first would make that index refer to the following
                // row.
                items.remove(position);
                if (itemCountListener != null) {
                  itemCountListener.onItemCountChanged(items.size());
                }
              } else if (new File(items.get(position).getPath()).exists()) {
                return;
              } else {
                repository.deleteVideo(items.get(position));
                items.remove(position);
                if (itemCountListener != null) {
                  itemCountListener.onItemCountChanged(items.size());
                }
              }
              notifyDataSetChanged();
            }, (dialog, which) -> {

            }, R.string.deleteMsgVideo);
            break;
          case R.id.rename:

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            EditText editText = new EditText(context);
            editText.setText(items.get(position).getName());
            builder.setTitle(context.getString(R.string.saveAs));
            builder.setView(editText);

            builder.setPositiveButton(context.getString(R.string.done), (dialog, which) -> {
              File file = new File(items.get(position).getPath());
              String extension =
                  MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
              // The typed name plus the original extension replaces the file name within the old
              // path. For example, /x/clip.mp4 renamed to holiday gives extension mp4 and path
              // /x/holiday.mp4.
              File renamedFile = new File(items.get(position)
                  .getPath()
                  .replace(file.getName(), editText.getText() + "." + extension));
              boolean success = file.renameTo(renamedFile);
              // The row, model, database and media scan change only when the file was actually
              // renamed.
              if (success) {
                holder.nameView.setText(editText.getText());
                items.get(position).setName(editText.getText().toString());
                items.get(position).setPath(renamedFile.getPath());
                repository.saveVideo(items.get(position));
                AppUtils.scanMediaFile(context, items.get(position).getPath());
              }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
            break;
          case R.id.share:
            shareVideo(items.get(position));
            break;
        }
        // Returns false, so the menu click is not reported as consumed.
        return false;
      });
      popupMenu.show();
    });
  }

  public void setItemCountListener(ItemCountListener itemCountListener) {
    this.itemCountListener = itemCountListener;
  }

  public void setCheckBoxVisible(boolean visible) {
    checkBoxVisible = visible;
    notifyDataSetChanged();
  }

  public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.video_view_adapter, parent, false);
    return new VideoViewHolder(view);
  }

  /**
   * Reloads all videos from the database and shows a snackbar whose Go action opens the videos
   * tab. It then rebinds rows and reports the count. The casts require context to be a
   * MainActivity.
   */
  @Override public void onDownloadComplete() {
    items = repository.getVideos();

    Snackbar.make(((MainActivity) context).getWindow()
        .getDecorView()
        .findViewById(android.R.id.content), context.getString(R.string.video_download_complete),
        Snackbar.LENGTH_LONG)
        .setAction(context.getString(R.string.go), view -> ((MainActivity) context).showVideosTab())
        .setActionTextColor(context.getResources().getColor(R.color.white))
        .show();
    notifyDataSetChanged();
    if (itemCountListener != null) {
      itemCountListener.onItemCountChanged(items.size());
    }
  }

  /**
   * The selection is filled after notifyDataSetChanged(), with the same Video objects held by items.
   */
  public void selectAll() {
    selectionMode = true;
    selectedItems.clear();
    notifyDataSetChanged();
    selectedItems.addAll(items);
  }

  /**
   * Only clears the selection and rebinds so all boxes show unchecked. Whether the boxes are
   * visible is not changed.
   */
  public void deselectAll() {
    selectionMode = false;
    selectedItems.clear();
    notifyDataSetChanged();
  }

  /**
   * An empty selection just hides the checkboxes. Otherwise a confirm dialog runs each selected
   * video through the same three outcomes as a single delete, reports the count once, hides the
   * checkboxes and clears the selection. Cancelling does the same hiding and clearing.
   */
  public void deleteSelected() {
    if (selectedItems.size() > 0) {
      AppUtils.showConfirmDialog(context, (dialog, which) -> {
        for (Video item : selectedItems) {
          File file = new File(item.getPath());
          if (file.delete()) {
            repository.deleteVideo(item);
            AppUtils.scanMediaFile(context, item.getPath());
          } else {
            // The file could not be deleted and is still present. continue skips items.remove, so
            // the row and its record remain.
            if (new File(item.getPath()).exists()) {
              continue;
            } else {
              repository.deleteVideo(item);
            }
          }
          // Reached after a successful delete or when the file was already gone. The matching
          // Video is removed from the shown list.
          items.remove(item);
        }
        if (itemCountListener != null) {
          itemCountListener.onItemCountChanged(items.size());
        }
        // Each of these calls rebinds the list, so removed rows vanish and the checkboxes are
        // hidden.
        setCheckBoxVisible(false);
        deselectAll();
      }, (dialog, which) -> {
        setCheckBoxVisible(false);
        deselectAll();
      }, R.string.deleteAllMsgVideo);
    } else {
      setCheckBoxVisible(false);
    }
  }

  public interface VideoItemClickListener {
    void onItemClick(Video item);
  }

  public interface VideoItemLongClickListener {
    void onItemLongClick(Video item);
  }

  /**
   * Unlike the bind-time handlers, these look up the item through getAdapterPosition() at click time.
   */
  class VideoViewHolder extends RecyclerView.ViewHolder {
    CheckBox checkBox;
    ImageView moreButton;
    ImageView shareButton;
    ImageView thumbnail;
    TextView nameView;

    VideoViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.image_view);
      checkBox = itemView.findViewById(R.id.deleteCheckBox);
      nameView = itemView.findViewById(R.id.name);
      moreButton = itemView.findViewById(R.id.more);
      shareButton = itemView.findViewById(R.id.share);

      // The listener fields are read when the click happens, so they may be set after the holders
      // are created.
      itemView.setOnClickListener(v -> {
        if (itemClickListener != null) {
          itemClickListener.onItemClick(items.get(getAdapterPosition()));
        }
      });
      itemView.setOnLongClickListener(v -> {
        if (itemLongClickListener != null) {
          itemLongClickListener.onItemLongClick(items.get(getAdapterPosition()));
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
      });
    }
  }
}
