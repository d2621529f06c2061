package com.obbelix.bangbang.common;

import java.io.File;

/**
 * The camera translation engine in the native library "trans_cam": it loads a model file, then
 * reads the text in RGB camera frames.
 */
public class JNITransCam
{
  static
  {
    System.loadLibrary("trans_cam");
  }

  private static native void init(String modelPath);

  private static native String recognize(byte[] rgb, int width, int height);

  private static native void destroy();

  /**
   * Loads the model file.
   */
  public static void a(String modelPath)
    throws Exception
  {
    if (modelPath == null || !new File(modelPath).exists())
      throw new Exception("plz make sure the model file exists!");
    init(modelPath);
  }

  /**
   * Reads the text in one RGB frame, three bytes a pixel; an empty string when there is none.
   */
  public static String a(byte[] rgb, int width, int height)
  {
    if ((rgb == null) || (width * height <= 0))
      return "";
    String text = recognize(rgb, width, height);
    return text == null ? "" : text;
  }

  /**
   * Frees the model.
   */
  public static void a()
  {
    destroy();
  }
}
