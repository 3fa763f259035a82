/*
 * Caches committee members in the committee table. The insert replaces every row, and the read
 * uses no ORDER BY, so rows come back in whatever order SQLite returns them. Reading needs open()
 * first and close() after.
 */
package com.teltefen.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltefen.org.model.ExecutiveCommitteeListItem;

import java.util.ArrayList;

public class ExecutiveCommitteeDbAdapter extends TableAdapter {

    public ExecutiveCommitteeDbAdapter(Context context) {
        super(context, "committee");
    }

    public ArrayList<ExecutiveCommitteeListItem> getExCommitteeList() {
        ArrayList<ExecutiveCommitteeListItem> list = new ArrayList<>();
        Cursor c = query(null);
        while (c.moveToNext())
            list.add(new ExecutiveCommitteeListItem(c.getString(0), c.getString(1), "", "", c.getString(2),
                    c.getString(3), "", c.getString(4), c.getString(5)));
        c.close();
        return list;
    }

    public void insertExCommitteeList(ArrayList<ExecutiveCommitteeListItem> committee) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (ExecutiveCommitteeListItem m : committee) {
            ContentValues v = new ContentValues();
            v.put("id", m.getId());
            v.put("name", m.getName());
            v.put("cell", m.getContact());
            v.put("image", m.getImage());
            v.put("email", m.getEmail());
            v.put("designation", m.getDesignation());
            rows.add(v);
        }
        replaceRows(rows);
    }
}
