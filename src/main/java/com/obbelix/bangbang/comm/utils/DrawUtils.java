/*
 * Scales sizes designed for a reference scene, 1080 by 1920 unless changed, to the screen size
 * read at construction. Each adjusted value is the input times the width ratio, the height ratio,
 * or the larger or smaller of the two, truncated to an int.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;

import com.obbelix.comm.ScreenUtils;

public class DrawUtils {
    private float screenHeight;
    private float screenWidth;
    private float standardHeight = 1920.0F;
    private float standardWidth = 1080.0F;

    public DrawUtils(Context context) {
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.screenHeight = ScreenUtils.getScreenHeight(context);
    }

    private float getGreaterRatio() {
        return Math.max(getXRatio(), getYRatio());
    }

    private float getSmallerRatio() {
        return Math.min(getXRatio(), getYRatio());
    }

    private float getXRatio() {
        return this.screenWidth / this.standardWidth;
    }

    private float getYRatio() {
        return this.screenHeight / this.standardHeight;
    }

    /**
     * Example: on a 1080 by 2340 screen the ratios are 1.0 and 1.21875, so getAdjustedGreater(100)
     * returns 121 and getAdjustedSmaller(100) returns 100.
     */
    public int getAdjustedGreater(float value) {
        return (int) (value * getGreaterRatio());
    }

    public int getAdjustedSmaller(float value) {
        return (int) (value * getSmallerRatio());
    }

    public int getAdjustedX(float value) {
        return (int) (value * getXRatio());
    }

    public int getAdjustedY(float value) {
        return (int) (value * getYRatio());
    }

    /**
     * Ratios are recomputed on every call, so a new scene size affects all later adjustments,
     * while the screen size stays as read in the constructor.
     */
    public void setSceneSize(int width, int height) {
        this.standardWidth = width;
        this.standardHeight = height;
    }

    public void setStandardHeight(float standardHeight) {
        this.standardHeight = standardHeight;
    }

    public void setStandardWidth(float standardWidth) {
        this.standardWidth = standardWidth;
    }
}
