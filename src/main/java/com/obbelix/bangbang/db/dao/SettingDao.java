package com.obbelix.bangbang.db.dao;

import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.SettingDBHelper;
import com.obbelix.bangbang.model.SettingBean;

/**
 * Key and value settings that the device keeps ({@link SettingDBHelper}), for the older screens.
 */
public class SettingDao {
    private static final SettingDao instance = new SettingDao();

    public static SettingDao getInstance() {
        return instance;
    }

    /** The setting of the key; null when none is kept. */
    public SettingBean getSetting(String key) {
        return BeanCopier.copy(SettingDBHelper.getInstance().find(key), SettingBean.class);
    }

    public void insertSetting(SettingBean setting) {
        SettingDBHelper.getInstance().save(BeanCopier.copy(setting, com.obbelix.bangbang.comm.model.SettingBean.class));
    }

    public void updateSetting(SettingBean setting) {
        SettingDBHelper.getInstance().update(BeanCopier.copy(setting, com.obbelix.bangbang.comm.model.SettingBean.class));
    }
}
