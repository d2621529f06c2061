/*
 * Wraps the list of available themes, which is returned as it is and may be null.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class ThemeListBean extends BBObject {

    private static final long serialVersionUID = -5328470373052537237L;
    private List<Theme> themeList;

    public List<Theme> getThemeList() {
        return themeList;
    }
}
