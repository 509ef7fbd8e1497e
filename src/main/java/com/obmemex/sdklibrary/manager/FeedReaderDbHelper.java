/*
 * Opens the version-1 database ql_user.db and creates its user table keyed by uid, with name and
 * password columns.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedReaderDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ql_user.db";
    public static final int DATABASE_VERSION = 1;

    public FeedReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, userName TEXT, pwd TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it empty, so all stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }
}
