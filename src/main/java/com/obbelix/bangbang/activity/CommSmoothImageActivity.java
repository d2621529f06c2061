/*
 * A full-screen image viewer that animates an image from its on-screen origin and back. onCreate
 * reads the origin position and size from the intent, builds the view and starts loading the image
 * URL. Once the bitmap, or the default thumbnail on failure, is set, transformIn plays the opening
 * animation. A back press or a tap on the image plays transformOut, and the activity finishes with
 * no window transition only when that animation reports STATE_TRANSFORM_OUT.
 */
package com.obbelix.bangbang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbelix.bangbang.comm.views.CommSmoothImageView;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.R;

/**
 * 类说明：图片浏览类
 */
public class CommSmoothImageActivity extends Activity implements View.OnClickListener {
    private CommSmoothImageView smoothImageView = null;
    /**
     * Set in onDestroy, so an image load that completes afterwards leaves the view alone.
     */
    private boolean destroyed = false;

    @Override
    public void onBackPressed() {
        // The listener is installed at press time, so finishing waits for the out-animation
        // instead of happening at once; other completion modes are ignored.
        smoothImageView.setOnTransformListener(new CommSmoothImageView.TransformListener() {

            @Override
            public void onTransformComplete(int mode) {
                if (mode == CommSmoothImageView.STATE_TRANSFORM_OUT) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        smoothImageView.transformOut();
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to 0 and are passed to setOriginalInfo as they are.
        int locationX = intent.getIntExtra("location_x", 0);
        int locationY = intent.getIntExtra("location_y", 0);
        int imageWidth = intent.getIntExtra("image_width", 0);
        int imageHeight = intent.getIntExtra("image_height", 0);
        String imageUrl = intent.getStringExtra("image_url");
        smoothImageView = new CommSmoothImageView(this);
        smoothImageView.setOriginalInfo(imageWidth, imageHeight, locationX, locationY);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        smoothImageView.setLayoutParams(params);
        smoothImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        smoothImageView.setOnClickListener(this);
        ObbelixImageLoader.getInstance(getApplicationContext()).loadImage(imageUrl, new ObbelixImageLoader.ObbelixImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!destroyed) {
                    smoothImageView.setImageBitmap(loadedImage);
                    smoothImageView.transformIn();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                if (!destroyed) {
                    // A failed load still animates in, showing the default thumbnail.
                    smoothImageView.setImageDrawable(getResources().getDrawable(R.drawable.comm_feedlist_thumbnail_default));
                    smoothImageView.transformIn();
                }
            }
        });
        setContentView(smoothImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

}
