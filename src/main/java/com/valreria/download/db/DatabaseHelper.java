/*
 * Creates and versions the SQLite database that keeps download records in one table and play
 * history in another. Neither table declares a key or a unique constraint, so keeping one row per
 * url is left to the code that writes the rows.
 */
package com.valreria.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "db_download";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * version.
     */
    private static final int DATABASE_VERSION = 2;
    private final String TABLE_DOWN = "down";
    private final String TABLE_PLAY = "play";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query = "create table " +
                TABLE_DOWN +
                "( " +
                "lable text," +
                "name_post text," +
                "url text," +
                "local text," +
                "time Long," +
                "is_down Integer," +
                "total Integer," +
                "sofar Integer);";
        database.execSQL(query);

        query = "create table " +
                TABLE_PLAY +
                "( " +
                "lable text," +
                "name_post text," +
                "url text," +
                "time Long);";

        database.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every upgrade drops both tables and rebuilds them, so all saved downloads and play
        // history are lost.
        if (oldVersion < newVersion) {
            String query = "DROP TABLE IF EXISTS " + TABLE_DOWN;
            database.execSQL(query);

            query = "DROP TABLE IF EXISTS " + TABLE_PLAY;
            database.execSQL(query);

            onCreate(database);
        }
    }
}
