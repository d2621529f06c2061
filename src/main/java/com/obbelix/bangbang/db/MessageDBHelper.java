/*
 * Keeps MessageBean objects as encrypted blobs in the message table. message_id, uid, status,
 * category and create_time are copied into plain columns for filtering and ordering. The CATEGORY
 * column splits messages into two groups: COMMENT_FLAG selects categories 4 and 5, and
 * NOTIFICATION_FLAG selects categories 1, 2, 3 and 6. The counting methods cover only the comment
 * group and count status 0. A single lazily created instance shares one ObbelixDatabaseHelper, and
 * the methods that return a Cursor leave closing it to the caller.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

public class MessageDBHelper extends BaseDBHelper<MessageBean> {

    private static MessageDBHelper instance;
    /**
     * Values for the flag argument of getCommentorNotification and getCommentorNotificationCursor.
     */
    public static int COMMENT_FLAG = 1;
    public static int NOTIFICATION_FLAG = 2;
    private ObbelixDatabaseHelper database;

    private MessageDBHelper() {
        database = ObbelixDatabaseHelper.getInstance(getAppContext());
    }


    /**
     * Synchronized, and it checks for null again, so threads that race through getInstance create
     * only one helper.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new MessageDBHelper();
        }
    }

    /**
     * Takes no lock once the instance exists; only early calls go through initInstance.
     */
    public static MessageDBHelper getInstance() {
        if (instance == null) {
            initInstance();
        }

        return instance;

    }


    /**
     * 删除数据
     */
    @Override
    public void delete(String id) {
        // A null id does nothing. Otherwise the delete also matches UID when a user is logged in;
        // with no current user, every row with that message_id is removed.
        if (id == null) {
            return;
        }
        String currentUserId = getCurrentUserId();
        String sql = "delete from " + getTable() + " where message_id = ?";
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
        String currentUserId = getCurrentUserId();
        // Removes only the rows whose uid equals the current user id.
        String sql = "delete from " + getTable() + " where uid = \"" + currentUserId + "\"";
        database.execSQL(sql);
    }

    /**
     * 查询数据
     */
    @Override
    public MessageBean find(String id) {
        // Returns null for a null id, for no match, or on any query or decryption failure; only
        // the first matching row is decoded.
        MessageBean messageBean = null;
        if (id == null) {
            return messageBean;
        }
        String currentUserId = getCurrentUserId();
        String selection;
        String[] selectionArgs;
        if (currentUserId != null) {
            selection = "UID = ? and message_id = ?";
            selectionArgs = new String[]{currentUserId, id};
        } else {
            selection = "message_id = ?";
            selectionArgs = new String[]{id};
        }
        String[] columns = new String[]{"message_bean"};
        Cursor cursor = null;
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
            messageBean = cursor.moveToNext() ? ObbelixEncryptHandler.fromEncryptByteArray(cursor.getBlob(0), MessageBean.class) : null;
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return messageBean;
    }

    /**
     * 查询所有数据
     */
    @Override
    public List<MessageBean> getAllData() {
        Cursor cursor = null;
        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        // With no current user, messages of all users are returned. Rows come newest first by
        // create_time, and blobs that fail to decode or decode to null are skipped.
        if (currentUserId != null) {
            selection = "UID = ?";
            selectionArgs = new String[]{currentUserId};
        }
        String[] columns = new String[]{"message_bean"};
        List<MessageBean> messageBeanList = new ArrayList<MessageBean>();
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, "create_time desc");
            while (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(0);
                try {
                    MessageBean messageBean = ObbelixEncryptHandler.fromEncryptByteArray(bytes, MessageBean.class);
                    if (messageBean != null) {
                        messageBeanList.add(messageBean);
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
        return messageBeanList;
    }

    public int getCommentRedCount() {
        // Decrypts every comment-group row and counts the beans whose getStatus() is 0. It reads
        // the status inside the blob, while getCountByNotRead reads the status column; save and
        // update write both from the same bean.
        String[] selectionArgs = new String[]{getCurrentUserId()};
        String selection = "UID = ? and ( CATEGORY = 4 or CATEGORY = 5)";
        String[] columns = new String[]{"MESSAGE_BEAN"};
        Cursor cursor = null;
        int commentRedCount = 0;
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(0);
                try {
                    MessageBean messageBean = ObbelixEncryptHandler.fromEncryptByteArray(bytes, MessageBean.class);
                    if (messageBean != null && messageBean.getStatus() == 0) {
                        commentRedCount = commentRedCount + 1;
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
        return commentRedCount;
    }

    public List<MessageBean> getCommentorNotification(int flag) {
        Cursor cursor = null;
        List<MessageBean> messageBeanList = new ArrayList<MessageBean>();
        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        // A flag other than the two constants leaves selection and its arguments null, so every
        // message of every user and category is returned.
        if (flag == COMMENT_FLAG) {
            selection = "UID = ? and ( CATEGORY = 4 or CATEGORY = 5)";
            selectionArgs = new String[]{currentUserId};
        } else if (flag == NOTIFICATION_FLAG) {
            selection = "UID = ? and ( CATEGORY = 1 or CATEGORY = 2 or CATEGORY = 3 or CATEGORY = 6)";
            selectionArgs = new String[]{currentUserId};
        }
        String[] columns = new String[]{"MESSAGE_BEAN"};
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, "create_time desc");
            while (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(0);
                try {
                    MessageBean messageBean = ObbelixEncryptHandler.fromEncryptByteArray(bytes, MessageBean.class);
                    if (messageBean != null) {
                        messageBeanList.add(messageBean);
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
        return messageBeanList;
    }

    /**
     * Same selection as getCommentorNotification, but it returns the open cursor over _id, the
     * encrypted blob and the status column. It returns null if the query throws.
     */
    public Cursor getCommentorNotificationCursor(int flag) {
        Cursor cursor = null;
        String currentUserId = getCurrentUserId();
        String selection = null;
        String[] selectionArgs = null;
        if (flag == COMMENT_FLAG) {
            selection = "UID = ? and ( CATEGORY = 4 or CATEGORY = 5)";
            selectionArgs = new String[]{currentUserId};
        } else if (flag == NOTIFICATION_FLAG) {
            selection = "UID = ? and ( CATEGORY = 1 or CATEGORY = 2 or CATEGORY = 3 or CATEGORY = 6)";
            selectionArgs = new String[]{currentUserId};
        }
        String[] columns = new String[]{"_id", "MESSAGE_BEAN", "status"};
        try {
            cursor = database.query(getTable(), columns, selection, selectionArgs, null, null, "create_time desc");
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        return cursor;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public int getCountByNotRead() {
        // Counts the current user's comment-group rows whose status column is 0, using one SQL
        // count without decrypting. Returns 0 on failure.
        String currentUserId = getCurrentUserId();
        String sql = "select count(*)  from " + getTable() + " where UID = \"" + currentUserId + "\" and ( CATEGORY = 4 or CATEGORY = 5) and STATUS is not null and STATUS = 0";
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

    @Override
    public String getTable() {
        return "message";
    }

    /**
     * 保存数据
     */
    @Override
    public void save(MessageBean messageBean) {
        // Status, category and create_time are copied from the bean at insert time. If encryption
        // throws, message_bean is bound as null and the row is still inserted.
        if (messageBean != null) {
            String currentUserId = getCurrentUserId();
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(messageBean);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            String sql = "insert into "
                    + getTable() + "("
                    + "message_id"
                    + "," + "uid"
                    + "," + "status"
                    + "," + "category"
                    + "," + "create_time"
                    + "," + "message_bean"
                    + ")"
                    + "values(?,?,?,?,?,?)";
            Object[] bindArgs = new Object[]{messageBean.getNoticeId(),
                    currentUserId, messageBean.getStatus(), messageBean.getCategory(), messageBean.getCreateTime(), bytes};
            database.execSQL(sql, bindArgs);
        }
    }



    /**
     * 根据noticeid更新
     */
    @Override
    public void update(MessageBean messageBean) {
        if (messageBean != null) {
            String currentUserId = getCurrentUserId();
            byte[] bytes = null;
            try {
                bytes = ObbelixEncryptHandler.toEncryptByteArray(messageBean);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            // Matches the bean's noticeId, narrowed to the current user when one is logged in.
            String selection;
            String[] selectionArgs;
            if (currentUserId != null) {
                selection = "UID = ? and message_id = ?";
                selectionArgs = new String[]{currentUserId, messageBean.getNoticeId()};
            } else {
                selection = "message_id = ?";
                selectionArgs = new String[]{messageBean.getNoticeId()};
            }

            // Only status and the blob are rewritten; category, create_time and uid keep the
            // values they had at insert.
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", Integer.valueOf(messageBean.getStatus()));
            contentValues.put("message_bean", bytes);
            // Logs the new status at error level on every update.
            BBLog.e("update", "update status " + messageBean.getStatus());
            database.update(getTable(), contentValues, selection, selectionArgs);
        }
    }


}
