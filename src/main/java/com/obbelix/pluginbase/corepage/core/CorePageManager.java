package com.obbelix.pluginbase.corepage.core;

import android.support.v4.app.Fragment;

/**
 * Navigation of a page host, as CorePageFragment calls it. CorePageActivity implements it.
 */
public interface CorePageManager {

    Fragment openPage(CoreSwitchBean page);

    Fragment openPageForResult(CoreSwitchBean page, Fragment requester);

    /**
     * Returns to the named page when it is in the stack, else opens it.
     */
    Fragment gotoPage(CoreSwitchBean page);

    void popPage();

    boolean popToPage(String pageName);

    boolean isPageInStack(String pageName);

    void finishPages();

    void setGestureEnabled(boolean enabled);
}
