package com.obbelix.bangbang.data.cache;

import com.obbelix.bangbang.db.dao.SettingDao;

/**
 * The kept settings under the name that the share detail screen uses: {@link SettingDao}.
 */
public class SettingCacheManager extends SettingDao {
    private static final SettingCacheManager instance = new SettingCacheManager();

    public static SettingCacheManager getInstance() {
        return instance;
    }
}
