package com.obbelix.bangbang.activity.camera;

/**
 * The picture taken for a share comment as the camera screens hand it on: the extra of the
 * "share_comment_img" broadcast that carries its path (ImagePublishRotateActivity sends it), and
 * whether a picture was just set, so that the detail screen skips the one answer without a
 * question that follows it.
 */
public class ImageCaptureActivity {

    public static final String COMMENT_IMG = "crop_completed_img_path";

    public static boolean isImgUrlSetted = false;
}
