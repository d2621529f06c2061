/*
 * Base for title bar pages that launch the system camera. startSystemCamera saves a capture path,
 * starts the camera for a result and posts a delayed failure toast on a main-looper handler, using
 * the request code as the message code. onStop removes the pending toast, so when the camera
 * activity covers and stops the page, the toast never shows. If the launch throws, the toast is
 * posted at once.
 */
package com.obbelix.bangbang.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.res.R;

public abstract class BaseStartCameraFragment extends BaseTitleBarFragment {
    protected static final int OPEN_SYSTEM_CAMERA_REQUEST_CODE = 7001;

    private Handler cameraHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_SYSTEM_CAMERA_REQUEST_CODE:
                    APPUtil.showToast(getString(R.string.tips_open_syscamera_faile));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        cameraHandler.removeMessages(OPEN_SYSTEM_CAMERA_REQUEST_CODE);
    }

    protected void startSystemCamera() {
        String cameraPicPath = CacheStoreUtil.getCameraPicPath(getApplicationContext());
        ObbelixSetting.saveSystemCameraPicPath(cameraPicPath);

        Intent intent = APPUtil.getSystemCameraIntent(getApplicationContext(), cameraPicPath);
        try {
            startActivityForResult(intent, OPEN_SYSTEM_CAMERA_REQUEST_CODE);
            // The toast fires only if the page has not stopped within
            // Constants.OPEN_SYSCAMERA_RESULT_TIME.
            cameraHandler.sendEmptyMessageDelayed(OPEN_SYSTEM_CAMERA_REQUEST_CODE, Constants.OPEN_SYSCAMERA_RESULT_TIME);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
            cameraHandler.sendEmptyMessage(OPEN_SYSTEM_CAMERA_REQUEST_CODE);
        }
    }
}
