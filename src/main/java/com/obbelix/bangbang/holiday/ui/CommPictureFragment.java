/*
 * Full-screen viewer for one answer image. onCreate reads the full and thumbnail URLs from the
 * arguments, and onCreateView binds the thumbnail, progress bar and pinch-zoom views.
 * onActivityCreated then shows the thumbnail, or a default picture, before the full image loads
 * into the pinch view. A tap on the pinch view pops the page, and onDestroy clears its bitmap.
 */
package com.obbelix.bangbang.holiday.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommPinchImageView;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.StringUtil;

public class CommPictureFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private ImageView thumbnailView;
    private CommPinchImageView pinchView;

    private String imageUrl;
    private String thumbUrl;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*
         * 先显示缩略图
         */
        if(StringUtil.isNotEmpty(thumbUrl)){
            ObbelixImageLoader.getInstance(getApplicationContext())
                .displayImage(thumbUrl, thumbnailView);
        }else{
            thumbnailView.setImageResource(R.mipmap.answer_preview_default);
        }
        // Without a full-image URL nothing more is loaded, and the thumbnail stays as the only
        // picture.
        if(StringUtil.isNotEmpty(imageUrl)){
            hideSoftInput();
        }
    }

    /**
     * Loads imageUrl into pinchView and switches views from the loader callbacks. The progress bar
     * shows while loading, and success hides the thumbnail. Failure brings back the thumbnail and
     * hides the pinch view.
     */
    public void hideSoftInput() {
        // 显示网络图片
        ObbelixImageLoader
            .getInstance(getApplicationContext())
            .displayImageListener(imageUrl, pinchView, new ObbelixImageLoader.ObbelixImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // A callback can arrive after the fragment is destroyed or detached, so views
                    // are touched only while it is still added and alive.
                    if (!isPageDestroyed() && isAdded()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (!isPageDestroyed() && isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        thumbnailView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    if (!isPageDestroyed() && isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        thumbnailView.setVisibility(View.VISIBLE);
                        pinchView.setVisibility(View.GONE);
                    }
                }
            });
    }


    @Override
    public void onClick(View v) {
        popToBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Either key may be missing, which leaves its URL null; onActivityCreated checks both
            // for emptiness before use.
            imageUrl = bundle.getString("image_url");
            thumbUrl = bundle.getString("image_thumb_url");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.holiday_answer_photo_big_view, null);
        thumbnailView = (ImageView) rootView.findViewById(R.id.answer_photo_thumbnail);
        progressBar = (ProgressBar) rootView.findViewById(R.id.answer_photo_load_pb);
        pinchView = (CommPinchImageView) rootView.findViewById(R.id.answer_photo_pinch_view);
        pinchView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pinchView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pinchView != null){
            // Drops the bitmap the pinch view holds when the fragment goes away.
            pinchView.setImageBitmap(null);
        }
    }
}
