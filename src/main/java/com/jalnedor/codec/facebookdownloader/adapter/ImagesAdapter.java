/*
 * Backs a RecyclerView list of downloaded images, held as Image records loaded from
 * DatabaseHelper. Each row shows a Picasso thumbnail and a name, a share button, a popup for
 * delete, rename and share, and a checkbox used for multi-select. Delete and rename act on the
 * file on disk first, then on the database record, the items list and a media scan, and the new
 * count is reported to ItemCountListener. The constructor registers the adapter with MyApp so that
 * onDownloadComplete can reload the list. Outside code drives selection through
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
import com.jalnedor.codec.facebookdownloader.listener.ImageDownloadListener;
import com.jalnedor.codec.facebookdownloader.listener.ItemCountListener;
import com.jalnedor.codec.facebookdownloader.model.Image;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter implements ImageDownloadListener {

  private Context context;
  private ImageItemClickListener itemClickListener;
  private LayoutInflater inflater;
  private DatabaseHelper repository;
  private ItemCountListener itemCountListener;
  /**
   * The rows shown. They are loaded in the constructor and replaced wholesale in
   * onDownloadComplete, while deletes remove entries in place.
   */
  private ArrayList<Image> items;
  private ImageItemLongClickListener itemLongClickListener;
  private boolean selectionMode = false;
  /**
   * Images ticked for bulk deletion. Entries are the same objects held in items and are matched
   * through contains and remove, that is, through equals.
   */
  private ArrayList<Image> selectedItems;
  /**
   * Applies to every row at once and is changed only through setCheckBoxVisible.
   */
  private Boolean checkBoxVisible = false;

  public ImagesAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    repository = new DatabaseHelper(context);
    items = repository.getImages();
    selectedItems = new ArrayList<>();

    // Registers this adapter for download notifications so that onDownloadComplete can refresh it.
    MyApp.getInstance().addDownloadListener(this);
  }

  private void shareImage(Image item) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share));
    // The stream is whatever AppUtils.getImageUri returns for the stored path. The chooser lets
    // the user pick the receiving app.
    intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getImageUri(context, item.getPath()));
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createImageViewHolder(parent, viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ImageViewHolder) holder, position);
  }

  public void setOnItemClickListener(ImageItemClickListener onItemClickListener) {
    itemClickListener = onItemClickListener;
  }

  public void setOnItemLongClickListener(ImageItemLongClickListener onItemLongClickListener) {
    itemLongClickListener = onItemLongClickListener;
  }

  public void bindViewHolder(ImageViewHolder holder, int position) {

    // Picasso decodes the file off the main thread and fills the recycled thumbnail view,
    // replacing any earlier request for that view.
    Picasso.with(context).load(new File(items.get(position).getPath())).into(holder.thumbnail);

    holder.nameView.setText(items.get(position).getName());

    holder.checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
    // Every row's check state follows whether that row is in selectedItems.
    holder.checkBox.setChecked(selectedItems.contains(items.get(position)));

    // A CheckBox toggles before its click listener runs, so isChecked() gives the new state.
    // Ticking adds the row's Image, unticking removes it, and the contains checks keep duplicates
    // out.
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

    holder.shareButton.setOnClickListener(v -> shareImage(items.get(position)));

    holder.moreButton.setOnClickListener(v -> {
      PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
      popupMenu.inflate(R.menu.options_menu);
      popupMenu.setOnMenuItemClickListener(item -> {
        switch (item.getItemId()) {
          case R.id.delete:
            // This is the confirm branch. The cancel callback below does nothing, so the row is
            // left as it was.
            AppUtils.showConfirmDialog(context, (dialog, which) -> {
              File file = new File(items.get(position).getPath());
              // There are three outcomes. If the file was deleted, the record, the scan and the
              // row all go. If deletion failed but the file still exists, the method returns
              // before notifyDataSetChanged and nothing changes. If the file was already gone,
              // only the stale record and the row are dropped.
              if (file.delete()) {
                repository.deleteImage(items.get(position));
                AppUtils.scanMediaFile(context, items.get(position).getPath());
                // The row is removed only after the path has been read for the database delete and
                // the scan. After removal, items.get(position) would point at the next row.
                items.remove(position);
                if (itemCountListener != null) {
                  itemCountListener.onItemCountChanged(items.size());
                }
              } else if (new File(items.get(position).getPath()).exists()) {
                return;
              } else {
                repository.deleteImage(items.get(position));
                items.remove(position);
                if (itemCountListener != null) {
                  itemCountListener.onItemCountChanged(items.size());
                }
              }
              notifyDataSetChanged();
            }, (dialog, which) -> {

            }, R.string.deleteMsgImage);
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
              // The new path swaps the file name inside the old path for the typed name plus the
              // old extension. For example, /x/a.jpg with input b gives extension jpg and path
              // /x/b.jpg.
              File renamedFile = new File(items.get(position)
                  .getPath()
                  .replace(file.getName(), editText.getText() + "." + extension));
              boolean success = file.renameTo(renamedFile);
              // The row, model, database and media scan are updated only when the file was actually
              // renamed.
              if (success) {
                holder.nameView.setText(editText.getText());
                items.get(position).setName(editText.getText().toString());
                items.get(position).setPath(renamedFile.getPath());
                repository.saveImage(items.get(position));
                AppUtils.scanMediaFile(context, items.get(position).getPath());
              }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
            break;
          case R.id.share:
            shareImage(items.get(position));
            break;
        }
        // Returns false, so the popup click is not reported as consumed.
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

  public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.images_view_adapter, parent, false);
    return new ImageViewHolder(view);
  }

  /**
   * Reloads every image from the database and shows a snackbar whose Go action switches
   * MainActivity to the images tab. It then rebinds all rows and reports the new count. The casts
   * require context to be a MainActivity.
   */
  @Override public void onDownloadComplete() {
    items = repository.getImages();

    Snackbar.make(((MainActivity) context).getWindow()
        .getDecorView()
        .findViewById(android.R.id.content), context.getString(R.string.image_download_complete),
        Snackbar.LENGTH_LONG)
        .setAction(context.getString(R.string.go), view -> ((MainActivity) context).showImagesTab())
        .setActionTextColor(context.getResources().getColor(R.color.white))
        .show();
    notifyDataSetChanged();
    if (itemCountListener != null) {
      itemCountListener.onItemCountChanged(items.size());
    }
  }

  /**
   * The selection is filled after notifyDataSetChanged(), with the same Image objects held by items.
   */
  public void selectAll() {
    selectionMode = true;
    selectedItems.clear();
    notifyDataSetChanged();
    selectedItems.addAll(items);
  }

  /**
   * Clears the selection and rebinds so every box shows unchecked. Checkbox visibility is left as
   * it is.
   */
  public void deselectAll() {
    selectionMode = false;
    selectedItems.clear();
    notifyDataSetChanged();
  }

  /**
   * With nothing selected, this only hides the checkboxes. Otherwise, after confirmation, each
   * selected file takes the same three-way path as a single delete, the count is reported once,
   * the checkboxes are hidden and the selection is cleared. Cancelling also hides the checkboxes
   * and clears the selection.
   */
  public void deleteSelected() {
    if (selectedItems.size() > 0) {
      AppUtils.showConfirmDialog(context, (dialog, which) -> {
        for (Image item : selectedItems) {
          File file = new File(item.getPath());
          if (file.delete()) {
            repository.deleteImage(item);
            AppUtils.scanMediaFile(context, item.getPath());
          } else {
            // Deletion failed but the file is still there. continue skips items.remove, so both
            // the row and its record stay.
            if (new File(item.getPath()).exists()) {
              continue;
            } else {
              repository.deleteImage(item);
            }
          }
          // Reached after a successful delete or when the file was already gone. remove(Object)
          // drops the matching Image from the shown list.
          items.remove(item);
        }

        if (itemCountListener != null) {
          itemCountListener.onItemCountChanged(items.size());
        }
        // setCheckBoxVisible and deselectAll both rebind the list, so removed rows disappear and
        // the checkboxes hide.
        setCheckBoxVisible(false);
        deselectAll();
      }, (dialog, which) -> {
        setCheckBoxVisible(false);
        deselectAll();
      }, R.string.deleteAllMsgImage);
    } else {
      setCheckBoxVisible(false);
    }
  }

  public interface ImageItemClickListener {
    void onItemClick(Image item);
  }

  public interface ImageItemLongClickListener {
    void onItemLongClick(Image item);
  }

  /**
   * Unlike the bind-time handlers, these look up the item through getAdapterPosition() at click time.
   */
  class ImageViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;
    ImageView moreButton;
    ImageView shareButton;
    ImageView thumbnail;
    TextView nameView;

    ImageViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.image_view);
      nameView = itemView.findViewById(R.id.name);
      moreButton = itemView.findViewById(R.id.more);
      shareButton = itemView.findViewById(R.id.share);
      checkBox = itemView.findViewById(R.id.deleteCheckBox);

      // The listener fields are read at click time, so the click setters can be called after rows
      // already exist.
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
