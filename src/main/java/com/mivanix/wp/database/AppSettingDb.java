/*
 * Keeps the app settings as name/value text rows in their own SQLite file. onCreate seeds the
 * table with DEFAULTS once, saveSettings overwrites rows by name after a sync, and query reads
 * rows back as AppSetting objects. open() must run before saveSettings or query, since both use
 * the db field it sets.
 */
package com.mivanix.wp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings table Hami_Set (name, value). It starts with DEFAULTS, so the first start can
 * read every setting before a sync has stored the site's values over them.
 */
public class AppSettingDb extends SQLiteOpenHelper {
    /**
     * Each row is {name, value}; name is the primary key, so a name listed twice makes the second
     * insert fail without throwing and the first value stays.
     */
    static final String[][] DEFAULTS = {
            {"txt_url_default_image", ""}, {"display_link_webview", "true"},
            {"CLR_MBG", "#FFFFFF"}, {"TXT_ACTT", ""}, {"CLR_ACTBG", "#3F51B5"}, {"CLR_ACTTX", "#FFFFFF"},
            {"CLR_LISTFBG", "#FFFFFF"}, {"CLR_LISTFTX", "#212121"}, {"CLR_LISTHBG", "#3F51B5"},
            {"CLR_LISTHTX", "#FFFFFF"}, {"CLR_LISTSBG", "#EEEEEE"}, {"CLR_LISTSTX", "#212121"},
            {"BOL_SHOWSPL", "NO"}, {"BOL_SETCOM", "YES"}, {"BOL_SHOWCOM", "YES"}, {"BOL_STA", "NO"},
            {"NUM_CALTYPE", "1"}, {"TXT_LASTANDRVER", "0"}, {"TXT_LASTANDRLINK", ""},
            {"TXT_SPLASHPL", ""}, {"NUM_SPLASHT", "2"},
            {"TXT_MNRTI", ""}, {"NUM_MNRTYPE", "0"}, {"TXT_MNRIC", ""},
            {"TXT_MNLTI", ""}, {"NUM_MNLTYPE", "0"}, {"TXT_MNLIC", ""},
            {"TXT_MNFTI", ""}, {"NUM_MNFTYPE", "0"}, {"NUM_LVT", "1"}, {"NUM_SRCHP", "10"},
            {"NUM_SRCHIC", ""}, {"CLR_SRCHIC", "#FFFFFF"}, {"NUM_FMAIN", "3"},
            {"BOL_ADADSHOWMAIN", "NO"}, {"BOL_ADADSHOWPOST", "NO"}, {"txt_post_meta_visit", ""},
            {"share_post", "true"}, {"post_date", "true"}, {"meta_like", ""}, {"display_author", "1"}
    };
    SQLiteDatabase db;

    public AppSettingDb(Context context) {
        super(context, "wp_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created, so entries added to DEFAULTS later never reach
        // existing installs while onUpgrade stays empty.
        db.execSQL("CREATE TABLE Hami_Set (name TEXT PRIMARY KEY, value TEXT)");
        for (String[] row : DEFAULTS) {
            ContentValues v = new ContentValues();
            v.put("name", row[0]);
            v.put("value", row[1]);
            db.insert("Hami_Set", null, v);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** Stores each synced setting over the row of the same name. */
    public void saveSettings(List<AppSetting> settings) {
        db.beginTransaction();
        try {
            for (AppSetting s : settings) {
                ContentValues v = new ContentValues();
                v.put("name", s.name);
                v.put("value", s.value);
                // REPLACE on the name key overwrites a default or an earlier synced value;
                // settings missing from the list keep their stored value.
                db.insertWithOnConflict("Hami_Set", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<AppSetting> query(String table, String where) {
        ArrayList<AppSetting> result = new ArrayList<>();
        // table and where are passed to SQLite unchanged; a null where returns every row, and
        // table must name an existing table or the query throws.
        Cursor c = db.query(table, new String[]{"name", "value"}, where, null, null, null, null);
        while (c.moveToNext()) {
            result.add(new AppSetting(c.getString(0), c.getString(1), 0));
        }
        c.close();
        return result;
    }
}
