/*
 * Shows a vertical column of subject labels, one TextView per id in subjectList, that swell near
 * the finger as it moves over them. Each move sets every item's size, right padding and opacity
 * from its distance to the touch, and colours the item under the finger by its subject. When the
 * touch ends, the listener receives the last selected id, which is "-1" if the finger left the
 * dock. init sizes everything from the screen, fills a default list and builds the items, and
 * setSubjectList rebuilds them for a new list.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.util.ScreenUtil;

import java.util.ArrayList;

/**
 * A vertical subject dock which navigates users to subject they want.
 */
public class SubjectDock extends LinearLayout {

    private Context context;

    private SubjectDismissListener dismissListener;

    private ArrayList<String> subjectList = new ArrayList<String>();

    /**
     * These defaults are replaced in init from the screen size and density.
     */
    private float textSize = 16.0f;
    private float sizeRatio = 3.0f;
    private float itemSpacing = 0.0f;
    private int paddingRight = 80;
    private int paddingVertical = 8;
    /**
     * Items whose centre lies within this distance of the touch are scaled; farther items keep the
     * base style.
     */
    private float fadeDistance;
    private int itemHeight = 80;

    /**
     * The selection is not reset on a new down event, so a touch that never hits an item reports
     * the previous value.
     */
    private String selectedSubject = "0";

    /**
     * Listener notified with the selected subject when the touch ends.
     */
    public interface SubjectDismissListener {
        /**
         * 选中科目
         */
        void onSubjectSelected(String subject);
    }

    public SubjectDock(Context context) {
        super(context);
        init(context);
    }

    public SubjectDock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public SubjectDock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private float interpolate(float x, float maxValue, float ratio) {
        // Linear in x: at distance 0 it gives maxValue times ratio, at fadeDistance it gives
        // maxValue; with textSize 20 and ratio 2.5 the size is 50 at the touch, 35 halfway and 20
        // at the edge.
        return (maxValue * (1 - ratio) / fadeDistance * x) + (maxValue * ratio);
    }

    private int touchStartY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 根据触摸位置判断选中的科目
        float y = event.getY() - touchStartY;
        // y is measured from touchStartY in this view's coordinates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (null != dismissListener) {
                    dismissListener.onSubjectSelected(selectedSubject);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger above or below the dock clears the selection and returns every item to
                // the base style.
                if (y <= 0 || y > getHeight()) {
                    selectedSubject = "-1";
                    resetItemStyles();
                } else {
                    updateSelection(y);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * interpolate the size and spacing between icons.
     */
    private void updateSelection(float y) {
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {

            TextView text = (TextView) getChildAt(i);

            // the distance between each item and touch event.
            float positionY = text.getTop() + text.getHeight() / 2;
            // Child i is matched to subjectList entry i, so the children must be in list order,
            // which populateItems ensures.
            float distance = Math.abs(y - positionY);

            // The item whose half height contains the touch becomes selected; if several match,
            // the last one wins.
            if (distance <= text.getHeight() / 2) {
                selectedSubject = subjectList.get(i);
                int colorID = AppUrls.getSubjectColor(subjectList.get(i), true);
                text.setTextColor(context.getResources().getColor(colorID));
            } else {
                text.setTextColor(Color.WHITE);
            }

            if (distance <= fadeDistance) {
                // icons will interpolate their size and spacing
                float size = interpolate(distance, textSize, sizeRatio);
                int padding = Math.round(interpolate(distance, paddingRight,
                        sizeRatio + 1));

                // Opacity falls from 1 at the touch to 0.4 at fadeDistance, matching the base
                // opacity used beyond it.
                float alpha = 1f - (0.6f * distance / fadeDistance);

                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                text.setPadding(0, paddingVertical, padding, paddingVertical);
                setItemAlpha(text, alpha);
            } else {
                // icons will return to their normal size and spacing
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Items outside the fade range take the base size, padding and 0.4 opacity.
                text.setPadding(0, paddingVertical, paddingRight,
                        paddingVertical);
                setItemAlpha(text, 0.4f);
            }

            totalHeight += text.getHeight();
        }
        int magicHeight = (int) (totalHeight + itemSpacing
                * (getChildCount() - 1));
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER);

        // control sizes.
        float density = ScreenUtil.getDensity(context);
        // Eleven item slots share 80% of the screen height less 60 px; a 1920 px screen gives 1860
        // * 0.8 / 11, rounded to 135.
        itemHeight = Math.round(
                (ScreenUtil.getScreenHeight(context) - 60) * 0.8f / 11);
        sizeRatio = 2.5f;
        // itemHeight must be set first; dividing the size that fills an item by 2.5 lets the item
        // under the finger, scaled by 2.5, still fit its height.
        textSize = getSizeFitToScreen() / sizeRatio;

        itemSpacing = 0;
        paddingRight = Math.round(40f * density);
        paddingVertical = 0;
        itemSpacing = 0;
        // With zero spacing the fade range is ten times the base text size.
        fadeDistance = (textSize + itemSpacing) * 10f;


        subjectList.add(String.valueOf(FeedUtils.SUBJECT_ALL));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_MATHS));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_CHINESE));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_ENGLISH));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_PHYSICS));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_CHEMISTRY));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_POLITICS));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_HISTORY));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_BIOLOGY));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_GROGRAPHY));
        subjectList.add(String.valueOf(FeedUtils.SUBJECT_OTHER));
        populateItems();
    }

    private void setItemAlpha(View view, float alpha) {
        // A zero-length animator whose start and end are the same value sets the opacity at once.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha, alpha);
        alphaAnimator.setDuration(0);
        alphaAnimator.start();
    }

    private void populateItems() {
        // Old items are removed first, so calling this again rebuilds the dock from the current
        // list.
        removeAllViews();
        for (int i = 0; i < subjectList.size(); ++i) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(AppUrls.getSubjectName(subjectList.get(i), true));
            text.setTextColor(Color.WHITE);
            text.setIncludeFontPadding(false);
            setItemAlpha(text, 0.4f);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setPadding(0, paddingVertical, paddingRight, paddingVertical);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, itemHeight);
            addView(text, params);
        }
    }

    /**
     * reset item styles to default.
     */
    private void resetItemStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, as populateItems creates them.
            TextView text = (TextView) getChildAt(i);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setPadding(0, paddingVertical, paddingRight, paddingVertical);
            setItemAlpha(text, 0.4f);
        }
    }


    /**
     * 适合条目高度的字体大小
     */
    private int getSizeFitToScreen() {
        Rect rect = new Rect();
        Paint paint = new Paint();
        int textSize = 12;

        // The size grows from 12 until the sample text's bounds are at least the item height less
        // 8 dp; the empty Rect makes the loop run at least once when that limit is positive.
        while (rect.height() < itemHeight - ScreenUtil.getDensity(getContext()) * 8) {
            paint.setTextSize(textSize);
            paint.getTextBounds("全部", 0, 2, rect);
            // The increment follows the measurement, so the size returned is one more than the
            // last size measured, for example 41 when 40 first reaches the limit.
            textSize++;
        }

        return textSize;
    }

    @Override
    public Handler getHandler() {
        // Returns the handler given to setHandler, which is null until set, rather than the view's
        // attached handler.
        return handler;
    }

    private Handler handler;


    /**
     * Whether the touch falls on the dock, by its screen position.
     */
    public boolean pointInside(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Screen bounds are compared with the raw touch point, so an event delivered to another
        // view can be tested.
        Rect bounds = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return bounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public void resetStyles() {
        resetItemStyles();
    }

    public SubjectDismissListener getOnDismissListener() {
        return dismissListener;
    }

    public ArrayList<String> getSubjectList() {
        // The live list is returned; changing it without setSubjectList leaves the items out of
        // step with their ids.
        return subjectList;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnDismissListener(SubjectDismissListener sub) {
        this.dismissListener = sub;
    }

    public void setSubjectList(ArrayList<String> sub) {
        // The given list is stored and the items are rebuilt, so selection indices follow the new
        // order.
        this.subjectList = sub;
        populateItems();
    }

}
