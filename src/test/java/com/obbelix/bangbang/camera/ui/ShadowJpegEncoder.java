package com.obbelix.bangbang.camera.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/** The device's preview-frame JPEG encoder, which Robolectric lacks: a gray picture of the size. */
@Implements(YuvImage.class)
public class ShadowJpegEncoder {

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        Bitmap picture = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        return picture.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
