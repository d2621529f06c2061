/*
 * Adds only a stored integer colour, with a getter and setter, to GLSurfaceView; nothing in this
 * class passes it to a renderer or draws with it.
 */
package com.obbelix.bangbang.exercise.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * 绘制的颜色
     */
    private int renderColor;

    public MyGLSurfaceView(Context context) {
        super(context);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public int getRenderColor() {
        return renderColor;
    }

    public void setRenderColor(int renderColor) {
        this.renderColor = renderColor;
    }
}
