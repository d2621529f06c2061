/*
 * Renders one textured card with OpenGL ES 1.x: the two lines of text are painted onto a 256×128
 * bitmap, uploaded as a texture, and drawn every frame turned about the vertical axis. updateText
 * and setEnabled only set fields and may be called off the GL thread. onDrawFrame picks up those
 * changes, and the textChanged flag makes it upload the texture again. onSurfaceCreated has to run
 * before any drawing, because it creates the texture name.
 */
package com.obbelix.bangbang.activity.exercise.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the exercise start card: the school and grade names on a card in the render colour.
 * While enabled the card keeps turning; disabled, it stands still facing the user.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    /**
     * A card 2 wide and 1 high, centred on the origin, in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -0.5f, 0f, 1f, -0.5f, 0f, -1f, 0.5f, 0f, 1f, 0.5f, 0f};
    /**
     * The bottom vertices take t = 1 because the bitmap's first row is uploaded at t = 0, so the
     * text appears upright.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int color;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texBuffer = toBuffer(TEX_COORDS);
    private String text1;
    private String text2;
    private int length1;
    private int length2;
    /**
     * Both flags are volatile because the UI thread writes them and the GL thread reads them.
     */
    private volatile boolean enabled = true;
    private volatile boolean textChanged = true;
    /**
     * This holds the texture name from glGenTextures and stays 0 until onSurfaceCreated runs.
     */
    private int[] textures = new int[1];
    private float angle = 0f;

    public GlRenderer(Context context, String text1, String text2, int length1, int length2, int color) {
        this.color = color;
        updateText(text1, text2, length1, length2);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Synchronized together with loadTexture, so a texture is never painted from a mix of old and
     * new text.
     */
    public synchronized void updateText(String text1, String text2, int length1, int length2) {
        this.text1 = text1;
        this.text2 = text2;
        this.length1 = length1;
        this.length2 = length2;
        textChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glGenTextures(1, textures, 0);
        // A new surface comes with a new GL context whose textures are gone, so the next frame
        // rebuilds the texture.
        textChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Math.max stops a division by zero when the surface is briefly 0 pixels high.
        GLU.gluPerspective(gl, 45f, (float) width / Math.max(height, 1), 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (textChanged) {
            loadTexture(gl);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // At z = -3 with a 45° vertical view, the visible half-height is about 3 × tan 22.5° ≈
        // 1.24, so the card's half-height of 0.5 fits.
        gl.glTranslatef(0f, 0f, -3f);
        if (enabled) {
            // The card turns one degree per frame, and the modulo keeps the angle in [0, 360); for
            // example, 359 + 1 gives 0.
            angle = (angle + 1f) % 360f;
        } else {
            angle = 0f;
        }
        gl.glRotatef(angle, 0f, 1f, 0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private synchronized void loadTexture(GL10 gl) {
        Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A colour of 0 falls back to a fixed default background.
        canvas.drawColor(color == 0 ? Color.rgb(0x4a, 0x90, 0xe2) : color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        if (text1 != null) {
            // Longer names get a smaller font so that they fit the card.
            paint.setTextSize(Math.min(40f, 220f / Math.max(length1, 1)));
            // With centre alignment, x = 128 is the bitmap's middle; y is the text baseline.
            canvas.drawText(text1, 128, 58, paint);
        }
        if (text2 != null) {
            // For example, a length of 10 gives 220 / 10 = 22 rather than the 28 cap. Math.max
            // keeps a length of 0 from dividing by zero.
            paint.setTextSize(Math.min(28f, 220f / Math.max(length2, 1)));
            canvas.drawText(text2, 128, 100, paint);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled right after the upload because GL holds its own copy of the
        // pixels.
        bitmap.recycle();
        textChanged = false;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, is what the GL vertex pointers
        // read from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
