/*
 * Caches the backend's articles in the articles table. insertArticleList replaces every row with
 * the given list, getArticleList reads them back oldest createdOn first, and getArticlesPastCount
 * counts those created before now. The read methods use db directly, so open() must come first and
 * close() after. The insert opens and closes the database on its own.
 */
package com.teltefen.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltefen.org.model.ArticlesListItem;

import java.util.ArrayList;

public class ArticlesDbAdapter extends TableAdapter {

    public ArticlesDbAdapter(Context context) {
        super(context, "articles");
    }

    public ArrayList<ArticlesListItem> getArticleList() {
        ArrayList<ArticlesListItem> list = new ArrayList<>();
        // Indexes 0 to 9 follow the table's column order, which is also the constructor's argument
        // order. A column added in the middle would shift them.
        Cursor c = query("createdOn");
        while (c.moveToNext())
            list.add(new ArticlesListItem(c.getString(0), c.getString(1), c.getLong(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9)));
        c.close();
        return list;
    }

    public int getArticlesPastCount() {
        return countBeforeNow("createdOn");
    }

    /**
     * The article's columns, in the order of ArticlesListItem's constructor.
     */
    public Cursor getArticle(String articleId) {
        // Needs an open database, and the caller closes the cursor.
        return db.query("articles", null, "articleId = ?", new String[]{articleId}, null, null, null);
    }

    public void insertArticleList(ArrayList<ArticlesListItem> articles) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (ArticlesListItem a : articles) {
            ContentValues v = new ContentValues();
            v.put("articleId", a.getArticlesId());
            v.put("name", a.getArticleName());
            v.put("createdOn", a.getCreatedOn());
            v.put("shortDesc", a.getShortDescription());
            v.put("longDesc", a.getLongDescription());
            v.put("articleStatus", a.getArticleStatus());
            v.put("createdBy", a.getCreatedBy());
            v.put("version", a.getVersion());
            v.put("tags", a.getTags());
            v.put("url", a.getUrl());
            rows.add(v);
        }
        replaceRows(rows);
    }
}
