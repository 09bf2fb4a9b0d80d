/*
 * Keeps one row per trimmed query text, with the time of its latest search. addItem writes through
 * the helper's writable database and getAllItems reads everything back, newest first, for
 * SearchAdapter. The helper is built on the application context, so a SearchHistory does not hold
 * on to the Activity that created it.
 */
package com.mivanix.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The searches the user made, kept in an SQLite database. A query is stored once; searching it
 * again moves it to the top. SearchAdapter shows the history, newest first.
 */
public class SearchHistory {

    private static final String DATABASE_NAME = "search_history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "search_history";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_TIME = "time";

    private final HistoryDbHelper dbHelper;

    public SearchHistory(Context context) {
        dbHelper = new HistoryDbHelper(context.getApplicationContext());
    }

    public void addItem(SearchItem item) {
        // A null, empty or whitespace-only query is never stored.
        if (item.getText() == null || item.getText().trim().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        // Stored trimmed, so "cat " and "cat" share one row.
        values.put(COLUMN_TEXT, item.getText().trim());
        values.put(COLUMN_TIME, System.currentTimeMillis());
        // The text column is unique, so a repeated query replaces its old row with a newer time.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    List<SearchItem> getAllItems() {
        List<SearchItem> items = new ArrayList<>();
        // Sorts by time and then by _id; two searches in the same millisecond come back with the
        // later insert first.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{COLUMN_TEXT},
                null, null, null, null, COLUMN_TIME + " DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchItem(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static class HistoryDbHelper extends SQLiteOpenHelper {

        HistoryDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE text column is what makes CONFLICT_REPLACE in addItem delete the old row
            // and insert a fresh one.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TEXT + " TEXT UNIQUE, " + COLUMN_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table, so all stored history is lost on an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
