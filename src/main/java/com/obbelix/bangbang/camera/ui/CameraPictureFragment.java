/*
 * Shows a picture in a crop view, lets the user crop it, saves the crop as a JPEG and returns the
 * file path to the caller. onActivityCreated takes a bitmap handed over through ParamHelper, or
 * decodes one from the "pic_url" argument on a background LoadBitmapTask. The next and finish
 * buttons both crop through hideSoftInput and start a SaveBitmapTask, which calls returnResult and
 * pops the page. Which of those two buttons was pressed is kept in finishOnResult until the result
 * is sent. Both tasks hold the fragment through a SoftReference and do nothing once it has been
 * collected.
 */
package com.obbelix.bangbang.camera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.views.CommCameraCropView;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;

/**
 * 帮帮相机裁剪界面Fragment
 */
public class CameraPictureFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CameraPictureFragment.class.getSimpleName();

    private TextView finishButton;
    private ImageView nextButton;
    private TextView resetButton;

    private CommCameraCropView cropView;
    private RelativeLayout cropPanelLayout;
    /**
     * Path or URI of the picture to load. It is also written into the saved state, so a recreated
     * page can load the picture again.
     */
    private String picUrl = null;
    /**
     * Holds the Bundle last passed to onSaveInstanceState. It is only read when the "pic_url"
     * argument is blank.
     */
    private Bundle savedArguments;

    private int picType;
    /**
     * Sent to the caller as the "finish" extra. It is true after the finish button and false after
     * the next button.
     */
    private boolean finishOnResult = false;
    private int picNumber = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scales the next button in from half size as the spring settles.
        springScale(nextButton);
        Bitmap userBitmap = null;
        // A bitmap put into ParamHelper under this class name takes priority over loading from
        // picUrl.
        Object bimapObject = ParamHelper.acceptParams(CameraPictureFragment.class.getName()).get("pic_bitmap");
        if (bimapObject != null) {
            userBitmap = (Bitmap) bimapObject;
        }
        if (getArguments() == null) {
            popToBack();
        } else {
            picUrl = getArguments().getString("pic_url");
            picType = getArguments().getInt("pic_type", 1);
            picNumber = getArguments().getInt("number", 0);

            // The "number" argument counts from 0, so with number 2 the label is built from 3.
            showPictureNum(picNumber + 1);

            // picture types 0 and 2 come from the album
            if (picType == 0 || picType == 2) {
                cropView.setIsFromAlbum(true);
                // This runs after onCreateView, so the album layout replaces the 130 dp bottom
                // height set there with 0.
                configureCropView(cropView);
            }

            // Falls back to the saved URL when the arguments no longer carry one.
            if (StringUtil.isBlank(picUrl) && savedArguments != null) {
                picUrl = savedArguments.getString("pic_url");
            }

            if (userBitmap != null) {
                showBitmap(userBitmap);
            } else if (StringUtil.isNotBlank(picUrl)) {
                loadBitmap(picUrl);
            }
        }
    }


    /**
     * A null bitmap means loading or decoding failed, so the user sees a toast and the page closes
     * instead of showing an empty crop view.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            APPUtil.showToast(getString(R.string.comm_error_invalid_image_path));
            popToBack();
        } else {
            cropView.setImageBitmap(bitmap);
        }
    }

    private void springScale(final View view) {
        SpringSystem springSystem = SpringSystem.create();
        Spring mSpring = springSystem.createSpring();
        mSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float mappedValue = (float) spring.getCurrentValue();
                // Maps the spring value onto a scale between 0.5 and 1. A value of 0 gives 0.5,
                // 0.4 gives 0.7 and 1 gives full size. An overshoot of 1.1 gives 1.05.
                float scale = mappedValue * 0.5f + 0.5f;
                ViewHelper.setScaleX(view, scale);
                ViewHelper.setScaleY(view, scale);
            }
        });
        mSpring.setEndValue(1);
    }

    private void configureCropView(CommCameraCropView cropView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                cropView.getLayoutParams();
        // Places the crop view directly above the button panel instead of letting it run under it.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.camera_crop_panel_layout);
        cropView.setLayoutParams(layoutParams);
        cropView.setBottomHeight(APPUtil.dpToPx(getApplicationContext(), 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_crop_next) {
            // Taps on next within 1000 ms of the last one are ignored, so one tap cannot start two
            // crops and saves. The finish and reset buttons have no such check.
            if (!ViewUtil.isFastDoubleClick(1000)) {
                UserEventHandler.addEvent(new UserEvent("homework_photograph_next_click"));
                finishOnResult = false;
                hideSoftInput();
            }
        } else if (id == R.id.camera_crop_reset) {
            UserEventHandler.addEvent(new UserEvent("homework_photograph_retake_click"));
            // Leaves without a result, so the caller receives no file path.
            popToBack();
        } else if (id == R.id.camera_crop_finish) {
            UserEventHandler.addEvent(new UserEvent("homework_photograph_success_click"));
            finishOnResult = true;
            hideSoftInput();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the host window fullscreen. Flags set here stay on the activity's window.
        if (getActivity() != null)
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView = inflater.inflate(R.layout.camera_picture_crop_layout, null);
        cropView = (CommCameraCropView) rootView.findViewById(R.id.camera_crop_image);
        nextButton = (ImageView) rootView.findViewById(R.id.camera_crop_next);
        resetButton = (TextView) rootView.findViewById(R.id.camera_crop_reset);
        finishButton = (TextView) rootView.findViewById(R.id.camera_crop_finish);
        cropPanelLayout = (RelativeLayout) rootView.findViewById(R.id.camera_crop_panel_layout);
        nextButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        cropView.setShowCrop(true);
        // Starts with 130 dp reserved at the bottom. configureCropView sets this to 0 for album
        // pictures.
        cropView.setBottomHeight(APPUtil.dpToPx(getApplicationContext(), 130));
        return rootView;
    }


    @Override
    protected String getPageCode() {
        return null;
    }

    private void returnResult(String saveUri) {
        Intent intent = new Intent();
        // The caller reads "finish" to tell a finished crop from a request for the next picture,
        // and reads "filePath" for the saved JPEG.
        intent.putExtra("finish", finishOnResult);
        intent.putExtra("filePath", saveUri);
        setFragmentResult(Activity.RESULT_OK, intent);
        popToBack();
    }

    static class LoadBitmapTask extends MultiThreadAsyncTask {

        /**
         * A SoftReference lets the fragment be collected while decoding runs. Each callback looks
         * it up again and returns early when it is gone.
         */
        SoftReference<CameraPictureFragment> fragmentRef;

        LoadBitmapTask(CameraPictureFragment fragment) {
            this.fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            CameraPictureFragment fragment = fragmentRef.get();
            // The loading dialog is only shown while the page is still alive.
            if (fragment != null && !fragment.isPageDestroyed()) {
                fragment.showLoadingDialog();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onDecoded((Bitmap) object);
        }

        protected Bitmap decodeBitmap(String... filePath) {
            if (filePath != null && filePath[0] != null) {
                CameraPictureFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return null;
                }
                String picPath = filePath[0];
                // Strings containing a content or file scheme are parsed as URIs. Any other string
                // is read as a plain file path. In both cases the screen width and height are
                // passed as the size limits for decoding.
                if (picPath.contains("content://") || picPath.contains("file://")) {
                    return BitmapUtil.getBmpFromUriSafely(Uri.parse(filePath[0]),
                            ScreenUtils.getScreenWidth(fragment.getApplicationContext()), ScreenUtils
                                    .getScreenHeight(fragment.getApplicationContext()));
                }
                return BitmapUtil.getBmpFromFileSafely(picPath,
                        ScreenUtils.getScreenWidth(fragment.getApplicationContext()), ScreenUtils
                                .getScreenHeight(fragment.getApplicationContext()));
            }
            return null;
        }

        /**
         * Runs on the UI thread after decoding. A null bitmap still reaches showBitmap, which
         * closes the page. If the fragment is gone, nothing happens.
         */
        protected void onDecoded(Bitmap bitmap) {
            CameraPictureFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (bitmap != null) {
                    BBLog.d(TAG, "onPostExecute width--> " + bitmap.getWidth());
                    BBLog.d(TAG, "onPostExecute height--> " + bitmap.getHeight());
                }
                fragment.cancelLoadingDialog();
                fragment.showBitmap(bitmap);
            }
        }
    }

    @SuppressLint("NewApi")
    private void loadBitmap(String fileUri) {
        new LoadBitmapTask(this).executeMultiThread(new String[]{fileUri});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pic_url", picUrl);
        // Keeps the outgoing state so onActivityCreated can read "pic_url" back from it.
        savedArguments = outState;
    }

    private String getSavePath() {
        String imagesDir = CacheStoreUtil.getImagesDir(getApplicationContext()).getAbsolutePath();
        if (imagesDir == null) {
            imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Names the file after the current time in milliseconds. A time of 12345 gives imagesDir +
        // "/brust_12345.jpg".
        String filePath = imagesDir + "/brust_" + System.currentTimeMillis() + ".jpg";
        return filePath;
    }

    public void hideSoftInput() {
        // Sets the shared start time. The crop time logged below and the save time logged in
        // SaveBitmapTask are both measured from it.
        CommCameraView.timelog = System.currentTimeMillis();
        // Takes the cropped area as a new bitmap. Saving it runs off the UI thread.
        Bitmap bmp = cropView.getResultBitmap();
        BBLog.d(TAG, "图片裁剪时间--> " + (System.currentTimeMillis() - CommCameraView.timelog));
        BBLog.d(TAG, "cropBmp width--> " + bmp.getWidth());
        BBLog.d(TAG, "cropBmp height--> " + bmp.getHeight());

        new SaveBitmapTask(this).executeMultiThread(new Bitmap[]{bmp});
    }

    static class SaveBitmapTask extends MultiThreadAsyncTask {

        SoftReference<CameraPictureFragment> fragmentRef;

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBitmap((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onSaved((String) object);
        }

        SaveBitmapTask(CameraPictureFragment fragment) {
            this.fragmentRef = new SoftReference<>(fragment);
        }

        protected String saveBitmap(Bitmap... bitmaps) {
            Bitmap bmp = bitmaps[0];
            CameraPictureFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            String cropPicPath = fragment.getSavePath();
            File file = new File(cropPicPath);
            try {
                // Any exception while creating or writing the file deletes it and returns null, so
                // onSaved sends no result and the page stays open.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality. The bitmap is recycled right after
                // compressing because it is not used again once it is written.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把位图输出到指定的文件中
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                fos.flush();
                fos.close();
                BBLog.d(TAG, "图片保存时间--> " + (System.currentTimeMillis() - CommCameraView.timelog));
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                return null;
            }
            // The path is returned only when the file was created and written.
            return cropPicPath;
        }

        protected void onSaved(String cropPicPath) {
            CameraPictureFragment fragment = fragmentRef.get();
            // Only a successful save closes the page with a result. A failed save leaves the user
            // on the crop screen.
            if (fragment != null && cropPicPath != null) {
                fragment.returnResult(cropPicPath);
            }
        }

    }

    public void showPictureNum(int pictureNum) {
        String holidayPicNum = getResources().getString(R.string.holiday_picture_num);
        // Fills the number into the resource format string shown on the finish button.
        finishButton.setText(String.format(holidayPicNum, pictureNum));
    }
}
