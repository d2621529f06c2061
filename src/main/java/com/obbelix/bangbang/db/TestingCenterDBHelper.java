/*
 * Stores and queries score-center records in the TESTING_CENTER table. Each row is keyed by user
 * id, CENTER_ID and SUBJECT, and holds the whole record as an encrypted blob in CENTER_BEAN. One
 * lazily created instance shares a single ObbelixDatabaseHelper. save encrypts a bean and inserts
 * it. Reads either decrypt blobs back into beans (getAllData) or return open cursors
 * (getCursorBySubject, getCursorByMonth, getChildCursor), which the caller must close. Most
 * operations filter on getCurrentUserId(), and several drop that filter when it is null, so they
 * then act on every user's rows.
 */
package com.obbelix.bangbang.db;

import android.database.Cursor;
import android.util.Log;

import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 和成绩中心相关的数据库操作
 */
public class TestingCenterDBHelper extends BaseDBHelper<CollectCenterBean> {

    /**
     * Shared database access, obtained once in the private constructor from the application
     * context.
     */
    private ObbelixDatabaseHelper dbHelper;

    private static TestingCenterDBHelper instance = null;

    private TestingCenterDBHelper() {
        dbHelper = ObbelixDatabaseHelper.getInstance(getAppContext());
    }

    /**
     * Synchronized and rechecks for null, so concurrent first callers of getInstance build a
     * single instance.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new TestingCenterDBHelper();
        }
    }

    /**
     * Fast path without locking; only calls made while the instance is still null reach
     * createInstance.
     */
    public static TestingCenterDBHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    @Override
    public String getTable() {
        return "TESTING_CENTER";
    }

    /**
     * Counts the current user's rows with this center id and subject to decide whether a record
     * exists. Returns false for a null point, and also when the query throws, because the
     * exception is logged and swallowed.
     */
    public boolean isExistTestCenter(String subject, String point) {
        boolean ret = false;
        if (point == null) {
            return ret;
        }

        String userId = getCurrentUserId();

        String sqlString = "select count(*) from " + getTable()
                + " where UID = ? and CENTER_ID = ? and SUBJECT = ?";
        Cursor cursor = null;

        try {
            cursor = dbHelper.rawQuery(sqlString, new String[] {
                    userId, point, subject
            });
            if (cursor.moveToNext()) {
                // count(*) always yields exactly one row, so any value above zero means a matching
                // record exists.
                ret = cursor.getLong(0) > 0;
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;

    }

    /**
     * Removes the rows for one center id and subject; a null point does nothing.
     */
    public void delete(String subject , String point) {
        if (point == null) {
            return;
        }
        String userId = getCurrentUserId();
        String sql = "delete from " + getTable() + " where CENTER_ID = ?";
        sql +=   " and SUBJECT = ?";
        Object[] args;
        // With no current user the UID condition is left out, so matching rows of every user are
        // removed. Arguments follow the placeholder order CENTER_ID, SUBJECT, then UID.
        if (userId != null) {
            sql += " and UID = ?";
            args = new Object[] {
                    point, subject, userId
            };
        } else {
            args = new Object[] {
                    point, subject
            };
        }
        dbHelper.execSQL(sql, args);
    }

    /**
     * Returns an open cursor over the current user's rows, newest create_time first, with the
     * encrypted CENTER_BEAN left for the caller to decode.
     */
    public Cursor getCursorBySubject(int subjectTag) {
        String userId = getCurrentUserId();
        String sqlWhere = null;
        String[] selectionArgs = null;

        // A subjectTag of 0 means all subjects. Any other tag is turned into a subject name and
        // matched with a leading wildcard, so every SUBJECT that ends with that name matches.
        if(subjectTag != 0){
            sqlWhere = "UID = ? and SUBJECT LIKE ?";
            selectionArgs = new String[] {
                    userId, "%" + FeedUtils.getSubjectName(String.valueOf(subjectTag), true)
            };
        }else{
            sqlWhere = "UID = ?";
            selectionArgs = new String[] {
                    userId
            };
        }

        String[] column = new String[] {
                "_id", "CENTER_BEAN", "create_time"
        };
        String mOrderBy = "create_time DESC";
        return dbHelper.query(getTable(), column, sqlWhere, selectionArgs, null, null, mOrderBy);
    }

    /**
     * Returns the current user's records grouped into one row per local calendar month, newest
     * first, optionally limited to one subject the same way getCursorBySubject does.
     */
    public Cursor getCursorByMonth(int subjectTag) {

        String userId = getCurrentUserId();
        String sqlString = "";
        String[] selectionArgs = null;

        // The query is only built for a known user; with no user the SQL string stays empty and
        // the args stay null.
        if(userId != null){
            if(subjectTag != 0){
                // create_time is read as seconds since the Unix epoch and converted to local time.
                // The first seven characters of SQLite's "YYYY-MM-DD HH:MM:SS" text, the YYYY-MM
                // part, form the month key.
                sqlString = "select * from "
                        + getTable()
                        + " where UID = ? AND SUBJECT LIKE ? group by substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) ORDER BY "
                        + "create_time DESC";
                selectionArgs = new String[] {
                        userId, "%" + FeedUtils.getSubjectName(String.valueOf(subjectTag), true)
                };
            }else{
                sqlString = "select * from "
                        + getTable()
                        + " where UID = ? group by substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) ORDER BY "
                        + "create_time DESC";
                selectionArgs = new String[] {
                        userId
                };
            }
        }
        Log.d("kkkkkkkk","sql --> "+sqlString);
        return dbHelper.rawQuery(sqlString, selectionArgs);
    }


    /**
     * Returns the current user's rows within one month, newest first. mothName must use the same
     * YYYY-MM key that getCursorByMonth groups on, so a month taken from that cursor selects its
     * child rows here.
     */
    public Cursor getChildCursor(String mothName , int subjectTag) {
        String userId = getCurrentUserId();
        String sqlString = "";
        String[] selectionArgs = null;

        if(userId != null){
            if(subjectTag != 0){

                sqlString = "select * from "
                        + getTable()
                        + " where UID = ? AND SUBJECT LIKE ? AND substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) = ?"
                        +" ORDER BY create_time DESC";
                selectionArgs = new String[] {
                        userId, "%" + FeedUtils.getSubjectName(String.valueOf(subjectTag), true) , mothName
                };
            }else{
                sqlString = "select * from "
                        + getTable()
                        + " where UID = ? AND substr(datetime(create_time, 'unixepoch', 'localtime'),1,7) = ?"
                        +" ORDER BY create_time DESC";
                selectionArgs = new String[] {
                        userId , mothName
                };
            }
        }

        return dbHelper.rawQuery(sqlString, selectionArgs);
    }


    /**
     * Decrypts every CENTER_BEAN of the current user, or of all users when none is set. Rows that
     * fail to decrypt or decode to null are logged and skipped, so the list can be shorter than
     * the row count. The result is an empty list, never null, when the query itself fails.
     */
    @Override
    public List<CollectCenterBean> getAllData() {
        String userId = getCurrentUserId();
        String sclWhere = null;
        String[] whereArgs = null;
        if (userId != null) {
            sclWhere = "UID = ?";
            whereArgs = new String[] {
                userId
            };
        }

        String[] column = new String[] {
            "CENTER_BEAN"
        };

        List<CollectCenterBean> mList = new ArrayList<CollectCenterBean>();

        Cursor mCursor = null;
        try {
            mCursor = dbHelper.query(getTable(), column, sclWhere, whereArgs, null, null, null);
            while (mCursor.moveToNext()) {
                byte[] beanByte = mCursor.getBlob(0);
                try {
                    CollectCenterBean temp = ObbelixEncryptHandler.fromEncryptByteArray(beanByte,
                            CollectCenterBean.class);
                    if (temp != null) {
                        mList.add(temp);
                    }
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }

            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return mList;
    }

    /**
     * Inserts a new row without any duplicate check; isExistTestCenter answers that question for
     * the same user, center and subject.
     */
    @Override
    public void save(CollectCenterBean collectCenterBean) {
        if (null != collectCenterBean) {
            String userId = getCurrentUserId();
            byte[] center = null;
            if (collectCenterBean != null) {
                try {
                    // If encryption throws, the error is logged and the row is still inserted with
                    // a null CENTER_BEAN.
                    center = ObbelixEncryptHandler.toEncryptByteArray(collectCenterBean);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
            String sqlString = "insert into " + getTable() + " (UID,"
                    + "CENTER_ID,SUBJECT,CREATE_TIME,"
                    + "CENTER_BEAN)" + "values(?,?,?,?,?)";

            // The bean's point name fills CENTER_ID, the column that isExistTestCenter and delete
            // match their point argument against. CREATE_TIME is the value the month queries read
            // as epoch seconds.
            Object[] args = {
                    userId, collectCenterBean.getPointName(),collectCenterBean.getSubject(),collectCenterBean.getCreateTime(), center
            };
            dbHelper.execSQL(sqlString, args);

        }
    }

    /**
     * GROUP BY SUBJECT yields each distinct subject once, for the current user or for all users
     * when none is set. The list is empty if the query fails.
     */
    public List<String> getSubjectList(){
        String userId = getCurrentUserId();
        String sclWhere = null;
        String[] whereArgs = null;
        if (userId != null) {
            sclWhere = "UID = ?";
            whereArgs = new String[] {
                    userId
            };
        }

        String[] column = new String[] {
                "SUBJECT"
        };

        List<String> mList = new ArrayList<String>();

        Cursor mCursor = null;
        try {
            mCursor = dbHelper.query(getTable(), column, sclWhere, whereArgs, "SUBJECT", null, null);
            while (mCursor.moveToNext()) {
                mList.add(mCursor.getString(0));
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return mList;
    }


    @Override
    public void delete(String pointName) {
    }

    @Override
    public CollectCenterBean find(String where) {
        return null;
    }


    @Override
    public void update(CollectCenterBean data) {
    }

    /**
     * 删除所有数据
     */
    @Override
    public void deleteAll() {
        // With a current user only that user's rows are deleted; otherwise the whole table is
        // emptied.
        String userId = getCurrentUserId();
        String sqlString;
        if (userId != null) {
            sqlString = "delete from " + getTable() + " where UID = \"" + userId + "\"";
        } else {
            sqlString = "delete from " + getTable();
        }

        dbHelper.execSQL(sqlString);

    }

    /**
     * Counts the current user's rows, or every row when no user is set. Returns 0 if the query
     * fails.
     */
    @Override
    public int getCount() {
        String userId = getCurrentUserId();
        String sqlString;
        String[] selectionArgs = null;
        if (userId != null) {
            sqlString = "select count(*) from " + getTable() + " where UID = ?";
            selectionArgs = new String[] {
                userId
            };
        } else {
            sqlString = "select count(*) from " + getTable();
        }

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery(sqlString, selectionArgs);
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



}
