/*
 * Caches E-Directory members in the members table. The insert replaces every row with the given
 * list, and the read returns them sorted by name. Reading needs open() first and close() after,
 * while the insert opens and closes the database on its own.
 */
package com.teltefen.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltefen.org.model.MemberListItem;

import java.util.ArrayList;

public class MembersDbAdapter extends TableAdapter {

    public MembersDbAdapter(Context context) {
        super(context, "members");
    }

    public ArrayList<MemberListItem> getMemberList() {
        ArrayList<MemberListItem> list = new ArrayList<>();
        Cursor c = query("name");
        while (c.moveToNext())
            list.add(new MemberListItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5)));
        c.close();
        return list;
    }

    public void insertMemberList(ArrayList<MemberListItem> members) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (MemberListItem m : members) {
            ContentValues v = new ContentValues();
            v.put("name", m.getName());
            v.put("cell", m.getCell());
            v.put("cell2", m.getCell2());
            v.put("email", m.getEmail());
            v.put("education", m.getEducation());
            v.put("image", m.getImage());
            rows.add(v);
        }
        replaceRows(rows);
    }
}
