/*
 * Stores FeedDetail objects as encrypted blobs in the FEED table. Each row also holds FEED_ID, UID
 * and CREATE_TIME in plain columns, which the queries here filter, group and sort on. Every save
 * and update encrypts the whole object with ObbelixEncryptHandler into FEED_BEAN, and reads
 * decrypt that column back. One lazily created instance holds a shared ObbelixDatabaseHelper, and
 * creating it deletes any rows whose FEED_ID is null. dataMigration copies rows from the older
 * FEED_DETAIL table into FEED on a pool thread. The methods that return a Cursor leave it open, so
 * the caller must close it.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FeedDBHelper extends BaseDBHelper<FeedDetail> {

    /**
     * Lazily created singleton; getInstance reads it without a lock, and only the synchronized
     * initInstance assigns it.
     */
    private static FeedDBHelper instance;
    /**
     * Shared database handle that every query and write in this class goes through.
     */
    private ObbelixDatabaseHelper database;

    private FeedDBHelper() {
        database = ObbelixDatabaseHelper.getInstance(getAppContext());
    }


    /**
     * Synchronized, and it checks for null again, so two threads that both see null in getInstance
     * still create only one helper. The null-FEED_ID cleanup then runs once, when that helper is
     * created.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new FeedDBHelper();
            //删除id为空的历史数据
            instance.database.execSQL("delete from feed where FEED_ID is null");

        }
    }

    /**
     * Fast path with no lock; only calls made before the instance exists reach initInstance.
     */
    public static FeedDBHelper getInstance() {
        if (instance == null) {
            initInstance();
        }

        return instance;
    }

    /**
     * 将FEED_DETAIL表中的历史数据按uid迁移到当前表，迁移完毕之后删除原有表中的数据。
     */

    public void dataMigration(){
        // 在异步线程中执行。
        MultiThreadAsyncTask.poolExecute(new Runnable() {
            @Override
            public void run() {
                // Reads UID together with the blob, so each migrated feed is re-inserted under the
                // UID it had in FEED_DETAIL rather than under the current user.
                String[] columns = new String[]{"UID", "FEED_BEAN"};
                Cursor cursor = null;
                try {
                    cursor = database.query("FEED_DETAIL", columns, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        String uid = cursor.getString(0);
                        FeedDetail feedDetail = ObbelixEncryptHandler.fromEncryptByteArray(
                                cursor.getBlob(1), FeedDetail.class);
                        save(uid, feedDetail);
                    }
                    // FEED_DETAIL is emptied only after every row has been read and copied.
                    database.execSQL("delete from FEED_DETAIL");
                } catch (Exception e) {
                    // An exception from the query, a decryption or an insert ends the loop before
                    // the delete runs. FEED_DETAIL keeps all of its rows, and any rows already
                    // copied stay in FEED.
                    BBLog.w("obbelix", e);
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }


    /**
     * 删除数据
     */
    @Override
    public void delete(String id) {
        // With a logged-in user, the delete also matches UID, so a row of another user with the
        // same FEED_ID stays. With no current user, every row with that FEED_ID is removed.
        String currentUserId = getCurrentUserId();
        String sql = "delete from " + getTable() + " where FEED_ID = ?";
        Object[] bindArgs;
        if (currentUserId != null) {
            sql += " and UID = ?";
            bindArgs = new Object[]{id, currentUserId};
        } else {
            bindArgs = new Object[]{id};
        }
        database.execSQL(sql, bindArgs);
    }

    /**
     * 删除所有数据
     */
    @Override
    public void deleteAll() {
        // With a current user, only that user's rows are deleted; with none, the whole FEED table
        // is emptied.
        String currentUserId = getCurrentUserId();
        String sql = "delete from " + getTable();
        if (currentUserId != null) {
            sql += " where UID = \"" + currentUserId + "\"";
        }
        database.execSQL(sql);
    }

    /**
     * 查询数据
     */
    @Override
    public FeedDetail find(String id) {
        // Returns null for a null id, for no matching row, or when the query or decryption throws.
        // If several rows match, only the first one is decoded.
        FeedDetail feedDetail = null;
        if (id == null) {
            return feedDetail;
        }
        String currentUserId = getCurrentUserId();
        String selection;
        String[] selectionArgs;
        if (currentUserId != null) {
            selection = "UID = ? and FEED_ID = ?";
            selectionArgs = new String[]{currentUserId, id};
        } else {
            selection = "FEED_ID = ?";
            selectionArgs = new String[]{id};
        }
        String[] columns = new String[]{"FEED_BEAN"};
        Cursor cursor = null;
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
            feedDetail = cursor.moveToNext() ? ObbelixEncryptHandler.fromEncryptByteArray(cursor.getBlob(0), FeedDetail.class) : null;
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return feedDetail;
    }

    /**
     * 无论是不是当前登陆人的
     */
    public FeedDetail findByIgnoreUser(String id) {
        // Matches FEED_ID for any UID. The loop decodes every matching row and keeps the result of
        // the last decode that did not throw, so a row that fails to decrypt leaves the previous
        // result in place.
        String selection = "FEED_ID = ?";
        String[] selectionArgs = new String[]{id};
        String[] columns = new String[]{"FEED_BEAN"};
        Cursor cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
        byte[] bytes;
        FeedDetail feedDetail = null;
        while (cursor.moveToNext()) {
            bytes = cursor.getBlob(0);
            try {
                feedDetail = ObbelixEncryptHandler.fromEncryptByteArray(bytes, FeedDetail.class);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
        }
        cursor.close();
        return feedDetail;
    }

    /**
     * 查询所有数据
     */
    @Override
    public List<FeedDetail> getAllData() {
        // With no current user, the selection stays null and the rows of every user are returned.
        Cursor cursor = null;
        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        if (currentUserId != null) {
            selection = "UID = ?";
            selectionArgs = new String[]{currentUserId};
        }
        String[] columns = new String[]{"FEED_BEAN"};
        List<FeedDetail> feedDetailList = new ArrayList<FeedDetail>();
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
            // Rows whose decryption throws or returns null are skipped, so the list can be shorter
            // than the row count. A failure in the query itself returns whatever was collected up
            // to that point.
            while (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(0);
                try {
                    FeedDetail feedDetail = ObbelixEncryptHandler.fromEncryptByteArray(bytes, FeedDetail.class);
                    if (feedDetail != null) {
                        feedDetailList.add(feedDetail);
                    }
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return feedDetailList;
    }

    @Override
    public int getCount() {
        // Counts the rows of the current user; returns 0 when the query throws or returns no row.
        String currentUserId = getCurrentUserId();
        String sql = "select count(*)  from " + getTable() + " where uid = \"" + currentUserId + "\"";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Returns _id and the still-encrypted FEED_BEAN, filtered to the current user when there is
     * one. The cursor stays open for the caller.
     */
    public Cursor getCursor() {
        String currentUserId = getCurrentUserId();
        final String selection = currentUserId != null ? "UID = ?" : null;
        String[] selectionArgs = currentUserId != null ? new String[]{currentUserId} : null;
        final String[] columns = new String[]{"_id", "FEED_BEAN"};
        Cursor cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
        return cursor;

    }

    /**
     * Selects the feeds of one month, newest first. CREATE_TIME is read as Unix seconds and
     * converted to local datetime text, and its first seven characters (year-month) are compared
     * with currentMonthStr, so currentMonthStr must use that same form to match.
     */
    public Cursor getHisChildCursorWithOffset(String currentMonthStr) {

        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        // With no current user, the month filter is dropped as well, and every row is returned
        // whatever currentMonthStr holds.
        if (currentUserId != null) {
            selection = "UID = ? AND "
                    + "substr(datetime(create_time, 'unixepoch', 'localtime'),1,7)"
                    + " = ?";
            selectionArgs = new String[]{currentUserId,currentMonthStr};
        }
        String[] columns = new String[]{"_id", "CREATE_TIME", "FEED_BEAN"};
        Cursor cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, "create_time DESC");
        return cursor;

    }

    /**
     * Groups by the same local year-month key that getHisChildCursorWithOffset compares, giving
     * one row per month for the current user, ordered by CREATE_TIME descending. Each key from
     * here can be passed to getHisChildCursorWithOffset to fetch that month's rows.
     */
    public Cursor getHisParentCursor() {
        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        if (currentUserId != null) {
            selection = "UID = ?";
            selectionArgs = new String[]{currentUserId};
        }
        String[] columns = new String[]{"_id", "CREATE_TIME"};
        Cursor cursor = database.query(getTable(),columns,selection,selectionArgs,
                "substr(datetime(create_time, 'unixepoch', 'localtime'),1,7)",null,
                "CREATE_TIME DESC");

        return cursor;

    }



    /**
     * Table used by every method here, except the FEED_DETAIL read and delete in dataMigration.
     */
    @Override
    public String getTable() {
        return "FEED";
    }

    /**
     * 保存数据
     */
    @Override
    public void save(FeedDetail feedDetail) {
        // Inserts a new row under the current user id, which is null when nobody is logged in.
        // There is no existence check. If encryption throws, FEED_BEAN is bound as null and the
        // insert still runs.
        String currentUserId = getCurrentUserId();
        if (feedDetail != null) {
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(feedDetail);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            String sql = "insert into "
                    + getTable() + "("
                    + "FEED_ID"
                    + "," + "UID"
                    + "," + "CREATE_TIME"
                    + "," + "FEED_BEAN"
                    + ")"
                    + "values(?,?,?,?)";
            Object[] bindArgs = new Object[]{feedDetail.getFid(), currentUserId
                    ,feedDetail.getCreateTime(),bytes};
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * 保存数据
     */
    public void save(String uid, FeedDetail feedDetail) {
        // Same insert as save(FeedDetail), but the UID comes from the caller; dataMigration uses
        // it to keep the owner of each migrated row.
        if (feedDetail != null) {
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(feedDetail);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }

            String sql = "insert into "
                    + getTable() + "("
                    + "FEED_ID"
                    + "," + "UID"
                    + "," + "CREATE_TIME"
                    + "," + "FEED_BEAN"
                    + ")"
                    + "values(?,?,?,?)";
            Object[] bindArgs = new Object[]{feedDetail.getFid(), uid,
                    feedDetail.getCreateTime(),bytes};
            database.execSQL(sql, bindArgs);

        }
    }

    /**
     * 更新数据
     */
    @Override
    public void update(FeedDetail feedDetail) {
        if (feedDetail != null) {
            String currentUserId = getCurrentUserId();
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(feedDetail);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            // Matches on FEED_ID alone, so every row with that id is rewritten whatever its UID,
            // and its UID is set to the current user.
            String selection = "FEED_ID = ?";
            String[] selectionArgs = new String[]{feedDetail.getFid()};
            ContentValues contentValues = new ContentValues();
            contentValues.put("UID", currentUserId);
            contentValues.put("CREATE_TIME", feedDetail.getCreateTime());
            contentValues.put("FEED_BEAN", bytes);
            database.update(getTable(), contentValues, selection, selectionArgs);
        }
    }

    /**
     * 根据feedid更新
     */
    public void update(String id, FeedDetail feedDetail) {
        // A null id falls back to update(feedDetail), which matches on the object's own fid.
        if (id == null) {
            update(feedDetail);
        } else {
            String currentUserId = getCurrentUserId();
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(feedDetail);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            // Rows are found by the old id and then get FEED_ID from feedDetail.getFid(), so this
            // changes the key of a stored feed when the two ids differ.
            String selection = "FEED_ID = ?";
            String[] selectionArgs = new String[]{id};
            ContentValues contentValues = new ContentValues();
            contentValues.put("FEED_ID", feedDetail.getFid());
            contentValues.put("UID", currentUserId);
            contentValues.put("CREATE_TIME", feedDetail.getCreateTime());
            contentValues.put("FEED_BEAN", bytes);
            database.update(getTable(), contentValues, selection, selectionArgs);
        }
    }

}
