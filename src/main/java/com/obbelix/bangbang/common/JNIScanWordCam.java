/*
 * Wraps the native scan_word_cam library, which is loaded when the class initializes. initModels
 * checks that each of seven files exists before native init. recognizeImage sends image bytes and
 * their size to native recognition for a string result.
 */
package com.obbelix.bangbang.common;

import java.io.File;

public class JNIScanWordCam
{
  static
  {
    System.loadLibrary("scan_word_cam");
  }

  public static native void destroy();

  private static native void init(String path1, String path2, String path3, String path4, String path5, String path6, String path7);

  public static void initModels(String path1, String path2, String path3, String path4, String path5, String path6, String path7)
    throws Exception
  {
    if ((!new File(path1).exists()) || (!new File(path2).exists()) || (!new File(path3).exists()) || (!new File(path4).exists()) || (!new File(path5).exists()) || (!new File(path6).exists()) || (!new File(path7).exists()))
      throw new Exception("plz make sure all these file exist!");
    init(path1, path2, path3, path4, path5, path6, path7);
  }

  private static native String recognize(byte[] data, int width, int height);

  public static String recognizeImage(byte[] data, int width, int height)
  {
    // Needs non-null data and a positive width * height. For example, 640 by 0 gives 0, so "error"
    // comes back without a native call.
    if ((data != null) && (width * height > 0))
      return recognize(data, width, height);
    return "error";
  }
}
