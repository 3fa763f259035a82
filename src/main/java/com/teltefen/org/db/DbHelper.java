/*
 * Creates the four tables when the file is first made, at version 1. onCreate does not run again
 * for a file that already exists, so a changed schema also needs a higher version.
 */
package com.teltefen.org.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the cached lists of events, articles, committee and members.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "teltefen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // synced defaults to 1, so rows written by insertEventList count as sent. Only
        // setWillAttend marks a row 0.
        db.execSQL("CREATE TABLE events (eventId TEXT PRIMARY KEY, name TEXT, organizer TEXT, startDate INTEGER,"
                + " endDate INTEGER, location TEXT, lat REAL, lng REAL, shortDesc TEXT, longDesc TEXT,"
                + " convenor TEXT, convenorNo TEXT, coConvenor TEXT, coConvenorNo TEXT, speakers TEXT,"
                + " courseFees TEXT, willAttend INTEGER, link TEXT, synced INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE articles (articleId TEXT PRIMARY KEY, name TEXT, createdOn INTEGER, shortDesc TEXT,"
                + " longDesc TEXT, articleStatus TEXT, createdBy TEXT, version TEXT, tags TEXT, url TEXT)");
        // committee and members have no key, so only the delete in replaceRows keeps their rows
        // from piling up.
        db.execSQL("CREATE TABLE committee (id TEXT, name TEXT, cell TEXT, image TEXT, email TEXT, designation TEXT)");
        db.execSQL("CREATE TABLE members (name TEXT, cell TEXT, cell2 TEXT, email TEXT, education TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
