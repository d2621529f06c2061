/*
 * Static helpers for answer photos. They load a file path or content/file URI as a screen-bounded
 * bitmap, rotated by the angle BitmapUtil reports. They also JPEG-compress a bitmap into a file
 * under a byte cap, build timestamped burst file paths and add thumbnail commands to a remote URL.
 * saveCompressed and isOversized share the cap maxSize.
 */
package com.obbelix.bangbang.holiday.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.views.CommCameraView;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ObbelixApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessor {

  /**
   * Computed once when the class loads and scaled by screen density; at density 2.0 it is 200 ×
   * 1024 × 2 = 409600 bytes.
   */
  private static int maxSize = (int) (200 * 1024 * ScreenUtils.getScreenDensity(ObbelixApplication.getInstance().getApplicationContext()));

  public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    // The whole bitmap is copied through the rotation matrix, and the final true turns on
    // filtering.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
            true);
  }

  public static String createBurstImagePath() {
    String path = CacheStoreUtil.getImagesDir(ObbelixApplication.getInstance().getApplicationContext()).getAbsolutePath();
    if (path == null) {
      path = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    // The millisecond timestamp gives each call a new name, such as brust_<millis>.jpg.
    return path + "/brust_" + System.currentTimeMillis()
            + ".jpg";
  }

  /**
   * 保存图片
   */
  public static String saveCompressed(Bitmap bitmap, File file) throws IOException {
    int imageSizeLimit = maxSize;
    CommCameraView.timelog = System.currentTimeMillis();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // Quality drops by 10 on each pass while the output is over the cap (100, 90, 80, …), and the
    // emptied stream is re-encoded each time.
    int options = 100;
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    while (stream.toByteArray().length > imageSizeLimit) {
      stream.reset();
      options -= 10;
      bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
      CommCameraView.timelog = System.currentTimeMillis();
    }
    FileOutputStream fos = new FileOutputStream(file);
    fos.write(stream.toByteArray());
    fos.flush();
    fos.close();
    return file.getAbsolutePath();
  }

  public static String buildThumbnailUrl(String src, int width) {
    StringBuilder sb = new StringBuilder();
    sb.append(src);
    // A source that already has an iopcmd command gets the new command chained with |. Otherwise a
    // query starts with ?, so a.jpg with width 200 becomes
    // a.jpg?iopcmd=thumbnail&type=4&width=200.
    if(src.contains("iopcmd=")){
      sb.append("|");
    }else{
      sb.append("?");
    }
    sb.append("iopcmd=thumbnail").append("&type=4").append("&width=" + width);
    return sb.toString();
  }

  public static boolean isOversized(String path) {
    // A file of exactly maxSize bytes counts as oversized.
    return new File(path).length() >= maxSize;
  }


  public static Bitmap loadBitmap(String imgPath) {
    Context applicationContext = ObbelixApplication.getInstance().getApplicationContext();
    Bitmap bitmap = null;
    if (!imgPath.contains("content://") && !imgPath.contains("file://")) {
      bitmap = BitmapUtil.getBmpFromFileSafely(imgPath, ScreenUtils.getScreenWidth(applicationContext),
              ScreenUtils.getScreenHeight(applicationContext));
    } else {
      bitmap = BitmapUtil.getBmpFromUriSafely(Uri.parse(imgPath),
              ScreenUtils.getScreenWidth(applicationContext), ScreenUtils.getScreenHeight(applicationContext));
    }
    int angle = BitmapUtil.getBitmapAngle(imgPath);
    // The bitmap is rotated only for a non-zero angle.
    if (angle != 0) {
      bitmap = rotateBitmap(angle, bitmap);
    }
    return bitmap;
  }
}
