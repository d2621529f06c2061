package com.obbelix.bangbang.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.util.ToastUtil;

import java.io.File;

/**
 * BaseActivity that can take a photo with the camera app of the system. The photo is written to
 * a file of the app whose path is kept with AccountUtil.setCameraPath; the result comes to
 * onActivityResult with request code 2001.
 */
public class BaseActivity2 extends BaseActivity {

    public void startSystemCamera() {
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, System.currentTimeMillis() + ".jpg");
        AccountUtil.setCameraPath(getApplicationContext(), photo.getAbsolutePath());
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, 2001);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getApplicationContext(), R.string.tips_user_system_camera);
        }
    }
}
