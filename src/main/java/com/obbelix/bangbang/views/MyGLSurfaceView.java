/*
 * Extends GLSurfaceView with one stored int color and its getter and setter; the class only keeps
 * the value and does no drawing with it.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView {

    private int renderColor;

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGLSurfaceView(Context context) {
        super(context);
    }

    public int getRenderColor() {
        return renderColor;
    }

    public void setRenderColor(int renderColor) {
        this.renderColor = renderColor;
    }

}
