/*
 * An image view with center-crop scaling that, when clicked while tagged with a path, opens
 * CommSmoothImageActivity with that path and its own on-screen position and size as extras.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.obbelix.bangbang.activity.CommSmoothImageActivity;

/***
 * 点击show出
 * class
 * CommSmoothParentImageView
 */
public class CommSmoothParentImageView extends ImageView implements OnClickListener {

    public CommSmoothParentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommSmoothParentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommSmoothParentImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnClickListener(this);
        setScaleType(ScaleType.CENTER_CROP);
    }


    @Override
    public void onClick(View v) {
        // The path is read from the tag stored under the view's own id, so callers must use
        // setTag(id, path); any other tag makes the click do nothing.
        Object tag = v.getTag(v.getId());
        if (tag != null && tag instanceof String) {
            String path = (String) tag;
            int[] location = new int[2];
            getLocationOnScreen(location);
            Intent intent = new Intent(getContext(), CommSmoothImageActivity.class);
            // NEW_TASK allows the activity to start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("image_url", path);
            intent.putExtra("location_x", location[0]);
            intent.putExtra("location_y", location[1]);
            intent.putExtra("image_width", getWidth());
            intent.putExtra("image_height", getHeight());
            getContext().startActivity(intent);
        }
    }

}
