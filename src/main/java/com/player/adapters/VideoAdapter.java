/*
 * Binds a list of MediaFile entries to list rows that show the name, time, thumbnail and a
 * favourite toggle, and offers rename, share and delete for each row through a popup menu. The
 * row's options click must come first: it records the row index, the MediaFile, its path and its
 * name in shared fields, which the popup's share action and the delete and rename dialogs then
 * read. Favourites are kept in MainActivity.datasource and are updated on toggle, delete and
 * rename. Delete and rename also patch the folder lists held by GlobalContentManager and broadcast
 * action.ACTION_RENAME, while getFilter narrows the shown list by name prefix from a saved copy.
 */
package com.player.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.activity.MainActivity;
import com.player.model.ContentItem;
import com.player.model.MediaFile;
import com.player.utils.GlobalContentManager;
import com.player.utils.ImageLoader;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class VideoAdapter extends BaseAdapter {

    /**
     * The list the rows show; it is the caller's own list object, so filtering, deleting and
     * renaming change it for the caller too.
     */
    private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    /**
     * A copy of the starting contents that getFilter rebuilds from; delete removes from it as
     * well, so a deleted file does not come back after filtering.
     */
    public List<MediaFile> sortedMediaFiles = new ArrayList<MediaFile>();
    /**
     * Static, so every instance shares it and it holds the Activity of the most recently built
     * adapter; toasts, broadcasts and folder-list updates go through it.
     */
    public static Activity vContext;
    private LruCache<String, Bitmap> mMemoryCache;
    public static int id;
    public ImageLoader imageLoader;

    public VideoAdapter(Activity vContext, List<MediaFile> mediaFiles) {
        super();
        this.vContext = vContext;
        this.mediaFiles = mediaFiles;
        this.sortedMediaFiles.addAll(mediaFiles);
        imageLoader = new ImageLoader(vContext);
        Log.e("Video", "in the Video Adapter" + vContext);
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so the row count follows getFilter, delete and any change the
        // caller makes to the shared list.
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the MediaFile at that position.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so that rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView txtTitle, txtSize;
        ImageView thumbImage, ivFileOptions, ivFileFavourite;
    }

    /**
     * Shared fields: holder and mediaFile are overwritten on every getView, while the selected_
     * fields and positionOfDeletingFile are set only by an options click and read later by the
     * popup and the dialogs.
     */
    ViewHolder holder;
    MediaFile mediaFile, selected_mediaFile;
    String selectedFilePath, selectedFileName;
    private String newFilePath, oldFilePath;
    int positionOfDeletingFile;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e("Video", "in the Video Adapter Get View");

        // Inflate and wire up a holder only when no recycled row is offered; an inflation error
        // returns null.
        if (convertView == null) {
            try {

                convertView = LayoutInflater.from(vContext).inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.ivFileFavourite = (ImageView) convertView.findViewById(R.id.ivFileFavourite);
                holder.ivFileOptions = (ImageView) convertView.findViewById(R.id.ivFileOptions);
                holder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }

        holder = (ViewHolder) convertView.getTag();

        final ViewHolder finalHolder = holder;

        // Listeners are set again on every bind, so a recycled row's buttons act on the position
        // captured now, not the one the row first showed.
        holder.ivFileOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the row's state before the popup opens; the share, delete and rename
                // handlers read these fields instead of taking arguments.
                positionOfDeletingFile = position;


                selected_mediaFile = mediaFiles.get(position);

                selectedFilePath = selected_mediaFile.getPath();

                selectedFileName = selected_mediaFile.getName();

                showPopup(vContext, StorageDirectories.locateView(finalHolder.ivFileOptions));
            }
        });

        holder.ivFileFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaFile media_file = mediaFiles.get(position);

                // Toggles the favourite by path: the icon changes at once and the store follows,
                // e.g. clicking a favourite row shows ic_unfavourite and removes its path.
                if (MainActivity.datasource.checkFavouriteOrNot(media_file.getPath())) {

                    finalHolder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
                    MainActivity.datasource.removeFavourite(media_file.getPath());

                } else {
                    finalHolder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
                    MainActivity.datasource.addFavourite(media_file);

                }
            }
        });

        mediaFile = mediaFiles.get(position);
        holder.txtTitle.setText(mediaFile.getName());
        holder.txtSize.setText(mediaFile.getTime());

        // oldFilePath is overwritten by each row bound, so delete and rename assign it from
        // selectedFilePath before use.
        oldFilePath = mediaFile.getPath();

        if (holder.thumbImage != null) {
            // ImageLoader is given the path, the target view and the MediaFile to fill the
            // thumbnail.
            imageLoader.DisplayImage(mediaFile.getPath(), holder.thumbImage, mediaFile);
        }

        // The icon is set from the store on every bind, so a recycled row never keeps the previous
        // row's favourite state.
        if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {
            holder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
        } else {
            holder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
        }

        return convertView;
    }

    // to filter all video list from EditText

    public void getFilter(String charText) {
        // Rebuilds mediaFiles from sortedMediaFiles: empty text restores every entry; otherwise it
        // keeps names that start with the text, case-insensitive in the default locale, so "ho"
        // keeps "Holiday" but not "Photo". Exceptions are printed, and the list keeps whatever it
        // held when the exception was thrown.
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            if (mediaFiles != null)
                mediaFiles.clear();

            if (charText.length() == 0) {
                mediaFiles.addAll(sortedMediaFiles);
            } else {
                for (MediaFile vd : sortedMediaFiles) {
                    if (vd.getName().toLowerCase(Locale.getDefault()).startsWith(charText))
                        mediaFiles.add(vd);
                }
            }
            // Redraws the rows using the new size that getCount reports.
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Activity activity;

    private void showPopup(Activity activity, Rect location) {

        // The popup takes half the screen width; for a 1080 px screen that is 540 px.
        int popupWidth = MainActivity.Screenwidth / 2;

        LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.parent);

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialoge_file_options, viewGroup);

        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Displaying the popup at the specified location, then moving it near the right edge.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, location.left, location.bottom);

        // Moves the popup so its right edge sits 20 px from the screen's edge; with 1080 px, x =
        // 1080 - 540 - 20 = 520, and the anchor's bottom stays as y.
        int offset_x = MainActivity.Screenwidth - popupWidth - 20;

        popup.update(offset_x, location.bottom, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);


        TextView tvRenameDialogeOption = (TextView) layout.findViewById(R.id.tvRenameFileOptions);
        TextView tvShareDialogeOption = (TextView) layout.findViewById(R.id.tvShareFileOptions);
        TextView tvDeleteDialogeOption = (TextView) layout.findViewById(R.id.tvDeleteFileOptions);

        // Stored so the click handlers reach the same activity the popup was shown in.
        this.activity = activity;

        tvDeleteDialogeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDeleteDialog(VideoAdapter.this.activity);
                popup.dismiss();
            }
        });

        tvRenameDialogeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoRename(VideoAdapter.this.activity);
                popup.dismiss();
            }
        });

        tvShareDialogeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri shareUri = Uri.parse("file://" + new File(selectedFilePath).getAbsolutePath());
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                sharingIntent.setType("*/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                VideoAdapter.this.activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                popup.dismiss();
            }
        });

    }


    public void showVideoDeleteDialog(Activity activity) {

        // A non-cancelable dialog sized to full width, so only its two buttons close it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoge_delete_file);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Button btnCancel, btnOk;
        btnCancel = (Button) dialog.findViewById(R.id.btnCancelDeleteFileDialoge);
        btnOk = (Button) dialog.findViewById(R.id.btnOkDeleteFileDialoge);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete the file chosen from the options menu, not the last bound row
                oldFilePath = selectedFilePath;
                boolean deleted = new File(oldFilePath).delete();

                // The scanner broadcast goes out whether or not the delete worked, so the media
                // store rechecks the path either way.
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldFilePath))));
                if (deleted) {
                    MainActivity.datasource.removeFavourite(oldFilePath);
                    // the row is removed by its stored index and only on success, so the list
                    // shows only files whose delete succeeded; the filter's copy drops it too
                    sortedMediaFiles.remove(mediaFiles.remove(positionOfDeletingFile));
                    notifyDataSetChanged();
                    Toast.makeText(vContext, "File deleted successfully!", Toast.LENGTH_SHORT).show();
                    // Drops the path from the folder lists once the row is gone.
                    removeFolderList(oldFilePath);
                } else {
                    Toast.makeText(vContext, "Unfortunately file not deleted successfully!", Toast.LENGTH_SHORT).show();

                }

                // The dialog closes after both success and failure.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Renames the file chosen from the options menu, keeping whatever follows its display name in
     * the file name, such as the extension.
     */
    public void showVideoRename(Context mContext) {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoge_rename_file);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText etFileName = (EditText) dialog.findViewById(R.id.etFileNameRenameDialoge);

        Button btnOk, btnCancel;
        btnOk = (Button) dialog.findViewById(R.id.btnRenameRenameDialoge);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancelRenameDialoge);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvFileNameRenameDialoge);
        tvMessage.setText(selectedFileName);
        etFileName.setText(selectedFileName);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String fav_path = selectedFilePath;

                // For /sdcard/Movies/clip.mp4 with display name clip, file_title is clip.mp4 and
                // selectedFilePath becomes /sdcard/Movies/, which it still holds after this click
                // ends.
                String file_title = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
                oldFilePath = selectedFilePath;

                selectedFilePath = selectedFilePath.replace(file_title, "");

                // split off the part after the display name (the extension)
                String[] Tokens = file_title.split(Pattern.quote(selectedFileName), 2);

                File renamedFile = new File(selectedFilePath, file_title);

                String newTitleOnly = etFileName.getText().toString();
                String newFileNameWithExt = "";
                // With name clip, Tokens is ["", ".mp4"], so typing holiday gives holiday.mp4; if
                // the name is absent from file_title there is one token, and the typed text is
                // used as is, with no extension.
                if (Tokens != null && Tokens.length > 1) {

                    newFileNameWithExt = newTitleOnly + Tokens[1];

                } else {

                    newFileNameWithExt = newTitleOnly;
                }

                // The directory plus the new name, passed later to updateFolderList as the
                // replacement path.
                newFilePath = selectedFilePath + newFileNameWithExt;
                File renamedFileNew = new File(selectedFilePath, newFileNameWithExt);

                boolean renamed = renamedFile.renameTo(renamedFileNew);

                // The old path is scanned whatever the outcome, so the media store can drop or
                // keep it.
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fav_path))));

                if (renamed) {

                    // On KitKat and later only the new file is scanned; older versions get a mount
                    // broadcast for the whole external storage directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(renamedFileNew));
                        vContext.sendBroadcast(mediaScanIntent);

                    } else {
                        vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // Favourite entries move to the new title and absolute path, matched by the
                    // old path.
                    MainActivity.datasource.updateFavouriteFileName(newTitleOnly, fav_path, renamedFileNew.getAbsolutePath());

                    // The row's path gets the full new file name, while its name below is the
                    // typed title without the extension.
                    selected_mediaFile.setPath(renamedFileNew.getAbsolutePath());

                    mediaFiles.get(positionOfDeletingFile).setName(etFileName.getText().toString());
                    notifyDataSetChanged();

                    Toast.makeText(vContext, "File rename successfully!", Toast.LENGTH_SHORT).show();

                    updateFolderList(oldFilePath, newFilePath);

                } else {
                    Toast.makeText(vContext, "Unfortunately file not rename successfully!", Toast.LENGTH_SHORT).show();

                }

                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Finds the first content item that holds the path (case-insensitive), removes the path, then
     * updates the item's count or drops the item once it is empty, saves the list and broadcasts
     * action.ACTION_RENAME; later items are not searched.
     */
    public void removeFolderList(String oldname) {

        boolean isFound = false;
        ContentItem deleteItem = null;
        int deletePosition = -1;

        if (vContext != null) {

            ArrayList<ContentItem> arrayList = GlobalContentManager.getInstance().getContentItemList(vContext);

            if (arrayList != null && arrayList.size() > 0) {

                int nCount = arrayList.size();

                for (int i = 0; i < nCount; ++i) {

                    ContentItem videoItem = arrayList.get(i);
                    int nsize = videoItem.getVideoPaths().size();

                    for (int j = 0; j < nsize; j++) {

                        try {

                            if (videoItem.getVideoPaths().get(j).equalsIgnoreCase(oldname)) {

                                isFound = true;

                                deletePosition = j;

                                deleteItem = videoItem;
                                // Leaves only the inner loop; isFound stops the outer loop after
                                // the save.
                                break;
                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }

                    if (isFound) {

                        if (deleteItem != null) {

                            deleteItem.getVideoPaths().remove(deletePosition);


                            // For example, an item with three paths keeps two and gets count 2,
                            // while an item with a single path is removed from the list.
                            if (deleteItem.getVideoPaths() != null && deleteItem.getVideoPaths().size() > 0) {

                                deleteItem.setCount(deleteItem.getVideoPaths().size());

                            } else {

                                arrayList.remove(deleteItem);
                            }


                        }

                        GlobalContentManager.getInstance().setContentItemList(vContext, arrayList);
                        vContext.sendBroadcast(new Intent("action.ACTION_RENAME"));
                        break;

                    }

                }

            }
        }
    }

    /**
     * Replaces the first path equal to oldname, ignoring case, with newName, then saves the list
     * and broadcasts action.ACTION_RENAME; nothing is saved or sent when no path matches.
     */
    private void updateFolderList(String oldname, String newName) {

        boolean isFound = false;

        if (vContext != null) {

            ArrayList<ContentItem> arrayList = GlobalContentManager.getInstance().getContentItemList(vContext);

            if (arrayList != null && arrayList.size() > 0) {

                int nCount = arrayList.size();

                for (int i = 0; i < nCount; ++i) {

                    ContentItem videoItem = arrayList.get(i);
                    int nsize = videoItem.getVideoPaths().size();

                    for (int j = 0; j < nsize; j++) {
                        Log.d("TEST", "List name-->" + videoItem.getVideoPaths().get(j) + " oldname-->" + oldname);
                        try {
                            if (videoItem.getVideoPaths().get(j).equalsIgnoreCase(oldname)) {
                                // Saving and broadcasting happen inside the loop at the match,
                                // then both loops stop.
                                videoItem.getVideoPaths().set(j, newName);
                                GlobalContentManager.getInstance().setContentItemList(vContext, arrayList);
                                vContext.sendBroadcast(new Intent("action.ACTION_RENAME"));
                                isFound = true;
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    if (isFound) {

                        break;
                    }

                }
            }
        }
    }

}
