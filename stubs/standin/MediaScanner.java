// Stand-in for the device's media scanner, media store and codecs. Robolectric's media provider
// cannot index files already on storage, its MediaPlayer needs media info and its
// MediaMetadataRetriever knows nothing, so this answers all three from the files on external
// storage, reading each duration from the file itself (jcodec for video, jaudiotagger for audio).
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mkv.MKVType;
import org.jcodec.containers.mkv.boxes.EbmlFloat;
import org.jcodec.containers.mkv.boxes.EbmlUint;
import org.jcodec.containers.mkv.demuxer.MKVDemuxer;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MediaScanner {

    // the formats the parsers read: ISO media and Matroska through jcodec, audio through jaudiotagger
    static final List<String> MP4 = Arrays.asList("mp4", "3gp");
    static final List<String> MKV = Arrays.asList("mkv", "webm");
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "ogg", "wav", "flac");

    // a path keeps its id across queries, as a row of the media store does
    private static final Map<String, Long> sIds = Collections.synchronizedMap(new HashMap<String, Long>());
    // held, so the level set on it stays
    private static final java.util.logging.Logger sTagLog = java.util.logging.Logger.getLogger("org.jaudiotagger");

    /** Called once inside the Robolectric sandbox, by the start and by each test. */
    public static void install(Context context) {
        sIds.clear();
        // jaudiotagger logs each chunk it reads; a device's scanner keeps quiet
        sTagLog.setLevel(Level.WARNING);
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // the player takes plain paths and "file://" strings, as MediaPlayer.setDataSource does
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            Long duration = readDuration(new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source));
            // no info makes setDataSource fail, as a real player fails on a file it can't read
            return duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration.intValue(), 0);
        });
        for (File file : walk(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
            scan(file);
        }
        // the app announces renamed and deleted files to the scanner with this broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** Gives the retriever the file's duration, for a path and for a file uri. */
    static Long scan(File file) {
        Long duration = readDuration(file);
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration.toString());
            // setDataSource(context, uri) knows the file by the uri's text
            ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(file).toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration.toString());
        }
        return duration;
    }

    /** The duration in milliseconds as the file's container states it, or null if unreadable. */
    static Long readDuration(File file) {
        String ext = extension(file);
        try {
            if (MP4.contains(ext)) {
                MovieBox movie = MP4Util.parseMovie(file);
                return movie.getDuration() * 1000 / movie.getTimescale();
            }
            if (MKV.contains(ext)) {
                try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
                    MKVDemuxer demuxer = new MKVDemuxer(channel);
                    EbmlFloat duration = MKVType.findFirstTree(demuxer.getTree(), new MKVType[]{MKVType.Segment, MKVType.Info, MKVType.Duration});
                    EbmlUint scale = MKVType.findFirstTree(demuxer.getTree(), new MKVType[]{MKVType.Segment, MKVType.Info, MKVType.TimecodeScale});
                    // Duration counts in TimecodeScale nanoseconds, 1 ms when the file leaves it out
                    return (long) (duration.getDouble() * (scale == null ? 1000000 : scale.getUint()) / 1000000);
                }
            }
            if (AUDIO.contains(ext)) {
                return Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
            }
        } catch (Exception e) {
            // not a readable media file: no duration, as with a device's codecs
        }
        return null;
    }

    static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    static List<File> walk(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    walk(child, files);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * The media store's external video and audio tables (and their single rows by id), built from
     * the files on storage at query time into an in-memory table, so the caller's projection,
     * selection and sort order run as SQL.
     */
    public static class Provider extends ContentProvider {

        private static final int VIDEOS = 1, VIDEO_ID = 2, AUDIOS = 3, AUDIO_ID = 4;
        private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        @Override
        public boolean onCreate() {
            mMatcher.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
            mMatcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO_ID);
            mMatcher.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIOS);
            mMatcher.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            int match = mMatcher.match(uri);
            if (match == UriMatcher.NO_MATCH) {
                return null;
            }
            boolean video = match == VIDEOS || match == VIDEO_ID;
            if (match == VIDEO_ID || match == AUDIO_ID) {
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            final SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " artist TEXT, album TEXT, duration INTEGER, datetaken INTEGER, date_modified INTEGER)");
            for (File file : walk(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
                String ext = extension(file);
                if (video ? MP4.contains(ext) || MKV.contains(ext) : AUDIO.contains(ext)) {
                    db.insert("media", null, row(file, video));
                }
            }
            // the in-memory table lives as long as the caller's cursor
            return new CursorWrapper(db.query("media", projection, selection, selectionArgs, null, null, sortOrder)) {
                @Override
                public void close() {
                    super.close();
                    db.close();
                }
            };
        }

        private static ContentValues row(File file, boolean video) {
            ContentValues values = new ContentValues();
            String name = file.getName();
            values.put(MediaStore.MediaColumns._ID, sIds.computeIfAbsent(file.getPath(), path -> sIds.size() + 1L));
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put(MediaStore.MediaColumns.DURATION, scan(file));
            values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            if (!video) {
                Tag tag = tag(file);
                String title = tagged(tag, FieldKey.TITLE);
                if (!MediaStore.UNKNOWN_STRING.equals(title)) {
                    values.put(MediaStore.MediaColumns.TITLE, title);
                }
                values.put(MediaStore.Audio.AudioColumns.ARTIST, tagged(tag, FieldKey.ARTIST));
                values.put(MediaStore.Audio.AudioColumns.ALBUM, tagged(tag, FieldKey.ALBUM));
            }
            return values;
        }

        /** The audio file's tag, read once for all its columns; null where it has none. */
        private static Tag tag(File file) {
            try {
                return AudioFileIO.read(file).getTag();
            } catch (Exception e) {
                return null;
            }
        }

        /** As the media store: the tag's value, "<unknown>" where the file names none (the title falls back to the file name). */
        private static String tagged(Tag tag, FieldKey key) {
            return tag != null && !tag.getFirst(key).isEmpty() ? tag.getFirst(key) : MediaStore.UNKNOWN_STRING;
        }

        // the app only reads the media store
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
