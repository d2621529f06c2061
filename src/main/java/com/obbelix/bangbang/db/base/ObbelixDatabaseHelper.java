/*
 * Opens the single SQLite file, runs every create statement when the file is new, and passes the
 * DBHelpers' queries and writes to the writable database. Each statement is "if not exists", so
 * running the whole list again leaves existing tables and rows as they are and only adds missing
 * tables.
 */
package com.obbelix.bangbang.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. It creates the tables that the DBHelpers in com.obbelix.bangbang.db
 * read and write (their column lists, and the column order where they read by index), and
 * hands their queries to the open database.
 */
public class ObbelixDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this file name opens a new, empty database, and the rows in the old file are no
     * longer read.
     */
    private static final String DB_NAME = "obbelix.db";
    /**
     * onUpgrade runs only when this number is raised above the one already stored in the file.
     */
    private static final int DB_VERSION = 1;
    /**
     * Adding a column to an existing statement does nothing on devices whose table already exists,
     * because "if not exists" skips the whole statement; only new tables are picked up this way.
     */
    private static final String[] TABLES = {
            "create table if not exists setting (_id integer primary key autoincrement, _key text, _value text)",
            "create table if not exists FEED (_id integer primary key autoincrement, FEED_ID text, UID text,"
                    + " CREATE_TIME text, FEED_BEAN blob)",
            "create table if not exists feed_detail (id integer primary key autoincrement, FEED_ID text, UID text,"
                    + " FEED_BEAN blob)",
            "create table if not exists upload_task (_id integer primary key autoincrement, UID text, TASK_ID text,"
                    + " CREATE_TIME text, STATUS text, TAKS_BEAN blob)",
            "create table if not exists COLLECT (_id integer primary key autoincrement, UID text, FAV_ID text,"
                    + " FEED_ID text, AID text, SUBJECT text, FEED_COLLECT blob, CREATE_TIME integer)",
            "create table if not exists feed_collect (_id integer primary key autoincrement, UID text, FAV_ID text,"
                    + " FEED_ID text, AID text, SUBJECT text, FEED_COLLECT blob)",
            "create table if not exists test_center (_id integer primary key autoincrement, UID text,"
                    + " CENTER_ID text, SUBJECT text, CENTER_BEAN blob)",
            "create table if not exists TESTING_CENTER (_id integer primary key autoincrement, UID text,"
                    + " CENTER_ID text, SUBJECT text, CREATE_TIME integer, CENTER_BEAN blob)",
            "create table if not exists message (_id integer primary key autoincrement, message_id text, uid text,"
                    + " status integer, category integer, create_time integer, message_bean blob)",
            "create table if not exists clips (_id integer primary key autoincrement, UID text, FAV_ID text,"
                    + " TYPE integer, ARTICLE_ID text, ARTICLE_INDEX integer, CREATE_TIME integer, CLIPS_BEAN blob)"
    };
    /**
     * Built lazily on first use and then shared by every DBHelper.
     */
    private static ObbelixDatabaseHelper instance;

    private ObbelixDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling this for the first time still build one helper. The
     * application context is kept, not whichever context the first caller passed.
     */
    public static synchronized ObbelixDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ObbelixDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called by SQLiteOpenHelper the first time a database file without tables is opened.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Re-runs the same create list, which adds missing tables without altering or dropping
     * existing ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The caller owns the returned cursor and must close it. SQLiteOpenHelper reuses the open
     * database, so calling getWritableDatabase on each query does not reopen the file.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Values in bindArgs fill the statement's ? placeholders in order.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        getWritableDatabase().execSQL(sql, bindArgs);
    }

    /**
     * Returns the number of rows changed; it is 0 when whereClause matches nothing.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
