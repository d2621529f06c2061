/*
 * Sets up the application process. In the process that passes getProcessCheck(), it registers a
 * local receiver for the user-not-login broadcast and starts crash logging, the user event task
 * and several SDKs. It then sets up page routing, the theme, the base URL and the media session
 * helper. In the push process it only starts HeartBeatService. When the broadcast arrives,
 * handleUserLogout resets event tracking, routes to either the login page or the relogin page,
 * then clears stored user data. buildCommonArgs produces the JSON string that the user event
 * context hands to the event task as common arguments.
 */
package com.obbelix.bangbang;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.shuzilm.core.Main;

import com.au.util.StartupUtil;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.common.CrashLogHandler;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.utils.AccountManager;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.RtcUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.bangbang.config.CorePageConfig;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.login.ui.LoginPhoneFragment;
import com.obbelix.bangbang.login.ui.ReloginFragment;
import com.obbelix.bangbang.service.HeartBeatService;
import com.obbelix.bangbang.skin.SpecialThemeManager;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.eventlog.EventTask;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.eventlog.bi.UserEventContext;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;
import com.obbelix.pluginbase.manager.CorePageManager;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 应用级逻辑操作类
 *
 */
@SuppressLint({"UseSparseArrays", "DefaultLocale"})
public class BangbangApplication extends ObbelixApplication {

    // Time of the last relogin notice, set when this object is created, so with a stored last
    // login time of -1 a broadcast in the first second after start is treated as too soon.
    private long lastNoticeTime = System.currentTimeMillis();
    // 被踢下线通知
    private BroadcastReceiver userNotLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered through LocalBroadcastManager, so only broadcasts sent
            // inside this app reach it; the action check repeats the filter set in
            // initThirdPartySdks.
            if (intent.getAction().equals("com.obbelix.bangbang.broadcast.user_not_login")) {
                handleUserLogout(intent.getExtras());
            }
        }
    };

    // Casts the inherited static instance field to this subclass, so callers get the app-specific
    // methods without their own cast.
    public static BangbangApplication getApp() {
        return (BangbangApplication) instance;
    }

    // Builds one JSON member with a trailing comma, e.g. key os and value 9 give "os":"9", and a
    // null value is written as the text null by StringBuffer.append.
    private static String toJsonPair(String key, String value) {
        StringBuffer sb = new StringBuffer();
        sb.append("\"").append(key).append("\":\"").append(value).append("\",");
        return sb.toString();
    }

    @Override
    public SharedPreferences getObbelixSharedPreferences(String name) {
        // Every name maps to a private preference file of this app.
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 退出登陆处理
     *
     * @param extras
     */
    private void handleUserLogout(Bundle extras) {
        // The event handler is told about the logout first, then initUserEventTask installs a
        // fresh EventTask so later events go through a new context.
        UserEventHandler.onUserLogout();
        initUserEventTask();
        // A missing key counts as false, so a broadcast without it takes the relogin path.
        boolean initiative = extras.getBoolean("user_logout_initiative", false);
        // The page choice runs before saveLastLoginTime(-1) below, so openReloginPage still sees
        // the last login time stored before this logout.
        if (initiative) {
            openLoginPage();
        } else {
            openReloginPage();
        }
        // User-tied local data is cleared after navigation: collected items, the last login time,
        // chosen exercise terms, the cached exercise chapter list and the account entry.
        CollectDBHelper.getInstance().deleteAll();
        ObbelixSetting.saveLastLoginTime(-1);
        ObbelixSetting.clearAllSaveExerciseChoosenTerm();
        String sorce_dna_path = "exercise_chapter_list";
        PrefsMgr.putString("common_prefs", sorce_dna_path, null);
        AccountManager.clearUserInfoToAccountManager(getApplicationContext());
    }

    private void openLoginPage() {
        // When the login page is already on top, nothing is cleared or started, so repeated
        // broadcasts don't stack login pages.
        if (CorePageActivity.isTopPage(LoginPhoneFragment.class.getSimpleName())) {
            BBLog.e("obbelix_req", "LoginPhoneFragment is top");
        } else {
            BBLog.e("obbelix_req", "LoginPhoneFragment is not top");
            // Stored user info, user name and password are wiped before the login page opens.
            UserManager.deleteCurUserInfo();
            UserManager.saveUserName(null);
            UserManager.saveUserPassword(null);
            Bundle extras = new Bundle();
            extras.putBoolean("status_relogin", true);
            CoreSwitchBean switchBean = new CoreSwitchBean(LoginPhoneFragment.class.getSimpleName(), extras, CoreAnim.slide);
            Intent intent = new Intent(getApplicationContext(), CorePageActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("switch_page", switchBean);
            getApplicationContext().startActivity(intent);
        }
    }

    private void openReloginPage() {
        if (CorePageActivity.isTopPage(ReloginFragment.class.getSimpleName())) {
            BBLog.e("obbelix_req", "ReloginFragment is top");
        } else {
            BBLog.e("obbelix_req", "ReloginFragment is not top");
            // The notice is shown when a last login time is stored, or when at least 1000 ms
            // passed since lastNoticeTime; e.g. with a stored time of -1, a broadcast 400 ms after
            // the last notice is dropped, and one 1500 ms after is shown.
            if (ObbelixSetting.getLastLoginTime() != -1 || System.currentTimeMillis() - lastNoticeTime >= 1000) {
                lastNoticeTime = System.currentTimeMillis();
                // The notification opens the home view through a VIEW intent, cancels itself on
                // tap, and replaces any earlier one posted with LOGOUT_NOTIFY_ID.
                Notification notification = APPUtil.generateNotification(getApplicationContext(), getString(R.string.app_name), getString(R.string.user_logout_tip),
                        new Intent("android.intent.action.VIEW", Uri.parse("obbelix://xuebajun?view=home")), 1, Notification.FLAG_AUTO_CANCEL, true);
                APPUtil.getNotificationManager(getApplicationContext()).notify(Constants.LOGOUT_NOTIFY_ID, notification);

                Log.i("obbelix_req", "ObbelixMainFragment openPage ReloginFragment");
                CoreSwitchBean switchBean = new CoreSwitchBean(ReloginFragment.class.getSimpleName(), null, CoreAnim.slide);
                Intent intent = new Intent(getApplicationContext(), CorePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("switch_page", switchBean);
                getApplicationContext().startActivity(intent);
            } else {
                BBLog.e("obbelix_req", "getLastLoginTime is -1");
            }
        }
    }

    // Each callback looks up the application through ObbelixApplication.getInstance() at call
    // time; tasks go to the shared thread pool, and common arguments are rebuilt on every call, so
    // a new uid or location shows up without a new context.
    private UserEventContext createUserEventContext() {
        return new UserEventContext() {
            @Override
            public File getEventDataDir() {
                return CacheStoreUtil.getUserEventDir(ObbelixApplication.getInstance());
            }

            @Override
            public String getMobileNetwork() {
                return RtcUtil.getNetworkClass(ObbelixApplication.getInstance());
            }

            @Override
            public boolean isWiFiAvaliable() {
                return NetWorkUtils.isWifiActive(ObbelixApplication.getInstance());
            }

            @Override
            public void logError(String tag, String message) {
                BBLog.e(tag, message);
            }

            @Override
            public void logInfo(String tag, String message) {
                BBLog.d(tag, message);
            }

            @Override
            public void postTask(Runnable task) {
                ObbelixThreadPool.poolExecute(task);
            }

            @Override
            public String getCommonArguments() {
                return buildCommonArgs();
            }
        };
    }

    private void initUserEventTask() {
        // Replaces the handler's event task each time; it runs once at startup and again on every
        // logout.
        UserEventHandler.initEventTask(new EventTask(createUserEventContext(), false));
    }

    private void initThirdPartySdks() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.user_not_login");
        // The receiver stays registered until onTerminate, which unregisters it under the same
        // process check.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(userNotLoginReceiver, filter);

        ObbelixWebLoader.initialize(this, isDebug());
        CrashLogHandler.init(this);
        initUserEventTask();
        StartupUtil.init();

        String dna = DeviceIdUtil.getDna(getApplicationContext());
        // The device id SDK is told whether a dna value already exists; a null or the literal
        // no_dna counts as none.
        if (dna == null || "no_dna".equals(dna)) {
            Main.setData("existing", "false");
        } else {
            Main.setData("existing", "true");
        }
        Main.go(getApplicationContext(), AppInfoUtils.getChannelByMeta(getApplicationContext()), null);

        MobclickAgent.setDebugMode(false);
        MobclickAgent.UMAnalyticsConfig analyticsConfig = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), "YOUR_UMENG_APP_KEY",
                AppInfoUtils.getChannelByMeta(getApplicationContext()), MobclickAgent.EScenarioType.E_UM_NORMAL, true);
        MobclickAgent.startWithConfigure(analyticsConfig);
        MobclickAgent.enableEncrypt(true);
        // The session continuation window is 10 * 1000 = 10,000 ms, and automatic activity
        // duration tracking is turned off.
        MobclickAgent.setSessionContinueMillis(10 * 1000);
        MobclickAgent.openActivityDurationTrack(false);

        PushManager.getInstance().initialize(this);
        BBLog.e("GeTuiPushReceiver", "initialize 个推SDK初始化");
    }

    private void initMediaSessionHelper() {
        try {
            // Loads a framework class by reflection and calls its static getHelper with this
            // application. When the class or method is absent or the call throws, the exception is
            // only printed and logged, and startup goes on.
            Class<?> cls = Class.forName("android.media.session.MediaSessionLegacyHelper");
            Method method = cls.getMethod("getHelper", Context.class);
            method.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
            BBLog.d(getClass().getSimpleName(), e.toString());
        }
    }

    // Builds a flat JSON object string from members that each end in a comma; the final replace
    // strips the last comma, e.g. {"a":"1","b":"2",} becomes {"a":"1","b":"2"}.
    private String buildCommonArgs() {
        StringBuffer params = new StringBuffer();
        params.append("{");
        params.append(toJsonPair("line_type", "common_args"));
        params.append(toJsonPair("sessionid", UserEventHandler.getSessionId()));
        params.append(toJsonPair("sub_sessionid", String.valueOf(UserEventHandler.getSubSessionId())));
        params.append(toJsonPair("format_version", String.valueOf(1)));
        params.append(toJsonPair("os", android.os.Build.VERSION.RELEASE));
        params.append(toJsonPair("model", APPUtil.getPhoneType()));
        String uid = UserManager.getCurUserId();
        // uid is left out when there is no current user id.
        if (StringUtil.isNotEmpty(uid)) {
            params.append(toJsonPair("uid", uid));
        }
        ObbelixApplication context = ObbelixApplication.getInstance();
        // dna, deviceid, version, platform and channel are always written, even when a value is
        // null.
        params.append(toJsonPair("dna", DeviceIdUtil.getDna(context)));
        params.append(toJsonPair("deviceid", ClientConfig.getDeviceId()));
        params.append(toJsonPair("version", String.valueOf(AppInfoUtils.getCurrentVersionCode(context))));
        params.append(toJsonPair("platform", "android"));
        params.append(toJsonPair("channel", AppInfoUtils.getChannelByMeta(context)));

        BBLocation location = ObbelixSetting.getLocation();
        // Province and city appear only when non-empty; longitude and latitude are written
        // whenever a location is stored.
        if (location != null) {
            if (StringUtil.isNotEmpty(location.getProvince())) {
                params.append(toJsonPair("province", location.getProvince()));
            }
            if (StringUtil.isNotEmpty(location.getCityName())) {
                params.append(toJsonPair("city", location.getCityName()));
            }
            params.append(toJsonPair("longitude", String.valueOf(location.getLongitude())));
            params.append(toJsonPair("latitude", String.valueOf(location.getLatitude())));
        }
        params.append("}");
        return params.toString().replace(",}", "}");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the process passing getProcessCheck() sets up SDKs and pages; the push process only
        // starts the heartbeat service, and any other process does nothing beyond
        // super.onCreate().
        if (getProcessCheck()) {
            initThirdPartySdks();
            CorePageManager.init(this, CorePageConfig.PAGES_MAPPING, false);
            SpecialThemeManager.applySpecialTheme(getApplicationContext(), null);
            // The base URL comes from the stored HTTP DNS server setting and is set after page
            // routing and the theme.
            ClientConfig.setBaseUrl(ObbelixSetting.getHttpDNSServer());
            initMediaSessionHelper();

        } else if (APPUtil.getProcessName(this).equals("com.obbelix.bangbang:push")) {
            Intent heartBeatService = new Intent(this, HeartBeatService.class);
            startService(heartBeatService);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters only in the process where initThirdPartySdks registered the receiver.
        if (getProcessCheck()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(userNotLoginReceiver);
        }
    }

    @Override
    public boolean isDebug() {
        // Hard-coded false; the value is passed to ObbelixWebLoader.initialize.
        return false;
    }

}
