/*
 * Stores each user's saved test-center entries in the "test_center" table as encrypted blobs,
 * keyed by user id, center id and subject. A single lazily created instance shares one database
 * helper. Writes and lookups are scoped to the current user from getUserId(); most of them widen
 * to all rows when that id is null. save encrypts a CollectCenterBean and inserts a row, and the
 * getAllData variants decrypt rows back into beans. The count, existence and subject-list queries
 * read only the plain columns and never decrypt.
 */
package com.obbelix.bangbang.db;

import android.database.Cursor;

import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */

public class CollectCenterDBHelper extends BaseDBHelper<CollectCenterBean> {

    private ObbelixDatabaseHelper database = ObbelixDatabaseHelper.getInstance(getContext());

    private static CollectCenterDBHelper instance;

    private CollectCenterDBHelper() {

    }

    /**
     * Synchronized and re-checking null so that two threads that both passed the unsynchronized
     * check in getInstance still create only one helper.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new CollectCenterDBHelper();
        }
    }

    public static CollectCenterDBHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    @Override
    public void delete(String id) {
    }

    /**
     * Removes the rows matching one center and subject. CENTER_ID holds whatever save wrote from
     * getPointName(), so callers pass the point name here. A null centerId returns without
     * touching the table.
     */
    public void delete(String subject,String centerId){
        if(centerId == null)return;
        String userId= getUserId();
        String where = "delete from " + getTable() + " where CENTER_ID = ?";
        where += " and SUBJECT = ?";
        Object[] whereArgs;
        if(userId!=null){
            where += " and UID = ?";
            // Bind order must follow the placeholders as built above: CENTER_ID, then SUBJECT,
            // then UID.
            whereArgs = new Object[] {
                centerId, subject, userId
            };
        } else {
            whereArgs = new Object[] {
                centerId, subject
            };
        }
        database.execSQL(where, whereArgs);
    }

    /**
     * With a user id only that user's rows go; with none the whole table is emptied.
     */
    @Override
    public void deleteAll() {
        String userId = getUserId();
        String where = "delete from " + getTable();
        if (userId != null) {
            where += " where UID = ?";
            database.execSQL(where, new Object[] {
                userId
            });
        } else {
            database.execSQL(where);
        }
    }

    @Override
    public CollectCenterBean find(String answerId) {
        return null;
    }

    /**
     * Returns every decrypted bean for the current user, or for all users when there is no user
     * id. Columns are limited to CENTER_BEAN, so the blob is at index 0.
     */
    @Override
    public List<CollectCenterBean> getAllData() {
        List<CollectCenterBean> dataList = new ArrayList<CollectCenterBean>();
        String querySelection = null;
        String[] querySelectionArgs = null;
        String userId = getUserId();
        if (userId != null) {
            querySelection = "UID = ?";
            querySelectionArgs = new String[] {
                userId
            };
        }
        String[] columns = {
            "CENTER_BEAN"
        };
        Cursor c = null;
        try {
            c = database.query(getTable(), columns, querySelection, querySelectionArgs, null, null, null);
            while (c.moveToNext()) {
                byte[] arrayResult = c.getBlob(0);
                // Per-row catch: a row that fails to decrypt, or decrypts to null, is skipped and
                // the rest are still read.
                try {
                    CollectCenterBean cBean = ObbelixEncryptHandler.fromEncryptByteArray(arrayResult, CollectCenterBean.class);
                    if (cBean != null) {
                        dataList.add(cBean);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dataList;
    }

    /**
     * Filters by subject code, with 0 meaning all subjects. UID is always bound here, unlike the
     * no-argument overload.
     */
    public List<CollectCenterBean> getAllData(int subject) {

        String querySelection = null;
        String[] querySelectionArgs = null;
        String userId = getUserId();
        if (subject != 0) {
            // A suffix LIKE on the subject name, not an exact match. For a code whose name is N
            // the pattern is "%N", so a stored SUBJECT of N, or of any text ending in N, matches.
            querySelection = "UID = ? and SUBJECT LIKE ?";
            querySelectionArgs = new String[] {
                userId,
                "%" + FeedUtils.getSubjectName(String.valueOf(subject), true)
            };
        } else {
            querySelection = "UID = ?";
            querySelectionArgs = new String[] {
                userId
            };
        }

        String[] columns = {
            "CENTER_BEAN"
        };
        List<CollectCenterBean> dataList = new ArrayList<CollectCenterBean>();
        Cursor c = null;
        try {
            c = database.query(getTable(), columns, querySelection, querySelectionArgs, null, null, null);
            while (c.moveToNext()) {
                byte[] arrayResult = c.getBlob(0);
                try {
                    CollectCenterBean cBean = ObbelixEncryptHandler.fromEncryptByteArray(arrayResult, CollectCenterBean.class);
                    if (cBean != null) {
                        dataList.add(cBean);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dataList;
    }

    /**
     * Counts rows scoped like getAllData(), without decrypting anything; a query failure yields 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        String sql = "select count(*) from " + getTable();
        String srcUserId = getUserId();
        String[] selectionArgs = null;
        if (srcUserId != null) {
            sql += " where UID = ?";
            selectionArgs = new String[] {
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
            selectionArgs = new String[] {
                srcUserId
            };
        }
        try {
            // Grouping by SUBJECT returns one row per distinct subject, so the list holds each
            // subject once.
            cursor = database.query(getTable(), new String[] {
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
        return "test_center";
    }

    /**
     * True when the current user already has a row with this center id and subject, using the same
     * key columns that save writes. A null center_id returns false without querying.
     */
    public boolean isExistTestCenter(String subject,String center_id) {
        if(center_id == null)return false;
        String sql = "select count(*) from " + getTable();
        String srcUserId = getUserId();
        sql += " where UID = ? and CENTER_ID = ? and SUBJECT = ?";
        String[] selectionArgs = new String[] {
            srcUserId, center_id,subject
        };
        long existBookCount = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                existBookCount = cursor.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existBookCount > 0;
    }

    /**
     * Nothing here checks for an existing row; isExistTestCenter answers that by the same UID,
     * CENTER_ID and SUBJECT.
     */
    @Override
    public void save(CollectCenterBean cBean) {
        if(cBean == null)return;
        String userId = getUserId();
        if (cBean != null) {
            byte[] arrayBean = null;
            try {
                arrayBean = ObbelixEncryptHandler.toEncryptByteArray(cBean);
            } catch (Exception e) {
                // If encryption throws, the row is still inserted with a null CENTER_BEAN. The
                // getAllData loops then skip it, either on a null result or through their per-row
                // catch.
                arrayBean = null;
            }
            String sql = "insert into " + getTable()
                    + " (UID,CENTER_ID,SUBJECT,CENTER_BEAN)values(?,?,?,?)";
            Object[] sqlArgs = new Object[] {
                userId, cBean.getPointName(), cBean.getSubject(), arrayBean
            };
            database.execSQL(sql, sqlArgs);
        }
    }

    @Override
    public void update(CollectCenterBean data) {

    }

}
