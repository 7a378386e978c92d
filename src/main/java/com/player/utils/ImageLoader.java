package com.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dorvilix.mvplayer.audioplayer.R;
import com.player.model.Item;
import com.player.model.MediaFile;

/**
 * Shows list thumbnails: a video's frame or an audio file's embedded picture, read in the
 * background and kept in a memory cache shared by all adapters.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    // thumbnails are scaled down to this width so the cache holds many rows, not a few frames
    private static final int THUMB_WIDTH = 256;

    private static final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // in kilobytes, like the cache size
                    return bitmap.getByteCount() / 1024;
                }
            };

    // the adapters pass their context; files are read by path, so it is not kept
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String path, ImageView imageView, MediaFile mediaFile) {
        display(path, imageView, mediaFile, R.drawable.ic_video, true);
    }

    public void DisplayImage(String path, ImageView imageView, Item item) {
        display(path, imageView, null, R.drawable.ic_audio, false);
    }

    private void display(String path, ImageView imageView, MediaFile mediaFile, int placeholder,
                         boolean video) {
        // the tag tells a finished load whether the (recycled) row still shows this path
        imageView.setTag(path);
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (mediaFile != null) {
                mediaFile.setThumbnail(bitmap);
            }
            return;
        }
        imageView.setImageResource(placeholder);
        new ThumbnailTask(path, imageView, mediaFile, video)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private final String path;
        private final ImageView imageView;
        private final MediaFile mediaFile;
        private final boolean video;

        ThumbnailTask(String path, ImageView imageView, MediaFile mediaFile, boolean video) {
            this.path = path;
            this.imageView = imageView;
            this.mediaFile = mediaFile;
            this.video = video;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap bitmap;
                if (video) {
                    bitmap = retriever.getFrameAtTime();
                } else {
                    byte[] picture = retriever.getEmbeddedPicture();
                    bitmap = picture == null ? null
                            : BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
                return bitmap == null ? null : scaleDown(bitmap);
            } catch (RuntimeException e) {
                // a missing or unreadable file keeps the placeholder
                Log.d(TAG, "no thumbnail for " + path + ": " + e.getMessage());
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.d(TAG, "release: " + e.getMessage());
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            mMemoryCache.put(path, bitmap);
            if (mediaFile != null) {
                mediaFile.setThumbnail(bitmap);
            }
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        if (bitmap.getWidth() <= THUMB_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * THUMB_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, height, true);
    }
}
