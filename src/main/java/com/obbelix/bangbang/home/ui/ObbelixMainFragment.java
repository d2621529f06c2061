/*
 * Hosts the app's home screen: four bottom tab bars switch child fragments kept on a back stack,
 * and a full-screen overlay shows guide or ad images. When the activity is created it starts
 * network requests for upgrade checks, the More page config, the ad list, the tab list and
 * new-user guide images. Their results, together with persisted ObbelixSetting flags and the
 * fields adsLoaded and flowShown, decide which popup showStartupDialogs shows: the new-user guide
 * image, the home ad popup or the rating dialog. Broadcasts and EventBus events refresh red dots,
 * open the camera, start live streaming or open school selection. Results from the school and
 * camera pages are handled in onFragmentResult.
 */
package com.obbelix.bangbang.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.camera.ui.CameraPublishFragment;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.model.MoreDynamicListBean;
import com.obbelix.bangbang.comm.model.School;
import com.obbelix.bangbang.comm.model.SettingSchool;
import com.obbelix.bangbang.comm.model.SettingSchoolComplete;
import com.obbelix.bangbang.comm.model.UserInfo;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.BasicSchemeExecutor;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.ObbelixLocationClient;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommThreeButtonDialog;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comm.views.CommObbelixPicDialog;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.common.AccountLogout;
import com.obbelix.bangbang.home.config.StartupConfig;
import com.obbelix.bangbang.home.model.AdsListBean;
import com.obbelix.bangbang.home.model.GuideImgBean;
import com.obbelix.bangbang.home.model.TabListBean;
import com.obbelix.bangbang.home.presenter.tab.TabPresenter;
import com.obbelix.bangbang.home.views.MainTabBar;
import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinResourceManager;
import com.obbelix.bangbang.skin.SpecialThemeManager;
import com.obbelix.bangbang.utils.SchemeExecutor;
import com.obbelix.bangbang.utils.UpgradeManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixDownLoader;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Tab host fragment and click listener for all four tab bars; onClick is shared by user taps and
 * by selectTab's programmatic performClick calls.
 */
public class ObbelixMainFragment extends BaseLiveFragment implements OnClickListener {
    private MainTabBar searchTab;
    private MainTabBar exerciseTab;
    private MainTabBar moreTab;
    private MainTabBar settingTab;
    /**
     * The tab whose fragment is on screen; onClick returns early when the clicked view has the
     * same id, so clicking the current tab does nothing.
     */
    private MainTabBar selectedTab;
    /**
     * The child fragment currently shown. Its tag text is matched against class simple names in
     * tabIndexOf and against "HomeFragment" in the ad event handler.
     */
    private BaseMainFragment currentFragment;
    /**
     * Full-screen overlay that holds both the new-user guide image and the home ad popup; hidden
     * again by its close button or by a click on the image.
     */
    private RelativeLayout flowLayout;
    private CommRoundAngleImageView flowImage;
    private ImageView flowCloseButton;
    private View tabTopLine;
    private CommThreeButtonDialog scoreDialog = null;
    private CommObbelixPicDialog picDialog;
    private boolean adsLoaded = false;//广告列表请求是否已结束
    private boolean flowShown = false;//新手引导图是否已显示
    /**
     * Time of the last count-1 guide display in this instance. It starts at 0, so the one-hour
     * check in showNewUserFlow passes until a count-1 guide has been shown.
     */
    private long lastFlowShowTime;
    /**
     * Disk-cache keys, the last URL path segment, of the two guide images; set by loadGuideImages
     * and read by showNewUserFlow, so they are null until the guide request succeeds.
     */
    private String literatureImageName, activityImageName;
    /**
     * Static flag raised in onResume and cleared in onDestroyView, so other classes can tell
     * whether this screen is alive in the foreground.
     */
    public static boolean isForeground = false;

    /**
     * Shows the rating dialog on message 1, which showScoreDialogIfNeeded posts with a 500 ms
     * delay; onDestroy removes pending messages so nothing fires after the page is gone.
     */
    private Handler scoreHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Constants.SCORE_ALERT is a static flag set just before the dialog is
                    // created, so later messages return here and the dialog appears at most once
                    // while the flag stays true.
                    if (isPageDestroyed() || Constants.SCORE_ALERT) {
                        return;
                    }

                    // The dialog only opens while the home (search) tab is selected; on any other
                    // tab the message is dropped and not retried.
                    if (selectedTab != null && selectedTab.getId() == searchTab.getId()) {
                        if (getActivity() == null) {
                            return;
                        }

                        Constants.SCORE_ALERT = true;

                        final String[] buttonStrings = getResources()
                                .getStringArray(R.array.app_score);
                        scoreDialog = new CommThreeButtonDialog(getActivity(),
                                getString(R.string.app_score_message), buttonStrings);
                        scoreDialog.setOnButtonClickListener(new CommThreeButtonDialog.OnButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog, int which) {
                                // Buttons 1 and 2 store the score status so
                                // showScoreDialogIfNeeded never asks again; button 3 resets the
                                // upload counter to 0 so the prompt can return after enough new
                                // uploads.
                                switch (which) {
                                    case 1:
                                        APPUtil.toScore(
                                                ObbelixMainFragment.this.getApplicationContext(),
                                                getString(R.string.app_score_no_market));
                                        ObbelixSetting.saveScoreStatus(true);
                                        break;
                                    case 2:
                                        ObbelixSetting.saveScoreStatus(true);
                                        break;
                                    case 3:
                                        ObbelixSetting.saveUserUploadFeedCountByScore(0);
                                        break;
                                }
                            }
                        });

                        scoreDialog.show();
                    }
                    break;
                default:
                    break;
            }

            ;
        }

        ;
    };

    /**
     * Dispatches the seven actions registered in onCreateView; the message and setting dot actions
     * only update views, while camera and live actions start those flows with flags read from the
     * intent extras.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obbelix.bangbang.broadcast.update_comment_message")
                    || intent.getAction().equals("com.obbelix.bangbang.broadcast.update_notification_message")) {
                // 更新底部导航消息提醒
                refreshMessageRedPoint();
            } else if (intent.getAction().equals("com.obbelix.bangbang.broadcast.open_system_camera")) {
                // Missing extra defaults to true, meaning the camera failure tip is shown unless
                // the sender opts out.
                boolean hintAlertDialog = intent.getBooleanExtra("system_camera_faile_tip", true);
                startSystemCamera(hintAlertDialog);
            } else if ("com.obbelix.bangbang.broadcast.main_start_live".equals(intent.getAction())) {
                boolean readMore = intent.getBooleanExtra("start_live_to_web", false);
                checkLive(readMore);
            } else if (intent.getAction().equals("com.obbelix.bangbang.broadcast.update.scoremall.message")) {
                refreshSettingRedPoint();
            } else if (intent.getAction().equals("com.obbelix.bangbang.broadcast.message_more_to_main")
                    || intent.getAction().equals("com.obbelix.bangbang.broadcast.message_comp_new_tip")) {
                refreshCompositionRedPoint();
            }
        }
    };

    /**
     * Maps a child fragment's simple class name to its tab position, for example "MoreFragment"
     * gives 2; any unknown or null name falls back to 0, the home tab.
     */
    private int tabIndexOf(String fragmentName) {
        int index = 0;
        if (HomeFragment.class.getSimpleName().equals(fragmentName)) {
            index = 0;
        } else if (ExerciseFragment.class.getSimpleName().equals(fragmentName)) {
            index = 1;
        } else if (MoreFragment.class.getSimpleName().equals(fragmentName)) {
            index = 2;
        } else if (SettingFragment.class.getSimpleName().equals(fragmentName)) {
            index = 3;
        }
        return index;
    }

    /**
     * Clicks the tab at the given index, so the fragment switch runs through onClick. It then
     * refreshes all red dots, fetches startup config and opens any stored scheme page. Indexes
     * outside 0..3 skip the click but still do the refreshes.
     */
    private void selectTab(int tabIdx) {
        switch (tabIdx) {
            case 0:
                searchTab.performClick();
                break;
            case 1:
                exerciseTab.performClick();
                break;
            case 2:
                moreTab.performClick();
                break;
            case 3:
                settingTab.performClick();
                break;
            default:
                break;
        }
        // refreshMessageRedPoint and refreshSettingRedPoint both drive settingTab's dot, and the
        // setting check runs second and includes the message flag, so its result is the one that
        // stays.
        refreshMessageRedPoint();
        refreshSettingRedPoint();
        refreshCompositionRedPoint();
        StartupConfig.fetchConfig(getApplicationContext());
        handleSchemePage();
    }


    /**
     * Starts the background requests first, then either selects the tab from the arguments (fresh
     * start) or rebuilds tab state from the restored child back stack.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 检查更新
        UpgradeManager.getInstance(getActivity()).checkUpgrade(1);

        // 加载更多页配置
        loadMoreConfig();

        loadAdsList();

        TabPresenter.newInstance().loadTabList();

        // Guide images are only fetched for new users, because showNewUserFlow also runs only when
        // getIsNewUser is true.
        if (ObbelixSetting.getIsNewUser()) {
            loadGuideImages();
        }


        if (savedInstanceState == null) {
            onFragmentDataReset(getArguments());
        } else {
            // On restore, the top back stack entry names the tab that was visible. Popping to it
            // with flag 0 keeps that entry, and its tag then maps back to a tab index. selectedTab
            // is null in the new instance, so selectTab's click is not skipped.
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                int backStackCount = fragmentManager.getBackStackEntryCount();
                if (backStackCount > 0) {
                    backStackCount -= 1;
                    FragmentManager.BackStackEntry backStackEntry =
                            fragmentManager.getBackStackEntryAt(backStackCount);
                    String stackTag = backStackEntry.getName();
                    fragmentManager.popBackStack(stackTag, 0);
                    currentFragment =
                            (BaseMainFragment) fragmentManager.findFragmentByTag(stackTag);
                    if (currentFragment != null) {
                        selectTab(tabIndexOf(currentFragment.getTagText()));
                    }
                } else {
                    // With an empty restored back stack there is no tab to rebuild, so this page
                    // leaves via popToBack.
                    popToBack();
                }
            }
        }
    }

    // tab 选择
    @Override
    public void onClick(View view) {
        // Ignores clicks on the selected tab and clicks after the fragment has been detached from
        // its activity.
        if ((selectedTab != null && selectedTab.getId() == view.getId())
                || getActivity() == null) {
            return;
        }

        BaseMainFragment fragment = null;
        // Stays true when the tab's fragment is found in the child manager by tag; it is cleared
        // when a new instance must be created and added.
        boolean isExist = true;
        FragmentManager fragmentManager = getChildFragmentManager();
        switch (view.getId()) {
            case R.id.home_main_fragment_bar_search:
                fragment = (BaseMainFragment) fragmentManager.findFragmentByTag(HomeFragment.TAG);
                if (fragment == null) {
                    fragment = new HomeFragment();
                    isExist = false;
                }
                tabTopLine.setVisibility(View.GONE);
                // Only the home tab applies the special theme and hides the divider line above the
                // tab bars; the other three tabs show the line.
                applySkinChange();
                break;
            case R.id.home_main_fragment_bar_exercise:
                fragment =
                        (BaseMainFragment) fragmentManager.findFragmentByTag(ExerciseFragment.TAG);
                if (fragment == null) {
                    fragment = new ExerciseFragment();
                    isExist = false;
                }
                tabTopLine.setVisibility(View.VISIBLE);
                break;
            case R.id.home_main_fragment_bar_more:
                fragment = (BaseMainFragment) fragmentManager.findFragmentByTag(MoreFragment.TAG);
                if (fragment == null) {
                    fragment = new MoreFragment();
                    isExist = false;
                }
                tabTopLine.setVisibility(View.VISIBLE);
                break;
            case R.id.home_main_fragment_bar_setting:
                fragment =
                        (BaseMainFragment) fragmentManager.findFragmentByTag(SettingFragment.TAG);
                if (fragment == null) {
                    fragment = new SettingFragment();
                    isExist = false;
                }
                tabTopLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        if (fragment != null) {
            // Each tab fragment is added with its tag as the back stack name. Returning to an
            // existing one pops every entry above it. For example, Home, Exercise, More followed
            // by a click on Home pops the More and Exercise entries, so those fragments are
            // normally rebuilt later.
            if (isExist) {
                fragmentManager.popBackStackImmediate(fragment.getTagText(), 0);
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction
                        .replace(R.id.home_main_fragment_frame, fragment, fragment.getTagText());
                fragmentTransaction.addToBackStack(fragment.getTagText());
                // commitAllowingStateLoss lets the switch happen even after state was saved, such
                // as a programmatic click late in the lifecycle, at the cost of the transaction
                // possibly being dropped on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }

            // Selection state only moves when a fragment was resolved, so a view id not in the
            // switch leaves the current tab selected.
            if (selectedTab != null) {
                selectedTab.setSelected(false);
            }
            selectedTab = (MainTabBar) view;
            selectedTab.setSelected(true);

            currentFragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 延迟3s启动定位服务
        ObbelixThreadPool.getSerialHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ObbelixLocationClient(getApplicationContext()).requestLocation(null);
            }
        }, 3000);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Sets the window pixel format to translucent before the views are inflated.
        if (getActivity() != null) {
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }

        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbelix.bangbang.broadcast.open_system_camera");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_comment_message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_notification_message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.main_start_live");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update.scoremall.message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_more_to_main");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_comp_new_tip");
        // Receiver and EventBus registration here are undone in onDestroyView, so each view
        // creation must be matched by one destruction to avoid double registration.
        registerReceiver(actionReceiver, intentFilter);

        // register event bus
        EventBus.getDefault().register(this);

        // Inflated without a parent, so layout params from the XML root are not applied against
        // the container.
        rootView = layoutInflater.inflate(R.layout.home_main_fragment_layout, null);
        searchTab = (MainTabBar) rootView.findViewById(R.id.home_main_fragment_bar_search);
        exerciseTab = (MainTabBar) rootView.findViewById(R.id.home_main_fragment_bar_exercise);
        moreTab = (MainTabBar) rootView.findViewById(R.id.home_main_fragment_bar_more);
        settingTab = (MainTabBar) rootView.findViewById(R.id.home_main_fragment_bar_setting);
        flowLayout = (RelativeLayout) rootView.findViewById(R.id.home_main_fragment_flow_layout);
        flowImage = (CommRoundAngleImageView) rootView.findViewById(R.id.home_main_fragment_flow_imageview);
        flowCloseButton = (ImageView) rootView.findViewById(R.id.home_main_fragment_flow_close);
        tabTopLine = rootView.findViewById(R.id.home_main_fragment_tabbars_topline);
        // The exercise tab gets no icon here; loadTabConfig below chooses between the default
        // selector and remote icons.
        searchTab.setIconDrawable(
                getResources().getDrawable(R.drawable.home_main_bar_search_selector));
        moreTab.setIconDrawable(
                getResources().getDrawable(R.drawable.home_main_bar_more_selector));
        settingTab.setIconDrawable(
                getResources().getDrawable(R.drawable.home_main_bar_setting_selector));

        // 加载tab数据
        loadTabConfig();

        searchTab.setOnClickListener(this);
        exerciseTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        // Setting a null listener still makes the overlay clickable, so touches on it are consumed
        // and never reach the tab content underneath.
        flowLayout.setOnClickListener(null);

        flowCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flowLayout.setVisibility(View.GONE);
                UserEventHandler.addEvent(new UserEvent("search_popover_close_click"));
            }
        });

        // Skin is applied last, after all views are in rootView, because ConfigStore walks that
        // view tree.
        refreshSkin();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scoreHandler != null) {
            // Drops any pending delayed rating message so the dialog cannot be built on a
            // destroyed page.
            scoreHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister BroadcastReceiver
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);

        // Releases upgrade state and closes both dialogs so no window stays attached to an
        // activity whose view is gone.
        UpgradeManager.getInstance(getActivity()).reset();
        isForeground = false;

        if (scoreDialog != null && scoreDialog.isShowing()) {
            scoreDialog.cancel();
        }
        scoreDialog = null;
        if (picDialog != null && picDialog.isShowing()) {
            picDialog.dismiss(false);
        }
        picDialog = null;
    }

    // 学校选择页面
    @Subscribe
    public void onEventMainThread(SettingSchool settingSchool) {
        // Posted by other pages to request school selection; the result comes back to
        // onFragmentResult with request code 1003.
        openSchoolSelect();
    }

    /**
     * Shows the home ad popup from a cached image. It does nothing unless the home tab is current,
     * so an event that arrives on another tab is lost.
     */
    @Subscribe
    public void onEventMainThread(final AdsListBean.ContentBean content) {
        if (content == null || currentFragment == null ||
                !currentFragment.getTagText().equals("HomeFragment"))
            return;

        String url = content.getContent();
        // The cache key is the last path segment of the content URL, for example "a/b/pic.png"
        // gives "pic.png"; this must match how the image was stored on disk.
        String[] strings = url.split("/");
        String key = strings[strings.length - 1];
        Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext())
                .getDiskCache(key);
        if (bitmap != null) {
            // The ad is only shown if the ad-dialog flag is still set; the flag is cleared
            // afterwards whenever the bitmap exists, so each ad popup appears at most once. A
            // missing bitmap leaves the flag set for a later event.
            if (ObbelixSetting.getIsAdDialog()) {
                flowLayout.setVisibility(View.VISIBLE);
                flowImage.setImageBitmap(bitmap);
                playShowAnimation(flowImage);
                flowImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks on an ad without a link do nothing and leave the popup open until
                        // the close button is used.
                        if (StringUtil.isNotBlank(content.getLink())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("web_url", content.getLink());
                            gotoPage(CommWebFragment.class.getSimpleName(), bundle,
                                    CoreAnim.slide, true);
                            UserEventHandler.addEvent(new UserEvent("search_popover_click"));
                            flowLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Clearing this flag also unblocks showScoreDialogIfNeeded and showStartupDialogs,
            // which both return early while it is true.
            ObbelixSetting.saveIsAdDialog(false);
        }
    }

    @Override
    public void onFragmentDataReset(Bundle bundle) {
        super.onFragmentDataReset(bundle);
        // The tab comes from the "tab_index" argument; a null bundle or a missing key both select
        // the home tab at index 0.
        int tabIdx = 0;
        if (bundle != null) {
            tabIdx = bundle.getInt("tab_index", 0);
        }
        selectTab(tabIdx);
        // Re-enables the swipe gesture each time this page's data is reset.
        setGestureEnabled(true);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 1003 is the school selection page opened by openSchoolSelect; its result
        // carries the school object plus grade and class strings.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                School school = (School) data.getSerializableExtra("extra_school");
                String gradeIndex = data.getStringExtra("grade_id");
                String classIndex = data.getStringExtra("class_name");

                UserProfile userProfile = UserManager.getCurUserProfile();
                // Without a logged-in profile the chosen values cannot be saved, so a
                // not-logged-in broadcast is sent with user_logout_initiative false and the result
                // is discarded.
                if (userProfile == null) {
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.user_not_login");
                    intent.putExtra("user_logout_initiative", false);
                    sendBroadcast(intent);
                    return;
                }

                if (school != null) {
                    if (StringUtil.isNotBlank(school.getSchoolId())) {
                        // A new school id, or a profile that had none, invalidates the cached
                        // exercise chapter list and chosen terms, because they depend on the
                        // school.
                        if (StringUtil.isBlank(userProfile.getSchoolId()) || !school.getSchoolId()
                                .equals(userProfile.getSchoolId())) {
                            // 如果学校编号不相同则 清除练习的 缓存 标记
                            PrefsMgr.putString("common_prefs",
                                    "exercise_chapter_list", null);
                            ObbelixSetting.clearAllSaveExerciseChoosenTerm();
                        }
                        userProfile.setSchoolId(school.getSchoolId());
                    }
                    if (StringUtil.isNotBlank(school.getSchoolName())) {
                        userProfile.setSchoolName(school.getSchoolName());
                    }
                }
                // Blank grade or class values keep the profile's existing ones, so a partial
                // result never erases data.
                if (StringUtil.isNotBlank(gradeIndex)) {
                    userProfile.setGrade(gradeIndex);
                }
                if (StringUtil.isNotBlank(classIndex)) {
                    userProfile.setClassName(classIndex);
                }

                String nickName = userProfile.getNickName();
                // Nicknames longer than 10 characters are cut before upload; for example, a
                // 12-character name keeps its first 10.
                if (StringUtil.isNotBlank(nickName) && nickName.length() > 10) {
                    userProfile.setNickName(nickName.substring(0, 10));
                }
                updateUserInfo(userProfile);

                // Clicks the home tab again when it is the selected one.
                if (searchTab != null && selectedTab == searchTab) {
                    searchTab.performClick();
                }
            }
        } else if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                String picPath = null;
                if (data != null) {
                    picPath = data.getDataString();
                }

                if (picPath == null) {
                    picPath = ObbelixSetting.getSystemCameraPicPath();
                    ObbelixSetting.saveSystemCameraPicPath(null);
                }

                if (StringUtil.isNotBlank(picPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pic_url", picPath);
                    // A found photo goes to the publish page, whose OK result with request code
                    // 1004 reopens the camera below.
                    openPageForResult(CameraPublishFragment.class.getSimpleName(), bundle,
                            CoreAnim.slide, 1004);
                } else {
                    APPUtil.showToast(getString(R.string.tips_user_system_camera));
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                boolean hintAlertDialog = true;
                if (data != null) {
                    // A null result intent keeps the default of showing the camera failure tip.
                    hintAlertDialog = data.getBooleanExtra("system_camera_faile_tip", true);
                }
                startSystemCamera(hintAlertDialog);
            }
        } else if (requestCode == 9002) {
            // Request code 9002 reopens the camera without the failure tip, but only when the
            // result code is -10.
            if (resultCode == -10) {
                startSystemCamera(false);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on this root screen asks for confirmation instead of leaving; returning
        // true consumes the key so the activity does not also handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPageDestroyed()) {
                return false;
            }

            if (getActivity() == null) {
                return super.onKeyDown(keyCode, event);
            }

            obbelixDialog = new CommObbelixDialog(getActivity(),
                    getString(R.string.tips_logout_transient_hit), null, false);

            // The dialog is shown before it is styled, so the message view can be hidden and the
            // title padding set on a dialog that is already laid out.
            obbelixDialog.show();
            obbelixDialog.hideMessageView();
            obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20),
                    (int) getResources().getDimension(R.dimen.dp25),
                    (int) getResources().getDimension(R.dimen.dp20), 0);
            obbelixDialog.setLeftButtonText(getString(R.string.tips_exit_stay));
            obbelixDialog.setRightButtonText(getString(R.string.tips_exit_sure));
            obbelixDialog.setLeftButtonPositive(true);
            obbelixDialog.setRightButtonPositive(false);
            obbelixDialog.setCancelable(false);

            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On exit, downloads are cancelled before the activity finishes, and logout
                    // runs with the application context since the activity is finishing.
                    cancelDialog(false);
                    ObbelixDownLoader.cancelAll();
                    finishActivity();
                    AccountLogout.logout(getApplicationContext());
                }
            });

            obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDialog(true);
                }
            });

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Red dots and unread notices are refreshed on every resume, and the startup popup chain
        // gets another chance to run.
        isForeground = true;

        refreshSettingRedPoint();
        TabPresenter.newInstance().loadUnreadNotice();
        showStartupDialogs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending message 9001 when the page stops.
        mCameraFailHandler.removeMessages(9001);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void scanCode(String scanUrl) {
    }

    @Override
    public void openCamera(String camType) {
    }

    @Override
    protected void checkLiveResult(LiveConfigBean bean) {
        if (bean != null) {
            if (bean.isOpenNextOrder()) {
                startLiveCamera();
            } else {
                startToBuyClassPage(1);
            }
        }

    }

    /**
     * Shows the settings tab dot from the message flag only; INVISIBLE keeps the dot's space in
     * the layout.
     */
    private void refreshMessageRedPoint() {
        if (ObbelixSetting.getMessageRedPoint()) {
            settingTab.setRedPointVisibility(View.VISIBLE);
        } else {
            settingTab.setRedPointVisibility(View.INVISIBLE);
        }
    }

    /**
     * The More tab dot follows the new-composition flag, which bindFlowClick clears when the
     * composition guide is used.
     */
    private void refreshCompositionRedPoint() {
        if (ObbelixSetting.getNewComposition()) {
            moreTab.setRedPointVisibility(View.VISIBLE);
        } else {
            moreTab.setRedPointVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the settings tab dot if any of the coupon, score or message flags is set.
     */
    private void refreshSettingRedPoint() {
        if (ObbelixSetting.getCardCouponsRedPoint() || ObbelixSetting.getScoreRedPointFlag() || ObbelixSetting.getMessageRedPoint()) {
            settingTab.setRedPointVisibility(View.VISIBLE);
        } else {
            settingTab.setRedPointVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only considers the rating prompt after the ad request has finished and while no ad or
     * picture popup and no rating dialog is showing.
     */
    private void showScoreDialogIfNeeded() {
        if (adsLoaded) {
            if (ObbelixSetting.getIsAdDialog()) {
                return;
            }

            if (picDialog != null && picDialog.isShowing()) {
                return;
            }

            if (scoreDialog != null && scoreDialog.isShowing()) {
                return;
            }

            if (!ObbelixSetting.getScoreStatus()) {
                // The threshold is drawn afresh on each call through StringUtil.random(5, 10). For
                // example, with an upload count of 7 and a drawn 6, message 1 is posted after 500
                // ms; with a drawn 9, nothing happens until a later call.
                int randomNum = StringUtil.random(5, 10);
                if (ObbelixSetting.getUserUploadFeedCountByScore() >= randomNum) {
                    // 引导用户去给评分
                    scoreHandler.sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    }

    /**
     * Uploads the profile fields that are set: the id always, the nickname when non-null, and the
     * others only when non-blank, so server values are not cleared with empty strings.
     */
    private void updateUserInfo(final UserProfile userProfile) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userProfile.getUid());
        if (userProfile.getNickName() != null) {
            params.put("nickName", userProfile.getNickName());
        }
        if (StringUtil.isNotBlank(userProfile.getSex())) {
            params.put("sex", userProfile.getSex());
        }
        if (StringUtil.isNotBlank(userProfile.getBirthDate())) {
            params.put("birthDate", userProfile.getBirthDate());
        }
        if (StringUtil.isNotBlank(userProfile.getSchoolId())) {
            params.put("schoolId", userProfile.getSchoolId());
        }
        if (StringUtil.isNotBlank(userProfile.getGrade())) {
            params.put("grade", userProfile.getGrade());
        }
        if (StringUtil.isNotBlank(userProfile.getClassName())) {
            params.put("className", userProfile.getClassName());
        }
        ObbelixRequest obbelixRequest = new ObbelixRequest(ClientConfig.getFullUrl("user_10006"),
                params, new ObbelixResponse<UserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            public void handleUserInfo(UserInfo info) {
                if (isPageDestroyed() || info == null) {
                    return;
                }
                // On success the local profile is a clone of the sent one, with avatar and
                // nickname taken from the server reply, so the local copy matches what the server
                // stored.
                if (info.isSuccess()) {
                    UserProfile profile = userProfile.clone();
                    profile.setAvatar(info.getAvatar());
                    profile.setNickName(info.getNickName());
                    UserManager.saveUserProfile(profile);
                    if (currentFragment != null) {
                        currentFragment.refreshUserInfo();
                    }
                    // SettingSchoolComplete tells other subscribers that the school data has been
                    // saved.
                    EventBus.getDefault().post(new SettingSchoolComplete());
                } else {
                    APPUtil.showToast(info.getMsg());
                }
            }

            @Override
            public void onExcepetion(String errMessage) {
                if (!isPageDestroyed()) {
                    APPUtil.showToast(errMessage);
                }
            }

            @Override
            public void onResponse(UserInfo data) {
                handleUserInfo(data);
            }
        });

        ObbelixWebLoader.startHttpLoader(obbelixRequest);
    }

    /**
     * Fetches the two new-user guide image URLs, starts caching each image and records its cache
     * key for showNewUserFlow.
     */
    private void loadGuideImages() {
        Map<String, String> params = new HashMap<String, String>();
        ObbelixRequest obbelixRequest = new ObbelixRequest(ClientConfig.getFullUrl("get_guide_10001"),
                params, new ObbelixResponse<GuideImgBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            public void handleGuideImg(GuideImgBean bean) {
                if (isPageDestroyed() || bean == null || !bean.isSuccess()) {
                    return;
                }
                String url;
                if (bean != null && StringUtil.isNotBlank(bean.getActivityGuide())) {
                    url = bean.getActivityGuide();
                    String[] strings = url.split("/");
                    // The key is the URL's last path segment, as in the ad handler, so both sides
                    // read the same cache entry.
                    String key = strings[strings.length - 1];
                    cacheImageIfAbsent(key, url);
                    // The key is recorded even when the download is still running; showNewUserFlow
                    // then finds no bitmap and shows nothing until the image is on disk.
                    activityImageName = key;
                }

                if (bean != null && StringUtil.isNotBlank(bean.getLiteratureGuide())) {
                    url = bean.getLiteratureGuide();
                    String[] strings = url.split("/");
                    String key = strings[strings.length - 1];
                    cacheImageIfAbsent(key, url);
                    literatureImageName = key;
                }
            }

            @Override
            public void onExcepetion(String errMessage) {

            }

            @Override
            public void onResponse(GuideImgBean data) {
                handleGuideImg(data);
            }
        });

        ObbelixWebLoader.startHttpLoader(obbelixRequest);
    }

    /**
     * Fetches the More page config and stores it as the bean's string form for the More tab to
     * read; failures keep the stored config unchanged.
     */
    private void loadMoreConfig() {
        Map<String, String> params = new HashMap<String, String>();
        ObbelixRequest obbelixRequest = new ObbelixRequest(ClientConfig.getFullUrl("more_10001"), params,
                new ObbelixResponse<MoreDynamicListBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                    }

                    public void handleMoreList(MoreDynamicListBean bean) {
                        if (isPageDestroyed() || bean == null || !bean.isSuccess()) {
                            return;
                        }

                        ObbelixSetting.saveMoreFragmentConfig(bean.toString());
                    }

                    @Override
                    public void onExcepetion(String errMessage) {

                    }

                    @Override
                    public void onResponse(MoreDynamicListBean data) {
                        handleMoreList(data);
                    }
                }
        );

        ObbelixWebLoader.startHttpLoader(obbelixRequest);
    }

    /**
     * Decides which startup popup may appear: the new-user guide comes first and, once shown,
     * blocks the rest in this instance; after that come the ad popup and then the rating prompt.
     * It runs on every resume and when the ad request finishes.
     */
    private void showStartupDialogs() {
        if (ObbelixSetting.getIsNewUser()) {
            showNewUserFlow();
        }
        if (flowShown) {
            return;
        }

        // Until the ad request ends, neither the ad popup nor the rating prompt is considered, so
        // the two never race each other.
        if (adsLoaded) {
            if (ObbelixSetting.getIsAdDialog()) {
                return;
            }

            // A cached home ad with dialog content also blocks the rating prompt, even when the
            // ad-dialog flag has been cleared.
            if (hasHomeAdDialog()) {
                return;
            }

            showScoreDialogIfNeeded();
        }
    }

    /**
     * Picks one of the two guide images by user id parity and upload count. At count 1, even ids
     * get the literature image and odd ids the activity image. At count 2 or more the parity is
     * reversed and the one-hour gap applies, so a user can see the other image later.
     */
    private void showNewUserFlow() {
        try {
            // A user id that is not numeric throws NumberFormatException, which is caught below so
            // no guide is shown; -1 is also treated as no user.
            int userIdValue = Integer.parseInt(UserManager.getCurUserId());
            if (userIdValue != -1 && ObbelixSetting.getUserUploadFeedCountByScore() == 1) {
                // For example, id 42 with count 1 shows the literature image. The same id with
                // count 3 shows the activity image, if that one was not shown before.
                if (userIdValue % 2 == 0) {
                    if (!ObbelixSetting.getIsGuwenDialog()) {
                        Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext())
                                .getDiskCache(literatureImageName);

                        if (bitmap != null) {
                            UserEventHandler.addEvent(
                                    new UserEvent("newuser_classical_show"));
                            flowLayout.setVisibility(View.VISIBLE);
                            flowImage.setImageBitmap(bitmap);
                            playShowAnimation(flowImage);
                            // The stored flag means this image is never offered again;
                            // lastFlowShowTime starts the gap for the count-2 branch.
                            ObbelixSetting.saveIsGuwenDialog(true);
                            lastFlowShowTime = DateUtil.getCurObbelixTime();
                            bindFlowClick(flowImage, 0);
                            flowShown = true;
                        }
                    }
                } else {
                    if (!ObbelixSetting.getIsCompDialog()) {
                        Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext())
                                .getDiskCache(activityImageName);
                        if (bitmap != null) {
                            UserEventHandler.addEvent(new UserEvent("newuser_article_show"));
                            flowLayout.setVisibility(View.VISIBLE);
                            flowImage.setImageBitmap(bitmap);
                            playShowAnimation(flowImage);
                            ObbelixSetting.saveIsCompDialog(true);
                            lastFlowShowTime = DateUtil.getCurObbelixTime();
                            bindFlowClick(flowImage, 1);
                            flowShown = true;
                        }
                    }
                }
            } else if (userIdValue != -1 &&
                    ObbelixSetting.getUserUploadFeedCountByScore() >= 2) {
                // Requires at least 3600 * 1000 DateUtil time units since lastFlowShowTime, which
                // is still 0 if no count-1 guide ran in this instance.
                if ((DateUtil.getCurObbelixTime() - lastFlowShowTime) >= 3600 * 1000) {
                    if (userIdValue % 2 == 1) {
                        if (!ObbelixSetting.getIsGuwenDialog()) {
                            Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext())
                                    .getDiskCache(literatureImageName);
                            if (bitmap != null) {
                                flowLayout.setVisibility(View.VISIBLE);
                                flowImage.setImageBitmap(bitmap);
                                playShowAnimation(flowImage);
                                ObbelixSetting.saveIsGuwenDialog(true);
                                bindFlowClick(flowImage, 0);
                                flowShown = true;
                            }
                        }
                    } else {
                        if (!ObbelixSetting.getIsCompDialog()) {
                            Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext())
                                    .getDiskCache(activityImageName);
                            if (bitmap != null) {
                                flowLayout.setVisibility(View.VISIBLE);
                                flowImage.setImageBitmap(bitmap);
                                playShowAnimation(flowImage);
                                ObbelixSetting.saveIsCompDialog(true);
                                bindFlowClick(flowImage, 1);
                                flowShown = true;
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the guide image click. Value 0 opens the classical literature page and 1 opens the
     * composition page, each after switching to the More tab; other values leave the image without
     * a listener.
     */
    private void bindFlowClick(ImageView imageView, final int oddOrEven) {
        if (oddOrEven == 0) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreTab.performClick();
                    UserEventHandler.addEvent(new UserEvent("newuser_classical_show_click"));
                    openPage("GuWenMainFragment", null, CoreAnim.slide, true, true);
                    flowLayout.setVisibility(View.GONE);
                }
            });
        } else if (oddOrEven == 1) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreTab.performClick();
                    // Clearing the new-composition flag and broadcasting the same action the
                    // receiver above handles makes the More tab's red dot refresh.
                    ObbelixSetting.saveNewComposition(false);
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.message_more_to_main");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);
                    UserEventHandler.addEvent(new UserEvent("newuser_article_show_click"));
                    openPage("CompMainFragment", new Bundle(), CoreAnim.slide, true, true);
                    flowLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reads and clears the stored scheme page on a pool thread, so a link opens only once even
     * though selectTab calls this after each tab selection.
     */
    private void handleSchemePage() {
        ObbelixThreadPool.poolExecute(new Runnable() {
            @Override
            public void run() {
                String url = ObbelixSetting.getSchemePage();
                if (url != null) {
                    ObbelixSetting.saveSchemePage(null);
                    openScheme(url);
                }
            }
        });
    }

    /**
     * URI-based scheme executors take priority; the string-based executor is only consulted when
     * none matches, and an unmatched URL is ignored.
     */
    private void openScheme(String url) {
        Uri schemeUri = Uri.parse(url);
        SchemeExecutor executor = SchemeExecutor.findSchemeExecutor(schemeUri);
        if (executor != null) {
            executor.execute(this, schemeUri);
        } else {
            BasicSchemeExecutor bse = BasicSchemeExecutor.findSchemeExecutor(url);
            if (bse != null) {
                bse.execute(this);
            }
        }
    }

    /**
     * True only when the saved ad list JSON parses and contains a dialog with non-blank content;
     * blank storage or a JSON format error both give false.
     */
    private boolean hasHomeAdDialog() {
        String content = ObbelixSetting.getHomeAdsListBeanString();

        if (StringUtil.isNotBlank(content)) {
            try {
                AdsListBean activityList = JSONToBeanHandler.fromJsonString(content, AdsListBean.class);
                if (activityList != null) {
                    if (activityList.getList() != null
                            && activityList.getList().getDialog() != null
                            && !StringUtil.isBlank(activityList.getList().getDialog().getContent())) {
                        return true;
                    }
                }
            } catch (JSONFormatExcetion excetion) {
                excetion.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Plays a 500 ms entrance: scales from 105% down to normal size while fading from transparent
     * to opaque.
     */
    private void playShowAnimation(View view) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                .setDuration(500).start();
    }

    /**
     * Returns true when the URL is blank or the key is already on disk. Otherwise it starts an
     * asynchronous download that saves the bitmap under the key, and returns false before the
     * download finishes.
     */
    private boolean cacheImageIfAbsent(final String key, final String url) {
        boolean cached = true;
        if (!StringUtil.isBlank(url)) {
            Bitmap cachePic = ObbelixImageLoader.getInstance(getApplicationContext())
                    .getDiskCache(key);
            if (cachePic == null) {
                ObbelixImageLoader.getInstance(getApplicationContext())
                        .loadImage(url, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                ObbelixImageLoader.getInstance(getApplicationContext())
                                        .saveBitmapToDiskCache(key, loadedImage);
                            }
                        });
                cached = false;
            }
        }
        return cached;
    }

    /**
     * Applies the special theme asynchronously; on success both the page skin and each tab bar are
     * reapplied, while failure leaves the current look unchanged.
     */
    private void applySkinChange() {
        SpecialThemeManager.applySpecialTheme(getApplicationContext(),
                new SkinResourceManager.ThemeListener() {
                    @Override
                    public void onApplied() {
                        refreshSkin();
                        // 改变tab按钮皮肤
                        searchTab.reapplyTheme();
                        exerciseTab.reapplyTheme();
                        moreTab.reapplyTheme();
                        settingTab.reapplyTheme();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    private void openSchoolSelect() {
        openPageForResult(true, "UserSchoolSelectFragment", new Bundle(),
                CoreAnim.fade, 1003);

    }

    public boolean isSpecialThemeApplied() {
        return SpecialThemeManager.isThemeApplied();
    }

    /**
     * Returns false, changing nothing, when no special theme is active; otherwise it applies the
     * skin stored for this class name to the whole view tree.
     */
    public boolean refreshSkin() {
        if (!isSpecialThemeApplied()) {
            return false;
        }
        ConfigStore.applySkin(getApplicationContext(), getClass().getSimpleName(), rootView);
        return true;
    }

    /**
     * Uses server tab data when the saved string parses to a non-null bean; an empty string or bad
     * JSON falls back to the default exercise tab. The chosen mode is persisted before the icons
     * are set.
     */
    public void loadTabConfig() {
        boolean isExercise = true;
        TabListBean.ListBean.TableBean tableBean = null;
        String tabData = ObbelixSetting.getTabData();
        if (StringUtil.isNotEmpty(tabData)) {
            try {
                tableBean = JSONToBeanHandler.fromJsonString(tabData, TabListBean.ListBean.TableBean.class);
                if (tableBean != null) {
                    isExercise = false;
                    // The raw tab JSON that parsed is copied to the common prefs under
                    // "tab_load_data".
                    PrefsMgr.putString("common_prefs", "tab_load_data", tabData);
                }
            } catch (JSONFormatExcetion excetion) {
                excetion.printStackTrace();
            }
        }
        ObbelixSetting.saveTabIsExercise(isExercise);
        setTabBarData(tableBean, isExercise);
    }

    /**
     * Every outcome sets adsLoaded, so showStartupDialogs is never blocked forever by a failed
     * request.
     */
    private void loadAdsList() {
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("ads_getlist_10001"),
                null,
                new ObbelixResponse<AdsListBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    public void handleAdsList(AdsListBean adsListBean) {
                        if (isPageDestroyed()) {
                            return;
                        }

                        if (adsListBean != null && adsListBean.isSuccess()) {
                            adsLoaded = true;
                            // 首页有弹窗广告
                            if (adsListBean.getList() != null
                                    && adsListBean.getList().getDialog() != null) {
                                // A dialog ad raises the ad-dialog flag and skips the popup chain;
                                // the ad popup itself is shown by the handler that subscribes to
                                // the posted bean.
                                ObbelixSetting.saveIsAdDialog(true);
                            } else {
                                showStartupDialogs();
                            }

                            // Subscribers receive the whole ad list, and the list is then cached
                            // as JSON for hasHomeAdDialog; a serialization error is only logged.
                            EventBus.getDefault().post(adsListBean);

                            try {
                                String content = JSONToBeanHandler.toJsonString(adsListBean);
                                ObbelixSetting.saveHomeAdsListBeanString(content);
                            } catch (Exception e) {
                                BBLog.w("obbelix", e);
                            }
                        } else {
                            adsLoaded = true;
                            showStartupDialogs();
                        }
                    }

                    @Override
                    public void onExcepetion(String errMessage) {
                        // Network errors also count as a finished ad request, but only while the
                        // page still exists.
                        if (!isPageDestroyed()) {
                            adsLoaded = true;
                            showStartupDialogs();
                        }
                    }

                    @Override
                    public void onResponse(AdsListBean data) {
                        handleAdsList(data);
                    }
                });
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * @param tabBarData
     * @param isExercise 为 true 时使用默认的练习 tab 图标
     */
    public void setTabBarData(final TabListBean.ListBean.TableBean tabBarData, boolean isExercise) {
        // When isExercise is false, tabBarData must be non-null; loadTabConfig only passes false
        // together with a parsed bean.
        if (isExercise) {
            exerciseTab.setIconDrawable(getResources().getDrawable(R.drawable.home_main_bar_exercise_selector));
        } else {
            String name = tabBarData.getContent();
            final String url = tabBarData.getIcon();
            final String selectedUrl = tabBarData.getIcon_Highlight();

            // Icon, highlighted icon and title are all required. If any is missing, the default
            // flag is recorded and the default icon is used.
            if (StringUtil.isEmpty(url) || StringUtil.isEmpty(selectedUrl) || StringUtil.isEmpty(name)) {
                ObbelixSetting.saveTabIsExercise(true);
                exerciseTab.setIconDrawable(getResources().getDrawable(R.drawable.home_main_bar_exercise_selector));
                return;
            }

            // The default selector is passed together with the remote normal and highlighted icon
            // URLs.
            exerciseTab.setIconUrl(getResources().getDrawable(R.drawable.home_main_bar_exercise_selector), url, selectedUrl);
            exerciseTab.setBarTitle(name);
        }
    }
}
