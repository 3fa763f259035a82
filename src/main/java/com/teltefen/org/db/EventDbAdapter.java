/*
 * Caches events in the events table and tracks the user's attendance answers until they are sent.
 * insertEventList replaces every row, getEventList reads them in ascending startDate order, and
 * getEvent reads one by id. setWillAttend stores an answer with synced 0, getUnSyncEvent returns
 * those rows, and updateSyncedEvents sets them back to 1. Answers must be sent before the next
 * insertEventList, because the replace deletes every row and new rows take synced's default of 1.
 * Reads need open() first, while the writes open and close on their own.
 */
package com.teltefen.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltefen.org.model.HomeListItems;

import java.util.ArrayList;

/**
 * The stored events, and the attendance changed here that the backend has not yet been sent.
 */
public class EventDbAdapter extends TableAdapter {

    public EventDbAdapter(Context context) {
        super(context, "events");
    }

    public ArrayList<HomeListItems> getEventList() {
        ArrayList<HomeListItems> list = new ArrayList<>();
        Cursor c = query("startDate");
        while (c.moveToNext())
            list.add(toItem(c));
        c.close();
        return list;
    }

    /**
     * The stored event with this id, or null.
     */
    public HomeListItems getEvent(String eventId) {
        Cursor c = db.query("events", null, "eventId = ?", new String[]{eventId}, null, null, null);
        HomeListItems item = c.moveToFirst() ? toItem(c) : null;
        c.close();
        return item;
    }

    /**
     * Maps the 18 stored columns, by index in table order, onto the constructor. The fields the
     * table does not keep get 0 or an empty string.
     */
    private HomeListItems toItem(Cursor c) {
        return new HomeListItems(c.getString(0), c.getString(1), c.getString(2), 0, c.getLong(3), c.getLong(4),
                c.getString(5), c.getDouble(6), c.getDouble(7), 0, c.getString(8), c.getString(9), "", "", "",
                "", c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14), "",
                c.getString(15), "", "", "", "", c.getInt(16), c.getString(17));
    }

    public int getPastCount() {
        // With events sorted by startDate, this count is the index of the first event not yet
        // started. For example, if 3 of 5 events started before now, the first upcoming one is at
        // index 3.
        return countBeforeNow("startDate");
    }

    public void insertEventList(ArrayList<HomeListItems> events) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (HomeListItems e : events) {
            ContentValues v = new ContentValues();
            v.put("eventId", e.getEventId());
            v.put("name", e.getName());
            v.put("organizer", e.getOrganizer());
            v.put("startDate", e.getStartDate());
            v.put("endDate", e.getEndDate());
            v.put("location", e.getLocation());
            v.put("lat", e.getLat());
            v.put("lng", e.getLng());
            v.put("shortDesc", e.getShortDesc());
            v.put("longDesc", e.getLongDesc());
            v.put("convenor", e.getConvenor());
            v.put("convenorNo", e.getConvenorNo());
            v.put("coConvenor", e.getCoConvenor());
            v.put("coConvenorNo", e.getCoConvenorNo());
            v.put("speakers", e.getSpeakers());
            v.put("courseFees", e.getCourseFees());
            v.put("willAttend", e.getIsAttending());
            v.put("link", e.getLink());
            rows.add(v);
        }
        replaceRows(rows);
    }

    /**
     * Stores the user's answer and marks the row unsent, for NetworkChangeReceiver to send.
     */
    public void setWillAttend(String eventId, boolean willAttend) {
        ContentValues v = new ContentValues();
        v.put("willAttend", willAttend ? 1 : 0);
        v.put("synced", 0);
        open();
        db.update("events", v, "eventId = ?", new String[]{eventId});
        close();
    }

    /**
     * eventId and willAttend (0 or 1) of the rows not yet sent.
     */
    public Cursor getUnSyncEvent() {
        // Needs an open database, and the caller closes the cursor.
        return db.query("events", new String[]{"eventId", "willAttend"}, "synced = 0", null, null, null, null);
    }

    public void updateSyncedEvents(ArrayList<String> eventIds) {
        ContentValues v = new ContentValues();
        v.put("synced", 1);
        open();
        // Runs one update per id, outside a transaction. An id with no matching row changes
        // nothing.
        for (String id : eventIds)
            db.update("events", v, "eventId = ?", new String[]{id});
        close();
    }
}
