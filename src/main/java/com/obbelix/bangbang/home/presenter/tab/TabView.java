/*
 * Lets TabPresenter tell the tab screen that the stored unread notice count has just been updated.
 */
package com.obbelix.bangbang.home.presenter.tab;

public interface TabView {
    void onNoticeUpdated();
}
