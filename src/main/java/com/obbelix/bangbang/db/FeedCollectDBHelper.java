/*
 * Keeps the current user's saved questions in the "feed_collect" table. Each saved FeedCollect is
 * encrypted into the FEED_COLLECT blob, and its favorite id, feed id, aid and subject go in plain
 * columns. Those plain columns drive lookups: delete, find and update key on FAV_ID, isExistByFeed
 * keys on FEED_ID, and findByAid keys on AID. A single lazily created instance shares one database
 * helper. Most queries add a UID condition from getUserId() when it is not null. findByAid,
 * getAllCountBySubject, getAllData(int) and isExistByFeed always bind UID.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题收藏
 */

public class FeedCollectDBHelper extends BaseDBHelper<FeedCollect> {

    private ObbelixDatabaseHelper database = ObbelixDatabaseHelper.getInstance(getContext());

    private static FeedCollectDBHelper instance;

    private FeedCollectDBHelper() {
    }

    /**
     * Re-checks null under the class lock so concurrent first calls to getInstance create only one
     * helper.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FeedCollectDBHelper();
        }
    }

    public static FeedCollectDBHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Deletes by favorite id, limited to the current user when there is one. A null id returns
     * without a query.
     */
    @Override
    public void delete(String collectId) {
        if (collectId == null) {
            return;
        }
        String userId = getUserId();
        String where = "delete from " + getTable() + " where FAV_ID = ?";
        Object[] whereArgs;
        if (userId != null) {
            where += " and UID = ?";
            whereArgs = new Object[]{
                    collectId, userId
            };
        } else {
            whereArgs = new Object[]{
                    collectId
            };
        }
        database.execSQL(where, whereArgs);
    }

    /**
     * Clears only the current user's rows when there is a user id, otherwise the whole table.
     */
    @Override
    public void deleteAll() {
        String userId = getUserId();
        String where = "delete from " + getTable();
        if (userId != null) {
            where += " where UID = ?";
            database.execSQL(where, new Object[]{
                    userId
            });
        } else {
            database.execSQL(where);
        }
    }

    /**
     * 根据收藏id查找
     *
     * @param feedId
     * @return null if not found or on error
     */
    @Override
    public FeedCollect find(String feedId) {
        if (feedId == null) {
            return null;
        }
        String querySelection = null;
        String[] querySelectionArgs = null;
        String userId = getUserId();
        if (userId != null) {
            querySelection = "UID = ? and FAV_ID = ?";
            querySelectionArgs = new String[]{
                    userId, feedId
            };
        } else {
            querySelection = "FAV_ID = ?";
            querySelectionArgs = new String[]{
                    feedId
            };
        }
        Cursor cursor = null;
        FeedCollect feedCollect = null;
        try {
            // Selects all columns and reads the blob at index 6, so this depends on the table's
            // column order putting FEED_COLLECT there. Only the first matching row is decoded.
            cursor = database.query(getTable(), null, querySelection, querySelectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                byte[] arrayBean = cursor.getBlob(6);
                feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(arrayBean, FeedCollect.class);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return feedCollect;
    }

    /**
     * 根据aid 搜索
     */
    public FeedCollect findByAid(String aid) {
        if (aid == null) {
            return null;
        }
        String userId = getUserId();
        String[] querySelectionArgs = new String[]{
                userId, aid
        };
        String[] columns = {
                "FEED_COLLECT"
        };
        Cursor cursor = null;
        FeedCollect feedCollect = null;
        try {
            cursor = database.query(getTable(), columns, "UID = ? and AID = ?", querySelectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                byte[] arrayBean = cursor.getBlob(0);
                feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(arrayBean, FeedCollect.class);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return feedCollect;
    }

    /**
     * 按科目统计收藏数，科目为0时统计全部
     */
    public int getAllCountBySubject(int subject) {
        String userId = getUserId();
        String sql = null;
        String[] selectionArgs = null;
        if (subject != 0) {
            sql = "select count(*) from " + getTable() + " where UID = ? and SUBJECT = ?";
            selectionArgs = new String[]{
                    userId, String.valueOf(subject)
            };
        } else {
            sql = "select count(*) from " + getTable() + " where UID = ?";
            selectionArgs = new String[]{
                    userId
            };
        }
        int count = 0;
        Cursor c = null;
        try {
            c = database.rawQuery(sql, selectionArgs);
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Decrypts every row for the current user, or every row when there is no user id. Undecodable
     * or null rows are dropped one at a time.
     */
    @Override
    public List<FeedCollect> getAllData() {
        List<FeedCollect> resultList = new ArrayList<FeedCollect>();
        String querySelection = null;
        String[] querySelectionArgs = null;
        String userId = getUserId();
        if (userId != null) {
            querySelection = "UID = ?";
            querySelectionArgs = new String[]{
                    userId
            };
        }

        String[] columns = {
                "FEED_COLLECT"
        };

        Cursor cursor = null;
        try {
            cursor = database.query(getTable(), columns, querySelection,
                    querySelectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                byte[] arrayBean = cursor.getBlob(0);
                try {
                    FeedCollect feedCollect1 = ObbelixEncryptHandler.fromEncryptByteArray(arrayBean, FeedCollect.class);
                    if (feedCollect1 != null) {
                        resultList.add(feedCollect1);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Same subject filter as getAllCountBySubject, with 0 meaning all and other codes matched
     * exactly as text.
     */
    public List<FeedCollect> getAllData(int subject) {
        String querySelection = null;
        String[] querySelectionArgs = null;
        String userId = getUserId();
        if (subject != 0) {
            querySelection = "UID = ? and SUBJECT = ?";
            querySelectionArgs = new String[]{
                    userId, String.valueOf(subject)
            };
        } else {
            querySelection = "UID = ?";
            querySelectionArgs = new String[]{
                    userId
            };
        }

        String[] columns = {
                "FEED_COLLECT"
        };
        List<FeedCollect> dataList = new ArrayList<FeedCollect>();
        Cursor cursor = null;
        FeedCollect feedCollect = null;
        try {
            cursor = database.query(getTable(), columns, querySelection,
                    querySelectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                byte[] arrayBean = cursor.getBlob(0);
                try {
                    // The object is added to the list before its answer and question are cleared,
                    // so the returned entries carry neither field.
                    feedCollect = ObbelixEncryptHandler.fromEncryptByteArray(arrayBean, FeedCollect.class);
                    if (feedCollect != null) {
                        dataList.add(feedCollect);
                    }
                    feedCollect.setAnswer(null);
                    feedCollect.setQuestion(null);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * Counts rows scoped like getAllData(), reading no blobs; a query failure returns 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        String sql = "select count(*) from " + getTable();
        String srcUserId = getUserId();
        String[] selectionArgs = null;
        if (srcUserId != null) {
            sql += " where UID = ?";
            selectionArgs = new String[]{
                    srcUserId
            };
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public List<String> getSubjectList() {
        List<String> subjectList = new ArrayList<String>();
        Cursor cursor = null;
        String selectionArgs[] = null;
        String querySelection = null;
        String srcUserId = getUserId();
        if (srcUserId != null) {
            querySelection = "UID = ?";
            selectionArgs = new String[]{
                    srcUserId
            };
        }
        try {
            // Grouping by SUBJECT yields each distinct subject once, in whatever order the query
            // returns.
            cursor = database.query(getTable(), new String[]{
                    "SUBJECT"
            }, querySelection, selectionArgs, "SUBJECT", null, null);
            while (cursor.moveToNext()) {
                String subject = cursor.getString(0);
                subjectList.add(subject);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subjectList;

    }

    @Override
    public String getTable() {
        return "feed_collect";
    }

    /**
     * Tells whether the current user has already saved this feed. It matches FEED_ID, the value
     * save takes from getFid(), and not FAV_ID; a null id gives false.
     */
    public boolean isExistByFeed(String feed_id) {
        if (feed_id == null) {
            return false;
        }
        String sql = "select count(*) from " + getTable();
        String srcUserId = getUserId();
        sql += " where UID = ? and FEED_ID = ?";
        String[] selectionArgs = new String[]{
                srcUserId, feed_id
        };
        long existError = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                existError = cursor.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existError > 0;
    }

    /**
     * Inserts a new row without looking for an existing one; isExistByFeed and find are the
     * lookups for that.
     */
    @Override
    public void save(FeedCollect feedCollect) {
        if (feedCollect == null) {
            return;
        }
        String userId = getUserId();
        if (feedCollect != null) {
            byte[] feedByte = null;
            try {
                feedByte = ObbelixEncryptHandler.toEncryptByteArray(feedCollect);
            } catch (Exception e) {
                feedByte = null;
            }
            String sql = "insert into " + getTable()
                    + " (UID,FAV_ID,FEED_ID,AID,SUBJECT,FEED_COLLECT)values(?,?,?,?,?,?)";
            Object[] sqlArgs = new Object[]{
                    userId, feedCollect.getFavId(), feedCollect.getFid(), feedCollect.getAid(), feedCollect.getSubject(),
                    feedByte
            };
            database.execSQL(sql, sqlArgs);
        }
    }

    /**
     * Rewrites only the FEED_COLLECT blob of the row whose FAV_ID matches. UID, FEED_ID, AID and
     * SUBJECT keep the values save wrote, even if the object's fields have since changed.
     */
    @Override
    public void update(FeedCollect feedCollect) {
        if (feedCollect == null) {
            return;
        }
        String userId = getUserId();
        byte[] feedByte = null;
        try {
            feedByte = ObbelixEncryptHandler.toEncryptByteArray(feedCollect);
        } catch (Exception e) {
            // If encryption fails the update still runs and stores a null blob, so find for this
            // id then returns null.
            feedByte = null;
        }
        String where = null;
        String[] selectionArgs = null;
        if (userId != null) {
            where = "UID = ? and FAV_ID = ?";
            selectionArgs = new String[] {
                    userId, feedCollect.getFavId()
            };
        } else {
            where = "FAV_ID = ?";
            selectionArgs = new String[] {
                feedCollect.getFavId()
            };
        }
        ContentValues values = new ContentValues();
        values.put("FEED_COLLECT", feedByte);
        database.update(getTable(), values, where, selectionArgs);
    }

}
