package com.teltefen.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * What the four db adapters share: open, close and count one table, and replace its rows.
 */
abstract class TableAdapter {

    private final DbHelper helper;
    private final String table;
    protected SQLiteDatabase db;

    TableAdapter(Context context, String table) {
        helper = new DbHelper(context);
        this.table = table;
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    protected Cursor query(String orderBy) {
        return db.query(table, null, null, null, null, null, orderBy);
    }

    /**
     * How many rows have the date column before now, so that a list opens at the first to come.
     */
    protected int countBeforeNow(String dateColumn) {
        return (int) DatabaseUtils.queryNumEntries(db, table, dateColumn + " < ?",
                new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Opens the database, puts these rows in place of the table's, and closes it.
     */
    protected void replaceRows(List<ContentValues> rows) {
        open();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (ContentValues row : rows)
                db.insert(table, null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }
}
