/*
 * Base for pages that start live sessions and the camera. checkLive fetches the live configuration
 * from the server and copies its balance figures into ObbelixSetting and GlobalParamsForLive. For
 * a first order it then opens an intro page; otherwise handleLiveConfig picks a limit dialog, a
 * message box, a low-balance prompt or the subclass's checkLiveResult. The fetched config is kept
 * in liveConfig, saved across recreation, and reused when the intro page or a dialog button
 * continues the flow. Camera launches go through startSystemCamera or the in-app camera page, with
 * results coming back in onActivityResult and onFragmentResult.
 */
package com.obbelix.bangbang.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.camera.ui.CameraPublishFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.live.GlobalParamsForLive;
import com.obbelix.live.LiveLog;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.res.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public abstract class BaseLiveFragment extends BaseTitleBarFragment {
    protected static final int OPEN_SYSTEM_CAMERA_REQUEST_CODE = 9001;
    protected static final int OPEN_OBBELIX_CAMERA_REQUEST_CODE = 9002;
    /**
     * Used as a Handler message code, not a request code, so sharing 9001 with
     * OPEN_SYSTEM_CAMERA_REQUEST_CODE causes no clash.
     */
    protected static final int OPEN_SYSCAMERA_RESULT_WAHT = 9001;
    protected final int TO_LIVE_CODE = 1005;
    protected static final int TO_IMAGE_PUBLISH_REQUEST_CODE = 9004;
    protected static final int OPEN_SYSTEM_CAMERA_REQUEST_CODE_H5 = 9005;
    /**
     * Overwritten in onCreate by the latest created instance; held weakly so it does not keep a
     * destroyed page in memory.
     */
    private static WeakReference<BaseLiveFragment> instanceRef;
    /**
     * Last config from checkLive, or restored in onCreate. startLiveCamera and the dialog buttons
     * read it without a null check, so it must be set before they run.
     */
    private LiveConfigBean liveConfig;
    /**
     * Bound to the looper of the thread that creates the fragment. The checks skip the toast once
     * the fragment is detached, and onDestroy removes pending messages.
     */
    protected Handler mCameraFailHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_SYSCAMERA_RESULT_WAHT:
                    if (getActivity() == null) {
                        return;
                    }
                    if (!isAdded()) {
                        return;
                    }
                    APPUtil.showToast(getApplicationContext().getString(R.string.tips_open_syscamera_faile));
                    break;
                default:
                    break;
            }
        }
    };

    public BaseLiveFragment() {
    }

    /**
     * 인터랙션 상태 체크
     *
     * @param liveConfig
     */
    private void handleLiveConfig(LiveConfigBean liveConfig) {
        if (liveConfig == null) {
            return;
        }
        // Checks run in order: region closed, banned, hint message, then balance.
        if (!liveConfig.isOpenLive()) {
            UserEventHandler.addEvent(new UserEvent("rigion_unavailable_pv"));
            showLiveLimit();
        } else {
            if (liveConfig.isBanned()) {
                // A banned user gets a message box whose right button only dismisses it.
                showLiveMessageBox(liveConfig.getMsg(), true);
            } else {
                // For example, a balance of 60 shows the two-minute prompt with type "1". On a
                // feed search page, 200 shows the five-minute prompt with type "0", while 400 or 0
                // go straight to checkLiveResult.
                int availableBalance = liveConfig.getAvailableBalance();
                if (liveConfig.isHint()) {
                    showLiveMessageBox(liveConfig.getMsg(), false);
                } else if (availableBalance > 0 && availableBalance < 120) {
                    showOutOfBalance(getResources().getString(R.string.live_out_of_balance_in2mins), "1");
                } else if (isFeedSearchResult()) {
                    if (availableBalance >= 300) {
                        checkLiveResult(liveConfig);
                    } else if (availableBalance < 300 && availableBalance >= 120) {
                        showOutOfBalance(getResources().getString(R.string.live_out_of_balance_in5mins), "0");
                    } else {
                        checkLiveResult(liveConfig);
                    }
                } else {
                    checkLiveResult(liveConfig);
                }
            }
        }
    }

    protected abstract void checkLiveResult(LiveConfigBean liveConfig);

    /**
     * Subclasses return true to add the five-minute balance check in handleLiveConfig.
     */
    protected boolean isFeedSearchResult() {
        return false;
    }

    public void checkLive(final boolean onOpenMoneyFragment) {
        // The address comes from ClientConfig by key. This request is not tracked through
        // startHttpInCancel, so onResponse checks isPageDestroyed instead.
        String liveServerAddr = ClientConfig.getFullUrl("live_10003");
        ObbelixRequest<LiveConfigBean> wbRequest = new ObbelixRequest<LiveConfigBean>(liveServerAddr, null, new ObbelixResponse<LiveConfigBean>() {

            @Override
            public void onExcepetion(String message) {
                // Errors only show a toast; the flow stops there.
                APPUtil.showToast(message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(LiveConfigBean response) {
                if (isPageDestroyed()) {
                    return;
                }
                if (response != null) {
                    // Stored before the success check, so even a failed response replaces the old
                    // config.
                    liveConfig = response;
                    if (liveConfig.isSuccess()) {
                        LiveLog.e(liveConfig.toString());
                        // Balance figures go to settings and to the shared live globals before any
                        // dialog or page opens.
                        ObbelixSetting.setUserLastMoneyCount(liveConfig.getScore());
                        ObbelixSetting.setUserLastSecCount(liveConfig.getBalance());
                        GlobalParamsForLive.gBalance = liveConfig.getBalance();
                        GlobalParamsForLive.gAvailableBalance = liveConfig.getAvailableBalance();
                        GlobalParamsForLive.gBalanceType = liveConfig.getBalanceType();
                        GlobalParamsForLive.gIsFirstOrder = liveConfig.isFirstOrder();

                        Bundle bundle = new Bundle();
                        // The intro page opens only for a first order when the caller asked for it
                        // and the server says to display it. Its result comes back in
                        // onFragmentResult under TO_LIVE_CODE.
                        if (liveConfig.isFirstOrder() && onOpenMoneyFragment && liveConfig.getDisplay()) {
                    /*首单*/
                            bundle.putSerializable("live_config", liveConfig);
                            String targetName = "LiveIntroductFragment";
                            openPageForResult(true, targetName, bundle, CoreAnim.slide, TO_LIVE_CODE);
                        } else {
                            handleLiveConfig(liveConfig);
                        }
                    } else {
                        APPUtil.showToast(response.getMsg());
                    }
                }

            }

            @Override
            public void onStart() {
            }
        });

        ObbelixWebLoader.startHttpLoader(wbRequest);
    }

    /**
     * The camera scheme; pages that open no camera of their own leave it unhandled.
     */
    public void openCamera(String path) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the system camera result is handled here; the in-app camera and the publish page
        // report through onFragmentResult.
        if (requestCode == OPEN_SYSTEM_CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                String outFileUri = null;
                if (intent != null) {
                    outFileUri = intent.getDataString();
                }
                // Without data in the result, the path saved by startSystemCamera is used and then
                // cleared, so a later capture cannot pick up the same path.
                if (outFileUri == null) {
                    outFileUri = ObbelixSetting.getSystemCameraPicPath();
                    ObbelixSetting.saveSystemCameraPicPath(null);
                }

                if (StringUtil.isNotBlank(outFileUri)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("pic_url", outFileUri);
                    bundle.putInt("pic_res", 2);

                    // 打开拍摄照片确认页
                    String targetName = CameraPublishFragment.class.getSimpleName();
                    openPageForResult(true, targetName, bundle, CoreAnim.slide, TO_IMAGE_PUBLISH_REQUEST_CODE);
                } else {
                    APPUtil.showToast(getString(R.string.tips_user_system_camera));
                }

            }
            // Stops the keep-alive service started in startSystemCamera. This runs for every
            // result code, so a cancelled capture also stops it.
            Intent serviceIntent = new Intent("com.obbelix.bangbang.service.KeepAppAliveService");
            serviceIntent.setPackage(getApplicationContext().getPackageName());
            getApplicationContext().stopService(serviceIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef = new WeakReference<BaseLiveFragment>(this);
        // Restores the config saved in onSaveInstanceState, so dialog buttons and onFragmentResult
        // still have it after recreation.
        if (savedInstanceState != null) {
            Serializable serializableObject = savedInstanceState.getSerializable("config_bean");

            if (serializableObject != null && serializableObject instanceof LiveConfigBean) {
                this.liveConfig = (LiveConfigBean) serializableObject;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending failure toast so it does not fire after the page is gone.
        if (mCameraFailHandler != null) {
            mCameraFailHandler.removeMessages(OPEN_SYSCAMERA_RESULT_WAHT);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Back from the intro page opened by checkLive: an OK result continues with the stored
        // config.
        if (requestCode == TO_LIVE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (liveConfig != null) {
                    checkLiveResult(liveConfig);
                }
            }
        } else if (requestCode == TO_IMAGE_PUBLISH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Defaults to showing the failure tip when the publish page returns no data.
                boolean systemCameraFaileTip = true;
                if (data != null) {
                    systemCameraFaileTip = data
                            .getBooleanExtra("system_camera_faile_tip", true);
                }
                // An OK result from the publish page opens the system camera again.
                startSystemCamera(systemCameraFaileTip);
            }

        } else if (requestCode == OPEN_OBBELIX_CAMERA_REQUEST_CODE) {
            // A result of -10 from the in-app camera falls back to the system camera, without the
            // delayed failure tip.
            if (resultCode == -10) {
                startSystemCamera(false);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.liveConfig != null) {
            outState.putSerializable("config_bean", liveConfig);
        }
    }

    /**
     * The scan scheme; pages without a scanner leave it unhandled.
     */
    public void scanCode(String html) {
    }

    public void showLiveLimit() {
        String title = "当前城市暂未开放";
        String content = "目前只开放了部分地区，想优先体验？";
        String rightInfo = "我要优先用";
        String leftInfo = "算了";

        // Dismiss any current dialog first, since obbelixDialog is about to be replaced.
        cancelDialog(false);
        obbelixDialog = new CommObbelixDialog(getActivity(), title, content, false);
        obbelixDialog.show();
        obbelixDialog.setLeftButtonPositive(false);
        obbelixDialog.setRightButtonPositive(true);
        obbelixDialog.setLeftButtonText(leftInfo);
        obbelixDialog.setRightButtonText(rightInfo);
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button only logs its own event and closes the dialog; neither continues the
                // live flow.
                dialog.dismiss();
                APPUtil.showToast("收到！申请数多的城市我们会先开放~");
                UserEventHandler.addEvent(new UserEvent("live_not_open_try"));
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserEventHandler.addEvent(new UserEvent("live_not_open_cancel"));
                dialog.dismiss();

            }
        });
    }

    public void showLiveMessageBox(String message, final boolean isBanned) {
        // The old dialog is dismissed even when the message turns out too short and nothing new is
        // shown.
        cancelDialog(false);
        // The message is split on "|". With "title|content|right", the three parts set only the
        // right text. With "title|content|left|right" or more parts, a left button that just
        // dismisses is added. Fewer than three parts shows nothing. message must not be null.
        String[] split = message.split("\\|");
        if (split.length >= 3) {
            String title = split[0];
            String content = split[1];
            boolean doubleBtn = split.length == 3 ? true : false;
            obbelixDialog = new CommObbelixDialog(getActivity(), title, content, doubleBtn);
            obbelixDialog.show();
            if (doubleBtn) {
                obbelixDialog.setRightButtonText(split[2]);
            } else {
                obbelixDialog.setLeftButtonPositive(false);
                obbelixDialog.setLeftButtonText(split[2]);
                obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                obbelixDialog.setRightButtonText(split[3]);
            }
            obbelixDialog.setRightButtonPositive(true);
            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isBanned) {
                    } else {
                        // A balance of 1 to 119 still gets the two-minute prompt; any other value
                        // goes to checkLiveResult.
                        int availableBalance = liveConfig.getAvailableBalance();
                        if (availableBalance < 120 && availableBalance > 0) {
                            showOutOfBalance(getResources().getString(R.string.live_out_of_balance_in2mins), "1");
                        } else {
                            checkLiveResult(liveConfig);
                        }

                    }
                }
            });
        }
    }

    /**
     * type is sent with the view event and with both click events, so each click can be matched to
     * the prompt that was shown.
     */
    protected void showOutOfBalance(String content, final String type) {
        UserEvent payClassUserEvent = new UserEvent("web.act.popup.pv");
        payClassUserEvent.addEventArgs("type", type);
        UserEventHandler.addEvent(payClassUserEvent);

        obbelixDialog = new CommObbelixDialog(getActivity(), null, content, false);
        obbelixDialog.show();
        obbelixDialog.setRightButtonPositive(true);
        obbelixDialog
                .setLeftButtonPositive(false);
        obbelixDialog.setLeftButtonText("\u7ee7\u7eed\u7b54\u7591");
        obbelixDialog.setRightButtonText("\u6211\u53bb\u8d2d\u4e70");
        // The left button continues with checkLiveResult and the right one opens the purchase
        // page.
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                UserEvent payClassUserEvent = new UserEvent("web.act.popup-ignor.click");
                payClassUserEvent.addEventArgs("type", type);
                UserEventHandler.addEvent(payClassUserEvent);

                dialog.dismiss();
                checkLiveResult(liveConfig);
            }
        });
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                UserEvent payClassUserEvent = new UserEvent("web.act.popup-buy.click");
                payClassUserEvent.addEventArgs("type", type);
                UserEventHandler.addEvent(payClassUserEvent);

                dialog.dismiss();
                // 1 is passed to the purchase page as activity_from.
                startToBuyClassPage(1);
            }
        });
    }

    protected void startLiveCamera() {
        // Copied again from liveConfig, which must already be set, so the globals match the config
        // in use.
        GlobalParamsForLive.gBalance = liveConfig.getBalance();
        GlobalParamsForLive.gAvailableBalance = liveConfig.getAvailableBalance();
        GlobalParamsForLive.gBalanceType = liveConfig.getBalanceType();
        GlobalParamsForLive.gIsFirstOrder = liveConfig.isFirstOrder();
        PublishHelper.setPublishType(PublishHelper.PUBLISH_TYPE_LIVE);
        boolean systemCameraStatus = ObbelixSetting.getSystemCameraStatus();
        // A stored setting chooses the system camera over the in-app multi camera page, which
        // opens at index 0.
        if (systemCameraStatus) {
            startSystemCamera(false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("multi_camera_index", 0);
            openPage(CameraMultiFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
        }
    }

    protected void startSystemCamera(boolean systemCameraFaileTip) {
        // The capture path is saved before launching, so onActivityResult can find the image even
        // when the camera returns no data.
        String cameraPicPath = CacheStoreUtil.getCameraPicPath(getApplicationContext());
        ObbelixSetting.saveSystemCameraPicPath(cameraPicPath);

        Intent intent = APPUtil.getSystemCameraIntent(getApplicationContext(), cameraPicPath);
        try {
            startActivityForResult(intent, OPEN_SYSTEM_CAMERA_REQUEST_CODE);

            // 起service, 防止被杀
            Intent serviceIntent = new Intent("com.obbelix.bangbang.service.KeepAppAliveService");
            serviceIntent.setPackage(getApplicationContext().getPackageName());
            serviceIntent.putExtra("keep_app_alive_type", Constants.KEEP_APP_ALIVE_TYPE_CAMERA);
            getApplicationContext().startService(serviceIntent);

            // With the tip enabled, a failure toast is scheduled after
            // Constants.OPEN_SYSCAMERA_RESULT_TIME; onDestroy removes it if the page goes first.
            if (systemCameraFaileTip) {
                mCameraFailHandler.sendEmptyMessageDelayed(OPEN_SYSCAMERA_RESULT_WAHT, Constants.OPEN_SYSCAMERA_RESULT_TIME);
            }
        } catch (Exception e) {
            BBLog.w("obbelix", e);
            // When the camera intent cannot be started, the toast is posted at once.
            mCameraFailHandler.sendEmptyMessage(OPEN_SYSCAMERA_RESULT_WAHT);
            Log.d("kkkkkkkk", "cameraRelease3");
        }
    }

    protected void startToBuyClassPage(int activityFrom) {
        Bundle bundle = new Bundle();
        bundle.putInt("activity_from", activityFrom);
        // The purchase page is opened by name, with the caller's activity_from value.
        openPage("PayClassMainFragment", bundle, CoreAnim.slide, true, true);
    }
}
