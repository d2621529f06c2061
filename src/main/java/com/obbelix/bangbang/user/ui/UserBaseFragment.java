/*
 * Base page for choosing a picture from the camera or the gallery, cropping it, and passing the
 * result to a subclass. showPickerDialog offers both sources. The camera path saves a capture file
 * path in UserPrefs and starts the camera with request 2002. The gallery path opens
 * PhotoSelectorFragment with request 2003. Both results lead to CommCropPictureFragment with
 * request 2004, whose thumb_url extra is passed to onThumbUrlReady. A main-looper handler shows
 * the no-camera toast for message 2001 and is cleared in onDestroy.
 */
package com.obbelix.bangbang.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.ui.CommCropPictureFragment;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.photoselector.ui.PhotoSelectorFragment;
import com.obbelix.comm.ToastUtils;

import java.util.List;

public abstract class UserBaseFragment extends BaseTitleBarFragment
{

    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only message code 2001 shows anything; every other code is ignored.
            switch (msg.what)
            {
            case 2001:
                ToastUtils.showToast(getPageContext(), getString(R.string.comm_toast_not_found_camera));
                break;
            default:
                break;
            }
        }
    };

    public void showPickerDialog()
    {
        final CommListDialog pictureSelectDialog = new CommListDialog(getActivity());
        // The label order sets the positions handled below: 0 is the camera and 1 is the album.
        pictureSelectDialog.setDataList(new String[] { "从相机", "从相册" });
        pictureSelectDialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                switch (position)
                {
                // 从相机
                case 0:
                    takePhoto();
                    break;
                case 1:
                    startPhotoSelector();
                    break;
                default:
                    break;
                }
            }
        });
        pictureSelectDialog.show();
    }

    private void startPhotoSelector()
    {

        // Request 2003 returns through onFragmentResult, where the first selected photo is sent on
        // to cropping.
        openPageForResult(true, PhotoSelectorFragment.class.getSimpleName(),
                null, CoreAnim.slide,
                2003, false);
    }

    protected void takePhoto()
    {
        // The path is stored before the camera starts, so onActivityResult can fall back to it
        // when the camera returns no data Uri.
        String path = CacheUtils.getCameraPath(getPageContext());
        UserPrefs.saveCapturePhotoPath(getPageContext(), path);
        Intent intent = ToastUtils.createCameraIntent(getPageContext(), path);
        try
        {
            // Any exception from the launch, such as no app to handle the intent, becomes message
            // 2001.
            startActivityForResult(intent, 2002);
        }
        catch (Exception e)
        {
            // In order to update the UI, toast message in the main thread  
            handler.sendEmptyMessage(2001);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 2003:
            // Only the first selected photo is cropped; a missing or empty list does nothing.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            {
                List<PhotoBean> photos = data.getExtras().getParcelableArrayList("selected_photos");
                if (photos != null && photos.size() > 0)
                {

                    Bundle bundle = new Bundle();
                    bundle.putString("photo_url", photos.get(0).getOriginalPath());
                    // The gallery path passes only photo_url, while the camera path also sets
                    // pic_type to 2.
                    openPageForResult(true,
                            CommCropPictureFragment.class.getSimpleName(), bundle,
                            CoreAnim.slide,
                            2004);
                }
            }
            break;
        case 2004:
            // A RESULT_OK from the crop page must carry an Intent, since data is read without a
            // null check. A missing thumb_url is passed on as null.
            if (resultCode == Activity.RESULT_OK)
            {
                onThumbUrlReady(data.getStringExtra("thumb_url"));
            }
            break;
        }
    }

    /**
     * 头像选取后的回调
     * @param thumbUrl 图片本地地址
     */
    protected abstract void onThumbUrlReady(String thumbUrl);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 2002:
            if (resultCode == Activity.RESULT_OK)
            {
                String photoPath = null;
                if (data != null)
                {
                    // When the camera returns a data Uri, that Uri is used instead of the saved
                    // path.
                    photoPath = data.getDataString();
                }
                // Use the saved capture path to get the picture or thumbnail
                if (null == photoPath)
                {
                    photoPath = UserPrefs.getCapturePhotoPath(getPageContext());
                    // The saved path is cleared after use, so a later capture cannot pick up a
                    // stale one.
                    UserPrefs.saveCapturePhotoPath(getPageContext(), null);
                }
                Bundle bundle = new Bundle();
                bundle.putString("photo_url", photoPath);
                bundle.putInt("pic_type", 2);
                openPageForResult(true,
                        CommCropPictureFragment.class.getSimpleName(), bundle,
                        CoreAnim.slide,
                        2004);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops any pending toast message so it cannot run after the page is destroyed.
        handler.removeMessages(2001);
        super.onDestroy();
    }

    @Override
    protected String getPageCode()
    {
        return null;
    }

}
