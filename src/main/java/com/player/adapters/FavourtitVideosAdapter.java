/*
 * Shows favourite videos as list rows and handles each row's favourite toggle, options popup,
 * delete, rename and share. `getView` binds a row and its listeners. The options icon stores the
 * chosen file's path, name, object and position in instance fields. `showPopup` and the rename,
 * delete and share actions then read those fields. Delete and rename change storage first and only
 * then update the favourites database, the fragment's favourites list, this adapter's filter copy
 * and the folder lists kept by `GlobalContentManager`.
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
import com.player.fragments.FragmentFavouritesVideos;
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

public class FavourtitVideosAdapter extends BaseAdapter {
    /**
     * Rows currently shown; `getFilter` refills it from `sortedMediaFiles`. The constructor
     * assigns the caller's list itself, not a copy, so clearing it here also empties that list.
     */
    private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    /**
     * Full unfiltered set of files, copied once in the constructor; search results are always
     * drawn from here.
     */
    public List<MediaFile> sortedMediaFiles = new ArrayList<MediaFile>();
    /**
     * Static, so every instance shares the context from the most recent construction; the dialogs
     * and broadcasts use it.
     */
    public static Context vContext;
    public ImageLoader imageLoader;
    private LruCache<String, Bitmap> mMemoryCache;
    public static int id;
    MediaFile mediaFile;
    /**
     * Set by the options click and read later by the popup and dialogs; `selectedFilePath`,
     * `selectedFileName`, `positionOfDeletingFile` and `oldFilePath` follow the same pattern.
     */
    MediaFile selected_mediaFile;
    String selectedFilePath;
    String selectedFileName;
    ViewHolder holder;
    /**
     * Row index of the last options or favourite click; delete and rename use it to find the entry
     * in the fragment's list.
     */
    int positionOfDeletingFile;
    /**
     * `oldFilePath` is the path before any rename, kept because the rename handler overwrites
     * `selectedFilePath` with the directory part.
     */
    private String oldFilePath, newFilePath;


    public FavourtitVideosAdapter(Context vcontext, List<MediaFile> mediaFiles) {
        this.vContext = vcontext;
        this.mediaFiles = mediaFiles;
        this.sortedMediaFiles.addAll(mediaFiles);


        imageLoader = new ImageLoader(vContext);

        Log.e("Video", "in the Video Adapter" + vContext);
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the `MediaFile`; callers that need the file index into
        // the list directly.
        return i;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        Log.e("Video", "in the Video Adapter Get View");

        // Only fresh rows are inflated; recycled rows reuse their cached holder. If inflation
        // throws, null is returned.
        if (convertView == null) {
            try {
                convertView = LayoutInflater.from(vContext).inflate(R.layout.list_item, viewGroup, false);

                holder = new ViewHolder();


                holder.txtTitle = convertView.findViewById(R.id.txtTitle);
                holder.ivFileFavourite = convertView.findViewById(R.id.ivFileFavourite);
                holder.ivFileOptions = convertView.findViewById(R.id.ivFileOptions);
                holder.txtSize = convertView.findViewById(R.id.txtSize);
                holder.thumbImage = convertView.findViewById(R.id.imgIcon);


                convertView.setTag(holder);


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // Captured per call so each listener changes the icons of its own row, while the shared
        // `holder` field is overwritten by the next row that is bound.
        final ViewHolder finalHolder = holder;
        // Listeners are set again on every bind because recycled rows get a new position each
        // time.
        holder.ivFileOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionOfDeletingFile = position;
                selected_mediaFile = mediaFiles.get(position);
                selectedFilePath = selected_mediaFile.getPath();
                Log.d("TEST", "Fave selectedFilePath-->" + selectedFilePath);
                oldFilePath = selectedFilePath;
                selectedFileName = selected_mediaFile.getName();


                showPopup(FragmentFavouritesVideos.context, StorageDirectories.locateView(finalHolder.ivFileOptions));


            }
        });
        holder.ivFileFavourite.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                MediaFile mediaFile = mediaFiles.get(position);
                positionOfDeletingFile = position;
               
                // Toggles on the stored state rather than the icon. Removing a favourite also
                // drops the row from the fragment's list and from the filter copy. Adding one
                // changes only the database and icon.
                if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {
                    finalHolder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
                    MainActivity.datasource.removeFavourite(mediaFile.getPath());
                    // `List.remove(int)` returns the removed element, which is then removed by
                    // equality from the unfiltered copy so a later search cannot bring it back.
                    sortedMediaFiles.remove(FragmentFavouritesVideos.mediaFilesFavourite.remove(positionOfDeletingFile));
                    FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();
                } else {
                    finalHolder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
                    MainActivity.datasource.addFavourite(mediaFile);
                }


            }
        });


        mediaFile = mediaFiles.get(position);


        holder.txtTitle.setText(mediaFile.getName());
        holder.txtSize.setText(mediaFile.getTime());

        /*Loading the thumbnail*/
        if (holder.thumbImage != null)
            imageLoader.DisplayImage(mediaFile.getPath(), holder.thumbImage, mediaFile);


        // Icon is set from the database on each bind, so recycled rows never keep the previous
        // row's icon.
        if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {
            holder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
        } else {
            holder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
        }

        return convertView;
    }

    /**
     * Case-insensitive prefix match on the name using the default locale. For example, "ca" keeps
     * "Cat.mp4" but not "Scary.mp4". Empty text restores the full set. Any exception is printed
     * and the list is left as built so far.
     */
    public void getFilter(String textSearch) {
        try {
            String charText = textSearch.toLowerCase(Locale.getDefault());
            mediaFiles.clear();
            if (charText.length() == 0) {
                mediaFiles.addAll(sortedMediaFiles);
            } else {
                for (MediaFile wp : sortedMediaFiles) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        mediaFiles.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static class ViewHolder {
        TextView txtSize;
        TextView txtTitle;
        ImageView thumbImage;
        ImageView ivFileFavourite;
        ImageView ivFileOptions;

    }

    /**
     * `p` is the screen rectangle of the options icon. The popup is half the screen width and 280
     * px tall.
     */
    private void showPopup(final Activity context, Rect p) {
        int popupWidth = MainActivity.Screenwidth / 2;
        int popupHeight = 280;

        // Inflate the file options layout
        LinearLayout viewGroup = context.findViewById(R.id.parent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with `viewGroup` as root attaches the layout to it when `R.id.parent` exists,
        // and the returned view is that root.
        final View layout = layoutInflater.inflate(R.layout.dialoge_file_options, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.left, p.bottom + 30);

        // update config
        int OFFSET_X = 20;
        int OFFSET_Y = 30;

        // Right-aligns the popup with a 20 px margin. For example, with a 1080 px screen, the
        // width is 540 and x is 1080 - 540 - 20 = 520, so the popup ends at 1060.
        int tempX = MainActivity.Screenwidth - popupWidth - OFFSET_X;
        Log.e("POPUP", "p.left: " + p.left);
        Log.e("POPUP", "MainActivity.Screenwidth: " + MainActivity.Screenwidth);
        Log.e("POPUP", "MainActivity.Screenwidth-width: " + (MainActivity.Screenwidth - tempX));
        Log.e("POPUP", "width: " + tempX);
        popup.update(tempX, p.bottom + OFFSET_Y, popupWidth, popupHeight);


        TextView tvRename = (TextView) layout.findViewById(R.id.tvRenameFileOptions);
        TextView tvShare = (TextView) layout.findViewById(R.id.tvShareFileOptions);
        TextView tvDelete = (TextView) layout.findViewById(R.id.tvDeleteFileOptions);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDeleteDialog();

                popup.dismiss();


            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoRenameDialog();

                popup.dismiss();

            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("file://" + new File(selectedFilePath).getAbsolutePath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("*/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                popup.dismiss();
            }
        });

    }

    /**
     * Modal confirmation dialog stretched to full width; it cannot be dismissed with back, only
     * with its two buttons.
     */
    void showVideoDeleteDialog() {
        final Dialog deleteDialog = new Dialog(vContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        deleteDialog.setContentView(R.layout.dialoge_delete_file);
        deleteDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = deleteDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        Button btnCancel = (Button) deleteDialog.findViewById(R.id.btnCancelDeleteFileDialoge);
        Button btnOK = (Button) deleteDialog.findViewById(R.id.btnOkDeleteFileDialoge);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //Delete file from storage
                boolean deleted = new File(selectedFilePath).delete();
                // The media scanner is notified of the path whether or not the delete succeeded.
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedFilePath))));

                // The favourite record, the list row (also in the filter's copy) and the folder
                // entry are removed only after the file is really gone from storage.
                if (deleted) {
                    MainActivity.datasource.removeFavourite(selectedFilePath);


                    // Uses the position saved when the options icon was clicked.
                    sortedMediaFiles.remove(FragmentFavouritesVideos.mediaFilesFavourite.remove(positionOfDeletingFile));
                    FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();
                    // This removes at most one matching path from the folder lists.
                    removeFolderList(oldFilePath);

                } else {
                    Toast.makeText(vContext, "Unfortunately file not deleted successfully!", Toast.LENGTH_SHORT).show();
                }
                deleteDialog.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Renames the selected file on disk, keeping whatever followed the displayed name. It then
     * updates the database, the fragment's entry, the adapter and the folder lists.
     */
    void showVideoRenameDialog() {
        final Dialog renameDialog = new Dialog(vContext);

        renameDialog.setContentView(R.layout.dialoge_rename_file);
        renameDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = renameDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        final EditText etFileName = (EditText) renameDialog.findViewById(R.id.etFileNameRenameDialoge);
        Button btnRename = (Button) renameDialog.findViewById(R.id.btnRenameRenameDialoge);
        Button btnCancel = (Button) renameDialog.findViewById(R.id.btnCancelRenameDialoge);
        TextView tvFileName = (TextView) renameDialog.findViewById(R.id.tvFileNameRenameDialoge);

        tvFileName.setText(selectedFileName);
        etFileName.setText(selectedFileName);

        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName;


                // The original full path is kept for the database lookup, because
                // `selectedFilePath` is rewritten to the directory below.
                String fav_path = selectedFilePath;
                // Example: "/sdcard/Movies/clip.mp4" gives fileName "clip.mp4". The `replace` then
                // leaves "/sdcard/Movies/". `String.replace` removes every occurrence of fileName
                // in the path, not only the last.
                fileName = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
                Log.d("TEST", "selectedFilePath-->" + selectedFilePath + " fileName-->" + fileName);
                selectedFilePath = selectedFilePath.replace(fileName, "");
                Log.d("TEST", "selectedFilePath-->" + selectedFilePath);
                // Splits the file name at the first occurrence of the shown name. With name
                // "clip", "clip.mp4" gives ["", ".mp4"]. If the name does not occur, only one
                // token results.
                String[] Tokens = fileName.split(Pattern.quote(selectedFileName), 2);

                File from = new File(selectedFilePath, fileName);

                String newTitleOnly = etFileName.getText().toString();
                String newFileNameWithExt = newTitleOnly;

                // Keep whatever followed the old name (the extension)
                if (Tokens != null && Tokens.length > 1) {
                    // Example: new title "movie" plus ".mp4" gives "movie.mp4". With a single
                    // token, the typed text is used unchanged as the file name.
                    newFileNameWithExt = newTitleOnly + Tokens[1];
                }
                newFilePath = selectedFilePath + newFileNameWithExt;
                File to = new File(selectedFilePath, newFileNameWithExt);


                // `File.renameTo` returns false instead of throwing on failure. Nothing else is
                // changed in that case.
                boolean isRenamed = from.renameTo(to);
                if (isRenamed) {
                    MainActivity.datasource.updateFavouriteFileName(newTitleOnly, fav_path, to.getAbsolutePath());
                    // Updates the object selected from the shown list. The name is set separately
                    // on the fragment's list entry at the saved position.
                    selected_mediaFile.setPath(to.getAbsolutePath());
                    FragmentFavouritesVideos.mediaFilesFavourite.get(positionOfDeletingFile).setName(etFileName.getText().toString());

                    FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();
                    Toast.makeText(vContext, "File rename successfully!", Toast.LENGTH_SHORT).show();
                    // Uses the full path before the rename, since `selectedFilePath` now holds
                    // only the directory.
                    updateFolderList(oldFilePath, newFilePath);
                } else {
                    Toast.makeText(vContext, "Unfortunately file not rename successfully!", Toast.LENGTH_SHORT).show();
                }
                renameDialog.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }


    /**
     * Searches every folder entry's video paths, ignoring case, and removes only the first match.
     * The folder's count is reset to the remaining size, or the folder is dropped when it becomes
     * empty. The list is saved and "action.ACTION_RENAME" is broadcast only when a match is found.
     */
    public void removeFolderList(String oldname) {
        boolean found = false;
        int deletePos = -1;
        ContentItem contentItem = null;
        ContentItem deletedContentItem = null;

        if (vContext != null) {
            List<ContentItem> contentItemList = GlobalContentManager.getInstance().getContentItemList(vContext);
            if (contentItemList != null && contentItemList.size() > 0) {
                for (int i = 0, size = contentItemList.size(); i < size; i++) {
                    contentItem = contentItemList.get(i);
                    // The inner `break` stops at the first match in a folder. The outer loop stops
                    // once `found` is set.
                    for (int j = 0, sizeVideoList = contentItem.getVideoPaths().size(); j < sizeVideoList; j++) {
                        try {
                            if (contentItem.getVideoPaths().get(j).equalsIgnoreCase(oldname)) {
                                found = true;
                                deletePos = j;
                                deletedContentItem = contentItem;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (found) {
                        //  delete matched item from array list
                        if (deletedContentItem != null) {
                            deletedContentItem.getVideoPaths().remove(deletePos);
                            if (deletedContentItem.getVideoPaths() != null && deletedContentItem.getVideoPaths().size() > 0) {
                                deletedContentItem.setCount(deletedContentItem.getVideoPaths().size());
                            } else {
                                contentItemList.remove(deletedContentItem);
                            }
                        }

                        GlobalContentManager.getInstance().setContentItemList(vContext, contentItemList);
                        Intent intent = new Intent("action.ACTION_RENAME");
                        vContext.sendBroadcast(intent);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Replaces the first path that equals `oldname` (ignoring case) with `newName`, saves the list
     * and broadcasts "action.ACTION_RENAME". If no path matches, nothing is saved or sent.
     */
    private void updateFolderList(String oldname, String newName) {
        Log.d("TEST", "FAV oldname-->" + oldname + " newName-->" + newName);
        boolean found = false;
        ContentItem contentItem = null;

        if (vContext != null) {
            List<ContentItem> contentItemList = GlobalContentManager.getInstance().getContentItemList(vContext);
            if (contentItemList != null && contentItemList.size() > 0) {
                for (int i = 0, size = contentItemList.size(); i < size; i++) {
                    contentItem = contentItemList.get(i);
                    for (int j = 0, sizeVideoList = contentItem.getVideoPaths().size(); j < sizeVideoList; j++) {
                        Log.d("TEST", "List name-->" + contentItem.getVideoPaths().get(j) + " oldname-->" + oldname);
                        try {
                            if (contentItem.getVideoPaths().get(j).equalsIgnoreCase(oldname)) {
                                found = true;
                                // The folder's count is left as is because the number of paths
                                // does not change.
                                contentItem.getVideoPaths().set(j, newName);
                                GlobalContentManager.getInstance().setContentItemList(vContext, contentItemList);
                                Intent intent = new Intent("action.ACTION_RENAME");
                                vContext.sendBroadcast(intent);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

    }


}
