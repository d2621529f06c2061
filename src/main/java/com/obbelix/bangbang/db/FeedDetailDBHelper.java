/*
 * Persists FeedDetail objects in the feed_detail table of the shared app database, limited to the
 * current user wherever getUid returns a value. Beans are encrypted on write with
 * ObbelixEncryptHandler.toEncryptByteArray and decrypted on read with fromEncryptByteArray, and
 * list reads skip rows that fail to decrypt. A lazily created single instance holds the database
 * handle and, when it is created, deletes rows whose FEED_ID is null. dataMigration rewrites every
 * stored row in the background through EncryptUtil.soEncryptValue. update(tempId, bean) moves a
 * row from a temporary id to the bean's final fid.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.Feed;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.EncryptUtil;
import com.obbelix.comm.MultiThreadAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO for the feed_detail table. Each row holds FEED_ID, the owning UID and FEED_BEAN, a
 * FeedDetail serialized and encrypted by ObbelixEncryptHandler.
 */
public class FeedDetailDBHelper extends BaseDBHelper<FeedDetail> {
    /**
     * Shared handle from ObbelixDatabaseHelper.getInstance, set once in the private constructor
     * and used by every query and write below.
     */
    private ObbelixDatabaseHelper database;

    private FeedDetailDBHelper() {
        database = ObbelixDatabaseHelper.getInstance(getContext());
    }

    /**
     * Inserts a row whose bean bytes are already prepared, as dataMigration needs; save builds the
     * same statement but encrypts the bean itself.
     */
    private void insertRow(String feedID, String uid, byte[] beanBytes) {
        String feedDetailInsertSQL = "insert into "
                + getTable()
                + "(FEED_ID,"
                + "UID,"
                + "FEED_BEAN)"
                + "values(?,?,?)";


        database.execSQL(feedDetailInsertSQL, new Object[]{feedID, uid,
                beanBytes});
    }

    private static FeedDetailDBHelper instance;

    /**
     * The re-check inside the synchronized method makes concurrent first calls build one instance,
     * and the cleanup delete runs only on that construction.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FeedDetailDBHelper();
            instance.database.execSQL("delete from feed_detail where FEED_ID is null");
        }
    }

    /**
     * Unsynchronized fast path; only a call that sees no instance enters createInstance.
     */
    public static FeedDetailDBHelper getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    /**
     * 数据迁移
     * 将已存储的FEED_BEAN经so加密后重新写入
     */
    public void dataMigration() {
        // Reading, deleting and rewriting all run on a pool thread, so this method returns before
        // any row changes.
        MultiThreadAsyncTask.poolExecute(new Runnable() {
            @Override
            public void run() {
                String[] columns = {
                        "FEED_ID,"
                                + "UID,"
                                + "FEED_BEAN"
                };
                Cursor cursor = null;
                ArrayList<MigrationTask> migrationTasks = new ArrayList<>();
                try {
                    cursor = database.query(getTable(), columns, null,
                            null, null, null, null);
                    while (cursor.moveToNext()) {
                        String fid = cursor.getString(0);
                        String uid = cursor.getString(1);
                        byte[] feedBean = cursor.getBlob(2);
                        MigrationTask task = new MigrationTask();
                        task.feedId = fid;
                        task.uid = uid;
                        // Each raw FEED_BEAN blob is converted in memory while reading; nothing is
                        // written until every row has been read and converted.
                        task.feedBean = EncryptUtil.soEncryptValue(feedBean);
                        migrationTasks.add(task);
                    }
                } catch (Exception e) {
                    // Any failure while reading or converting returns here, before the delete
                    // below, so the table is left as it was.
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The cursor is fully read and closed before any row is deleted or rewritten. The
                // delete covers every user's rows, matching the rows read above.
                database.execSQL("delete from " + getTable());
                // Only FEED_ID, UID and the converted bean are reinserted; other columns of the
                // old rows are not carried over.
                for (MigrationTask item : migrationTasks) {
                    insertRow(item.feedId, item.uid, item.feedBean);
                }
            }
        });
    }

    @Override
    public String getTable() {
        return "feed_detail";
    }

    @Override
    public void deleteAll() {
        // With a current UID only that user's rows are removed; with a null UID the whole table is
        // cleared.
        String uid = getUid();
        String sql = "delete from " + getTable();
        Object[] bindArgs = {};
        if (uid != null) {
            sql += " where UID = ?";
            bindArgs = new Object[]{uid};
        }

        database.execSQL(sql, bindArgs);
    }

    @Override
    public FeedDetail find(String id) {
        FeedDetail bean = null;
        if (id == null) {
            return bean;
        }
        String uid = getUid();
        String condition = "FEED_ID = ?";
        String[] args;
        if (uid != null) {
            // Arguments follow placeholder order: UID comes first because the UID test is put in
            // front of the FEED_ID test.
            args = new String[]{uid, id};
            condition = "UID = ? and " + condition;
        } else {
            args = new String[]{id};
        }

        Cursor cursor = null;
        String[] columns = {
                "FEED_BEAN"
        };
        try {
            cursor = database.query(getTable(), columns, condition,
                    args, null, null, null);

            if (cursor.moveToNext()) {
                bean = ObbelixEncryptHandler.fromEncryptByteArray(
                        cursor.getBlob(0), FeedDetail.class);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * Looks up by FEED_ID across all users. Unlike find, a query failure is not caught and reaches
     * the caller; if several rows match, the last one that decrypts is returned, and rows that
     * fail to decrypt are passed over.
     */
    public FeedDetail findByIgnoreUser(String id) {
        String condition = "FEED_ID = ?";
        String[] args;
        args = new String[]{id};

        Cursor cursor = null;
        String[] columns = {
                "FEED_BEAN"
        };
        cursor = database.query(getTable(), columns, condition,
                args, null, null, null);

        FeedDetail bean = null;
        while (cursor.moveToNext()) {
            byte[] bs = cursor.getBlob(0);
            try {
                bean = ObbelixEncryptHandler.fromEncryptByteArray(bs,
                        FeedDetail.class);
            } catch (Exception e1) {
            }
        }
        cursor.close();

        return bean;
    }

    @Override
    public List<FeedDetail> getAllData() {
        Cursor cursor = null;
        List<FeedDetail> list = new ArrayList<FeedDetail>();
        String uid = getUid();
        String condition = null;
        String[] args = null;
        if (uid != null) {
            condition = "UID = ?";
            args = new String[]{uid};
        }
        String[] columns = {
                "FEED_BEAN"
        };
        try {
            cursor = database.query(getTable(), columns, condition, args,
                    null, null, null);
            while (cursor.moveToNext()) {
                byte[] bs = cursor.getBlob(0);
                try {
                    FeedDetail item = ObbelixEncryptHandler
                            .fromEncryptByteArray(bs, FeedDetail.class);
                    if (item != null) {
                        list.add(item);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Returns one page of the current user's details, highest id first. pageIndex is a row offset,
     * not a page number: pageIndex 20 with pageCount 10 gives the 21st to 30th rows.
     */
    public List<Feed> getAllDataByPage(int pageIndex, int pageCount) {
        Cursor cursor = null;
        List<Feed> list = new ArrayList<Feed>();
        String uid = getUid();
        String condition = null;
        String[] args = null;
        if (uid != null) {
            condition = "UID = ?";
            args = new String[]{uid};
        }
        String[] columns = {
                "FEED_BEAN"
        };
        try {
            // The order-by text also carries the limit clause, as offset pageIndex and count
            // pageCount.
            cursor = database.query(getTable(), columns, condition, args,
                    null, null, "id" +
                            " desc " + "limit +" + pageIndex + "," +
                            pageCount);
            while (cursor.moveToNext()) {
                byte[] bs = cursor.getBlob(0);
                try {
                    FeedDetail item = ObbelixEncryptHandler
                            .fromEncryptByteArray(bs, FeedDetail.class);
                    if (item != null) {
                        // Only the first answer's point subject name and point name are copied
                        // onto the item, and the answer list is then dropped, so page entries
                        // carry no answers, unlike those from getAllData.
                        List<FeedAnswer> answers = item.getAnswers();
                        if (answers != null && answers.size() > 0) {
                            FeedAnswer answer = answers.get(0);
                            if (answer != null) {
                                item.setPointSubjectName(answer.getPointSubjectName());
                                item.setPointName(answer.getPointName());
                            }
                        }
                        item.setAnswers(null);
                        list.add(item);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    @Override
    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        String uid = getUid();
        String sql = "select count(*) " + " from " + getTable();
        sql += " where uid = ?";
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(uid)});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    @Override
    public void save(FeedDetail item) {
        String uid = getUid();
        if (item != null) {
            byte[] d = null;
            try {
                d = ObbelixEncryptHandler.toEncryptByteArray(item);
            } catch (Exception e) {
            }
            String feedDetailInsertSQL = "insert into "
                    + getTable()
                    + "(FEED_ID,"
                    + "UID" + ","
                    + "FEED_BEAN)"
                    + "values(?,?,?)";

            database.execSQL(feedDetailInsertSQL, new Object[]{item.getFid(), uid, d});
        }

    }

    @Override
    public void update(FeedDetail bean) {
        if (bean != null) {
            String uid = getUid();
            String fid = bean.getFid();
            byte[] d = null;
            try {
                d = ObbelixEncryptHandler.toEncryptByteArray(bean);
            } catch (Exception e) {
            }
            String selection = "FEED_ID = ?";
            String[] selectionArgs = {fid};
            ContentValues values = new ContentValues();
            values.put("UID", uid);
            values.put("FEED_BEAN", d);
            database.update(getTable(), values, selection,
                    selectionArgs);
        }
    }

    /**
     * Moves a row stored under a temporary id to the bean's real fid and also rewrites UID and
     * bean; a null tempId falls back to update(bean), which matches on the bean's own fid.
     */
    public void update(String tempId, FeedDetail bean) {
        if (tempId == null) {
            update(bean);
        } else {
            String uid = getUid();
            byte[] d = null;
            try {
                d = ObbelixEncryptHandler.toEncryptByteArray(bean);
            } catch (Exception e) {
            }
            String selection = "FEED_ID = ?";
            String[] selectionArgs = {tempId};
            ContentValues values = new ContentValues();
            values.put("FEED_ID", bean.getFid());
            values.put("UID", uid);
            values.put("FEED_BEAN", d);
            database.update(getTable(), values, selection,
                    selectionArgs);
        }
    }

    @Override
    public void delete(String tempId) {
        String uid = getUid();
        String sql = "delete from " + getTable() + " where "
                + "FEED_ID = ?";
        Object[] bindArgs = {tempId};
        if (uid != null) {
            sql += " and UID = ?";
            bindArgs = new Object[]{tempId, uid};
        }
        database.execSQL(sql, bindArgs);
    }

    /**
     * 用于数据迁移时暂存的数据
     */
    private static class MigrationTask {
        /**
         * FEED_ID
         */
        String feedId;
        /**
         * UID
         */
        String uid;
        /**
         * FEED_BEAN
         */
        byte[] feedBean;
    }
}
