/*
 * Stores and reads the current user's saved feed entries in the COLLECT table. Each entry is kept
 * as an encrypted blob in FEED_COLLECT, next to plain columns (UID, FAV_ID, FEED_ID, AID, SUBJECT,
 * CREATE_TIME) that serve only as filters and sort keys. Writes encrypt the bean through
 * ObbelixEncryptHandler before binding it, and reads select the blob and decrypt it back into a
 * FeedCollect. Most methods limit their SQL to getCurrentUserId(), and several drop the UID clause
 * when that id is null, so they then act on every user's rows. A lazily created singleton holds
 * the shared ObbelixDatabaseHelper, and the methods that return a Cursor leave closing it to the
 * caller.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

public class CollectDBHelper extends BaseDBHelper<FeedCollect> {

    /**
     * Database helper used by every query here; it is obtained once, from the application context,
     * when the singleton is built.
     */
    private ObbelixDatabaseHelper dbHelper;
    /**
     * Single shared instance, created on first use by getInstance.
     */
    private static CollectDBHelper instance;

    private CollectDBHelper() {
        dbHelper = ObbelixDatabaseHelper.getInstance(getAppContext());
    }

    /**
     * Synchronized, with its own null check, so two threads that both pass the unlocked check in
     * getInstance still create only one helper.
     */
    private synchronized static void initInstance() {
        if (instance == null) {
            instance = new CollectDBHelper();
        }
    }

    /**
     * The unlocked check skips the lock on every call after the first.
     */
    public static CollectDBHelper getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    @Override
    public void delete(String favId) {
        // A null id returns without running any SQL.
        if (favId == null) {
            return;
        }
        String uid = getCurrentUserId();
        String sql = "delete from " + getTable() + " where FAV_ID = ?";
        Object[] bindArgs;
        // With a user, only that user's row is removed. Without one, every row with this FAV_ID
        // goes. Example: favId "a" and uid "u" run "delete from COLLECT where FAV_ID = ? and UID =
        // ?" with ["a","u"].
        if (uid != null) {
            sql += " and UID = ?";
            bindArgs = new Object[]{favId, uid};
        } else {
            bindArgs = new Object[]{favId};
        }
        dbHelper.execSQL(sql, bindArgs);
    }

    @Override
    public void deleteAll() {
        String uid = getCurrentUserId();
        String sql = "delete from " + getTable();
        Object[] bindArgs;
        // When there is no current user, this statement has no WHERE clause and empties the whole
        // table.
        if (uid != null) {
            sql += " where UID = ?";
            bindArgs = new Object[]{uid};
        } else {
            // An empty bind array matches a statement with no placeholders.
            bindArgs = new Object[]{};
        }
        dbHelper.execSQL(sql, bindArgs);
    }

    /**
     * 通过收藏的Id获取数据
     * @param favId
     * @return FeedCollect 
     */
    @Override
    public FeedCollect find(String favId) {
        if (favId == null) return null;
        String uid = getCurrentUserId();
        String selection;
        String args[];
        if (uid != null) {
            selection = "UID = ? and FAV_ID = ?";
            args = new String[]{uid, favId};
        } else {
            selection = "FAV_ID = ?";
            args = new String[]{favId};
        }

        // Stays null when no row matches or when the query or decryption throws; the exception is
        // only logged.
        FeedCollect feedCollect = null;
        Cursor cursor = null;
        try {
            // Null columns return every column, so the blob is read by its position in the table
            // rather than by a projection.
            cursor = dbHelper.query(getTable(), null, selection, args, null, null, null);
            if (cursor.moveToNext()) {
                // Index 6 relies on FEED_COLLECT being the seventh column of COLLECT; reordering
                // the schema would break this read. Only the first matching row is used.
                byte[] byteArray = cursor.getBlob(6);// 加密数据
                feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(byteArray, FeedCollect.class);// 解密
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return feedCollect;
    }

    /**
     * 通过AID获取当前用户的收藏数据
     * @param aid
     */
    public FeedCollect findByAid(String aid) {
        if (aid == null) return null;
        String uid = getCurrentUserId();
        String args[] = new String[]{uid, aid};
        String[] columns = new String[]{"FEED_COLLECT"};

        FeedCollect feedCollect = null;
        Cursor cursor = null;
        try {
            // Only FEED_COLLECT is selected, so the blob is column 0. Unlike find, the UID clause
            // is always present.
            cursor = dbHelper.query(getTable(), columns, "UID = ? and AID = ?",
                    args, null, null, null);
            if (cursor.moveToNext()) {
                byte[] byteArray = cursor.getBlob(0);// 加密数据
                feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(byteArray, FeedCollect.class);// 解密
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return feedCollect;
    }

    /**
     * 通过收藏Id获取数据
     * @param favId
     */
    public FeedCollect findByFavId(String favId) {
        if (favId == null) return null;
        String uid = getCurrentUserId();
        String args[] = new String[]{uid, favId};
        String[] columns = new String[]{"FEED_COLLECT"};

        FeedCollect feedCollect = null;
        Cursor cursor = null;
        try {
            // Same lookup as find, but projected to the blob column and always restricted to the
            // current UID.
            cursor = dbHelper.query(getTable(), columns, "UID = ? and FAV_ID = ?",
                    args, null, null, null);
            if (cursor.moveToNext()) {
                byte[] byteArray = cursor.getBlob(0);// 加密数据
                feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(byteArray, FeedCollect.class);// 解密
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return feedCollect;
    }

    /**
     * 先根据科目查询出相应的总数
     * @param subject 为0时查询全部科目
     */
    public int getAllCountBySubject(int subject) {
        String uid = getCurrentUserId();
        String sql;
        String cols[];
        // Subject 0 means all subjects. Example: subject 3 binds ["uid","3"] and counts only that
        // subject's rows.
        if (subject != 0) {
            sql = "select count(*) from " + getTable() + " where UID = ? and SUBJECT = ?";
            cols = new String[]{uid, String.valueOf(subject)};
        } else {
            sql = "select count(*) from " + getTable() + " where UID = ?";
            cols = new String[]{uid};
        }

        // Returned unchanged as 0 if the query fails or yields no row.
        int rt = 0;// 收藏总数量
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery(sql, cols);
            if (cursor.moveToNext()) {
                rt = cursor.getInt(0);
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rt;
    }

    @Override
    public List<FeedCollect> getAllData() {
        Cursor cursor = null;
        String uid = getCurrentUserId();
        // Null selection and args make the query return every row in the table when there is no
        // current user.
        String selection = null;
        String args[] = null;
        if (uid != null) {
            selection = "UID = ?";
            args = new String[]{uid};
        }
        String[] columns = new String[]{"FEED_COLLECT"};

        List<FeedCollect> listCollect = new ArrayList<FeedCollect>();
        try {
            cursor = dbHelper.query(getTable(), columns, selection, args, null, null, null);
            // Each row is decrypted inside its own try, so an unreadable blob is logged and
            // skipped without losing the rows already collected; null results are not added.
            while (cursor.moveToNext()) {
                byte[] byteArray = cursor.getBlob(0);// 加密数据
                try {
                    FeedCollect feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(byteArray, FeedCollect.class);// 解密
                    if (feedCollect != null) {
                        listCollect.add(feedCollect);
                    }
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listCollect;
    }

    /**
     * 根据科目获取相应数据
     * @param subject 为0时查询全部科目
     */
    public List<FeedCollect> getAllData(int subject) {
        String uid = getCurrentUserId();
        String selection = null;
        String args[] = null;
        if (subject != 0) {
            selection = "UID = ? and SUBJECT = ?";
            args = new String[]{uid, String.valueOf(subject)};
        } else {
            selection = "UID = ?";
            args = new String[]{uid};
        }

        String[] columns = new String[]{"FEED_COLLECT"};
        Cursor cursor = null;

        List<FeedCollect> listCollect = new ArrayList<FeedCollect>();
        try {
            cursor = dbHelper.query(getTable(), columns, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                byte[] byteArray = cursor.getBlob(0);// 加密数据
                try {
                    FeedCollect feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(byteArray, FeedCollect.class);// 解密
                    if (feedCollect != null) {
                        listCollect.add(feedCollect);
                    }
                    // The bean already in the list has its answer and question cleared here, so
                    // callers of this overload get entries without those two fields.
                    feedCollect.setAnswer(null);
                    feedCollect.setQuestion(null);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listCollect;
    }

    /**
     * 子数据根据父亲的时间进行查询
     * @param time  传进来的数据格式为 yyyy-MM
     * @param subject
     */
    public Cursor getChildCursor(String time, int subject) {
        String sql = "";
        String uid = getCurrentUserId();// 获取id
        String[] selectionArgs = null;

        if (uid != null) {
            if (subject != 0) {
                // create_time holds Unix seconds. datetime(..., 'unixepoch', 'localtime') renders
                // it as "YYYY-MM-DD HH:MM:SS" in device local time, and substr(...,1,7) keeps
                // "YYYY-MM" to compare with time. Rows come back newest first.
                sql = "select * from " + getTable() + " where UID = ? AND SUBJECT = ? AND substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) = ? ORDER BY create_time DESC";
                selectionArgs = new String[]{uid, String.valueOf(subject), time};
            } else {
                sql = "select * from " + getTable() + " where UID = ? AND substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) = ? ORDER BY create_time DESC";
                selectionArgs = new String[]{uid, time};
            }
        }
        // The returned cursor stays open; the caller must close it.
        return dbHelper.rawQuery(sql, selectionArgs);
    }

    @Override
    public int getCount() {
        int count = 0;
        String uid = getCurrentUserId();
        String sql = "select count(*) from " + getTable();
        if (uid != null) {
            sql += " where UID = ?";
        }
        // Args are passed only when the UID placeholder was appended, keeping placeholder and
        // argument counts equal.
        String[] selectionArgs = uid != null ? new String[]{uid} : null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 通过月份（降序）排序查询，进行分组并返回游标
     * @param subject   所选 的科目---全科和某一科目
     */
    public Cursor getCursorByMonth(int subject) {
        String sql = "";
        String selectionArgs[] = null;
        String uid = getCurrentUserId();// 获取id
        if (uid != null) {
            if (subject != 0) {
                // Grouping on the local "YYYY-MM" string gives one row per month. This pairs with
                // getChildCursor, which fetches all rows of one such month. The cursor is returned
                // open for the caller to close.
                sql = "select * from " + getTable() + " where UID = ? AND SUBJECT = ? group by substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) ORDER BY create_time DESC";
                selectionArgs = new String[]{uid, String.valueOf(subject)};
            } else {
                sql = "select * from " + getTable() + " where UID = ? group by substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) ORDER BY create_time DESC";
                selectionArgs = new String[]{uid};
            }
        }
        return dbHelper.rawQuery(sql, selectionArgs);
    }

    /**
     * 根据科目进行查询
     * @param subject 为0时查询全部科目
     */
    public Cursor getCursorBySubject(int subject) {
        String selection = null;
        String args[] = null;
        String uid = getCurrentUserId();
        if (subject != 0) {
            // Each of the four subject and user combinations gets a selection whose placeholders
            // line up with its args.
            selection = uid != null ? "UID = ? and SUBJECT = ?" : "SUBJECT = ?";
            args = uid != null ? new String[]{uid, String.valueOf(subject)} : new String[]{String.valueOf(subject)};
        } else {
            selection = uid != null ? "UID = ?" : null;
            args = uid != null ? new String[]{uid} : null;
        }
        // Keeps the _id column that Android's CursorAdapter needs if this cursor is bound to one.
        // The caller closes the cursor, which is sorted newest first.
        String columns[] = new String[]{"_id", "FEED_COLLECT", "create_time"};

        return dbHelper.query(getTable(), columns, selection, args, null, null, "create_time DESC");
    }

    /**
     * 获取收藏中出现的科目列表
     */
    public List<String> getSubjectList() {
        Cursor cursor = null;
        String uid = getCurrentUserId();
        String selection = null;
        String args[] = null;
        if (uid != null) {
            selection = "UID = ?";
            args = new String[]{uid};
        }

        String[] columns = new String[]{"SUBJECT"};

        List<String> listSubject = new ArrayList<String>();
        try {
            // Grouping by SUBJECT returns each distinct subject once, read back as a string.
            cursor = dbHelper.query(getTable(), columns, selection, args, "SUBJECT", null, null);
            while (cursor.moveToNext()) {
                listSubject.add(cursor.getString(0));
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listSubject;
    }

    @Override
    public String getTable() {
        // Table name used in every statement built by this helper.
        return "COLLECT";
    }

    /**
     * 判断当前用户是否已收藏该帖子
     *
     * @param fid 发帖的id
     */
    public boolean isExistByFeed(String fid) {
        if (fid == null) return false;

        String uid = getCurrentUserId();
        // Counts the current user's rows pointing at this feed id; any count above zero means the
        // feed is saved.
        String sql = "select count(*) from " + getTable() + " where UID = ? and FEED_ID = ?";
        String selectionArgs[] = new String[]{uid, fid};
        Cursor cursor = null;

        long count = 0;
        try {
            cursor = dbHelper.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    @Override
    public void save(FeedCollect bean) {
        if (bean == null) {
            return;
        }
        String uid = getCurrentUserId();
        if (bean != null) {
            byte[] byteArray = null;// 加密过的数据
            try {
                byteArray = ObbelixEncryptHandler.toEncryptByteArray(bean);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }

            // The plain columns copy bean fields so queries can filter and sort without
            // decrypting, while FEED_COLLECT holds the whole encrypted bean. This is a plain
            // insert, so saving a favorite that is already stored adds another row unless the
            // table's schema forbids it.
            String sql = "insert into " + getTable() + " (UID,FAV_ID,FEED_ID,AID,SUBJECT,CREATE_TIME,FEED_COLLECT)values(?,?,?,?,?,?,?)";
            Object[] objects = new Object[]{uid, bean.getFavId(), bean.getFid(), bean.getAid(), bean.getSubject(), bean.getCreateTime(), byteArray};

            dbHelper.execSQL(sql, objects);
        }
    }

    @Override
    public void update(FeedCollect bean) {
        if (bean == null) return;
        String uid = getCurrentUserId();
        byte[] byteArray = null;
        try {
            byteArray = ObbelixEncryptHandler.toEncryptByteArray(bean);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        String selection;
        String[] args;
        // Same user scoping as find: without a current user, every row with this FAV_ID is
        // updated.
        if (uid != null) {
            selection = "UID = ? and FAV_ID = ?";
            args = new String[]{uid, bean.getFavId()};
        } else {
            selection = "FAV_ID = ?";
            args = new String[]{bean.getFavId()};
        }
        // Only the blob is rewritten. SUBJECT, CREATE_TIME and the other plain columns keep the
        // values from save, so changing those fields on the bean does not change how the row is
        // filtered or sorted.
        ContentValues cv = new ContentValues();
        cv.put("FEED_COLLECT", byteArray);

        dbHelper.update(getTable(), cv, selection, args);
    }
}
