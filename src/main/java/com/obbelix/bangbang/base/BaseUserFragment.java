/*
 * Takes a user picture from its source to the crop page. getPicture offers camera or album. The
 * camera path saves its target file path to ObbelixSetting and starts the system camera with
 * request 2002. The album opens PhotoSelectorFragment with request 2003. Both results open
 * CommCropPictureFragment with "photo_url" under request 2004, and the "thumb_url" that page
 * returns goes to the subclass through userPicCallback. The keyboard helpers are separate and work
 * on the hosting activity's input method.
 */
package com.obbelix.bangbang.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.ui.CommCropPictureFragment;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.List;

/**
 * 用于处理用户图像的基类
 */

public abstract class BaseUserFragment extends BaseTitleBarFragment {

    /**
     * Bound to the main looper. startSystemCamera posts 2001 here when the camera cannot be
     * started, and onDestroy removes any such message still pending.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    private void openPhotoSelector() {
        // Request code 2003 is the one matched in onFragmentResult to read "selected_photos".
        openPageForResult(true, "PhotoSelectorFragment", null, CoreAnim.slide, 2003, false);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    public void getPicture() {
        if (getActivity() != null) {
            CommListDialog dialog = new CommListDialog(getActivity());
            // Item order matters: the switch below treats position 0 as the camera and 1 as the
            // album.
            dialog.setDataList(new String[]{"从相机", "从相册"});
            dialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 1:
                            openPhotoSelector();
                            break;
                        case 0:
                            // The camera starts only when external storage reports MEDIA_MOUNTED;
                            // otherwise only a toast is shown.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                startSystemCamera();
                            } else {
                                APPUtil.showToast("没有发现存储卡,打开相机失败。");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftBoard(View editView) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With a given view, its window token is used with flag 0. Without one, the currently
            // focused view is used with HIDE_NOT_ALWAYS, and nothing happens if no view has focus.
            if (editView != null) {
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            } else {
                View focusView = getActivity().getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2002:

                if (resultCode == Activity.RESULT_OK) {
                    String imgPath = null;
                    if (data != null) {
                        imgPath = data.getDataString();
                    }
                    // 未返回路径时使用拍照前保存的路径
                    if (imgPath == null) {
                        imgPath = ObbelixSetting.getSystemCameraPicPath();
                        // The saved path is cleared once it is read, so a later capture cannot
                        // pick up this stale path.
                        ObbelixSetting.saveSystemCameraPicPath(null);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("photo_url", imgPath);
                    // The camera and album routes both end here under request 2004, which
                    // onFragmentResult turns into userPicCallback.
                    openPageForResult(true, CommCropPictureFragment.class.getSimpleName(), bundle,
                            CoreAnim.slide, 2004);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        uiHandler.removeMessages(2001);

        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2004:
                if (resultCode == Activity.RESULT_OK) {
                    String photoUri = data.getStringExtra("thumb_url");
                    userPicCallback(photoUri);
                }
                break;
            case 2003:

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        // Only the first selected photo is cropped. A missing or empty list opens
                        // nothing.
                        List<PhotoBean> photos = data.getExtras().getParcelableArrayList("selected_photos");
                        if (photos != null && photos.size() > 0) {
                            PhotoBean photo = photos.get(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("photo_url", photo.getOriginalPath());
                            openPageForResult(true, CommCropPictureFragment.class.getSimpleName(), bundle,
                                    CoreAnim.slide, 2004);
                        }

                    }
                }
                break;
        }
    }

    protected abstract void userPicCallback(String originPath);

    /**
     * 显示软键盘
     */
    protected void showSoftBoard(View editView) {
        if (getActivity() != null && editView != null) {
            boolean isObtainFocus = editView.requestFocus();
            // The keyboard is requested only when the view actually took focus.
            if (isObtainFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    protected void startSystemCamera() {
        String picFile = CacheStoreUtil.getCameraPicPath(getApplicationContext());
        // The path is saved before launching, so onActivityResult can recover it when the camera
        // returns no data.
        ObbelixSetting.saveSystemCameraPicPath(picFile);
        Intent intent = APPUtil.getSystemCameraIntent(getApplicationContext(), picFile);
        // If no activity can handle the intent, the exception is logged and a 2001 message is sent
        // instead of letting the page crash.
        try {
            startActivityForResult(intent, 2002);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
            uiHandler.sendEmptyMessage(2001);
        }
    }
}
