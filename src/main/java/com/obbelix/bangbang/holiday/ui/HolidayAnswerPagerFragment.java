/*
 * Shows the photos passed in from the answer list one per page in a ViewPager, with a tab strip, a
 * position indicator and a report menu. onCreate reads the answer id, title, lock flag, starting
 * index and photo list from the arguments. onActivityCreated then sets up the title bar and
 * presenter and builds the tabs and adapter. Position callbacks from the tab strip keep
 * currentIndex in step with the indicator, and the report page uses that index to pick the current
 * photo's URL. A successful vote sets RESULT_OK for the list page and switches the adapter to
 * state 0.
 */
package com.obbelix.bangbang.holiday.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.callback.IndexListener;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.holiday.adapter.PhotoPagerAdapter;
import com.obbelix.bangbang.holiday.event.EventLogger;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.presenter.AnswerCallbacks;
import com.obbelix.bangbang.holiday.presenter.AnswerPresenter;
import com.obbelix.bangbang.holiday.presenter.AnswerView;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;

public class HolidayAnswerPagerFragment extends BaseAnswerFragment
        implements IndexListener, OnPhotoActionListener, AnswerCallbacks.LoadCallback<BBObject> {
    private static final String TAG = HolidayAnswerPagerFragment.class.getSimpleName();
    private TextView pageTv;
    private ViewPager viewPager;
    private CommPagerSlidingTabStrip tabStrip;

    private PhotoPagerAdapter adapter;
    private AnswerView presenter;

    /**
     * Defaults to true, the same default used when reading the arguments; picks adapter state 2
     * when true and 3 otherwise.
     */
    private boolean locked = true;
    /**
     * Starts at the index argument and follows position callbacks, so the report names the photo
     * in view.
     */
    private int currentIndex = 0;

    private String aid;
    private String title;
    /**
     * Stays 0 when the photo list is null or empty.
     */
    private int pageTotal;
    private ArrayList<AnswerPhotoBean> photos;

    /**
     * pageTotal is set before setupAdapter because that method already draws the indicator.
     */
    public void initPager() {
        if (photos != null && photos.size() > 0) {
            pageTotal = photos.size();
        }
        setupTabs();
        setupAdapter();
    }

    @Override
    public void onPositionSelected(int position) {
        updatePageIndicator(position);
    }

    @Override
    public void onItemViewClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.answer_photo_vote_btn)
        {
            EventLogger.logEvent("homework_answer_info_vote_click");
            showVoteDialog();
        }
    }

    @Override
    public void onSuccess(BBObject obj) {
        setFragmentResult(Activity.RESULT_OK, null);
        adapter.setState(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoAction(String url, String thumbUrl, int position) {
        //进入图片查看
        Bundle bundle = new Bundle();
        // Opens the full-picture page for the tapped URL with no animation.
        bundle.putString("image_url", url);
        openPage(CommPictureFragment.class.getSimpleName(), bundle, CoreAnim.none);
    }

    /**
     * Styles the strip and registers this page for its position callbacks, which arrive in
     * onPositionSelected.
     */
    public void setupTabs() {
        tabStrip.setTextSize(14);
        tabStrip.setJustShow(true);
        tabStrip.setType(0);
        tabStrip.setTabIndiTextColor(getResources().getColor(R.color.view_bg_3));
        tabStrip.setTextColor(getResources().getColor(R.color.holiday_text_color));
        tabStrip.setTabIndiTextColor(getResources().getColor(R.color.white));
        tabStrip.setCircleColor(getResources().getColor(R.color.holiday_text_color));
        tabStrip.setTabPaddingLeftRight(APPUtil.dpToPx(getApplicationContext(), 20.0F));
        tabStrip.setTabSelectedListener(this);
    }

    public void updatePageIndicator(int position) {
        currentIndex = position;
        // Shows a 1-based position: position + 1 is added as numbers before the join, so index 2
        // of 5 photos reads 3/5.
        pageTv.setText(position + 1 + "/" + pageTotal);
    }

    @Override
    public void onError(String msg) {
        APPUtil.showToast(msg);
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onFinish() {
        cancelLoadingDialog();
    }

    public void setupAdapter() {
        adapter = new PhotoPagerAdapter(getApplicationContext(), photos);
        adapter.setListener(this);
        // Uses the same mapping as the list page: locked gives state 2, otherwise state 3.
        int state = locked ? 2 : 3;
        adapter.setState(state);
        viewPager.setAdapter(adapter);

        // The strip is bound to the pager only while the fragment is attached.
        if (tabStrip != null && isAdded()) {
            tabStrip.setViewPager(viewPager, false, null);
        }
        // The indicator and the pager both start on the index chosen in the list.
        updatePageIndicator(currentIndex);
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Title-only confirmation: the message view is hidden and the title padded, and the right
     * button's background is restyled when present.
     */
    public void showVoteDialog() {
        obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_lock_tips), null, false);
        obbelixDialog.show();
        obbelixDialog.hideMessageView();
        obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20), (int)
                        getResources().getDimension(R.dimen.dp25)
                , (int) getResources().getDimension(R.dimen.dp20), 0);

        obbelixDialog.setLeftButtonText(getString(R.string.holiday_answer_lock_think));
        obbelixDialog.setRightButtonText(getString(R.string.system_clear_cache_sure));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("homework_vote_confirm_click");
                // The vote request; its success arrives in onSuccess.
                presenter.fetchAnswer(aid);
                cancelDialog(false);
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventLogger.logEvent("homework_vote_cancel_click");
                cancelDialog(true);
            }
        });

        Button rightButton = obbelixDialog.getRightButton();
        if (rightButton != null) {
            ViewUtil.setBackground(rightButton,
                    getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        EventLogger.logEvent("homework_report_click");
        // The URL stays empty when there are no photos or the index is past the list end; the
        // complaint page gets aid plus that URL.
        String url = "";
        if (photos != null && currentIndex < photos.size()) {
            url = photos.get(currentIndex).getImgUrl();
        }

        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        bundle.putString("imgUrl", url);
        openPage(HolidayAnswerComplaintFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        EventLogger.logEvent("homework_answer_info");
        obbelixTitleBarView.setTitleBarText(title);
        obbelixTitleBarView.setMenuText(getString(R.string.holiday_answer_report));
        // The presenter must exist before the pager is built so that a vote from any page has a
        // request target.
        presenter = new AnswerPresenter(this);
        initPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            aid = bundle.getString("aid");
            title = bundle.getString("title");
            // Missing keys fall back to locked and index 0; without arguments everything keeps its
            // default and photos stays null, which leaves pageTotal at 0.
            locked = bundle.getBoolean("lock", true);
            currentIndex = bundle.getInt("index", 0);
            photos = (ArrayList<AnswerPhotoBean>) getArguments().getSerializable("selected_photos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.holiday_answer_detail_fragment, null);
        pageTv = (TextView) rootView.findViewById(R.id.answer_page_tv);
        viewPager = (ViewPager) rootView.findViewById(R.id.answer_viewpager);
        tabStrip = (CommPagerSlidingTabStrip) rootView.findViewById(R.id.answer_page_tabs);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onActivityCreated having created the presenter.
        presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
