/*
 * Drives the home tab: a camera button with an expanding wave ring, history and activity entry
 * buttons, and an ad layer made of a full background, a sticker and a dialog item. Ad data comes
 * from JSON cached in ObbelixSetting when the view is set up, and later from AdsListBean events on
 * EventBus. Images are fetched once into the image loader's disk cache, keyed by file name, and
 * shown when present. Without a background ad, the background follows the hour of day, and
 * applySkin overlays a special theme when one is active.
 */
package com.obbelix.bangbang.home.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraTextSearchFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.home.activity.ActivityEntryView;
import com.obbelix.bangbang.home.model.AdsListBean;
import com.obbelix.bangbang.home.views.HomeButtonView;
import com.obbelix.bangbang.home.views.WaveView;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinResourceManager;
import com.obbelix.bangbang.skin.SpecialThemeManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class HomeFragment extends BaseMainFragment implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = HomeFragment.class.getSimpleName();
    private WaveView waveView;
    private View historyButton, activityButton;
    private HomeButtonView cameraFrame;
    private ImageView cameraButton;
    /**
     * Link of the background ad, opened when the hot area is tapped; it is set only when that ad
     * image was already cached.
     */
    private String hotUrl;
    private View hotBgView;
    private ImageView stickerView;
    /**
     * Link of the sticker ad, opened in a web page when the sticker is tapped.
     */
    private String stickerUrl;
    private Handler handler = new Handler();
    private ActivityEntryView presenter;
    /**
     * This is an instance field, so only the first onActivityCreated of this fragment instance
     * gets the delayed pop-in; a view recreated on the same instance shows the button at once.
     */
    private boolean firstLaunch = true;

    /**
     * 更换首页背景
     */
    private void updateBackground(long curTime) {
        if (rootView != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(curTime);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            Drawable bg = null;
            // Hour buckets are half-open: 3 to 8 is morning, 9 to 13 midday, 14 to 18 afternoon,
            // and 19 through 2 night. For example, 08:59 gives hour 8, morning, and 02:30 gives
            // hour 2, night.
            if (3 <= hour && hour < 9) {
                bg = getResources().getDrawable(R.mipmap.home_bg_morning);

            } else if (9 <= hour && hour < 14) {

                bg = getResources().getDrawable(R.mipmap.home_bg_middlenoon);
            } else if (14 <= hour && hour < 19) {

                bg = getResources().getDrawable(R.mipmap.home_bg_afternoon);
            } else {

                bg = getResources().getDrawable(R.mipmap.home_bg_night);
            }
            rootView.setBackgroundDrawable(bg);
        }
    }

    private void showAds(AdsListBean listBean) {
        if (listBean != null && listBean.getList() != null) {
            // The sticker is tried only when showAdItem returns false for the background, which
            // happens only when that item is missing or blank. A background ad with content
            // therefore always skips the sticker. The dialog item is always processed, with no
            // target view.
            if (!showAdItem(listBean.getList().getBackground(), rootView, 0)) {
                showAdItem(listBean.getList().getSticker(), stickerView, 1);
            }
            showAdItem(listBean.getList().getDialog(), null, 2);
        } else {
            // Without a list, the sticker is hidden but the background is left as it is; at start,
            // onActivityCreated applies the hourly background afterwards.
            if (stickerView != null) {
                stickerView.setVisibility(View.GONE);
            }
        }
    }

    private boolean loadAdImage(final int type, final String cacheKey, String url) {
        // Returns true when the image is ready to use, meaning the url is blank or a bitmap
        // already sits in the disk cache under cacheKey. Otherwise it starts an async download and
        // returns false.
        if (!StringUtil.isBlank(url) && ObbelixImageLoader.getInstance(getApplicationContext()).getDiskCache(cacheKey) == null) {
            ObbelixImageLoader.getInstance(getApplicationContext()).loadImage(url, new ObbelixImageLoader.ObbelixImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The download is stored under the same key, so the next call finds it. Only a
                    // sticker is shown right away; a downloaded background waits for the next
                    // showAds.
                    ObbelixImageLoader.getInstance(getApplicationContext()).saveBitmapToDiskCache(cacheKey, loadedImage);
                    if (type == 1 && stickerView != null) {
                        stickerView.setVisibility(View.VISIBLE);
                        Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext()).getDiskCache(cacheKey);
                        if (bitmap != null) {
                            stickerView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }

                }
            });
            return false;
        } else {
            return true;
        }
    }

    private boolean showAdItem(AdsListBean.ContentBean contentBean, View view, int type) {
        boolean result = false;
        // A missing or blank item falls back: a background gets the hourly image and skin, and a
        // sticker is hidden. This is the only path that returns false.
        if (contentBean == null || !StringUtil.isNotBlank(contentBean.getContent())) {
            if (type == 0) {
                updateBackground(DateUtil.getCurObbelixTime());
                applySkin();
            }
            if (type == 1 && stickerView != null) {
                stickerView.setVisibility(View.GONE);
            }
            return result;
        }
        String url = contentBean.getContent();
        String[] imgaeName = url.split("/");
        // The cache key is the last path segment, so content a/b/bg.png gives key bg.png, and two
        // ads with the same file name share one cache entry.
        String key = imgaeName[imgaeName.length - 1];
        if (type == 1) {
            stickerUrl = contentBean.getLink();
        }
        // On a cache hit, a background shows its tap area, hides the sticker and records its link,
        // and a sticker becomes visible. A dialog item is posted on EventBus and returns without
        // touching any view.
        if (loadAdImage(type, key, contentBean.getContent())) {
            if (type == 0) {
                if (hotBgView != null) {
                    hotBgView.setVisibility(View.VISIBLE);
                }
                if (stickerView != null) {
                    stickerView.setVisibility(View.GONE);
                }
                hotUrl = contentBean.getLink();
            } else if (type == 1) {
                if (stickerView != null) {
                    stickerView.setVisibility(View.VISIBLE);
                }
                stickerUrl = contentBean.getLink();
            } else if (type == 2) {
                EventBus.getDefault().post(contentBean);
                result = true;
                return result;
            }
            // The cached bitmap becomes the view's background; if it cannot be read or there is no
            // view, the hourly background and skin are applied instead.
            Bitmap bitmap = ObbelixImageLoader.getInstance(getApplicationContext()).getDiskCache(key);
            if (bitmap != null && view != null) {
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                updateBackground(DateUtil.getCurObbelixTime());
                applySkin();
            }
            result = true;
        } else {
            // On a cache miss, a background shows the hourly image in the meantime and still
            // returns true, so the sticker is not tried while the background downloads.
            if (type == 0) {
                updateBackground(DateUtil.getCurObbelixTime());
                applySkin();
            }
            result = true;
        }
        return result;
    }

    public boolean applySkin() {
        if (!isThemeApplied()) {
            return false;
        }
        ConfigStore.applySkin(getApplicationContext(), getClass().getSimpleName(), rootView);
        // ConfigStore.applySkin runs twice, once with the application context and once with the
        // fragment's context. Only the second call's returned attributes are read, and of those
        // only home_btn_camera, whose value names the drawable for the camera image.
        List<ConfigStore.SkinAttr> entries = ConfigStore.applySkin(getContext(), getClass().getSimpleName(), rootView);
        if (entries != null) {
            SkinResourceManager resourceManager = SkinResourceManager.getInstance(getContext());
            for (ConfigStore.SkinAttr entry : entries) {
                String key = entry.key;
                String value = entry.value;
                if ("home_btn_camera".equals(key)) {
                    Drawable drawable = resourceManager.getDrawable(value, true);
                    if (cameraFrame != null && cameraFrame.getCameraView() != null) {
                        cameraFrame.getCameraView().setImageDrawable(drawable);
                    }
                }
            }
        }
        return true;
    }

    public boolean isThemeApplied() {
        return SpecialThemeManager.isThemeApplied();
    }

    @Override
    protected String getPageCode() {
        return "search_pv";
    }

    @Override
    public void onPageReady() {

    }

    @Override
    protected int getRootViewBackgroundResource() {
        return super.getRootViewBackgroundResource();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long delay = 0;
        // On first launch the camera frame stays invisible for 500 ms and then pops in. The same
        // delay postpones the wave start, which is 0 otherwise.
        if (firstLaunch) {
            delay = 500;
            cameraFrame.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    cameraFrame.setVisibility(View.VISIBLE);
                    cameraFrame.animatePop(true);
                    firstLaunch = false;
                }
            }, 500);

        } else {
            cameraFrame.setVisibility(View.VISIBLE);
        }
        waveView.setDuration(6000L);
        waveView.setColor(Color.WHITE);
        waveView.setInitialRadius(APPUtil.dpToPx(getApplicationContext(), 80.0F));
        waveView.setStyle(Paint.Style.STROKE);
        waveView.setSpeed(2000);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The theme is checked when the runnable runs, so a theme applied during the delay
                // keeps the wave from starting.
                if (!SpecialThemeManager.isThemeApplied()) {
                    waveView.start();
                }
            }
        }, delay);
        AdsListBean listBean = null;
        String jsonString = ObbelixSetting.getHomeAdsListBeanString();
        // A blank cached string gives the hourly background directly; a parse failure is only
        // printed and leaves listBean null.
        if (StringUtil.isNotBlank(jsonString)) {
            try {
                listBean = JSONToBeanHandler.fromJsonString(jsonString, AdsListBean.class);
                showAds(listBean);
            } catch (JSONFormatExcetion JSONFormatExcetion) {
                JSONFormatExcetion.printStackTrace();
            }
        } else {
            updateBackground(DateUtil.getCurObbelixTime());
            applySkin();
        }
        // This covers a parsed list with no list part, where showAds only hides the sticker, as
        // well as a missing background item.
        if (listBean != null && (listBean.getList() == null || listBean.getList().getBackground() == null)) {
            updateBackground(DateUtil.getCurObbelixTime());
            applySkin();
        }
        presenter.showEntry(listBean);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored once the fragment is detached, and any second tap inside the default
        // double-click window is dropped.
        if (!isAdded()) {
            return;
        }
        if (!ViewUtil.isFastDoubleClick()) {
            Bundle bundle = null;
            switch (v.getId()) {

                case R.id.home_fragment_activity:
                    // The activity entry needs a network connection; without one, only a toast is
                    // shown.
                    if (NetWorkUtils.checkNetWork(getApplicationContext())) {
                        presenter.openEntry();
                    } else {
                        APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
                    }
                    break;
                case R.id.home_fragment_history:
                    // History adds its own 1500 ms guard on top of the general one.
                    if (!ViewUtil.isFastDoubleClick(1500L)) {

                        openPage("HistoryListMainFragment", bundle, CoreAnim.slide, true, true);
                        MobclickAgent.onEvent(getApplicationContext(), "history_entrance_click");
                        UserEventHandler.addEvent(new UserEvent("history_entrance_click"));
                    }
                    break;
                case R.id.home_fragment_btn_camera:
                    MobclickAgent.onEvent(getApplicationContext(), "search_camera_click");
                    UserEventHandler.addEvent(new UserEvent("search_camera_click"));
                    openCamera();
                    break;
                case R.id.home_fragment_hot_bg:
                    // Ad areas open a web page only when their ad supplied a link.
                    if (StringUtil.isNotBlank(hotUrl)) {
                        bundle = new Bundle();
                        bundle.putString("web_url", hotUrl);
                        gotoPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
                        UserEventHandler.addEvent(new UserEvent("search_background_click"));
                    }
                    break;
                case R.id.home_fragment_sticker_bg:
                    if (StringUtil.isNotBlank(stickerUrl)) {
                        bundle = new Bundle();
                        bundle.putString("web_url", stickerUrl);
                        gotoPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
                        UserEventHandler.addEvent(new UserEvent("search_sticker_click"));
                    }
                    break;
                default:
                    break;

            }
        }

    }

    private void openCamera() {
        PublishHelper.setPublishType(PublishHelper.PUBLISH_TYPE_SERACH);
        // With the system camera setting on, opening the camera is left to whoever receives the
        // broadcast. Otherwise CameraMultiFragment opens for a result with request code 1 and
        // camera index 1, which onFragmentResult answers.
        if (ObbelixSetting.getSystemCameraStatus()) {
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.open_system_camera"));
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("multi_camera_index", 1);
            openPageForResult(true, CameraMultiFragment.class.getSimpleName(), bundle, CoreAnim.fade, 1);
        }
    }

    private void openTextSearch() {
        Bundle bundle = null;
        gotoPage(CameraTextSearchFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView binds it to the inflated layout.
        presenter = new ActivityEntryView(getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering with the view here, and unregistering in onDestroyView, limits ad events to
        // the time the views exist.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.home_fragment_layout, null);
        presenter.bindViews(rootView);
        cameraFrame = (HomeButtonView) rootView.findViewById(R.id.home_fragment_camera_fra);
        historyButton = rootView.findViewById(R.id.home_fragment_history);
        activityButton = rootView.findViewById(R.id.home_fragment_activity);
        activityButton.setOnClickListener(this);
        cameraButton = cameraFrame.getCameraView();
        cameraButton.setOnClickListener(this);
        hotBgView = rootView.findViewById(R.id.home_fragment_hot_bg);
        hotBgView.setOnClickListener(this);
        stickerView = (ImageView) rootView.findViewById(R.id.home_fragment_sticker_bg);
        stickerView.setOnClickListener(this);
        waveView = (WaveView) rootView.findViewById(R.id.home_fragment_camera_fra_view);
        cameraButton.setOnLongClickListener(this);
        historyButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        waveView.stop();
        waveView = null;
        presenter.stopIconAnim();
        EventBus.getDefault().unregister(this);
        // Drops the delayed runnables from onActivityCreated, which would otherwise touch the
        // camera frame or the nulled waveView after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onEventMainThread(final AdsListBean listBean) {
        // Newer ad data from the bus reapplies the ad layer and the entry in the same way the
        // cached data does at start.
        if (!isPageDestroyed() && listBean != null) {
            showAds(listBean);
            presenter.showEntry(listBean);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 1 is the camera page opened in openCamera; a result code of -10 from it
        // switches to the system camera broadcast.
        if (requestCode == 1 && resultCode == -10) {
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.open_system_camera"));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {

            case R.id.home_fragment_btn_camera:
                if (!ViewUtil.isFastDoubleClick())
                    openTextSearch();
                // Returns true for the camera button even when the guard suppresses the search, so
                // the long press never also fires a click.
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
