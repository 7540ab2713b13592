/*
 * Opens the app's SQLite database and serves it through one shared helper. onCreate makes the two
 * tables on a fresh database. The read methods turn rows into Catalog and Bookmark objects, and
 * clearNewBookmarks writes the bookmarks' new flag back. Each query closes its cursor before
 * returning.
 */
package com.velrotor.reader.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Bookmark;
import com.velrotor.reader.base.model.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the catalogs it knows, with whether they are downloaded, and the bookmarks,
 * with a marker for those not yet shown.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "reader.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance() {
        Context context = Application.getAppContext();
        // The helper is rebuilt whenever the application context differs from the one it was made
        // with; synchronized keeps two threads from building two helpers.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per customer and catalog id.
        db.execSQL("CREATE TABLE catalogs (customer TEXT NOT NULL, id INTEGER NOT NULL, downloaded INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (customer, id))");
        // is_new defaults to 1, so every inserted bookmark starts new; the autoincrement id keeps
        // the insertion order that getBookmarks sorts by.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, page INTEGER NOT NULL, is_new INTEGER NOT NULL DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The catalog, or null when the database does not know it.
     */
    public Catalog getCatalog(String customer, int id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT downloaded FROM catalogs WHERE customer = ? AND id = ?",
                new String[]{customer, String.valueOf(id)})) {
            // No row gives null. Any nonzero downloaded value reads as true, so a stored 1 becomes
            // a downloaded catalog.
            return cursor.moveToFirst() ? new Catalog(customer, id, cursor.getInt(0) != 0) : null;
        }
    }

    public List<Bookmark> getBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT title, page, is_new FROM bookmarks ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                bookmarks.add(new Bookmark(cursor.getString(0), cursor.getInt(1), cursor.getInt(2) != 0));
            }
        }
        return bookmarks;
    }

    public void clearNewBookmarks() {
        // Rows already at 0 are left out of the update.
        getWritableDatabase().execSQL("UPDATE bookmarks SET is_new = 0 WHERE is_new = ?", new Object[]{1});
    }
}
