package com.obbelix.bangbang.db.dao;

import com.obbelix.bangbang.comm.model.SettingBean;
import com.obbelix.bangbang.db.SettingDBHelper;

/**
 * The settings table (key to value) under the names the picture pages use.
 */
public class SettingDao {
    private static final SettingDao INSTANCE = new SettingDao();

    public static SettingDao getInstance() {
        return INSTANCE;
    }

    public SettingBean getSetting(String key) {
        return SettingDBHelper.getInstance().find(key);
    }

    public void insertSetting(SettingBean setting) {
        SettingDBHelper.getInstance().save(setting);
    }

    public void updateSetting(SettingBean setting) {
        SettingDBHelper.getInstance().update(setting);
    }
}
