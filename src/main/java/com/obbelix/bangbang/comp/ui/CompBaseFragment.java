/*
 * Base fragment for composition pages that adds keyboard helpers and a photo flow ending in an
 * uploaded thumbnail. showPhotoSourceDialog leads either to the camera (request 2002, answered in
 * onActivityResult) or to the photo selector page (request 2003, answered in onFragmentResult).
 * Both paths meet in handlePhotoResult, which opens the crop page with request 2004, and that
 * page's thumb_url extra reaches the subclass through onThumbUploaded. The camera path saves its
 * output path in UserPrefs before launching, so the result handler can fall back to it.
 */
package com.obbelix.bangbang.comp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.ui.CommCropPictureFragment;
import com.obbelix.bangbang.comm.utils.PhotoPathUtils;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.photoselector.ui.PhotoSelectorFragment;
import com.obbelix.comm.ToastUtils;

import java.util.List;

public abstract class CompBaseFragment extends BaseTitleBarFragment {
    /**
     * Bound to the main looper. It receives message 2001 when the camera cannot be started, and
     * onDestroy drops any such message still pending.
     */
    private Handler handler = new CompBaseHandler(this, Looper.getMainLooper());

    protected void showKeyboard(View view) {
        if (getActivity() == null || view == null)
            return;
        // The keyboard is only requested after the view has taken focus, because showSoftInput
        // acts on the focused view.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showPhotoSourceDialog() {
        CommListDialog dialog = new CommListDialog(getActivity());
        // The order of these strings fixes the index PhotoSourceListener receives: index 0 is the
        // first string and index 1 the second.
        String[] items = {"从相机", "从相册"};
        dialog.setItems(items);
        dialog.setOnItemClickListener(new PhotoSourceListener(this));
        dialog.show();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    private void openPhotoSelector() {
        // 2003 is the code that onFragmentResult maps to the selector result.
        this.openPageForResult(true, PhotoSelectorFragment.class.getSimpleName(), null, CoreAnim.slide,
                2003, false);
    }

    /**
     * Receives the thumb_url extra from a crop page that returned RESULT_OK.
     */
    protected abstract void onThumbUploaded(String thumbUrl);

    /** The photo source picked: 0 the camera, 1 the album. */
    private static class PhotoSourceListener implements CommListDialog.OnItemClickListener {
        private final CompBaseFragment fragment;

        PhotoSourceListener(CompBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            // Closes the dialog before either page opens. Any index other than 0 or 1 only closes
            // it.
            dialog.dismiss();
            if (which == 0) {
                fragment.launchCamera();
            } else if (which == 1) {
                fragment.openPhotoSelector();
            }
        }
    }

    protected void launchCamera() {
        String picturePath = PhotoPathUtils.createPhotoPath(getAppContext());
        // Saved before the camera starts, so handlePhotoResult can still find the picture when the
        // result intent carries no data string.
        UserPrefs.setCameraPhotoPath(getAppContext(), picturePath);
        Intent intent = ToastUtils.getCameraIntent(getAppContext(), picturePath);
        try {
            // If no activity takes the intent, the exception is caught and message 2001 goes to
            // the handler instead.
            startActivityForResult(intent, 2002);
        } catch (Exception e) {
            handler.sendEmptyMessage(2001);
        }
    }

    protected void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With a view, its window token is used with no flags. Without one, the focused view
            // is used with HIDE_NOT_ALWAYS, and nothing happens if no view has focus.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                View curView = getActivity().getCurrentFocus();
                if (curView != null) {
                    imm.hideSoftInputFromWindow(curView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only the camera result comes through this path. Selector and crop results come through
        // onFragmentResult.
        switch (requestCode) {
            case 2002:
                if (responseCode == Activity.RESULT_OK) {
                    handlePhotoResult(data, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int responseCode, Intent data) {
        super.onFragmentResult(requestCode, responseCode, data);
        switch (requestCode) {
            case 2003:
                if (responseCode == Activity.RESULT_OK) {
                    handlePhotoResult(data, 2);
                }
                break;
            case 2004:
                if (responseCode == Activity.RESULT_OK) {
                    onThumbUploaded(data.getStringExtra("thumb_url"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending 2001 messages are removed before teardown, so the handler does not act on a
        // destroyed fragment.
        handler.removeMessages(2001);
        super.onDestroy();
    }

    // reqCode 1: photo from the camera, 2: photo from the photo selector
    private void handlePhotoResult(Intent data, int reqCode) {
        String picturePath = null;
        if (reqCode == 1) {
            // Uses the result's data string first. Only when that is null does it read the saved
            // camera path, and it then clears the saved value, so one result uses it up.
            picturePath = data != null ? data.getDataString() : null;
            if (picturePath == null) {
                picturePath = UserPrefs.getCameraPhotoPath(getAppContext());
                UserPrefs.setCameraPhotoPath(getAppContext(), null);
            }
        } else if (reqCode == 2) {
            if (data != null && data.getExtras() != null) {
                List<PhotoBean> photos = data.getExtras().getParcelableArrayList(
                        "selected_photos");
                // Only the first selected photo is used, and an empty or missing list leaves the
                // path null.
                picturePath =
                        photos != null && photos.size() > 0 ? photos.get(0).getOriginalPath() : null;
            }
        }
        // The crop page opens even when no path was found, in which case photo_url is null.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("photo_url", picturePath);
        openPageForResult(true, CommCropPictureFragment.class.getSimpleName(), fragmentArgs, CoreAnim.slide,
                2004);
    }
}
