/*
 * Shows one row per ContentItem folder, with its name, video count and an icon picked from its
 * path. The list passed in is displayed and filtered in place, while a copy made at construction
 * is the source for getFilter. Each getView call inflates a fresh row, and folders with a count of
 * zero are hidden.
 */
package com.player.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.model.ContentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DirectoryAdapter extends BaseAdapter {
    String[] result;
    int countSdCardVideos;
    List<String> myList;
    String sdCard = null;
    Context context;
    private ArrayList<ContentItem> fileList = new ArrayList<>();
    private ArrayList<ContentItem> sortedMediaFiles = new ArrayList<>();
    /**
     * Each instance keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    public DirectoryAdapter(Context folderActivity, ArrayList<ContentItem> fileList) {
        this.context = folderActivity;
        this.fileList = fileList;
        // The snapshot is taken here, so folders added to the list afterwards vanish on the next
        // getFilter call.
        this.sortedMediaFiles.addAll(fileList);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DirectoryAdapter(Context folderActivity, ArrayList<ContentItem> fileList, String sdCard) {
        this.context = folderActivity;
        this.sdCard = sdCard;
        this.fileList = fileList;
        this.sortedMediaFiles.addAll(fileList);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Hidden zero-count rows are still counted, so getCount includes them.
        return this.fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        ImageView img;
        TextView txtViewCount;
        TextView txtViewName;

        public Holder() {
        }
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        try {
            // The recycled view vi is ignored: each call inflates a new row and makes a new
            // Holder, which is never stored as a tag.
            Holder holder = new Holder();
            ContentItem model = this.fileList.get(position);
            // Inflating with a null parent means the layout root's layout parameters are not
            // applied.
            View rowView = inflater.inflate(R.layout.folder_item, null);
            holder.txtViewName = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.txtViewCount = (TextView) rowView.findViewById(R.id.txtSize);
            holder.img = (ImageView) rowView.findViewById(R.id.imgIcon);
            String imgPath = model.getFolderPath();
            holder.txtViewName.setText(model.getFolderName());
            Log.d("TEST", "item.getFolderName()-->" + model.getFolderName() + " COunt-->" + model.getCount());
            // Folders with no files take up no space.
            if (model.getCount() == 0) {
                rowView.setVisibility(View.GONE);
            } else {
                rowView.setVisibility(View.VISIBLE);
                // A count of 3 shows as 3 Video; the word is not made plural.
                holder.txtViewCount.setText(model.getCount() + " Video");
            }
            // The whole folder path is searched, not only its end, so /sdcard/clip.mp4/x gets the
            // video icon while /sdcard/Movies gets the directory icon.
            if (imgPath.toLowerCase().contains(".mp4") || imgPath.toLowerCase().contains(".mkv")) {
                holder.img.setImageResource(R.drawable.ic_video);
            } else if (imgPath.toLowerCase().contains(".mp3")) {
                // The audio icon is set as the background, while the other two branches set the
                // image source.
                holder.img.setBackgroundResource(R.drawable.ic_audio);
            } else {
                holder.img.setImageResource(R.drawable.ic_directories);
            }
            return rowView;
        } catch (Exception ex) {
            // Any exception, such as a null folder path reaching toLowerCase above, makes this row
            // null after the trace is printed.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Case-insensitive folder name prefix match against the full list; an empty string restores
     * every folder. fileList is FragmentDirectory's list itself, so its taps index the rows shown.
     */
    public void getFilter(String charText) {
        try {
            // A null charText throws before clear, leaving the displayed list unchanged.
            String str = charText.toLowerCase(Locale.getDefault());
            this.fileList.clear();
            if (str.length() == 0) {
                this.fileList.addAll(this.sortedMediaFiles);
            } else {
                for (ContentItem item : this.sortedMediaFiles) {
                    // A null folder name throws after clear, leaving only the matches found so far
                    // and skipping notifyDataSetChanged.
                    if (item.getFolderName().toLowerCase(Locale.getDefault()).startsWith(str)) {
                        this.fileList.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
