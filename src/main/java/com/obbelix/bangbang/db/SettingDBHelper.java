/*
 * Stores string settings as key and value pairs in the setting table, through a lazily created
 * single instance that holds the shared database handle. Only find, save, update and delete touch
 * the table, each matching rows on the _key column; the other overrides do nothing or return null
 * or 0.
 */
package com.obbelix.bangbang.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obbelix.bangbang.comm.model.SettingBean;
import com.obbelix.bangbang.db.base.BaseDBHelper;
import com.obbelix.bangbang.db.base.ObbelixDatabaseHelper;

import java.util.List;

public class SettingDBHelper extends BaseDBHelper<SettingBean> {

    private ObbelixDatabaseHelper database;

    private SettingDBHelper() {
        database = ObbelixDatabaseHelper.getInstance(getContext());

    }

    private static SettingDBHelper instance;

    /**
     * The re-check inside the synchronized method builds only one instance even if two threads
     * call getInstance at the same time.
     */
    private static synchronized void createInstance() {

        if (instance == null) {
            instance = new SettingDBHelper();
        }
    }

    public static SettingDBHelper getInstance() {
        if (instance == null)
            createInstance();
        return instance;

    }

    @Override
    public String getTable() {
        return "setting";
    }

    @Override
    public void deleteAll() {
    }

    @Override
    public SettingBean find(String key) {
        if (key == null) {
            return null;
        }
        SettingBean bean = null;
        String condition = "_key = ?";
        String[] args = {key};
        Cursor cursor = null;
        try {
            cursor = database.query(getTable(), null, condition, args,
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String skey = cursor.getString(1);
                String value = cursor.getString(2);
                bean = new SettingBean();
                bean.setKey(skey);
                bean.setValue(value);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bean;
    }

    @Override
    public List<SettingBean> getAllData() {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void save(SettingBean item) {
        if (item != null) {

            String insertSQL = "insert into " + getTable() + "(_key"
                    + ","
                    + "_value)" + "values(?,?)";
            database.execSQL(insertSQL, new Object[]{item.getKey(), item.getValue()});
        }
    }

    @Override
    public void update(SettingBean item) {
        if (item != null) {
            String selection = "_key=?";
            String[] selectionArgs = {item.getKey()};
            ContentValues values = new ContentValues();
            values.put("_value", item.getValue());
            database.update(getTable(), values, selection, selectionArgs);
        }
    }

    @Override
    public void delete(String key) {
        // A null key is ignored and nothing is deleted.
        if (key != null) {
            String sql = "delete from " + getTable() + " where _key = ?";
            database.execSQL(sql, new Object[]{key});
        }
    }
}
