package com.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the two tables MediaDataSource uses: "medias" (the saved play position per path) and
 * "favourites".
 */
public class MediaDBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "medias.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_MEDIAS = "CREATE TABLE medias ("
            + "mediaId INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT)";
    private static final String CREATE_FAVOURITES = "CREATE TABLE favourites ("
            + "mediaId INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT, name TEXT)";

    public MediaDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MEDIAS);
        db.execSQL(CREATE_FAVOURITES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists; a later version starts from empty tables
        db.execSQL("DROP TABLE IF EXISTS medias");
        db.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(db);
    }
}
