/*
 * Runs the app's main tabbed screen, which keeps one fragment per tab in main_frame and swaps it
 * when a MainTabBar is clicked. Launch and new intents either log the user out or pick a tab
 * through switchToTab, which fakes a tab click and then refreshes red points, sends background
 * requests and uploads pending clips. The skin is resolved once into two attribute maps, and
 * applySkin(int) paints the tab bar from one of them. Camera and school-picker results come back
 * through onActivityResult under request codes 10001 and 10002. onStop drops the home fragment and
 * onStart rebuilds it.
 */
package com.obbelix.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.testin.agent.TestinAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.camera.ImagePublishActivity;
import com.obbelix.bangbang.activity.user.LoginRegisterActivity;
import com.obbelix.bangbang.activity.user.SchoolActivity;
import com.obbelix.bangbang.api.DataRefresher;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.db.dao.NoticeManager;
import com.obbelix.bangbang.model.AddClipResponse;
import com.obbelix.bangbang.comm.model.Clips;
import com.obbelix.bangbang.model.ReceiveLottery;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.model.SectionList;
import com.obbelix.bangbang.model.UserInfo;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.service.HeartBeatService;
import com.obbelix.bangbang.service.UploadService;
import com.obbelix.bangbang.util.ConnectivityUtils;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.SpecialThemeManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.utils.CrashReportHelper;
import com.obbelix.bangbang.views.MainTabBar;
import com.obbelix.bangbang.views.ThreeButtonDialog;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TaskExecutor;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ObbelixMainActivity extends BaseActivity implements View.OnClickListener, DataRefresher {
    /**
     * Static so other code can check for a live instance; set true in onResume and false in
     * onDestroy.
     */
    public static boolean isAlive = false;
    /**
     * True between onResume and onStop.
     */
    public static boolean isInForeground = false;
    /**
     * selectedTab is the tab whose fragment is shown. onClick compares against its id to ignore
     * repeat clicks, and onStart clicks it again to rebuild a removed fragment.
     */
    MainTabBar selectedTab, searchTab;
    /**
     * Set to null by removeCurrentFragment; onStart treats null as "rebuild the fragment for
     * selectedTab".
     */
    BaseFragment currentFragment;
    /**
     * Passed as the "fid" extra to the publish screen after a successful camera result, then reset
     * to null.
     */
    String pendingFid;
    /**
     * Read from the "new_user" extra; reset to false when the school picker returns without
     * RESULT_OK.
     */
    boolean isNewUser = false;
    private MainTabBar exerciseTab, moreTab, settingTab;
    private View topLine;
    /**
     * Ranges 0 to 3 in tab order (search, exercise, more, setting) and is reported as 1 to 4 in
     * the tab statistics event.
     */
    private int currentTabIndex = 0;
    ThreeButtonDialog exitDialog = null;
    /**
     * When true, a back key that no fragment or overlay handles opens the exit confirmation
     * dialog.
     */
    boolean shouldConfirmExit = true;
    /**
     * One-shot flag read by onClick when it builds HomeFragment. It is set right before a
     * programmatic click and cleared after, so only that click passes the animation argument.
     */
    private boolean pendingButtonAnim = false;
    /**
     * Taken from the "isShowButtonAnim" intent extra, which defaults to true; it decides whether
     * switchToTab asks for the home button animation.
     */
    private boolean isShowButtonAnim = false;

    /**
     * Receives message 1001, which is posted after the camera is launched, and message 1, which is
     * posted for the rating prompt; both are queued on this activity's handler.
     */
    private Handler handler = new MainHandler(this);
    /**
     * Registered in onCreate for the broadcast actions listed there and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new MainReceiver(this);

    /**
     * Both maps are keyed by skin attribute name and hold an Integer color or a Drawable.
     * loadSkinValues fills them and applySkin(int) reads them; the special map is used only for
     * tab 0 while the network is up.
     */
    private HashMap<String/* skin attr's name */, Object> normalThemeValues = new HashMap<String, Object>();
    private HashMap<String/* skin attr's name */, Object> specialThemeValues = new HashMap<String, Object>();

    /**
     * performClick runs onClick synchronously, so the fragment is already replaced before the
     * refresh steps below run. An index outside 0 to 3 clicks no tab but still runs every step
     * after the switch.
     */
    private void switchToTab(int tabIndex) {
        switch (tabIndex) {
        case 0:
            if (searchTab != null) {
                // The flag is cleared after the click as well, because onClick returns early for a
                // tab that is already shown and would leave the flag set.
                if (isShowButtonAnim) {
                    pendingButtonAnim = true;
                }
                searchTab.performClick();
                pendingButtonAnim = false;
            }
            break;
        case 1:
            if (exerciseTab != null) {
                exerciseTab.performClick();
            }
            break;
        case 2:
            if (moreTab != null) {
                moreTab.performClick();
            }
            break;
        case 3:
            if (settingTab != null) {
                settingTab.performClick();
            }
            break;
        }

        // The first three refreshers can only make the setting tab's point visible and never hide
        // it; refreshMoreRedPoint can set the more tab's point either way.
        refreshPendingRedPoint();
        refreshShareRedPoint();
        refreshSettingRedPoint();
        refreshMoreRedPoint();
        requestLottery();
        syncSchoolVersion();
        
        // The theme-updated flag is cleared before the toast so the tip appears once per update.
        if(AccountUtil.isThemeUpdated()) {
            AccountUtil.setThemeUpdated(false);
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.cover_update_theme_tip));
        }

        uploadPendingClips();

        // The crash reporter is initialised again every time switchToTab runs, not only once at
        // startup.
        CrashReportHelper.getInstance(getApplicationContext()).init();

        checkAppUpdate();

    }

    void handleLogout(Intent intent) {

        // The notification is shown only when the logout extra is false or absent; a
        // user-initiated logout skips it.
        if (!intent.getBooleanExtra("user_logout_initiative", false)) {
            ToastUtil.showNotification(getApplicationContext(), getString(R.string.app_name),
                    getString(R.string.user_logout_tip), new Intent(Intent.ACTION_VIEW, Uri.parse("obbelix://xuebajun?view=home")), 1, 16,
                    true);
        }

        // Pending requests are canceled before the caches, session and stored account fields are
        // reset; -1 is the reset value written for both the timestamp and the flag.
        RequestManager.getInstance(getApplicationContext()).cancelAll();
        FeedCacheManager.getInstance().clear();
        UserSession.clear();
        AccountUtil.setAccountTimestamp(-1L);

        AccountUtil.clearExerciseData();
        AccountUtil.setAccountFlag(-1);
        // clear current chapter list
        PrefsUtil.putString("common_prefs", "exercise_chapter_list", null);

        // stop related service
        stopService(new Intent(getApplicationContext(), UploadService.class));
        stopService(new Intent(getApplicationContext(), HeartBeatService.class));

        // CLEAR_TOP together with finish() keeps this screen from staying on the back stack behind
        // the login screen.
        Intent login = new Intent(ObbelixMainActivity.this, LoginRegisterActivity.class);
        login.putExtra("fix_type", 1);
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        finish();
    }

    /**
     * Sends one clip; the response goes to AddClipListener together with the same Clips object.
     */
    private void uploadClip(final Clips clips) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("articleId", clips.getArticleId());
        // The pid is sent one-based, so a clip with pid 0 is sent as "pids"="1".
        queryParams.put("pids", String.valueOf(clips.getPid() + 1));

        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000097"), queryParams,
                AddClipResponse.class, new AddClipListener(this, clips));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    void showLotteryDialog(ReceiveLottery lottery) {
        // The dialog is shown only when the lottery has a non-empty value and no other overlay is
        // showing; it cannot be canceled, so the OK button handled by LotteryOkListener is the
        // only way to close it.
        if (lottery != null && StringUtils.isNotEmpty(lottery.getValue()) && !isOverlayShowing()) {
            ObbelixDialog obbelixDialog = new ObbelixDialog(this, lottery.getTitle(), lottery.getValue(), true);
            obbelixDialog.show();
            obbelixDialog.setPositiveText("知道了");
            obbelixDialog.setCancelable(false);
            obbelixDialog.setPositiveListener(new LotteryOkListener(this));
        }

    }

    /**
     * userId is always sent. nickName is sent whenever it is non-null, even if empty, while the
     * other fields are sent only when non-empty. editProfile is handed to UpdateProfileListener
     * unchanged.
     */
    private void updateUserProfile(final UserProfile profile, final boolean editProfile) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("userId", profile.getUid());
        if (profile.getNickName() != null) {
            queryParams.put("nickName", profile.getNickName());
        }
        if (StringUtils.isNotEmpty(profile.getSex())) {
            queryParams.put("sex", profile.getSex());
        }
        if (StringUtils.isNotEmpty(profile.getBirthDate())) {
            queryParams.put("birthDate", profile.getBirthDate());
        }
        if (StringUtils.isNotEmpty(profile.getSchoolId())) {
            queryParams.put("schoolId", profile.getSchoolId());
        }
        if (StringUtils.isNotEmpty(profile.getGrade())) {
            queryParams.put("grade", profile.getGrade());
        }
        if (StringUtils.isNotEmpty(profile.getClassName())) {
            queryParams.put("className", profile.getClassName());
        }
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000012"), queryParams, UserInfo.class,
                new UpdateProfileListener(this, profile, editProfile));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    void openSystemCamera(final boolean openAgain) {
        // The output path is saved before launching so onActivityResult can fall back to it when
        // the camera returns no data URI.
        String outputPath = CacheUtils.getCameraImagePath(this.getApplicationContext());
        AccountUtil.setCameraOutputPath(getApplicationContext(), outputPath);
        Intent intent = ToastUtil.getCameraIntent(this.getApplicationContext(), outputPath);
        try {
            startActivityForResult(intent, 10001);

            if (openAgain) {
                // After a successful launch, message 1001 is delayed 2000 ms, and only when
                // openAgain is true.
                handler.sendEmptyMessageDelayed(1001, 2000);
            }
        } catch (Exception e) {
            // If the launch throws, the error broadcast is sent and message 1001 is posted at once
            // instead of after a delay.
            e.printStackTrace();
            Intent openSystemCameraErrorIntent = new Intent("com.obbelix.bangbang.broadcast.open_system_camera_error");
            sendBroadcast(openSystemCameraErrorIntent);
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * This can only show the point; hideSettingRedPoint is the path that hides it.
     */
    final void refreshPendingRedPoint() {
        int pendingCount = NoticeManager.getInstance().getUnreadCount();
        if (pendingCount > 0) {
            settingTab.setRedPointVisibility(View.VISIBLE);
        }
    }

    private void applySkin(int tabIndex) {
        if (searchTab != null) {
            HashMap<String, Object> values = null;
            // Special theme values apply only to the home tab while a network is available; every
            // other case falls back to the normal values.
            if (tabIndex == 0 && ConnectivityUtils.isAvailable(getApplicationContext())) {
                values = specialThemeValues;
                searchTab.applyValues(true);
                exerciseTab.applyValues(true);
                moreTab.applyValues(true);
                settingTab.applyValues(true);
            } else {
                values = normalThemeValues;
                searchTab.applyValues(false);
                exerciseTab.applyValues(false);
                moreTab.applyValues(false);
                settingTab.applyValues(false);
            }

            // Only keys present with non-null values are applied, so an attribute the skin does
            // not define leaves that view as it was.
            if (values != null) {
                if (values.get("tabBarBgColor") != null) {
                    findViewById(R.id.skin_main_tabbars).setBackgroundColor(
                            (Integer) values.get("tabBarBgColor"));
                }
                if (values.get("tabBarToplineColor") != null) {
                    topLine.setBackgroundColor((Integer) values.get("tabBarToplineColor"));
                }
                if (values.get("tabBarSearchSelector") != null) {
                    searchTab.setIconDrawable((Drawable) values.get("tabBarSearchSelector"));
                }
                if (values.get("tabBarExerciseSelector") != null) {
                    exerciseTab.setIconDrawable((Drawable) values.get("tabBarExerciseSelector"));
                }
                if (values.get("tabBarMoreSelector") != null) {
                    moreTab.setIconDrawable((Drawable) values.get("tabBarMoreSelector"));
                }
                if (values.get("tabBarSettingSelector") != null) {
                    settingTab.setIconDrawable((Drawable) values.get("tabBarSettingSelector"));
                }
            }
        }
    }

    final void refreshShareRedPoint() {
        boolean shareTip = PrefsUtil.getBoolean("common_prefs", "thirdparty_share", false);
        if (shareTip) {
            settingTab.setRedPointVisibility(View.VISIBLE);
        }
    }

    private void refreshSettingRedPoint() {
        boolean pendingUpdateTip = AccountUtil.hasUpdateTip();
        if (pendingUpdateTip) {
            settingTab.setRedPointVisibility(View.VISIBLE);
        }
    }

    /**
     * The setting point is hidden only when all three sources are clear: no unread notices, no
     * share tip and no update tip.
     */
    final void hideSettingRedPoint() {
        int pendingCount = NoticeManager.getInstance().getUnreadCount();
        boolean shareTip = PrefsUtil.getBoolean("common_prefs", "thirdparty_share", false);
        if (pendingCount == 0 && !shareTip && !AccountUtil.hasUpdateTip()) {
            settingTab.setRedPointVisibility(View.GONE);
        }
    }

    final void refreshMoreRedPoint() {

        // The weekly flag is recomputed first so the check below uses the current week boundary.
        updateWeeklyFlag();

        if (AccountUtil.isWeeklyTestUpdated() || AccountUtil.hasNewMessage() || AccountUtil.hasNewEvent()
                || AccountUtil.hasNewFeature()) {
            moreTab.setRedPointVisibility(View.VISIBLE);
        } else {
            moreTab.setRedPointVisibility(View.GONE);
        }
    }

    private void checkAppUpdate() {
        TaskExecutor.execute(new AppUpdateCheckTask(this));
    }

    /**
     * commitAllowingStateLoss is needed because this runs from onStop, which can come after the
     * state has been saved; a plain commit would throw IllegalStateException there.
     */
    private void removeCurrentFragment() {
        if (currentFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(currentFragment);
            ft.commitAllowingStateLoss();
            currentFragment = null;
        }
    }

    private void loadHomeData() {
        // HomeDataListener receives the outcome of applying the special theme.
        SpecialThemeManager.applySpecialTheme(getApplicationContext(), new HomeDataListener(this));
    }

    private void requestLottery() {
        HashMap<String, String> queryParams = new HashMap<String, String>();

        // Sent with no query parameters; the reply is handled by LotteryListener.
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000066"), queryParams,
                ReceiveLottery.class, new LotteryListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Each recognised attribute is resolved twice, once as a normal value and once as a special
     * value. Unknown names are ignored, and because the maps are never cleared, a reload
     * overwrites existing keys but keeps stale ones.
     */
    final void loadSkinValues() {

        List<SkinAttr> allSkinAttrs = getSkinAttrs();
        if (allSkinAttrs != null) {
            SkinManager skinManager = SkinManager.getInstance(this.getApplicationContext());

            for (SkinAttr skinAttr : allSkinAttrs) {
                String funcName = skinAttr.name;
                String val = skinAttr.value;
                if ("tabBarBgColor".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getColor(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialColor(val, true));

                } else if ("tabBarToplineColor".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getColor(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialColor(val, true));

                } else if ("tabBarSelectedTextColor".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getColor(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialColor(val, true));

                } else if ("tabBarUnselectedTextColor".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getColor(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialColor(val, true));

                } else if ("tabBarRedPointDrawable".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getDrawable(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialDrawable(val, true));

                } else if ("tabBarSearchSelector".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getDrawable(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialDrawable(val, true));

                } else if ("tabBarExerciseSelector".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getDrawable(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialDrawable(val, true));

                } else if ("tabBarMoreSelector".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getDrawable(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialDrawable(val, true));

                } else if ("tabBarSettingSelector".equals(funcName)) {
                    normalThemeValues.put(funcName, skinManager.getDrawable(val));
                    specialThemeValues.put(funcName, skinManager.getSpecialDrawable(val, true));

                }
            }
        }
    }

    private void syncSchoolVersion() {
        if (UserSession.isLoggedIn()) {
            HashMap<String, String> queryParams = new HashMap<String, String>();

            // The cached chapter list supplies the version the server compares against. If the
            // list is absent or parsing throws, the request goes out without schoolVersion and
            // SectionListListener receives 0.
            String currentChapterStr = PrefsUtil.getString("common_prefs", "exercise_chapter_list", null);
            int version = 0;
            if (currentChapterStr != null) {
                try {
                    SectionList sectionList = JsonParser.getInstance().fromJson(currentChapterStr, SectionList.class);
                    version = sectionList.getSchoolVersion();
                    queryParams.put("schoolVersion", String.valueOf(version));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000076"), queryParams,
                    SectionList.class, new SectionListListener(this, version));
            RequestManager.getInstance(getApplicationContext()).addRequest(request);
        }
    }

    private void uploadPendingClips() {
        List<Clips> clips = ClipManager.getInstance().getPendingClips();
        // Each pending clip is sent as its own request, with no limit on how many.
        if (clips != null && clips.size() != 0) {
            for (Clips clip : clips) {
                uploadClip(clip);
            }
        }
    }

    /**
     * Marks the weekly test as updated when the last fetch is before the most recent Friday 16:00.
     * A stored time of 0 means nothing has been fetched yet, so the flag is set straight away.
     */
    private void updateWeeklyFlag() {
        long lastFetchTime = AccountUtil.getLastWeeklyFetchTime();   // 上次刷新时间
        if (lastFetchTime == 0) {
            AccountUtil.setWeeklyTestUpdated(true);
        } else {
            Calendar lastFetchCalendar = Calendar.getInstance();
            lastFetchCalendar.setTimeInMillis(lastFetchTime);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(TimeUtils.now());

            // 回退到最近一个周五 16:00
            int currentDayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
            // Before 16:00 on a Friday, that day's boundary has not passed yet, so the calculation
            // steps back to the previous Friday.
            if (currentDayOfWeek == Calendar.FRIDAY) {
                if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 16) {
                    currentCalendar.add(Calendar.DAY_OF_YEAR, -7);
                }
            } else {
                // FRIDAY is 6, so on a Wednesday (4) the offset is (4-6+7)%7=5 days back, and on a
                // Saturday (7) it is 1.
                int dayOffset = (currentDayOfWeek - Calendar.FRIDAY + 7) % 7;
                currentCalendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
            }
            // Seconds are zeroed but milliseconds are not, so the boundary carries the current
            // millisecond. Example: last fetch Thursday 10:00 and now Saturday 09:00 give a
            // boundary of Friday 16:00, so the flag is true.
            currentCalendar.set(Calendar.HOUR_OF_DAY, 16);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);

            boolean flag = (lastFetchCalendar.before(currentCalendar));
            AccountUtil.setWeeklyTestUpdated(flag);
        }
    }

    @Override
    public void onSelectSchool() {
        // Uses the same request code 10002 as the new-user school prompt, so both return through
        // the same branch of onActivityResult.
        startActivityForResult(new Intent(this, SchoolActivity.class), 10002);
    }

    @Override
    public boolean applySkin() {
        // The maps are reloaded and repainted only when the base class reports a skin change; the
        // repaint is done as for tab 0.
        boolean changed = super.applySkin();
        if (changed) {
            loadSkinValues();
            applySkin(0);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    School school = (School) intent
                            .getSerializableExtra("extra_school");
                    String gradeid = intent.getStringExtra("grade_id");
                    String classname = intent.getStringExtra("class_name");
                    // The profile returned by the session is edited in place here and then sent to
                    // the server.
                    UserProfile profile = UserSession.getProfile();
                    // Moving to a different school, or setting one for the first time, drops the
                    // cached chapter list and the exercise data that belonged to the old school.
                    if (school != null) {
                        if (StringUtils.isNotEmpty(school.getSchoolId())) {
                            if (StringUtils.isEmpty(profile.getSchoolId())
                                    || !school.getSchoolId().equals(profile.getSchoolId())) {
                                PrefsUtil.putString("common_prefs", "exercise_chapter_list", null);
                                AccountUtil.clearExerciseData();
                            }

                            profile.setSchoolId(school.getSchoolId());
                        }
                        if (StringUtils.isNotEmpty(school.getSchoolName())) {
                            profile.setSchoolName(school.getSchoolName());
                        }
                    }

                    if (StringUtils.isNotEmpty(gradeid)) {
                        profile.setGrade(gradeid);
                    }
                    if (StringUtils.isNotEmpty(classname)) {
                        profile.setClassName(classname);
                    }

                    String nickname = profile.getNickName();
                    // Nicknames longer than 10 characters are cut down to their first 10 before
                    // the profile is sent; a 12-character name loses its last 2.
                    if (StringUtils.isNotEmpty(nickname) && nickname.length() > 10) {
                        nickname = nickname.substring(0, 10);
                        profile.setNickName(nickname);
                    }

                    // edit profile when user selected school.
                    updateUserProfile(profile, false);

                    // This click rebuilds the home fragment with the animation only when
                    // currentFragment is null, because onClick ignores a click on the tab that is
                    // already shown.
                    if (searchTab != null && selectedTab == searchTab) {
                        pendingButtonAnim = true;
                        searchTab.performClick();
                        pendingButtonAnim = false;
                    }
                }
            } else {
                isNewUser = false;
            }
        } else if (requestCode == 10001) {
            // go to upload activity with the taken picture.
            if (resultCode == RESULT_OK) {
                // The data URI returned by the camera takes priority. The saved output path is
                // used only when the result has no data, and it is cleared once read.
                String path = null;
                if (intent != null) {
                    path = intent.getDataString();
                }

                // 为空时使用保存的拍照路径
                if (path == null) {
                    path = AccountUtil.getCameraOutputPath(getApplicationContext());
                    AccountUtil.setCameraOutputPath(getApplicationContext(), null);
                }

                if (StringUtils.isNotEmpty(path)) {
                    Intent uploadIntent = new Intent(ObbelixMainActivity.this, ImagePublishActivity.class);
                    uploadIntent.putExtra("pic_url", path);
                    uploadIntent.putExtra("pic_type", 2);
                    if (pendingFid != null) {
                        uploadIntent.putExtra("fid", pendingFid);
                    }
                    startActivity(uploadIntent);
                } else {
                    ToastUtil.showToastById(this.getApplicationContext(), R.string.tips_user_system_camera);
                }
                // pendingFid is cleared on every successful camera result, whether or not a path
                // was found.
                pendingFid = null;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already shown is ignored; once the fragment has been removed,
        // the same tab can be rebuilt.
        if (currentFragment != null && selectedTab != null && selectedTab.getId() == v.getId()) {
            return;
        }

        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = (MainTabBar) v;
        selectedTab.setSelected(true);

        // 获取Fragment管理者
        FragmentManager fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction ft = fm.beginTransaction();

        switch (v.getId()) {
        case R.id.skin_main_bar_search:
            // A new HomeFragment is built on each switch. It gets the animation argument only when
            // the flag is set, and the flag is consumed here.
            currentFragment = new HomeFragment();// 首页
            if (pendingButtonAnim) {
                Bundle extras = new Bundle();
                extras.putBoolean("isShowButtonAnim", true);
                currentFragment.setArguments(extras);
                pendingButtonAnim = false;
            }
            currentTabIndex = 0;
            // Only the home tab triggers loadHomeData.
            loadHomeData();
            break;
        case R.id.skin_main_bar_exercise:
            currentFragment = new ExerciseFragment(this);// 练习
            currentTabIndex = 1;
            break;
        case R.id.skin_main_bar_more:
            currentFragment = new MoreFragment(this);// 更多
            currentTabIndex = 2;
            break;
        case R.id.skin_main_bar_setting:
            // The setting tab logs an extra statistics event before its fragment is built.
            StatisticsUtil.onEvent(getApplicationContext(), "100247", null);
            currentFragment = new SettingFragment();// 设置
            currentTabIndex = 3;
            break;
        }

        // 用当前Fragment替换main_frame
        ft.replace(R.id.main_frame, currentFragment);
        // 提交事务
        ft.commitAllowingStateLoss();

        // tab选中点击次数统计
        Map<String, String> statisticsParams = new HashMap<String, String>();
        // The tab is reported one-based, so the home tab is sent as "1".
        statisticsParams.put("v1", String.valueOf(currentTabIndex + 1));
        StatisticsUtil.onEvent(getApplicationContext(), "100142", statisticsParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        // These are the broadcast actions this activity listens for. The receiver stays registered
        // until onDestroy, so events are heard even while the activity is stopped.
        filter.addAction("com.obbelix.bangbang.broadcast.user_not_login");
        filter.addAction("com.obbelix.bangbang.broadcast.share_new_tip");
        filter.addAction("com.obbelix.bangbang.broadcast.cancel_share_tip");
        filter.addAction("com.obbelix.bangbang.broadcast.open_system_camera_error");
        filter.addAction("com.obbelix.bangbang.broadcast.open_system_camera");
        filter.addAction("com.obbelix.bangbang.broadcast.thirdparty_share_switch");
        filter.addAction("com.obbelix.bangbang.broadcast.update_message");
        filter.addAction("com.obbelix.bangbang.broadcast.setting_tabbar_red_point");
        filter.addAction("com.obbelix.bangbang.broadcast.more_tabbar_red_point");
        registerReceiver(receiver, filter);

        searchTab = (MainTabBar) findViewById(R.id.skin_main_bar_search);
        exerciseTab = (MainTabBar) findViewById(R.id.skin_main_bar_exercise);
        moreTab = (MainTabBar) findViewById(R.id.skin_main_bar_more);
        settingTab = (MainTabBar) findViewById(R.id.skin_main_bar_setting);
        topLine = findViewById(R.id.skin_main_tabbars_topline);
        searchTab.setOnClickListener(this);
        exerciseTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        // The tab bar is painted for tab 0 before any tab is selected.
        applySkin(0);

        int notificationId = AccountUtil.getNotificationId(getApplicationContext());
        // A stored notification id other than -1 is reset to 0.
        if (notificationId != -1) {
            AccountUtil.setNotificationId(getApplicationContext(), 0);
        }

        // start heartbeat service
        startService(new Intent(this, HeartBeatService.class));

        isNewUser = getIntent().getBooleanExtra("new_user", false);
        // "is_inited" is written in onSaveInstanceState, so an activity recreated from saved state
        // does not open the school picker a second time.
        boolean isInited = (savedInstanceState != null) ? savedInstanceState
                .getBoolean("is_inited") : false;

        if (!isInited && isNewUser) {
            Intent school = new Intent(this, SchoolActivity.class);
            PrefsUtil.putBoolean("user_prefs", "is_new_user", true);
            PrefsUtil.putInt("user_prefs", "is_new_user_countdown", 2);
            startActivityForResult(school, 10002);
        }

        Intent intent = getIntent();
        // A logout intent ends in handleLogout, which finishes this activity; any other intent
        // selects the tab from "tab_index", which defaults to the home tab.
        boolean logoutBefore = intent.getBooleanExtra("user_logout", false);
        if (logoutBefore) {
            handleLogout(intent);
        } else {
            int tabIndex = intent.getIntExtra("tab_index", 0);
            isShowButtonAnim = intent.getBooleanExtra("isShowButtonAnim", true);
            switchToTab(tabIndex);
        }
 

        // testin云测崩溃统计
        TestinAgent.setUserInfo(CrashReportHelper.buildUserInfo(UserSession.getUserId(), UserSession.getUserName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending 1001 messages are removed so none are handled after this activity is gone.
        handler.removeMessages(1001);
        unregisterReceiver(receiver);

        isAlive = false;

        // The exit dialog is canceled if it is still showing, and the reference is dropped.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.cancel();
        }
        exitDialog = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the shown fragment first. Next, an open overlay makes this method
            // return false without calling super; only after that does the exit confirmation open.
            if (currentFragment != null && currentFragment.handleBackPressed()) {
                return true;
            }

            boolean handled = isOverlayShowing();
            if (handled) {
                return false;
            }

            if (shouldConfirmExit) {
                // The dialog cannot be canceled, so the only way to close it is the ExitOkListener
                // or ExitCancelListener button.
                obbelixDialog = new ObbelixDialog(this, getString(R.string.tips_exit_title),
                        getString(R.string.tips_exit_hit), false);
                obbelixDialog.show();
                obbelixDialog.setNegativeText(getString(R.string.tips_exit_cancel));
                obbelixDialog.setPositiveText(getString(R.string.tips_exit_ok));
                obbelixDialog.setSingleButtonMode(false);
                obbelixDialog.setCancelable(false);
                obbelixDialog.setPositiveListener(new ExitOkListener(this));
                obbelixDialog.setNegativeListener(new ExitCancelListener(this));
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a new intent for an instance that already exists, following the same
        // logout-or-tab logic as onCreate.
        boolean shouldLogoutBefore = intent.getBooleanExtra("user_logout", false);

        if (shouldLogoutBefore) {
            handleLogout(intent);
        } else {
            int tabIndex = intent.getIntExtra("tab_index", 0);
            isShowButtonAnim = intent.getBooleanExtra("isShowButtonAnim", true);
            switchToTab(tabIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AccountUtil.isRatingPrompted()) {
            // The threshold is drawn again from StringUtils.randomInt(5, 10) on every resume.
            // Message 1 is posted after 500 ms only when the launch count has reached it and the
            // rating has not yet been prompted.
            int count = StringUtils.randomInt(5, 10);
            int current = AccountUtil.getLaunchCount(getApplicationContext());
            if (current >= count) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }

        isAlive = true;
        isInForeground = true;

        // This runs on every resume, but it reloads and repaints only when the base class reports
        // a skin change.
        applySkin();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the saved state so onCreate can tell a recreation apart from a fresh launch.
        outState.putBoolean("is_inited", true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilds the fragment that onStop removed by clicking the tab that was selected.
        if (currentFragment == null && selectedTab != null) {
            selectedTab.performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        isInForeground = false;

        // Delayed 1001 messages are dropped whenever the activity stops, not only when it is
        // destroyed.
        handler.removeMessages(1001);

        // Only the home fragment is removed on stop; the other tabs keep their fragment alive.
        if (selectedTab != null && selectedTab.getId() == R.id.skin_main_bar_search) {
            removeCurrentFragment();
        }
    }
}
