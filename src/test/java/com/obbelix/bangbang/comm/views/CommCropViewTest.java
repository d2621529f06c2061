/*
 * Unit tests for CommCropView's crop box, using a 200 x 100 bitmap in a 400 x 500 view. The
 * initial crop rect is given as fractions of the shown picture, getCropRect answers in view
 * coordinates, and getResultBitmap cuts in picture pixels. The second test drives a corner drag
 * through onTouchEvent with built MotionEvents.
 */
package com.obbelix.bangbang.comm.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommCropViewTest {

    /** A 200 x 100 picture in a 400 x 500 view shows at 400 x 200, from y 150 to 350. */
    private CommCropView cropView(RectF initCrop) {
        CommCropView view = new CommCropView(RuntimeEnvironment.getApplication());
        view.setInitCropRect(initCrop);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 400, 500);
        return view;
    }

    @Test
    public void cutsTheBoxedPartOutOfThePicture() {
        CommCropView view = cropView(new RectF(0.25f, 0.2f, 0.75f, 0.8f));
        // Worked: left is 0.25 x 400 = 100 and right is 0.75 x 400 = 300; top is 150 + 0.2 x 200 =
        // 190 and bottom is 150 + 0.8 x 200 = 310.
        assertEquals(new RectF(100, 190, 300, 310), view.getCropRect());
        Bitmap result = view.getResultBitmap();
        // The picture shows at twice its size, so the 200 x 120 box becomes 100 x 60 picture
        // pixels.
        assertEquals(100, result.getWidth());
        assertEquals(60, result.getHeight());
        // without a box shown the whole picture is taken
        view.setShowCrop(false);
        assertEquals(200, view.getResultBitmap().getWidth());
    }

    @Test
    public void headPictureBoxStaysSquareWhenACornerIsDragged() {
        CommCropView view = cropView(new RectF(0.25f, 0.2f, 0.75f, 0.8f));
        view.setIsCropAvatar(true);
        view.setCropMode(CommCropView.CropMode.VERTEX);
        // Down on the bottom-right corner at (300, 310), then a drag to (260, 330), which would
        // leave an unsquared box of 160 x 140.
        touch(view, MotionEvent.ACTION_DOWN, 300, 310);
        touch(view, MotionEvent.ACTION_MOVE, 260, 330);
        touch(view, MotionEvent.ACTION_UP, 260, 330);
        RectF box = view.getCropRect();
        assertEquals(box.width(), box.height(), 0.01f);
        // the top left corner stayed where it was, and the box stays on the picture
        assertEquals(100, box.left, 0.01f);
        assertEquals(190, box.top, 0.01f);
        assertEquals(true, box.bottom <= 350);
    }

    private static void touch(CommCropView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // obtain draws from a shared pool, so the event is recycled once the view has handled it.
        event.recycle();
    }
}
