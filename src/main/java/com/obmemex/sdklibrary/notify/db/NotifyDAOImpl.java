/*
 * Stores notices in a local SQLite table through one shared instance that owns a private
 * SQLiteOpenHelper for ql_notify.db. Every public data method is synchronized on that instance, so
 * inserts, paged reads, read-marking and deletions never interleave between threads. Rows are
 * keyed by notice id and map one-to-one onto NotifyInfo.
 */
package com.obmemex.sdklibrary.notify.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmemex.sdklibrary.notify.bean.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告本地数据库
 */
public class NotifyDAOImpl {

    private static final String TABLE = "notify";
    private static volatile NotifyDAOImpl mInstance;
    private SQLiteOpenHelper mHelper;

    private NotifyDAOImpl(Context context) {
        // Uses the application context so the shared instance does not keep the caller's Activity
        // or other short-lived context alive.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "ql_notify.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, isRead INTEGER, addTime INTEGER,"
                        + " isStrong INTEGER, title TEXT, color TEXT, shortTitle TEXT, url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * they pass.
     */
    public static NotifyDAOImpl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NotifyDAOImpl.class) {
                if (mInstance == null) {
                    mInstance = new NotifyDAOImpl(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 删除30天前的公告
     */
    public synchronized void cleanExpirationData() {
        // Cutoff is now in seconds minus 2,592,000 (30 days); at 1,700,000,000, rows with addTime
        // below 1,697,408,000 are deleted, so addTime must be stored in seconds.
        long expire = System.currentTimeMillis() / 1000 - 30L * 24 * 60 * 60;
        mHelper.getWritableDatabase().delete(TABLE, "addTime < ?", new String[]{String.valueOf(expire)});
    }

    public synchronized List<NotifyInfo> getNotify(int page, int size) {
        List<NotifyInfo> list = new ArrayList<>();
        // Pages are 1-based and newest id first: page 2 with size 10 gives LIMIT 10 OFFSET 10, the
        // 11th to 20th rows.
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT id, isRead, addTime, isStrong, title, color, shortTitle, url FROM "
                + TABLE + " ORDER BY id DESC LIMIT ? OFFSET ?", new String[]{String.valueOf(size), String.valueOf((page - 1) * size)});
        while (c.moveToNext()) {
            list.add(new NotifyInfo(c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
        }
        c.close();
        return list;
    }

    public synchronized void deleteDifNotifys(List<Integer> ids) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // One delete per id; ids absent from the table or repeated in the list simply match
        // nothing.
        for (Integer id : ids) {
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public synchronized void clearNotify() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void insertNotifyList(List<NotifyInfo> infos) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (NotifyInfo info : infos) {
            ContentValues values = new ContentValues();
            values.put("id", info.getId());
            values.put("isRead", info.getIsRead());
            values.put("addTime", info.getAddTime());
            values.put("isStrong", info.getIsStrong());
            values.put("title", info.getTitle());
            values.put("color", info.getColor());
            values.put("shortTitle", info.getShortTitle());
            values.put("url", info.getUrl());
            // CONFLICT_REPLACE overwrites a row with the same id completely, so isRead takes
            // whatever the incoming NotifyInfo carries.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public synchronized void updateRead(int id) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // An id with no row updates nothing and raises no error.
        mHelper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
