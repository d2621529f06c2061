/*
 * Shows one answer's photos, keyed by aid, in a three-column grid with a vote count and a photo
 * count, and lets the user cast a vote. On activity creation it builds the grid adapter and an
 * AnswerPresenter, then asks the presenter for the vote count and the photo list. The presenter
 * reports back through the load and list callbacks this class implements. The shared locked flag
 * picks the adapter state and decides whether the vote button shows. A successful vote, made here
 * or in the pager page opened from a photo, clears locked and sets resultChanged, which the back
 * handler turns into RESULT_OK.
 */
package com.obbelix.bangbang.holiday.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.callback.IndexListener;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.holiday.adapter.PhotoAdapter;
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
import java.util.List;

public class HolidayAnswerListFragment extends BaseAnswerFragment implements
        View.OnClickListener, IndexListener, OnPhotoActionListener,
        AnswerCallbacks.ListCallback, AnswerCallbacks.LoadCallback<BBObject> {
    private static final String TAG = HolidayAnswerListFragment.class.getSimpleName();
    /**
     * Read from saved state first, then replaced from the arguments whenever they exist; passed to
     * the list and vote requests and to both pages opened from here.
     */
    private String aid;
    private RelativeLayout listLayout;
    private CommBeatLoadingView loadingView;
    private RecyclerView recyclerView;
    private TextView voteCountTv; //投票数
    private TextView pageNumTv; //页数

    private Button voteSubmitBtn;

    private PhotoAdapter adapter;
    private AnswerView presenter;

    /**
     * Rebuilt on each successful load and handed whole to the pager page, so its order defines the
     * index sent with a tapped photo.
     */
    private ArrayList<AnswerPhotoBean> selectedPhotos;
    private List<AnswerPhotoBean> photos = new ArrayList<AnswerPhotoBean>();

    /**
     * Set from the load result; while true the vote button shows and the adapter uses state 2,
     * otherwise state 3. A successful vote here or in the pager clears it.
     */
    private boolean locked = false;
    private String voteNum = "0";
    private String title = "";

    /**
     * Grid state before any load; it matches the locked state 2.
     */
    private int defaultState = 2; //适配器的初始状态
    /**
     * Set once a vote succeeds during this visit; backListener reports RESULT_OK only when it is
     * true.
     */
    private boolean resultChanged = false; //投票是否发生变化

    @Override
    public void onLoadStart() {
        // loadingView is assigned only in onCreateView, so the null check covers callbacks that
        // arrive before that.
        if (loadingView != null) {
            loadingView.startLoading();
        }
    }

    @Override
    public void onPositionSelected(int position) {
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.holiday_main_color;
    }

    @Override
    public void onItemViewClick(View view, int position) {
        // Clicks are ignored once the page is torn down; any other item click opens the vote
        // dialog with the stored vote number.
        if (getActivity() == null
                || isPageDestroyed() || view == null) {
            return;
        }

        showVoteDialog(true);
    }

    @Override
    public void onSuccess(BBObject obj) {
        // Vote succeeded: unlock, remember the change for the back result, and redraw the grid in
        // state 3 with the vote button hidden.
        locked = false;
        resultChanged = true;
        refreshVoteState(true);
    }

    @Override
    public void onLoadError(String msg) {
        APPUtil.showToast(msg);
        //显示加载失败状态
        recyclerView.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // Shows the no-network failure image; the reload listener set in onActivityCreated
            // repeats the list request.
            loadingView.setZeroStaticBackgroundClickAble(ResManager.mipmap.comm_location_fail,
                    getString(ResManager.string.comm_active_no_network));
        }
    }

    @Override
    public void onPhotoAction(String url, String thumbUrl, int position) {
        EventLogger.logEvent("homework_answer_click");
        // A position past the current list end opens nothing.
        if (photos == null || position >= photos.size())
            return;
        // The pager gets the lock state, the whole loaded list and the tapped index, so it opens
        // on the same photo.
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        bundle.putString("title", title);
        bundle.putBoolean("lock", locked);
        bundle.putSerializable("selected_photos", selectedPhotos);
        bundle.putInt("index", position);
        openPageForResult(false, HolidayAnswerPagerFragment.class.getSimpleName(),
                bundle, CoreAnim.slide, 0, true);
    }

    /**
     * locked maps to adapter state 2 with the button visible, unlocked to state 3 with it hidden.
     * The grid is rebound only when show is true, so refreshVoteState(false) just stores the state
     * for the next redraw.
     */
    public void refreshVoteState(boolean show) {
        //刷新现在的状态
        int state = locked ? 2 : 3;
        if (locked) {
            voteSubmitBtn.setVisibility(View.VISIBLE);
        } else {
            voteSubmitBtn.setVisibility(View.GONE);
        }
        adapter.setState(state);
        if (show) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadSuccess(boolean locked, List<String> data) {
        this.locked = locked;
        recyclerView.setVisibility(View.VISIBLE);
        selectedPhotos = new ArrayList<AnswerPhotoBean>();

        for (String s : data) {
            AnswerPhotoBean photoBean = new AnswerPhotoBean(s);
            selectedPhotos.add(photoBean);
        }

        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            adapter.addPhotos(selectedPhotos);
            updatePageCount(selectedPhotos.size());
        }

        if (loadingView != null) {
            loadingView.endLoading(true);
        }

        //刷新选择状态
        refreshVoteState(true);
    }

    @Override
    public void onEmpty() {
        // No answers: the grid is hidden and the failure view is reused with the empty-land text
        // instead.
        recyclerView.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setZeroStaticBackgroundClickAble(ResManager.mipmap.comm_location_fail,
                    "╮(╯▽╰)╭这是一片荒凉的土地…");
        }
    }

    /**
     * Fills the holiday_answer_page format with the total; for example, 9 loaded photos substitute
     * 9.
     */
    public void updatePageCount(int newTotal) {
        String pageTotal = getString(R.string.holiday_answer_page);
        pageNumTv.setText(String.format(pageTotal, newTotal));
    }

    @Override
    public void onError(String msg) {
        APPUtil.showToast(msg);
    }

    /**
     * With isUseNum true the dialog has a title plus a message built from holiday_vote_num, which
     * is 0 if unset. With false it has only a title, with the message view hidden and the title
     * padded instead. Both variants share the buttons: right sends the vote and closes, left only
     * closes.
     */
    public void showVoteDialog(final boolean isUseNum) {
        if (isUseNum) {
            int num = PrefsMgr.getInt("common_prefs", "holiday_vote_num", 0);
            String msg = String.format(getResources().getString(R.string.holiday_vote_num), num);
            obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_lock_tips2), msg, false);
            obbelixDialog.show();
        } else {
            obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_lock_tips), null, false);
            obbelixDialog.show();
            obbelixDialog.hideMessageView();
            obbelixDialog.setTitleViewPadding((int) getResources().getDimension(R.dimen.dp20)
                    , (int) getResources().getDimension(R.dimen.dp25), (int) getResources().getDimension(R.dimen.dp20), 0);
        }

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
                cancelDialog(true);
                EventLogger.logEvent("homework_vote_cancel_click");
            }
        });

        // The right button may be absent, so it is restyled only when present.
        Button rightButton = obbelixDialog.getRightButton();
        if (rightButton != null) {
            ViewUtil.setBackground(rightButton,
                    getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    @Override
    public void backListener(View view) {
        // Only a vote made during this visit sets RESULT_OK; otherwise the page pops without
        // setting a result.
        if (resultChanged) {
            setFragmentResult(Activity.RESULT_OK, null);
        }
        popToBack();
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onFinish() {
        cancelLoadingDialog();
    }

    /**
     * The vote text uses the voteNum argument as given; for example, "12" shows 获得12票. The title
     * bar shows the title argument and a report menu.
     */
    public void refreshTitleViews() {
        voteCountTv.setText("获得" + voteNum + "票");
        obbelixTitleBarView.setTitleBarText(title);
        obbelixTitleBarView.setMenuText(getString(R.string.holiday_answer_report));
    }

    @Override
    public void menuListener(View view) {
        EventLogger.logEvent("homework_report_click");
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        openPage(HolidayAnswerComplaintFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventLogger.logEvent("homework_answer");
        initTitleBar();
        refreshTitleViews();

        //set up layout manager -- 3 num
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        adapter = new PhotoAdapter(getApplicationContext(), photos);
        adapter.setState(defaultState);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Reload repeats only the list request, not the vote count.
        loadingView.setOnReloadListener(new CommBeatLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                presenter.fetchAnswerList(aid);
            }
        });

        // The page is passed to the presenter's constructor and also registered as its list
        // callback before either request starts.
        presenter = new AnswerPresenter(this);
        presenter.setListCallback(this);
        //加载投票数
        presenter.loadVoteCount();
        //加载图片列表
        presenter.fetchAnswerList(aid);
    }

    @Override
    public void onClick(View v) {
        // Only the vote submit button is registered with this listener; it opens the dialog with
        // the vote number.
        switch (v.getId()) {
            case R.id.answer_vote_submit:
                EventLogger.logEvent("homework_answer_vote_click");
                showVoteDialog(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aid is taken from saved state, but an arguments bundle then overrides it, together with
        // title and voteNum.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("aid")) {
            this.aid = savedInstanceState.getString("aid");
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            aid = bundle.getString("aid");
            title = bundle.getString("title");
            voteNum = bundle.getString("voteNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.holiday_answer_list_fragment, null);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.answer_List_layout);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.answer_loading_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.answer_recyclerview);
        // With change animations off, the rebind after a state switch redraws items in place
        // rather than cross-fading them.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        voteCountTv = (TextView) rootView.findViewById(R.id.answer_vote_tv);
        pageNumTv = (TextView) rootView.findViewById(R.id.answer_num_tv);
        voteSubmitBtn = (Button) rootView.findViewById(R.id.answer_vote_submit);
        voteSubmitBtn.setOnClickListener(this);
        // The grid and vote button stay hidden and the count stays 0 until a load callback decides
        // what to show.
        voteSubmitBtn.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        updatePageCount(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is only created in onActivityCreated, so this relies on that having run.
        presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (getActivity() == null
                || isPageDestroyed()) {
            return;
        }

        // An OK result with request code 0, which the pager sends after a vote, unlocks this page
        // the same way onSuccess does.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                locked = false;
                resultChanged = true;
                refreshVoteState(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is treated as back and consumed; other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        backListener(null);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that onCreate can restore aid when no arguments are present.
        outState.putString("aid", aid);
    }
}
