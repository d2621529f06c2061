/*
 * Runs the entry page for uploading holiday answer photos. The upload button first shows a
 * four-page shooting-tips overlay if a stored flag says so, and otherwise offers a choice between
 * camera and album. Photos returned from the camera (request 3001) or album (request 3002) are
 * wrapped as AnswerPhotoBean with source 2 or 0 and passed to the upload page (request 3003). When
 * that page succeeds, this one reports RESULT_OK and closes its activity. tipsIndex and
 * tipsShowing are shared by the click, back-key and tips methods, and the tips views exist only
 * after showTips has inflated the stub.
 */
package com.obbelix.bangbang.holiday.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.camera.ui.CameraBurstFragment;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.holiday.event.EventLogger;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HolidayAnswerStartFragment extends BaseTitleBarFragment implements
        View.OnClickListener {

    private static final String TAG = HolidayAnswerStartFragment.class
            .getSimpleName();

    private TextView knackText;
    private Button uploadButton;
    /**
     * Book id taken from the "bid" argument in onCreate and forwarded to the upload page; stays
     * null when no arguments were given.
     */
    private String bookId;
    /**
     * True while the tips overlay is visible; onKeyDown and backListener check it so back closes
     * the overlay before leaving the page.
     */
    private boolean tipsShowing = false;
    /**
     * Inflated on its first setVisibility(VISIBLE) in showTips; the tips fields below stay null
     * until then, so updateTipPage must not run earlier.
     */
    private ViewStub tipsStub;
    private ImageView tipsCloseView;
    private Button tipsNextButton;
    private TextView tipsHintView;
    private TextView tipsPageView;
    private ImageView tipsImageView;

    /**
     * Current tips page, from 0 to tipsTexts.length - 1; showTips resets it to 0.
     */
    private int tipsIndex = 0;
    /**
     * Texts and images are paired by index in updateTipPage, so both arrays must keep the same
     * length.
     */
    private String[] tipsTexts = new String[]{"保证水平拍摄", "保证光线充足条件下拍摄", "保证对焦后再拍摄，尽量避免手抖动",
            "保证每页答案要拍全，有页码要拍上"};
    private int[] tipsImages = new int[]{R.mipmap.answer_tips_image1,
            R.mipmap.answer_tips_image2, R.mipmap.answer_tips_image3,
            R.mipmap.answer_tips_image4};

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.holiday_main_color;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holiday_answer_upload_btn:
                EventLogger.logEvent("homework_answer_guide_upload_click");
                hideSoftInput();
                break;
            case R.id.answer_upload_knack:
                EventLogger.logEvent("homework_answer_guide_tips_click");
                showTips();
                break;
            case R.id.answer_tips_next_btn:
                // With 4 tips, Next moves through pages 0 to 3; the click on page 3 ends the
                // walkthrough instead.
                if (tipsIndex < tipsTexts.length - 1) {
                    tipsIndex++;
                    updateTipPage();
                } else {
                    EventLogger.logEvent("homework_answer_guide_tips_success_click");
                    hideTips();
                    // The flag is cleared before hideSoftInput, so shouldShowTips returns false
                    // and the source dialog opens instead of the tips reopening.
                    PrefsMgr.putBoolean("common_prefs", "holiday_answer_upload", false);
                    hideSoftInput();
                }

                // Once the last page is reached the button takes the start-style background;
                // showTips puts back the next-style one.
                if (tipsIndex == tipsTexts.length - 1) {
                    tipsNextButton.setBackgroundResource(R.drawable.answer_start_btn_selector);
                }
                break;
            case R.id.answer_tips_close:
                EventLogger.logEvent("homework_answer_guide_tips_close_click");
                hideTips();
                break;
        }
    }

    /**
     * photos is always an ArrayList built in onFragmentResult, which is what makes the
     * Serializable cast hold; the result comes back as request 3003.
     */
    private void openUploadPage(List<AnswerPhotoBean> photos) {
        Bundle args = new Bundle();
        args.putString("bid", bookId);
        args.putSerializable("selected_photos", (Serializable) photos);
        openPageForResult(true, HolidayAnswerUploadFragment.class.getSimpleName(), args,
                CoreAnim.slide, 3003);
    }

    /**
     * Camera results return under request 3001 and are tagged with source 2.
     */
    private void openCameraBurst() {
        Bundle args = new Bundle();
        args.putInt("max_images", 100);
        openPageForResult(true, CameraBurstFragment.class.getSimpleName(), args, CoreAnim.fade,
                3001);
    }


    /**
     * Album results return under request 3002 and are tagged with source 0.
     */
    private void openPhotoSelector() {
        Bundle args = new Bundle();
        args.putInt("max_images", 100);
        openPageForResult(true, "PhotoSelectorFragment", args, CoreAnim.slide,
                3002);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("bid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.holiday_answer_start_fragment,
                null);
        knackText = (TextView) rootView.findViewById(R.id.answer_upload_knack);
        uploadButton = (Button) rootView
                .findViewById(R.id.holiday_answer_upload_btn);
        knackText.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // Only the stub is kept here; its contents are looked up later, after showTips inflates
        // it.
        tipsStub = (ViewStub) rootView.findViewById(R.id.answer_tips_view);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Both photo requests need RESULT_OK, non-null extras and a non-empty "selected_photos"
        // list; otherwise nothing happens and the page stays open. For example, two album photos
        // give two AnswerPhotoBean(path, 0) entries, which go to the upload page.
        switch (requestCode) {
            case 3002:
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    List<PhotoBean> photoBeans = data.getExtras().getParcelableArrayList(
                            "selected_photos");
                    if (photoBeans != null && photoBeans.size() > 0) {
                        List<AnswerPhotoBean> beans = new ArrayList<AnswerPhotoBean>();
                        for (PhotoBean photoBean : photoBeans) {
                            AnswerPhotoBean answerPhotoBean = new AnswerPhotoBean(photoBean.getOriginalPath(), 0);
                            beans.add(answerPhotoBean);
                        }


                        openUploadPage(beans);

                    }
                }
                break;
            case 3001:
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    List<PhotoBean> photoBeans = data.getExtras().getParcelableArrayList(
                            "selected_photos");
                    if (photoBeans != null && photoBeans.size() > 0) {
                        List<AnswerPhotoBean> beans = new ArrayList<AnswerPhotoBean>();
                        for (PhotoBean photoBean : photoBeans) {
                            AnswerPhotoBean answerPhotoBean = new AnswerPhotoBean(photoBean.getOriginalPath(),
                                    2);
                            beans.add(answerPhotoBean);
                        }


                        openUploadPage(beans);

                    }
                }
                break;
            case 3003:
                // A successful upload is passed to this page's caller with no data and the
                // activity is closed; any other result leaves the user here.
                if (resultCode == Activity.RESULT_OK) {
                    setFragmentResult(Activity.RESULT_OK, null);
                    finishActivity();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called after the upload button and after the final tips page, and the two calls lead to
     * different branches depending on the stored flag.
     */
    public void hideSoftInput() {
        // 首次上传先显示拍摄提示，否则直接选择图片来源
        if (shouldShowTips()) {
            showTips();
            // When tips open on their own, the close button showTips just made visible is hidden
            // again. The user must then page to the end, which is the only place the flag is
            // cleared.
            tipsCloseView.setVisibility(View.GONE);
        } else {
            showSourceDialog();
        }
    }


    /**
     * 是否需要先显示上传提示
     */
    public boolean shouldShowTips() {
        // Defaults to true, so tips appear on the first upload until the last-page Next click
        // stores false.
        return PrefsMgr.getBoolean("common_prefs", "holiday_answer_upload", true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open tips overlay and consumes the key; other keys, and back
        // without tips, reach the base class.
        if (tipsShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            hideTips();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The title-bar back action behaves like the back key: it closes the tips first and only
     * otherwise falls through to the base behaviour.
     */
    @Override
    public void backListener(View v) {
        if (tipsShowing) {
            hideTips();
        } else {
            super.backListener(v);
        }
    }


    /**
     * Each call resets to page 0, looks up the inflated views again and sets their listeners. It
     * makes the close button visible by default, and callers may hide it afterwards.
     */
    public void showTips() {
        tipsIndex = 0;
        tipsShowing = true;
        tipsStub.setVisibility(View.VISIBLE);
        tipsCloseView = (ImageView) rootView.findViewById(R.id.answer_tips_close);
        tipsNextButton = (Button) rootView.findViewById(R.id.answer_tips_next_btn);
        tipsHintView = (TextView) rootView.findViewById(R.id.answer_tips_hint);
        tipsImageView = (ImageView) rootView.findViewById(R.id.answer_tips_image);
        tipsPageView = (TextView) rootView.findViewById(R.id.answer_tips_page);
        tipsNextButton.setOnClickListener(this);
        tipsCloseView.setVisibility(View.VISIBLE);
        tipsNextButton.setBackgroundResource(R.drawable.answer_next_btn_selector);
        tipsCloseView.setOnClickListener(this);

        updateTipPage();
    }

    /**
     * Only hides the overlay; the page index is left as is because showTips resets it.
     */
    public void hideTips() {
        tipsShowing = false;
        tipsStub.setVisibility(View.GONE);
    }

    public void updateTipPage() {
        // Returns early only when there is no activity and the fragment is also not added;
        // getResources below needs an attached fragment.
        if (getActivity() == null && !isAdded()) {
            return;
        }
        tipsHintView.setText(tipsTexts[tipsIndex]);
        // Shows a one-based counter, for example index 0 gives "1/4".
        tipsPageView.setText(tipsIndex + 1 + "/" + tipsTexts.length);
        tipsImageView.setImageDrawable(getResources().getDrawable(tipsImages[tipsIndex]));
    }

    public void showSourceDialog() {
        // Lists the camera at position 0 and the album at position 1, and each choice opens the
        // matching picker for a result.
        CommListDialog commListDialog = new CommListDialog(getActivity());
        commListDialog.setDataList(new String[]{"从相机", "从相册"});
        commListDialog
                .setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                EventLogger.logEvent("homework_plugin_photograph_upload_click");
                                // 从相机拍摄
                                openCameraBurst();

                                break;

                            case 1:
                                EventLogger.logEvent("homework_plugin_photograph_album_clock");
                                // 从相册选取
                                openPhotoSelector();
                                break;

                            default:
                                break;
                        }
                    }

                });

        commListDialog.show();

    }
}
