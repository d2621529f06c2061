/*
 * Lets the user collect answer photos from the camera or the album, show them in a three-column
 * grid, delete them and upload them under an answer id fetched for the given bid. Photos start
 * from the "selected_photos" argument and grow through onFragmentResult. Each AnswerPhotoBean
 * carries an imgState: the upload callbacks set it to 1 on success and 2 on error, and deletion
 * and checkUploadResult read it. Uploading first fetches an answer id through a separate
 * AnswerPresenter when none is held, then runs presenter.loadPhotos, whose callbacks drive a
 * loading dialog with a running counter and end in a success or failure dialog. selectedIndex
 * links the delete tap, the confirm dialog and the delete callback.
 */
package com.obbelix.bangbang.holiday.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.camera.ui.CameraBurstFragment;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.holiday.adapter.PhotoAdapter;
import com.obbelix.bangbang.holiday.event.EventLogger;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.presenter.AnswerCallbacks;
import com.obbelix.bangbang.holiday.presenter.AnswerPresenter;
import com.obbelix.bangbang.holiday.presenter.AnswerView;
import com.obbelix.bangbang.holiday.model.AnswerIdBean;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传答案
 */
public class HolidayAnswerUploadFragment extends BaseAnswerFragment implements View.OnClickListener,
        OnPhotoActionListener, AnswerCallbacks.UploadCallback, AnswerCallbacks.ActionCallback {

    /***** Constants *****/
    private static final String TAG = HolidayAnswerUploadFragment.class.getSimpleName();
    /**
     * Photos shown and uploaded. onCreate replaces this list with the one from the arguments, or
     * with an empty list when that argument is missing. The callbacks index it by adapter
     * position, so its order must match the adapter's.
     */
    private List<AnswerPhotoBean> photos = new ArrayList<>();

    /***** Data *****/
    private String bid = "";
    /**
     * Stays empty until AnswerIdCallback.onSuccess sets it. While it is empty, the upload button
     * fetches an id with bid before uploading.
     */
    private String answerId = "";

    /***** UI *****/
    private RecyclerView recyclerView;
    private Button addButton, uploadButton;
    private PhotoAdapter photoAdapter;

    /***** Model *****/
    private AnswerView presenter;

    /***** 选中的photo in adapter *****/
    private int selectedIndex;
    /***** 数量与空提示 *****/
    private TextView countText, emptyText;

    /**
     * 照相
     */
    private void openCameraForResult() {
        // Asks the camera page for up to 99 images. The result comes back to onFragmentResult
        // under request code 3001, where camera photos are stored with state 2.
        Bundle args = new Bundle();
        args.putInt("max_images", 99);
        openPageForResult(true, CameraBurstFragment.class.getSimpleName(), args,
                CoreAnim.fade, 3001);
    }

    /**
     * 打开相册
     */
    private void openAlbumForResult() {
        // Works like the camera path but opens the album page by name. Its result arrives under
        // 3002, where photos get state 0.
        Bundle args = new Bundle();
        args.putInt("max_images", 99);
        openPageForResult(true, "PhotoSelectorFragment", args,
                CoreAnim.slide, 3002);
    }

    /**
     * 选择图片来源：相机或相册
     */
    public void hideSoftInput() {
        // Shows a two-item chooser whose click positions 0 and 1 match the order of the labels, so
        // reordering the array means reordering the switch cases.
        final CommListDialog menuDlg = new CommListDialog(getActivity());
        menuDlg.setDataList(new String[]{"从相机", "从相册"});
        menuDlg.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0: // 从相机
                        openCameraForResult();
                        break;
                    case 1: // 从相册
                        openAlbumForResult();
                        break;
                }
            }
        });
        menuDlg.show();
    }

    /**
     * 更新上传进度
     *
     * @param position
     */
    public void showUploadProgress(int position) {
        // The counter is one-based against the current list size: with 5 photos, position 2 shows
        // 3 of 5 through the holiday_upload_num format.
        int total = photos.size();
        setLoadingDialogMessage(String.format(getString(R.string.holiday_upload_num), position + 1, total));
    }

    /**
     * 单张图片上传成功
     *
     * @param position
     * @param originalPath
     * @param imgUrl
     */
    @Override
    public void onUploadSuccess(int position, String originalPath, String imgUrl) {
        // Drops a position past the end, since the list may have shrunk while the upload ran.
        if (photos != null && position < photos.size()) {
            AnswerPhotoBean photo = photos.get(position);
            // The path check confirms the slot still holds the uploaded photo; if it doesn't, the
            // url is dropped but the counter still advances. State 1 marks the photo as stored on
            // the server, which deletion and checkUploadResult rely on.
            if (photo != null && photo.getOriginalPath().equals(originalPath)) {
                photo.setImgUrl(imgUrl);
                photo.setImgState(1);
            }
            showUploadProgress(position);
        }
    }

    /**
     * 删除按钮点击
     *
     * @param v
     * @param position
     */
    @Override
    public void onItemViewClick(View v, int position) {
        EventLogger.logEvent("homework_catalog_delete_click");
        // The index is kept in selectedIndex for the confirm dialog and for the later onSuccess
        // callback.
        if (photos != null && position < photos.size()) {
            selectedIndex = position;
            showDeleteDialog();
        }
    }

    /**
     * 照片点击事件
     *
     * @param url
     * @param thumbnail
     * @param position
     */
    @Override
    public void onPhotoAction(String url, String thumbnail, int position) {
        EventLogger.logEvent("homework_catalog_bigpic_click");
        Bundle bundle = new Bundle();
        bundle.putString("image_url", url);
        bundle.putString("image_thumb_url", thumbnail);
        // Opens the full-size viewer with the url and thumbnail given by the adapter; position is
        // not used.
        openPage(CommPictureFragment.class.getSimpleName(), bundle, CoreAnim.fade);
    }

    /**
     * 更新照片数量
     */
    public void updateCountText() {
        int count = photos.size();
        // Each change to the list ends here, which also refreshes the empty hint and the upload
        // button through updateSubmitState.
        countText.setText("共" + count + "页");
        updateSubmitState();
    }

    /**
     * 上传图片失败、部分成功
     *
     * @param position
     * @param originalPath
     * @param thumbnail
     */
    @Override
    public void onUploadError(int position, String originalPath, String thumbnail) {
        if (photos != null && position < photos.size()) {
            AnswerPhotoBean photo = photos.get(position);
            // Marks the photo failed (state 2) and keeps the thumbnail supplied with the error,
            // but only when the slot still holds the same original path; checkUploadResult then
            // reports failure.
            if (photo != null && photo.getOriginalPath().equals(originalPath)) {
                photo.setThumbnail(thumbnail);
                photo.setImgState(2);
            }
        }
    }

    @Override
    public void onError(String msg) {
        // Shows the presenter's error message as a toast.
        APPUtil.showToast(msg);
    }

    @Override
    public void backListener(View v) {
        // The title-bar back action asks for confirmation instead of leaving directly, as the
        // hardware back key does in onKeyDown.
        showExitDialog();
    }

    @Override
    public void onUploadStart() {
        int total = photos.size();
        String response = getString(R.string.holiday_upload_num);
        // Reuses the dialog if one is already showing (AnswerIdCallback.onRequestStart opens one
        // before the id arrives); otherwise it opens a new one. The counter starts at 0 of total.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            setLoadingDialogMessage(String.format(response, 0, total));
        } else {
            showLoadingDialog(String.format(response, 0, total));
        }
        // The user cannot dismiss the dialog while the upload runs; onUploadFinish closes it.
        setLoadingDialogCancelable(false);
    }

    @Override
    public void onSuccess(String url) {
        // Removes the photo only if url matches the imgUrl of the photo at selectedIndex, which is
        // the id the delete dialog passed to deletePhoto. On a mismatch the list stays as it is,
        // but the count is still refreshed.
        if (photos != null && selectedIndex < photos.size()
                && url.equals(photos.get(selectedIndex).getImgUrl())) {
            photoAdapter.removePhoto(selectedIndex);
        }
        updateCountText();
    }

    @Override
    public void onUploadFinish() {
        // Closes the progress dialog first, then shows the success or failure dialog.
        cancelLoadingDialog();
        checkUploadResult();
    }

    //***************** Base *****************//

    @Override
    public void onActionStart() {
        // Shows a plain loading dialog without a counter; onFinish closes it.
        showLoadingDialog();
    }

    @Override
    public void onFinish() {
        cancelLoadingDialog();
    }

    @Override
    public void onDeleted() {

    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.holiday_main_color;
    }

    /**
     * 是否上传成功
     */
    public void checkUploadResult() {
        // The result is success unless some photo is in state 2, and an empty list counts as
        // success. Photos in state 0 or 1 both pass. A photo the upload never reported on
        // therefore passes unless it was created in state 2, as camera photos are.
        boolean success = true;
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getImgState() == 2) {
                    success = false;
                    break;
                }
            }
        }
        if (success) {
            EventLogger.logEvent("homework_success");
            showUploadSuccessDialog();
        } else {
            EventLogger.logEvent("homework_failure");
            showUploadFailDialog();
        }
    }

    /**
     * 更新空提示与提交按钮状态
     */
    public void updateSubmitState() {
        // With at least one photo, the empty hint hides and the upload button becomes active. With
        // none, the button is greyed and unclickable.
        if (photos != null && photos.size() > 0) {
            emptyText.setVisibility(View.GONE);
            uploadButton.setTextColor(getResources().getColor(R.color.holiday_text_report_color));
            uploadButton.setClickable(true);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            uploadButton.setTextColor(getResources().getColor(R.color.holiday_text_disabled_color));
            uploadButton.setClickable(false);
        }
    }

    /**
     * 上传成功
     */
    public void showUploadSuccessDialog() {
        // The dialog can only be closed with its buttons; the right button returns RESULT_OK to
        // the opener and leaves this page.
        obbelixDialog = new CommObbelixDialog(getActivity(),
                getString(R.string.holiday_answer_upload_success),
                getString(R.string.holiday_answer_upload_success_hint), true);
        obbelixDialog.show();
        obbelixDialog.setCancelable(false);
        obbelixDialog.setRightButtonText(getString(R.string.holiday_answer_upload_show));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("homework_success_submit_back_click");
                cancelDialog(true);
                setFragmentResult(getActivity().RESULT_OK, null);
                popToBack();
            }
        });
        obbelixDialog.setLeftButtonPositive(true);
        Button button = obbelixDialog.getRightButton();
        if (null != button) {
            ViewUtil.setBackground(button, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
        Button buttonLeft = obbelixDialog.getLeftButton();
        if (null != buttonLeft) {
            ViewUtil.setBackground(buttonLeft, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    /**
     * 上传失败
     */
    public void showUploadFailDialog() {
        // Offers a retry that reuses the held answerId and passes the whole list again. Without
        // network the retry only shows a toast and leaves the dialog open.
        obbelixDialog = new CommObbelixDialog(getActivity(), null,
                getString(R.string.holiday_answer_upload_fail), true);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText(getString(R.string.holiday_answer_upload_again));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("homework_failure_submit_again_click");
                if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
                    APPUtil.showToast(getString(ResManager.string.convert_centre_no_network_toast));
                } else {
                    cancelDialog(true);
                    if (photos != null && photos.size() > 0) {
                        presenter.loadPhotos(answerId, photos);
                    }
                }
            }
        });
        Button button = obbelixDialog.getRightButton();
        if (null != button) {
            ViewUtil.setBackground(button, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    /**
     * 显示退出的Dialog
     */
    public void showExitDialog() {
        // The right button keeps the user on the page; the left button leaves without setting a
        // result.
        obbelixDialog = new CommObbelixDialog(getActivity(), null,
                getString(R.string.holiday_dialog_exit_tips), false);
        obbelixDialog.show();
        obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen.dp25), (int) getResources().getDimension(R.dimen.dp20), 0);
        obbelixDialog.setLeftButtonText(getString(R.string.holiday_dialog_exit_left));
        obbelixDialog.setRightButtonText(getString(R.string.holiday_dialog_exit_right));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
                EventLogger.logEvent("homework_back_stay_click");
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("homework_back_leave_click");
                cancelDialog(true);
                popToBack();
            }
        });
        Button button = obbelixDialog.getRightButton();
        if (null != button) {
            ViewUtil.setBackground(button, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    public void showDeleteDialog() {
        // Confirms deletion of the photo at selectedIndex, which onItemViewClick set.
        obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_del_tips), null, false);
        obbelixDialog.show();
        obbelixDialog.hideMessageView();
        obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen.dp25), (int) getResources().getDimension(R.dimen.dp20), 0);
        obbelixDialog.setLeftButtonText(getString(R.string.system_clear_cache_cancel));
        obbelixDialog.setRightButtonText(getString(R.string.system_clear_cache_sure));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index was checked in onItemViewClick, but it is checked again here because
                // the list may have changed while the dialog was open.
                cancelDialog(false);
                if (photos != null && selectedIndex < photos.size()) {
                    AnswerPhotoBean photo = photos.get(selectedIndex);
                    if (photo != null) {
                        // A photo in state 1 is on the server, so it is deleted there with its
                        // imgUrl as the id, and it leaves the list only when onSuccess reports
                        // that url. Photos in any other state are removed from the list at once.
                        if (photo.getImgState() == 1) {
                            String id = photos.get(selectedIndex).getImgUrl();
                            presenter.deletePhoto(answerId, id);
                        } else {
                            photoAdapter.removePhoto(selectedIndex);
                            updateCountText();
                        }
                    }
                }
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
            }
        });
        Button button = obbelixDialog.getRightButton();
        if (null != button) {
            ViewUtil.setBackground(button, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, but the adapter and presenter are only created in
        // onActivityCreated, so any method that uses them must not run before that.
        rootView = inflater.inflate(R.layout.holiday_answer_upload_fragment, null);
        countText = (TextView) rootView.findViewById(R.id.holiday_answer_num_tv);
        emptyText = (TextView) rootView.findViewById(R.id.answer_none_tv);
        uploadButton = (Button) rootView.findViewById(R.id.holiday_answer_upload_btn);
        addButton = (Button) rootView.findViewById(R.id.holiday_answer_add_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_answer_recyclerview);
        // Three photos per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        uploadButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        // The adapter is built from the photos list prepared in onCreate.
        photoAdapter = new PhotoAdapter(getApplicationContext(), photos);
        photoAdapter.setListener(this);
        photoAdapter.setState(1);
        recyclerView.setAdapter(photoAdapter);
        // This presenter serves uploads and deletes for the page's lifetime; onDestroy destroys
        // it.
        presenter = new AnswerPresenter(this);
        presenter.setActionCallback(this);
        // Sets the initial count, empty hint and button state from the starting photos.
        updateCountText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holiday_answer_upload_btn:
                // Taps that ViewUtil reports as fast double clicks are ignored, so a quick second
                // tap does not start a second upload.
                if (!ViewUtil.isFastDoubleClick()) {
                    EventLogger.logEvent("homework_catalog_submit_click");
                    if (photos != null && photos.size() > 0) {
                        if (!NetWorkUtils.checkNetWork(getApplicationContext())) {
                            APPUtil.showToast(getString(ResManager.string.convert_centre_no_network_toast));
                            return;
                        }
                        // Without an answer id, a separate presenter fetches one with bid;
                        // AnswerIdCallback then starts the upload with the main presenter.
                        if (StringUtil.isEmpty(answerId)) {
                            AnswerPresenter tempPresenter = new AnswerPresenter(new AnswerIdCallback());
                            tempPresenter.fetchAnswerId(bid);
                        } else {
                            presenter.loadPhotos(answerId, photos);
                        }
                    } else {
                        APPUtil.showToast("请先选择图片，再上传");
                    }
                }
                break;
            case R.id.holiday_answer_add_btn:
                if (!ViewUtil.isFastDoubleClick()) {
                    EventLogger.logEvent("homework_catalog_add_click");
                    hideSoftInput();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bid is restored from saved state, but when arguments exist it is read again from them
        // and overwrites the restored value. Photos come only from the arguments.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("bid")) {
                bid = savedInstanceState.getString("bid");
            }
        }
        Bundle args = getArguments();
        if (args != null) {
            bid = args.getString("bid");
            this.photos = (List<AnswerPhotoBean>) args.getSerializable("selected_photos");
            if (this.photos == null) {
                this.photos = new ArrayList<>();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is created in onActivityCreated, so this call relies on that having run.
        presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only OK results add photos. Each branch builds a local list, named like the field, that
        // holds only the new beans and hands it to addPhotos; updateCountText then reads the
        // field.
        if (resultCode == getActivity().RESULT_OK) {
            List<PhotoBean> photoBeans;
            List<AnswerPhotoBean> photos;
            switch (requestCode) {
                case 3001:
                    if (data != null && data.getExtras() != null) {
                        photoBeans = data
                                .getExtras()
                                .getParcelableArrayList(
                                        "selected_photos");
                        if (photoBeans != null && photoBeans.size() > 0) {
                            photos = new ArrayList<>();
                            for (PhotoBean photoBean : photoBeans) {
                                // Camera photos start in state 2, the same value onUploadError
                                // sets.
                                photos.add(new AnswerPhotoBean(photoBean.getOriginalPath(), 2));
                            }
                            photoAdapter.addPhotos(photos);
                            updateCountText();
                        }
                    }
                    break;
                case 3002:
                    if (data != null && data.getExtras() != null) {
                        photoBeans = data
                                .getExtras()
                                .getParcelableArrayList(
                                        "selected_photos");
                        if (photoBeans != null && photoBeans.size() > 0) {
                            photos = new ArrayList<>();
                            for (PhotoBean photoBean : photoBeans) {
                                // Album photos start in state 0.
                                photos.add(new AnswerPhotoBean(photoBean.getOriginalPath(),
                                        0));
                            }
                            photoAdapter.addPhotos(photos);
                            updateCountText();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Once the page is destroyed, returning false leaves the key to default handling;
                // otherwise back is consumed and the exit dialog is shown.
                if (isPageDestroyed()) {
                    return false;
                } else {
                    showExitDialog();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only bid goes into the saved state; photos and answerId do not.
        outState.putString("bid", bid);
    }

    /**
     * answerId callback
     */
    class AnswerIdCallback implements AnswerCallbacks.LoadCallback<AnswerIdBean> {

        @Override
        public void onSuccess(AnswerIdBean object) {
            // The id may arrive after the page has gone, so the upload starts only while the
            // activity is attached and the page is alive. The dialog from onRequestStart stays
            // open, and onUploadStart reuses it.
            if (getActivity() != null && !isPageDestroyed()) {
                answerId = object.getId();
                presenter.loadPhotos(answerId, photos);
            }
        }

        @Override
        public void onError(String msg) {
            APPUtil.showToast(msg);
            // Closes the loading dialog opened in onRequestStart, since no upload will follow to
            // close it.
            cancelLoadingDialog();
        }

        @Override
        public void onRequestStart() {
            int total = photos.size();
            String state = getString(R.string.holiday_upload_num);
            // Shows the counter at 0 of the list size while the id is fetched, so the dialog is
            // already open when the upload begins.
            showLoadingDialog(String.format(state, 0, total));
        }

        @Override
        public void onFinish() {

        }
    }

}
