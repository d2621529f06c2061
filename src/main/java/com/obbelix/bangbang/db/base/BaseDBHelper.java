/*
 * Declares the storage contract a concrete helper fills in for one record type T: save, delete by
 * id or all, update, list, look up by id, table name and row count. It also hands subclasses the
 * current user id and the application context, so their queries can be scoped to the signed-in
 * user.
 */
package com.obbelix.bangbang.db.base;

import android.content.Context;

import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;

import java.util.List;

/**
 * DBHelper基类
 */
public abstract class BaseDBHelper<T> {

    public abstract void save(T data);

    public abstract void delete(String id);

    public abstract void deleteAll();

    public abstract void update(T data);

    public abstract List<T> getAllData();

    /**
     * 通过id查找
     */
    public abstract T find(String id);

    public abstract String getTable();

    public abstract int getCount();

    protected String getCurrentUserId() {
        String userId = UserManager.getCurUserId();
        // A blank id from UserManager comes back as null, so subclasses only need a null check.
        return StringUtil.isBlank(userId) ? null : userId;
    }

    // The current user id under the names that some helpers use.
    protected String getUserId() {
        return getCurrentUserId();
    }

    protected String getUid() {
        return getCurrentUserId();
    }

    protected Context getContext() {
        return getAppContext();
    }

    protected Context getAppContext() {
        return ObbelixApplication.getInstance();
    }
}
