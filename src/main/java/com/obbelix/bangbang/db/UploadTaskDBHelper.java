/*
 * Persists image upload tasks in the upload_task table, one row per task. Each row holds an owner
 * UID, TASK_ID, CREATE_TIME, a STATUS column and the whole task encrypted into TAKS_BEAN. Access
 * goes through one lazily created instance that holds an ObbelixDatabaseHelper. Status is kept in
 * two places: update(status, task) writes only the STATUS column, so every read decrypts the bean
 * and then overwrites its status with the column value. Most lookups filter on the current user,
 * but findByIgnoreUser, update(status, task) and deleteAll work across users.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传任务数据库
 */
public class UploadTaskDBHelper extends BaseDBHelper<UploadImageTask> {

    private ObbelixDatabaseHelper dbHelper;

    private static UploadTaskDBHelper instance = null;

    private UploadTaskDBHelper() {
        dbHelper = ObbelixDatabaseHelper.getInstance(getAppContext());
    }

    /**
     * Synchronized with a null recheck, so concurrent first callers of getInstance create a single
     * instance.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new UploadTaskDBHelper();
        }
    }

    public static UploadTaskDBHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    @Override
    public String getTable() {
        return "upload_task";
    }

    @Override
    public void save(UploadImageTask uploadTask) {
        if (null != uploadTask) {
            String sql = "insert into " + getTable() + "(UID,TASK_ID,CREATE_TIME,STATUS,TAKS_BEAN)"
                    + "values(?,?,?,?,?)";

            byte[] bean = null;
            if (uploadTask != null) {
                try {
                    bean = ObbelixEncryptHandler.toEncryptByteArray(uploadTask);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
            Object[] args = new Object[] {
                    uploadTask.getUid(), uploadTask.getTaskId(), uploadTask.getCreateTime(), uploadTask.getStatus(), bean
            };
            dbHelper.execSQL(sql, args);

        }
    }

    /**
     * Loads the first task row with this id, limited to the current user when one is set. Returns
     * null for a null id, and also when the query or decoding throws, because errors are logged
     * rather than raised.
     */
    @Override
    public UploadImageTask find(String taskId) {
        UploadImageTask uploadTask = null;

        if(taskId == null){
            return uploadTask;
        }
        String userId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        if (userId != null) {
            selection = "UID = ? and TASK_ID = ?";
            selectionArgs = new String[] {
                    userId, taskId
            };
        } else {
            selection = "TASK_ID = ?";
            selectionArgs = new String[] {
                    taskId
            };
        }
        String[] column = new String[] {
                "STATUS", "TAKS_BEAN"
        };

        Cursor mCursor = null;
        try {
            mCursor = dbHelper.query(getTable(), column, selection, selectionArgs, null, null, null);
            while (mCursor.moveToNext()) {
                String status = mCursor.getString(0);
                byte[] taskByte = mCursor.getBlob(1);
                uploadTask = ObbelixEncryptHandler.fromEncryptByteArray(taskByte, UploadImageTask.class);
                // The STATUS column overrides the status inside the decrypted bean, because
                // update(status, task) changes only the column.
                uploadTask.setStatus(status);
                break;
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return uploadTask;
    }
    
    /**
     * Looks up a task by id for any user. Every matching row is read and the last one that
     * decrypts is kept; a row that fails is logged, and any earlier result stays in place.
     */
    public UploadImageTask findByIgnoreUser(String taskId) {
        UploadImageTask uploadTask = null;
        String selection = null;
        String[] selectionArgs = null;
        selection = "TASK_ID = ?";
        selectionArgs = new String[] {
                taskId
        };
        String[] column = new String[] {
                "STATUS", "TAKS_BEAN"
        };

        Cursor mCursor = null;
        mCursor = dbHelper.query(getTable(), column, selection, selectionArgs, null, null, null);
        while (mCursor.moveToNext()) {
            String status = mCursor.getString(0);
            byte[] taskByte = mCursor.getBlob(1);
            try {
                uploadTask = ObbelixEncryptHandler.fromEncryptByteArray(taskByte, UploadImageTask.class);
                uploadTask.setStatus(status);
            }  catch (Exception e) {
                BBLog.w("obbelix", e);
            }
        }
        mCursor.close();
        return uploadTask;
    }

    /**
     * Rewrites both the status column and the re-encrypted bean. Rows are matched by task id, and
     * also by UID when a current user is set.
     */
    @Override
    public void update(UploadImageTask uploadTask) {
        if (uploadTask != null) {
            String userId = getCurrentUserId();
            String selection = null;
            String[] selectionArgs = null;
            if (userId != null) {
                selection = "UID = ? and TASK_ID = ?";
                selectionArgs = new String[] {
                        userId, uploadTask.getTaskId()
                };
            } else {
                selection = "TASK_ID = ?";
                selectionArgs = new String[] {
                        uploadTask.getTaskId()
                };
            }

            byte[] task = null;
            try {
                task = ObbelixEncryptHandler.toEncryptByteArray(uploadTask);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            ContentValues values = new ContentValues();
            // SQLite column names are case-insensitive, so "status" updates the STATUS column that
            // the read methods use.
            values.put("status", uploadTask.getStatus());
            values.put("TAKS_BEAN", task);

            dbHelper.update(getTable(), values, selection, selectionArgs);
        }
    }

    /**
     * Deletes the task for the current user, or for any user when none is set; a null id does
     * nothing.
     */
    @Override
    public void delete(String taskId) {
        if (taskId != null) {
            String userId = getCurrentUserId();
            String sql = "delete from " + getTable() + " where TASK_ID = ?";
            Object[] args;
            if (userId != null) {
                sql += " and UID = ?";
                args = new Object[] {
                        taskId, userId
                };
            } else {
                args = new Object[] {
                        taskId
                };
            }
            dbHelper.execSQL(sql, args);
        }

    }

    @Override
    public void deleteAll() {
        String sql = "delete from " + getTable();
        dbHelper.execSQL(sql);
    }

    /**
     * Decrypts all tasks of the current user, or of all users without one, and applies each row's
     * STATUS. Rows that fail are logged and skipped; a failed query yields an empty list.
     */
    @Override
    public List<UploadImageTask> getAllData() {
        String userId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        if (userId != null) {
            selection = "UID = ?";
            selectionArgs = new String[] {
                userId
            };
        }
        String[] column = new String[] {
                "STATUS", "TAKS_BEAN"
        };
        List<UploadImageTask> mList = new ArrayList<UploadImageTask>();
        Cursor mCursor = null;
        try {
            mCursor = dbHelper.query(getTable(), column, selection, selectionArgs, null, null, null);
            while (mCursor.moveToNext()) {
                String status = mCursor.getString(0);
                byte[] taskByte = mCursor.getBlob(1);
                try {
                    UploadImageTask uploadTask = ObbelixEncryptHandler.fromEncryptByteArray(taskByte,
                            UploadImageTask.class);
                    uploadTask.setStatus(status);
                    if (uploadTask != null) {
                        mList.add(uploadTask);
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

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Writes only the STATUS column and sets UID to the current user on every row with this task
     * id, whoever owned it. The encrypted bean keeps its old status, which reads then replace with
     * the column value. uploadTask must be non-null.
     */
    public void update(String status , UploadImageTask uploadTask) {
        String userId = getCurrentUserId();

        String selection = "TASK_ID = ?";
        String[] selectionArgs = new String[] {
                uploadTask.getTaskId()
        };

        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("UID", userId);
        dbHelper.update(getTable(), values, selection, selectionArgs);

    }
}
