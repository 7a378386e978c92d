/*
 * Binds a list of Item objects to list rows, showing each title, its time text and a thumbnail
 * requested through ImageLoader. The adapter displays the caller's list directly and keeps a
 * separate snapshot taken at construction. getFilter rebuilds the displayed list from that
 * snapshot by title prefix and refreshes the view.
 */
package com.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.model.Item;
import com.player.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AudioAdapter extends BaseAdapter {
    Item mediaFile;
    private List<Item> mediaFiles = new ArrayList();
    private Context vContext;
    public ImageLoader imageLoader;
    private List<Item> sortedMediaFiles = new ArrayList();

    public AudioAdapter(Context c, List<Item> items) {
        this.vContext = c;
        // The caller's list is kept by reference, so getFilter clears and refills the caller's
        // list as well.
        this.mediaFiles = items;
        // The snapshot holds the items present at construction; items added to the caller's list
        // later are dropped by the next getFilter call.
        this.sortedMediaFiles.addAll(items);
        this.imageLoader = new ImageLoader(this.vContext);
    }

    @Override
    public int getCount() {
        return this.mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View v, ViewGroup parent) {
        ViewHolder viewholder = null;
        // A recycled row reuses the ViewHolder from its tag; a new row is inflated and its views
        // looked up only once.
        if (v == null) {
            try {
                v = LayoutInflater.from(this.vContext).inflate(R.layout.list_item, parent, false);
                viewholder = new ViewHolder();
                viewholder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                viewholder.txtSize = (TextView) v.findViewById(R.id.txtSize);
                viewholder.thumbImage = (ImageView) v.findViewById(R.id.imgIcon);
                v.setTag(viewholder);
                viewholder.ivFileFavourite = (ImageView) v.findViewById(R.id.ivFileFavourite);
                viewholder.ivFileOptions = (ImageView) v.findViewById(R.id.ivFileOptions);
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        } else {
            viewholder = (ViewHolder) v.getTag();
        }
        // mediaFile holds only the item of the most recently bound row.
        this.mediaFile = this.mediaFiles.get(index);
        // These icons are hidden but still take up space.
        viewholder.ivFileFavourite.setVisibility(View.INVISIBLE);
        viewholder.ivFileOptions.setVisibility(View.INVISIBLE);
        viewholder.txtTitle.setText(this.mediaFile.getTitle());
        viewholder.txtSize.setText(this.mediaFile.getTime());
        if (viewholder.thumbImage != null) {
            // The path and the item are passed to ImageLoader together with the view; rows whose
            // layout lacks an imgIcon view skip the thumbnail request.
            this.imageLoader.DisplayImage(this.mediaFile.getPath(), viewholder.thumbImage, this.mediaFile);
        }
        return v;
    }

    public void getFilter(String charText) {
        try {
            // A null charText throws here, before clear, so the list stays as it was and the
            // exception is only printed.
            String str = charText.toLowerCase(Locale.getDefault());
            this.mediaFiles.clear();
            if (str.length() == 0) {
                this.mediaFiles.addAll(this.sortedMediaFiles);
            } else {
                Iterator<Item> it = this.sortedMediaFiles.iterator();
                while (it.hasNext()) {
                    Item mediaFile = it.next();
                    // Matches title prefixes case-insensitively in the default locale, e.g. ro
                    // keeps Rock Song and road but not Hero; the snapshot's order is kept.
                    if (mediaFile.getTitle().toLowerCase(Locale.getDefault()).startsWith(str)) {
                        this.mediaFiles.add(mediaFile);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        ImageView ivFileFavourite;
        ImageView ivFileOptions;
        ImageView thumbImage;
        TextView txtSize;
        TextView txtTitle;

        ViewHolder() {
        }
    }
}
