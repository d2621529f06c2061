/*
 * Downloads the configurable tab description and its two icons, and fetches the unread notice
 * count. loadTabList requests the tab list; on success cacheTabList converts the single TableBean
 * to JSON, and cacheTabIcons downloads the normal icon and then the highlighted one. Each bitmap
 * goes into the image loader's disk cache, keyed by the hash code of its URL. The tab JSON is
 * stored in ObbelixSetting only after both disk saves report success; a response without a list or
 * table clears the stored tab data instead. loadUnreadNotice requests the count only while no
 * message red point is set, then stores it, broadcasts an update and notifies the TabView if one
 * was given.
 */
package com.obbelix.bangbang.home.presenter.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.obbelix.bangbang.comm.model.NoticeNum;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.home.model.TabListBean;
import com.obbelix.bangbang.plugin.api.PluginApi;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.Map;

public class TabPresenter {

    /**
     * Left null by the no-argument constructor and newInstance. Only loadUnreadNotice uses it,
     * after a null check.
     */
    private TabView view;

    public TabPresenter() {
    }

    public TabPresenter(TabView view) {
        this.view = view;
    }

    public static TabPresenter newInstance() {
        return new TabPresenter();
    }

    /**
     * 保存TabList
     */

    public void cacheTabList(TabListBean tabListBean) {
        // tabListBean itself must be non-null; handleTabList checks that before calling. A missing
        // list or table clears the saved tab data, while a JSON conversion error leaves the old
        // saved data in place.
        if (tabListBean.getList() != null) {
            TabListBean.ListBean.TableBean table = tabListBean.getList().getTable();
            if (table != null) {
                try {
                    String json = JSONToBeanHandler.toJsonString(table);
                    // The JSON is not saved here. It is passed on and stored only once both icons
                    // are on disk.
                    cacheTabIcons(json, table.getIcon(), table.getIcon_Highlight());
                } catch (JSONFormatExcetion jsonFormatExcetion) {
                    jsonFormatExcetion.printStackTrace();
                }
            } else {
                ObbelixSetting.saveTabData(null);
            }
        } else {
            ObbelixSetting.saveTabData(null);
        }
    }

    /**
     * 保存Tab的Icon
     */
    public void cacheTabIcons(final String tabJson, final String iconUrl, final String iconHighlightUrl) {
        final Context context = ObbelixApplication.getInstance();
        ObbelixImageLoader.getInstance(context).loadImage(iconUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The disk-cache key is the decimal form of String.hashCode of the URL; for
                    // example, the URL "a" gives the key "97". Code that reads these icons back
                    // has to build the key the same way.
                    String key = String.valueOf(iconUrl.hashCode());
                    if (ObbelixImageLoader.getInstance(context).saveBitmapToDiskCache(key, loadedImage)) {
                        // The highlighted icon is requested only after the normal icon was
                        // written, so a failed first save ends the chain and the tab JSON is never
                        // stored.
                        ObbelixImageLoader.getInstance(context).loadImage(iconHighlightUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri2, View view2, Bitmap loadedImage2) {
                                if (loadedImage2 != null) {
                                    String iconKey = String.valueOf(iconHighlightUrl.hashCode());
                                    if (ObbelixImageLoader.getInstance(context).saveBitmapToDiskCache(iconKey, loadedImage2)) {
                                        // Reached only when both icons were saved; if this save
                                        // fails, the previously stored tab data stays.
                                        ObbelixSetting.saveTabData(tabJson);
                                    }
                                    if (loadedImage2 != null && !loadedImage2.isRecycled()) {
                                        // Each bitmap is recycled after its save attempt, so it
                                        // must not be used after this point.
                                        loadedImage2.recycle();
                                    }
                                }
                            }
                        });
                    }
                    // The normal icon is recycled right after the second load is started, whether
                    // or not its disk save succeeded.
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        loadedImage.recycle();
                    }
                }
            }
        });
    }

    public void loadUnreadNotice() {
        // While the red point flag is set, no request is made and the stored count stays as it
        // was.
        boolean redpoint = ObbelixSetting.getMessageRedPoint();
        if (!redpoint) {
            //消息通知
            String noticeUrl = PluginApi.getUrl("notice_10001");
            Map<String, String> params = new HashMap<>();
            ObbelixRequest noticeRequest = new ObbelixRequest(noticeUrl, params, new ObbelixResponse<NoticeNum>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onExcepetion(String exceptMsg) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(NoticeNum data) {
                    handleNotice((NoticeNum) data);
                }

                /**
                 * 处理通知值并发送通知更新广播
                 *
                 * @param numObj
                 */
                public void handleNotice(NoticeNum numObj) {
                    // Errors and unsuccessful responses are ignored and leave the stored count
                    // unchanged.
                    if (numObj != null && numObj.isSuccess()) {

                        ObbelixSetting.saveMessageNotificationUnreadNum(numObj.getNumber());
                        // Stores the count first, so receivers of this in-process broadcast read
                        // the new number; the TabView callback comes last.
                        LocalBroadcastManager.getInstance(ObbelixApplication.getInstance()).sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.update_notification_message"));

                        if (view != null) {
                            view.onNoticeUpdated();
                        }
                    }
                }
            });

            ObbelixWebLoader.startHttpLoader(noticeRequest);
        }
    }

    /**
     * 获取TabList
     */

    public void loadTabList() {
        String homeUlr = ClientConfig.getFullUrl("ads_getTablist_10002");
        // Sent with a null parameter map, while the other requests in this package pass an empty
        // map.
        ObbelixRequest loginRequest = new ObbelixRequest(homeUlr, null, new ObbelixResponse<TabListBean>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onExcepetion(String exceptMsg) {

            }

            @Override
            public void onResponse(TabListBean data) {
                handleTabList((TabListBean) data);
            }

            /**
             * 处理返回的数据
             *
             * @param tabListBean
             */
            public void handleTabList(TabListBean tabListBean) {
                // Only a successful, non-null response changes the cache; failures keep the
                // previously saved tab data.
                if (tabListBean != null && tabListBean.isSuccess()) {
                    cacheTabList(tabListBean);
                }
            }
        });

        // 开始加载
        ObbelixWebLoader.startHttpLoader(loginRequest);
    }
}
