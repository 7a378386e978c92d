/*
 * Wraps a SQLite database with two tables: medias, which keeps a saved time per file path, and
 * favourites, which keeps path, time and name. open must run before any query, because database is
 * only assigned there, and close releases the helper. Reads map cursor rows into MediaFile objects
 * or return a single time string, and each method that opens a cursor closes it on its normal
 * path.
 */
package com.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.player.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class MediaDataSource
{
    public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";
    SQLiteOpenHelper dbhelper;
    SQLiteDatabase database;

    private static final String[] allColumns = {"mediaId", "path", "time"};
    private static final String[] allcolumns = {"time"};
    private static final String[] allFavColumns = {"mediaId", "path", "time", "name"};

    public MediaDataSource(Context context)
    {
        dbhelper = new MediaDBOpenHelper(context);
    }

    public void open()
    {
        Log.i(LOGTAG, "Database opened");
        // getWritableDatabase can create or upgrade the database through the helper on its first
        // call.
        database = dbhelper.getWritableDatabase();
    }

    public void close()
    {
        Log.i(LOGTAG, "Database closed");
        dbhelper.close();
    }

    public MediaFile create(MediaFile media)
    {
        ContentValues values = new ContentValues();
        values.put("path", media.getPath());
        values.put("time", media.getTime());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
        // written back into the passed object, which is also returned.
        long insertedId = database.insert("medias", null, values);
        media.setId(insertedId);
        return media;
    }

    public List<MediaFile> findAll()
    {
        List<MediaFile> medias = new ArrayList<MediaFile>();
        Cursor cursor = database.query("medias", allColumns, null, null,
                null, null, null);
        Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
        // An empty table gives an empty list, never null; time is read as a string.
        if (cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                MediaFile media = new MediaFile();
                media.setId(cursor.getInt(cursor.getColumnIndex("mediaId")));
                media.setPath(cursor.getString(cursor.getColumnIndex("path")));
                media.setTime(cursor.getString(cursor.getColumnIndex("time")));
                medias.add(media);
            }
        }
        cursor.close();
        return medias;
    }

    public String findFiltered(String whereClause, String order)
    {
        String time = null;
        // whereClause is raw SQL with no bind arguments and order is the ORDER BY text; only the
        // time of the first row is returned, or null when nothing matches.
        Cursor cursor = database.query("medias", allColumns, whereClause, null,
                null, null, order);
        Log.i(LOGTAG, "Returned" + cursor.getCount() + "rows");
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            time = cursor.getString(cursor.getColumnIndex("time"));

        }
        cursor.close();
        return time;

    }

    public String selectData(String path)
    {
        String time = null;
        SQLiteDatabase db = database;
        // Gives the time of the first row whose path equals the given one, or null when there is
        // none; the path is bound as an argument.
        Cursor cursor = db.rawQuery("SELECT time FROM medias where path = ?", new String[] {path});
        if (cursor.getCount() <= 0)
        {
            time = null;
        }
        else
        {
            cursor.moveToNext();
            Log.i(LOGTAG, "cursorSize:  " + cursor.getCount());
            time = cursor.getString(cursor.getColumnIndex("time"));
        }
        cursor.close();

        return time;
    }

    public void updateData(String path, String time)
    {

        SQLiteDatabase db = database;
        String[] bindArgs = new String[] {time, path};
        String statement = "UPDATE medias SET time=? WHERE path=?";
        // rawQuery only runs the update once the cursor is moved
        Cursor cursor = db.rawQuery(statement, bindArgs);
        cursor.moveToNext();
        Log.i(LOGTAG, "update time!  " + cursor.getCount());
        cursor.close();
    }

    public List<MediaFile> findAllFavuorites()
    {
        List<MediaFile> medias = new ArrayList<MediaFile>();

        try
        {
            // The list stays empty when open has not been called or the query throws, since the
            // exception is caught and only printed.
            if (database != null)
            {
                Cursor cursor = database.query("favourites", allFavColumns,
                        null, null,
                        null, null, null);
                Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        MediaFile media = new MediaFile();
                        media.setId(cursor.getInt(cursor.getColumnIndex("mediaId")));
                        media.setPath(cursor.getString(cursor.getColumnIndex("path")));
                        media.setTime(cursor.getString(cursor.getColumnIndex("time")));
                        media.setName(cursor.getString(cursor.getColumnIndex("name")));
                        medias.add(media);

                    }
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return medias;
    }

    public void addFavourite(MediaFile media)
    {
        ContentValues values = new ContentValues();
        values.put("path", media.getPath());
        values.put("time", media.getTime());
        values.put("name", media.getName());
        long insertedId = database.insert("favourites", null, values);
        media.setId(insertedId);
    }

    public void removeFavourite(String path)
    {
        // Removes every favourite row with that path, so duplicates added by addFavourite go
        // together.
        database.execSQL("delete from favourites where path = ?",
                new String[] {path});
    }

    public boolean checkFavouriteOrNot(String path)
    {
        Cursor cursor = database.rawQuery(
                "Select mediaId from favourites where path = ?",
                new String[] {path});
        // moveToFirst is true only when at least one row matches, so the answer is whether any
        // favourite has this path.
        if (cursor.moveToFirst())
        {
            cursor.close();
            return true;
        }
        else
        {
            cursor.close();
            return false;
        }
    }

    //Rename file in Favourites
    public void updateFavouriteFileName(String text, String old_path, String new_path)
    {
        Cursor cursor =
                database.rawQuery("Update  favourites set name=? where path = ?",
                        new String[] {text, old_path});
        Cursor ca =
                database.rawQuery("Update  favourites set path=? where path = ?",
                        new String[] {new_path, old_path});

        // moving the cursors executes the updates
        cursor.moveToNext();
        // The name update must run first: it matches rows by old_path, which this second update
        // replaces with new_path.
        ca.moveToNext();
        cursor.close();
        ca.close();
    }
}
