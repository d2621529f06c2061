/*
 * Shows one classical text's detail and lets the reader switch between its original, translation,
 * appreciation and check-point views through an arc menu, play its narration audio, open its
 * exercises, and jump to the author page from a link in the content. onActivityCreated reads the
 * article id and sends the detail request. bindDetail then sets the web view token, the exercise
 * entry, the audio file name and the menu, and selectMenu decides whether the web view or the
 * appreciation list is visible. Audio is downloaded on demand after a confirm dialog and played
 * from the download directory with a MediaPlayer that stopAudio releases on completion, on a phone
 * call, on navigation and on destroy. currentMenuLabel is the shared state that the display,
 * highlight and menu label code all read.
 */
package com.obbelix.bangbang.guwen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.downloadlib.DownloadListener;
import com.obbelix.bangbang.downloadlib.DownloadUtils;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.guwen.model.Appreciation;
import com.obbelix.bangbang.guwen.model.ClassicDetail;
import com.obbelix.bangbang.guwen.views.ArcMenu;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.ClickUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章详情页面
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
@SuppressWarnings("deprecation")
public class GuWenDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        CommBeatLoadingView.OnReloadListener, CommHtmlView.OnOverrideUrlLoadingListener, ArcMenu.AnimEndListener {
    // What the handler acts on. handleMessage handles only MSG_HIDE_MENU_TIP, and onDestroy
    // removes both from the queue.
    private static final int MSG_HIDE_MENU_TIP = 0x064;
    private static final int MSG_SHOW_EXERCISE_ENTRY = 0x065;

    // Read from the "artical_id" argument and sent as the id parameter of the detail request. An
    // empty value makes the page go back without loading.
    private String articleId;

    TextView arcSelectText;
    private ImageView arcRotateIcon;
    private CommHtmlView contentWebView;
    private com.obbelix.bangbang.guwen.adapter.AppreciationListAdapter menuAdapter;
    private ListView backReasonListView;

    private LinearLayout readLayout;
    private View exerciseEntryView;
    LinearLayout downloadingLayout;
    // Backing list shared with the appreciation adapter. showAppreciation clears it and refills it
    // with copies whose content has image arguments appended.
    private List<Appreciation> appreciationItems = new ArrayList<Appreciation>();

    // Non-null only from playAudio until stopAudio or a failed prepare releases it.
    // toggleAudioPlayback uses null to choose between starting and stopping.
    private MediaPlayer mediaPlayer;
    ImageView audioIcon;
    ArcMenu arcMenu;
    // Text views of the menu items added by addMenuItem, including the empty placeholder.
    // refreshMenuColors walks them to highlight the selected label.
    private List<TextView> menuTextViews = new ArrayList<TextView>();

    // Loaded from the guwen_arc_menu array. selectMenu maps index 0 to the content, 1 to the
    // translation, 2 to the appreciation and 3 to the check point, so the array needs at least
    // four entries.
    private String[] menuLabels;

    // Label now displayed. It starts empty, so the first selection of a non-empty label passes the
    // same-label guard in showHtmlContent and showAppreciation.
    String currentMenuLabel = "";

    private AnimationDrawable playAnimation;
    // Key returned by DownloadUtils.downloadFile for the audio download. It is handed to the
    // listener and used by onDestroy to cancel the download.
    String downloadKey;
    ClassicDetail classicDetail;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_HIDE_MENU_TIP:
                    hideArcMenuTip();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private AnimationDrawable downloadAnimation;
    // Last path segment of the audio URL, set by setAudioFileName. It is joined to the download
    // directory to find the local file.
    String audioFileName;
    boolean needsReload = false;
    CommBeatLoadingView loadingView;
    TextView downloadingText;
    private TelephonyManager telephonyManager;
    // Drives the audio icon during a download. On start it shows the loading animation and the
    // downloading bar. On finish or failure it hides them, and a finished download starts playback
    // at once.
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        protected void onStart(String key, long length, long current) {
            startAudioAnimation(audioIcon);
            downloadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFinished() {
            downloadingLayout.setVisibility(View.GONE);
            stopAudioAnimation(audioIcon);
            playAudio();
        }

        @Override
        protected void onFailure(int error, String errorMessage) {
            downloadingLayout.setVisibility(View.GONE);
            stopAudioAnimation(audioIcon);
            Toast.makeText(getHostContext(), getString(R.string.guwen_tip_audio_download_failed),
                    Toast.LENGTH_SHORT).show();
        }
    };

    // Binds views and listeners on the freshly inflated root view. It must run before bindDetail,
    // which uses contentWebView, loadingView, arcMenu and audioIcon. The loading view shown here
    // stays up until bindDetail or selectMenu hides it.
    private void initViews() {
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.guwen_loading_view);
        loadingView.setOnReloadListener(GuWenDetailFragment.this);
        loadingView.showLoading();

        contentWebView = (CommHtmlView) rootView.findViewById(R.id.guwen_detail_webview);
        contentWebView.setOverrideUrlLoadingListener(GuWenDetailFragment.this);
        audioIcon = (ImageView) rootView.findViewById(R.id.guwen_audio_icon_img);
        audioIcon.setOnClickListener(this);

        rootView.findViewById(R.id.guwen_back_img).setOnClickListener(this);
        readLayout = (LinearLayout) rootView.findViewById(R.id.guwen_read_llayout);
        readLayout.setOnClickListener(this);
        downloadingLayout = (LinearLayout) rootView
                .findViewById(R.id.guwen_read_mp3_downloding_llayout);
        downloadingText = (TextView) rootView.findViewById(R.id.guwen_read_mp3_downloding_txt);

        exerciseEntryView = rootView.findViewById(R.id.guwen_goto_exci_trans_rlayout);
        exerciseEntryView.setOnClickListener(GuWenDetailFragment.this);

        arcMenu = (ArcMenu) rootView.findViewById(R.id.guwen_arc_menu);
        arcMenu.setTransBg(getResources().getDrawable(R.drawable.guwen_arc_menu_bg));
        backReasonListView = (ListView) rootView.findViewById(R.id.guwen_back_reason_listview);

        // Consumes long presses so the web view's default long-press handling does not run.
        contentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Touching the content or the list closes the arc menu through onTouch.
        contentWebView.setOnTouchListener(this);
        backReasonListView.setOnTouchListener(this);
        // The adapter receives the arc menu and the shared item list. showAppreciation later
        // replaces it with a fresh adapter.
        menuAdapter = new com.obbelix.bangbang.guwen.adapter.AppreciationListAdapter(getHostContext(), 0, appreciationItems, arcMenu);
        backReasonListView.setAdapter(menuAdapter);

        audioIcon.setClickable(true);

        menuLabels = getResources().getStringArray(R.array.guwen_arc_menu);
    }

    /**
     * 练习入口
     */
    private void updateExerciseEntry(int exerciseNum) {
        // With at least one exercise, the entry is made invisible and attached to the arc menu as
        // its only extra view, replacing any earlier one. With none, it is removed from the
        // layout.
        if (exerciseNum > 0) {
            exerciseEntryView.setVisibility(View.INVISIBLE);
            arcMenu.clearExtraViews();
            arcMenu.addExtraView(exerciseEntryView);
        } else {
            exerciseEntryView.setVisibility(View.GONE);
        }
    }

    // Swaps in the downloading animation drawable and keeps it in downloadAnimation, so
    // stopAudioAnimation and onDestroy can stop it.
    private void startAudioAnimation(ImageView imageView) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.guwen_audio_downing_anim));
        downloadAnimation = (AnimationDrawable) imageView.getDrawable();
        if (downloadAnimation != null) {
            downloadAnimation.start();
        }
    }

    // Fills the page from a loaded detail. It does nothing when the token is empty or when
    // contentWebView is null, which is the case after onDestroy, so a late response cannot touch
    // destroyed views. setupArcMenu must run before refreshMenuColors, because its selectMenu call
    // sets the currentMenuLabel that the colours are matched against.
    void bindDetail(ClassicDetail classicDetail) {
        if (TextUtils.isEmpty(classicDetail.getToken()) || contentWebView == null) {
            return;
        }
        contentWebView.setToken(classicDetail.getToken()); //配置contentWebView访问接口的时候Token
        loadingView.hideLoading(true);
        updateExerciseEntry(classicDetail.getExercise());
        setAudioFileName(classicDetail.getMp3Url());

        setupArcMenu(classicDetail);
        refreshMenuColors();
    }

    // Asks before downloading the audio, showing its size and a Wi-Fi or non-Wi-Fi message. The
    // dialog can be closed only by its buttons. The right button starts the download into the
    // download directory and hands its key to downloadListener.
    private void showAudioDownloadDialog(final String mp3Url, final String mp3Size) {
        String networkMessage = "";
        if (NetworkUtil.getNetworkType(getHostContext()) == 1) {
            networkMessage = getString(R.string.guwen_network_is_wifi);
        } else {
            networkMessage = getString(R.string.guwen_network_not_wifi);
        }
        obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.guwen_tip_audio_download), getString(R.string.guwen_audio) + mp3Size + "   " + networkMessage, false);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText(getResources().getString(R.string.positive));
        obbelixDialog.setLeftButtonText(getResources().getString(R.string.negative));
        obbelixDialog.showSingleButton(false);
        obbelixDialog.setCanceledOnTouchOutside(false);
        obbelixDialog.setCancelable(false);
        obbelixDialog.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                obbelixDialog.dismiss();

            }
        });
        obbelixDialog.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                obbelixDialog.dismiss();
                downloadKey = DownloadUtils.downloadFile(getHostContext(), mp3Url,
                        com.obbelix.bangbang.utils.AppStorage.getDownloadDir(), true);
                downloadListener.setDownloadKey(downloadKey);
            }
        });
    }

    // Shows the appreciation list in place of the web view. Choosing the label already shown
    // returns at once, so the list is not rebuilt or scrolled. Only the content of each item is
    // copied, with image arguments appended for the current domain. A new adapter is then set and
    // the list is moved to the top.
    private void showAppreciation(String menuLabel, List<Appreciation> appreciations) {
        if (currentMenuLabel.equalsIgnoreCase(menuLabel)) {
            return;
        }
        currentMenuLabel = menuLabel;
        appreciationItems.clear();

        for (Appreciation appreciation : appreciations) {
            Appreciation item = new Appreciation();
            item.setContent(ImageArgUtils.appendImageArgs(UrlConfig.getDomain(),
                    appreciation.getContent()));
            appreciationItems.add(item);
        }

        backReasonListView.setVisibility(View.VISIBLE);
        contentWebView.setVisibility(View.GONE);

        menuAdapter = new com.obbelix.bangbang.guwen.adapter.AppreciationListAdapter(getHostContext(), 0, appreciationItems, arcMenu);
        backReasonListView.setAdapter(menuAdapter);
        backReasonListView.setSelection(0);
        backReasonListView.smoothScrollToPosition(0);
    }

    // Ends the first-visit guide, either when its delayed message arrives or on a click. Removing
    // the pending message first stops the delayed run from repeating this after a click. The
    // menu's open flag is set to whether the label is visible, and then the label is hidden.
    private void hideArcMenuTip() {
        handler.removeMessages(MSG_HIDE_MENU_TIP);
        arcMenu.setOpen(arcSelectText.getVisibility() == View.VISIBLE);
        if (arcSelectText.getVisibility() == View.VISIBLE) {
            arcSelectText.setVisibility(View.INVISIBLE);
        }
    }

    // Restores the static audio icon and stops the download animation. The drawable is replaced
    // first, so the stopped animation is no longer shown.
    private void stopAudioAnimation(ImageView imageView) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.guwen_audio_three));
        if (downloadAnimation != null) {
            downloadAnimation.stop();
        }
    }

    // Builds the arc menu for one detail. Items are added in order: an empty placeholder, the
    // content label, then the translation, appreciation and check-point labels only when the
    // detail has them, so a detail with just content gets two items. The content label is selected
    // first. On a user's first visit the menu opens as a guide; otherwise it stays closed with the
    // label shown.
    private void setupArcMenu(ClassicDetail classicDetail) {
        arcMenu.setVisibility(View.VISIBLE);
        arcMenu.setOnAnmiEndListener(this);// 动画监听 动画结束之后修改显示文字
        View middleView = LayoutInflater.from(getHostContext()).inflate(R.layout.guwen_arc_menu_switch,
                null);
        arcSelectText = ((TextView) middleView.findViewById(R.id.guwen_arc_select));
        arcRotateIcon = ((ImageView) middleView.findViewById(R.id.guwen_arc_rotate_icon));

        arcMenu.setup(middleView, middleView.findViewById(R.id.guwen_arc_switch_trans), arcRotateIcon,
                arcSelectText, ToastUtils.dpToPx(getHostContext(), 11.0F));
        middleView.setOnClickListener(this);

        arcMenu.clearMenuItems();
        addMenuItem("");// 填充item
        addMenuItem(menuLabels[0]);// 填充item
        if (!TextUtils.isEmpty(classicDetail.getTranslation())) {// 翻译
            addMenuItem(menuLabels[1]);// 填充item
        }
        if (classicDetail.getAppreciation() != null && classicDetail.getAppreciation().size() > 0) {// 赏析
            addMenuItem(menuLabels[2]);// 填充item
        }
        if (!TextUtils.isEmpty(classicDetail.getCheckPoint())) {
            addMenuItem(menuLabels[3]);// 填充item
        }
        arcSelectText.setText(menuLabels[0]);
        selectMenu(menuLabels[0]);

        // 引导
        String account = "account" + UserInfo2.getUserId();
        String detailFirstEnter = PreferenceUtils.getString(account, "classic_detail_first_enter",
                "");
        if (TextUtils.isEmpty(detailFirstEnter)) {
            PreferenceUtils.putString(account, "classic_detail_first_enter", "classic_entered");
            arcMenu.open();
            // After 3000 ms MSG_HIDE_MENU_TIP hides the guide, unless a click has hidden it
            // already.
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU_TIP, 3000);
            arcSelectText.setVisibility(View.INVISIBLE);
        } else {
            // Same rotation and label state that onAnimEnd sets when the menu closes.
            ViewHelper.setRotation(arcRotateIcon, -180);
            arcSelectText.setVisibility(View.VISIBLE);
        }
    }

    // Shows the audio icon only when the URL is non-empty. The file name is the text after the
    // last slash, e.g. a URL ending in /audio/a.mp3 gives a.mp3. An invalid URL leaves
    // audioFileName unchanged.
    private void setAudioFileName(String mp3Url) {
        audioIcon.setVisibility(TextUtils.isEmpty(mp3Url) ? View.GONE : View.VISIBLE);
        if (StringUtils.isValidUrl(mp3Url)) {
            String[] ss = mp3Url.split("/");
            audioFileName = ss[ss.length - 1];
        }
    }

    // Shows HTML in the web view and hides the list. The same-label guard stops a repeated
    // selection from reloading. The view is scrolled to the top before the new content loads, with
    // image arguments appended and the domain as base URL.
    private void showHtmlContent(String menuLabel, String html) {
        if (currentMenuLabel.equalsIgnoreCase(menuLabel)) {
            return;
        }
        currentMenuLabel = menuLabel;
        contentWebView.setVisibility(View.VISIBLE);
        backReasonListView.setVisibility(View.GONE);
        contentWebView.scrollTo(0, 0);
        contentWebView.loadContent(ImageArgUtils.appendImageArgs(UrlConfig.getDomain(), html),
                UrlConfig.getDomain());
    }

    // Closes the menu. When the detail has exercises it stops audio and opens the exercise page
    // for this detail's id; otherwise a toast says there are none. classicDetail must be set.
    private void openExercise() {
        arcMenu.close();
        if (classicDetail.getExercise() > 0) {
            stopAudio();
            EventTracker.track(new UserEvent("classical_detial_exercise_click"));
            Bundle bundle = new Bundle();
            bundle.putString(GuWenExerciseMainFragment.exerciseIdKey, classicDetail.getId());
            openPage(GuWenExerciseMainFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
        } else {
            Toast.makeText(getHostContext(), getString(R.string.guwen_no_exercise), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // Plays or stops the narration. If the file exists locally, a live player means stop and no
    // player means play. If the file is missing and the detail is known, the download dialog
    // appears when the network is available, or a no-network toast when it is not.
    private void toggleAudioPlayback() {
        arcMenu.close();
        String audioPath = com.obbelix.bangbang.utils.AppStorage.getDownloadDir() + "/" + audioFileName;
        if (ToastUtils.isFileExists(audioPath)) {
            if (mediaPlayer != null) {
                stopAudio();
                if (playAnimation != null) {
                    playAnimation.stop();
                }
            } else {
                playAudio();
                if (playAnimation != null) {
                    playAnimation.start();
                }
                EventTracker.track(new UserEvent("classical_mp3_play_click"));
            }
        } else {
            if (classicDetail != null) {
                if (NetworkUtil.isNetworkAvailable(getHostContext())) {
                    showAudioDownloadDialog(classicDetail.getMp3Url(),
                            classicDetail.getMp3Size());
                } else {
                    ToastUtils.showToast(getHostContext(),
                            getString(R.string.convert_centre_no_network_toast));
                }
            }
        }
    }

    // Requests the detail for articleId. The response goes to a ClassicDetailListener that is
    // given this fragment.
    private void loadDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", articleId);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("liter_10002"), params,
                ClassicDetail.class, new ClassicDetailListener(this));
        RequestManager.getInstance(getHostContext()).addRequest(request);
    }

    // Inflates one arc menu item. An empty label makes a 10 dp invisible placeholder with no click
    // handler. Tapping any other label closes the menu, selects that label and refreshes the
    // highlight. Items start invisible, and their text views are collected for refreshMenuColors.
    private void addMenuItem(String menuLabel) {
        View menuItem = LayoutInflater.from(getHostContext()).inflate(R.layout.guwen_arc_menu_item, null);
        final TextView menuText = (TextView) menuItem.findViewById(R.id.guwen_arc_bg);

        menuText.setText(menuLabel);
        if (TextUtils.isEmpty(menuLabel)) {// 中间位置填充
            menuText.setVisibility(View.INVISIBLE);
            int itemSize = ToastUtils.dpToPx(getHostContext(), 10.0F);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
            menuText.setLayoutParams(layoutParams);
        } else {// 点击某个菜单
            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arcMenu.close();
                    selectMenu(menuText.getText().toString());
                    refreshMenuColors();
                }
            });
        }

        menuItem.setVisibility(View.INVISIBLE);
        arcMenu.addMenuItem(menuItem);
        menuTextViews.add(menuText);
    }

    // Highlights the item whose text equals currentMenuLabel, ignoring case, and gives every other
    // item the normal colour and background.
    final void refreshMenuColors() {
        for (TextView textView : menuTextViews) {
            if (currentMenuLabel.equalsIgnoreCase(textView.getText().toString())) {
                textView.setTextColor(getResources().getColor(R.color.button_text_normal_1));
                textView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.guwen_arc_circle_select));
            } else {
                textView.setTextColor(getResources().getColor(R.color.te_text_segment_1));
                textView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.guwen_arc_circle_normal));
            }
        }
    }

    // Routes a label to its view by comparing it, ignoring case, with menuLabels. A label that
    // matches none only hides the loading view. The translation, appreciation and check-point
    // choices also record a tracking event, even when that label is already shown and nothing
    // reloads.
    final void selectMenu(String menuLabel) {
        loadingView.hideLoading(true);
        if (menuLabel.equalsIgnoreCase(menuLabels[0])) {
            showHtmlContent(menuLabel, classicDetail.getContent());
        } else if (menuLabel.equalsIgnoreCase(menuLabels[1])) {
            showHtmlContent(menuLabel, classicDetail.getTranslation());
            EventTracker.track(new UserEvent("classical_detail_translation_click"));
        } else if (menuLabel.equalsIgnoreCase(menuLabels[2])) {
            showAppreciation(menuLabel, classicDetail.getAppreciation());
            EventTracker.track(new UserEvent("classical_detail_appreciation_click"));
        } else if (menuLabel.equalsIgnoreCase(menuLabels[3])) {
            showHtmlContent(menuLabel, classicDetail.getCheckPoint());
            EventTracker.track(new UserEvent("classical_detail_testing_point_click"));
        }
    }

    // stopAudio runs first and releases any earlier player, so at most one player exists.
    // prepare() is synchronous. On any exception the player is released and playback does not
    // start.
    private void playAudio() {
        stopAudio();
        audioIcon.setImageDrawable(getResources().getDrawable(R.drawable.guwen_read_voice_anim));
        playAnimation = (AnimationDrawable) audioIcon.getDrawable();
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        // Routes playback through the speaker.
        audioManager.setSpeakerphoneOn(true);
        // The leading slash in the child name still resolves to a file inside the download
        // directory, the same path that toggleAudioPlayback checks.
        File audioFile = new File(com.obbelix.bangbang.utils.AppStorage.getDownloadDir(), "/" + audioFileName);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // On completion the player is released and the icon restored, so the next tap starts
            // playback again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            audioIcon.setImageDrawable(getResources().getDrawable(R.drawable.guwen_audio_three));
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Does nothing when no player exists, so completion, a phone call, navigation and onDestroy
    // can all call it without checking first.
    final void stopAudio() {
        if (mediaPlayer != null) {
            audioIcon.setImageDrawable(getResources().getDrawable(R.drawable.guwen_audio_three));
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 拦截作者链接，打开作者详情
    @Override
    public boolean onOverrideUrlLoading(String url) {
        // Intercepts only links with this prefix, and only when the detail has an author. In that
        // case it stops audio, opens the author page and returns true so the web view does not
        // load the link. In every other case it returns false and leaves the link to the web view.
        if (url.startsWith("obbelix://xunbajun?author")) {
            if (!TextUtils.isEmpty(classicDetail.getAuthor())) {
                stopAudio();
                Bundle bundle = new Bundle();
                bundle.putString("author_detail", classicDetail.getAuthor());
                bundle.putString("domain", UrlConfig.getDomain());
                openPage(GuWenAuthorFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
                EventTracker.track(new UserEvent("classical_detail_author_click"));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAnimEnd(boolean open) {
        if (open) {
            ViewHelper.setRotation(arcRotateIcon, 0);
            arcSelectText.setVisibility(View.INVISIBLE);
        } else {
            ViewHelper.setRotation(arcRotateIcon, -180);
            arcSelectText.setText(currentMenuLabel);
            arcSelectText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageCode() {
        // Sends the page-view analytics event each time the page code is requested.
        MobclickAgent.onEvent(getHostContext(), "classical_detail_pv");
        return "classical_detail_pv";
    }

    @Override
    public void onReload() {
        loadingView.showLoading();
        loadDetail();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getString("artical_id");
        }
        if (TextUtils.isEmpty(articleId)) {
            goBack();
        } else {
            loadDetail();
            needsReload = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_goto_exci_trans_rlayout:
                openExercise();
                break;
            case R.id.guwen_arc_rlayout:
                hideArcMenuTip();
                break;
            case R.id.guwen_back_img:
                // Fast repeated taps are ignored, so going back does not run twice.
                if (!ClickUtils.isFastClick()) {
                    goBack();
                }
                break;
            case R.id.guwen_audio_icon_img:
                toggleAudioPlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The call-state listener registered here is removed in onDestroyView with LISTEN_NONE, so
        // it lives only as long as the view.
        telephonyManager = (TelephonyManager) getHostContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        rootView = inflater.inflate(R.layout.guwen_detail_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels, by its key, any audio download started through the dialog.
        com.obbelix.bangbang.downloadlib.DownloadManager.getInstance(getHostContext()).cancel(downloadKey);
        handler.removeMessages(MSG_HIDE_MENU_TIP);
        handler.removeMessages(MSG_SHOW_EXERCISE_ENTRY);
        ((ViewGroup) rootView).removeView(contentWebView);
        contentWebView.removeAllViews();
        contentWebView.destroy();
        // With the field null, bindDetail returns early for a response that arrives after
        // destruction.
        contentWebView = null;
        stopAudio();
        if (downloadAnimation != null) {
            downloadAnimation.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.guwen_detail_webview:
            case R.id.guwen_back_reason_listview:
                arcMenu.close();
                break;
            default:
        }
        return false;
    }

    // Registered for call-state changes in onCreateView and removed in onDestroyView.
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // 来电或通话时停止朗读
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                stopAudio();
            }
        }
    };
}
