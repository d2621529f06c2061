/*
 * Shows either the user's favourites list or the recently browsed list, picked by the "mode"
 * argument. The same field is used for both lists and for how taps behave. After the activity is
 * created it shows the loading view and posts a ClipsLoadRunnable 300 ms later; onDestroyView
 * removes it. Entries live in the shared clips list, which is refilled in place and shown through
 * an adapter built once for the mode. A long press opens a centred popup offering to cancel the
 * favourite. A tap opens the detail page for a result, and a returned article id removes that
 * entry. A broadcast receiver for clips-changed actions is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comp.model.Clip;
import com.obbelix.bangbang.comp.model.ClipList;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.manager.UserStateManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏/最近浏览列表
 *
 */
public class CompClipsListFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CommBeatLoadingView.OnReloadListener {
    /**
     * 收藏列表
     */
    public static final int CLIPS_LIST = 1;
    /**
     * 最近浏览列表
     */
    public static final int BROWSE_LIST = 2;

    /**
     * Request code for the detail page; onFragmentResult acts only on results that carry this same
     * value.
     */
    private final int requestCode = 1000;

    public ListView clipsListView;

    public CommBeatLoadingView loadingView;

    private Runnable loadRunnable;

    private com.obbelix.bangbang.comp.adapter.ClipBaseAdapter adapter;
    /**
     * The adapter is built on this exact list object, so it is cleared and refilled rather than
     * replaced; notifyDataSetChanged then picks up the new contents.
     */
    List<Clip> clips = new ArrayList<Clip>();

    private BroadcastReceiver clipsChangedReceiver;

    // 收藏夹内容的模式，CLIPS_LIST-收藏条目的内容列表，BROWSE_LIST-已浏览条目列表
    int mode;

    // popup维护的状态
    static class ClipTarget {
        String articleId; // 文章id
        int pid;

        private ClipTarget() {}
    }

    private View anchorView;
    private PopupWindow popupWindow;

    public CompClipsListFragment() {
        // Built once in the constructor so the same receiver instance is passed to both
        // registerReceiver and unregisterReceiver.
        clipsChangedReceiver = new ClipsChangedReceiver(this);
    }

    /**
     * 从本地存储加载并展示收藏列表或浏览列表
     *
     * @param type     列表类型
     */
    void loadLocalClips(final int type) {
        // Fills the shared list from the local store first, then shows it; an empty store ends in
        // the "no favourites" failure view.
        loadClipsFromStore(type);
        showClipList(clips);
    }

    /**
     * 根据列表类型和偏移量获取远程的列表
     *
     * @param type   类型
     * @param offset 偏移量
     */
    private void requestClips(int type, int offset) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("offset", String.valueOf(offset));
        // The listener is given the type and offset it was asked for, so the response can be
        // matched to this list and page.
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10008"), params, ClipList.class,
                new ClipsListListener(this, type, offset));
        RequestManager.getInstance(getPageContext()).add(request);
    }

    /**
     * 请求取消收藏
     *
     * @param favId favId
     */
    void requestUnfavorite(final int position, String favId, int technicType) {
        // A null favId sends nothing and gives no feedback.
        if (favId != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("favId", favId);
            params.put("type", String.valueOf(technicType));
            ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10007"), params, BBObject.class,
                    new UnfavoriteListener(this, favId, position));
            RequestManager.getInstance(getPageContext()).add(request);
        }
    }

    // 在长按的条目上方弹出取消收藏的菜单，已弹出时则关闭
    private void showPopup(View anchor, ClipTarget target, int mode) {
        // Works as a toggle: while a popup exists, a second long press only closes it and does not
        // open a new one.
        if (this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                this.dismissPopup();
            }
            return;
        }
        this.anchorView = anchor;

        View cellView = View.inflate(getPageContext(), R.layout.comp_detail_popup, null);
        TextView operateView = (TextView) cellView.findViewById(R.id.comp_save_clip);
        operateView.setText("取消收藏");
        operateView.setOnClickListener(new ClipMenuClickListener(this, mode, target));

        // Measuring with zero (unspecified) specs gives the popup's natural size, which is then
        // used as the window size and for positioning.
        cellView.measure(0, 0);
        popupWindow = new PopupWindow(cellView, cellView.getMeasuredWidth(), cellView.getMeasuredHeight());

        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);

        // Places the popup above the anchor row with an 8 dp overlap, e.g. row top 500 px, popup
        // 120 px, density 2 gives 500 - 120 + 16 = 396.
        int top = (int) (pos[1] - cellView.getMeasuredHeight() + 8 * ScreenUtils.getDensity(getPageContext()));
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Clamps to the top of the visible window frame so the popup is not drawn under the status
        // bar area.
        if (top < outRect.top) {
            top = outRect.top;
        }

        // The row carries a Boolean tag under R.id.comp_title; when it is true the popup is pushed
        // down by 42 dp.
        boolean isTail = (Boolean) anchor.getTag(R.id.comp_title);
        if (isTail) {
            top = top + ToastUtils.dip2px(getPageContext(), 42);
        }
        // Centred horizontally on the screen, e.g. width 1080 and popup 300 gives x = 540 - 150 =
        // 390.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                ScreenUtils.getScreenWidth(getPageContext()) / 2 - cellView.getMeasuredWidth() / 2, top);
    }

    /**
     * Returns true only when a popup was actually open and has now been closed. It always clears
     * the anchor row's selected state, even when no popup is open.
     */
    public boolean dismissPopup() {
        boolean handled = false;
        if (this.anchorView != null) {
            this.anchorView.setSelected(false);
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            handled = true;
        }
        return handled;
    }

    /**
     * 取消收藏
     *
     * @param articleId
     */
    private void cancelCollect(String articleId) {
        // Removes the favourite through UserStateManager and shows a toast with the cancel_collect
        // string.
        UserStateManager.getInstance().cancelCollect(articleId);
        ToastUtils.showToast(getActivity(), getString(R.string.cancel_collect));
    }

    /**
     * 取消收藏后，刷新收藏列表
     *
     * @param favId
     * @param favorites
     */
    private void removeClip(String favId, List<Clip> favorites) {
        removeLocalClip(favId, favorites);
        showClipList(favorites);
    }

    /**
     * @param clips 展示收藏item 列表
     */
    void showClipList(List<Clip> clips) {
        // Skips all UI work when the fragment is not attached, since getResources and the views
        // are not usable then.
        if (isAdded()) {
            if (clips != null && clips.size() > 0) {
                loadingView.hideLoading(true);
                // The adapter is created only on the first non-empty show. A mode other than the
                // two list constants leaves it null and sets a null adapter on the list.
                if (adapter == null) {
                    switch (mode) {
                        case CLIPS_LIST:
                            adapter = new com.obbelix.bangbang.comp.adapter.ClipListAdapter(getPageContext(), clips);
                            break;
                        case BROWSE_LIST:
                            adapter = new com.obbelix.bangbang.comp.adapter.BrowseListAdapter(getPageContext(), clips);
                            break;
                        default:
                            break;
                    }
                    clipsListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A null or empty list shows the failure view with the "no favourites" text
                // instead of the list.
                loadingView.showFailure(R.drawable.comm_location_fail, getResources().getString(R.string.article_collect_no));
            }
        }
    }

    /**
     * 根据类型，从本地存储加载数据
     *
     * @param type
     */
    private void loadClipsFromStore(final int type) {
        clips.clear();

        // This local variable shadows the field. The field is cleared first, so it stays empty
        // when the type matches neither list or the store returns null.
        List<Clip> clips = null;
        if (type == CLIPS_LIST) {
            clips = UserStateManager.getInstance().getClipList();
        } else if (type == BROWSE_LIST) {
            clips = UserStateManager.getInstance().getBrowseList();
        }
        if (clips != null) {
            this.clips.addAll(clips);
        }
    }

    /**
     * 更新成功后，删除已收藏列表中相应的数据
     *
     * @param favId         favId
     * @param favorites list 收藏列表
     */
    private void removeLocalClip(String favId, List<Clip> favorites) {
        // Removes only the first entry whose article id equals favId, then stops; an empty favId
        // does nothing.
        if (StringUtils.isNotEmpty(favId)) {
            for (int i = 0; i < favorites.size(); i++) {
                if (favId.equals(favorites.get(i).getArticleId())) {
                    favorites.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Requests the remote list for the current mode, using the offset UserStateManager keeps for
     * that list. Any other mode sends no request.
     */
    void reloadForMode(final int mode) {
        // The offset kept for each list is passed along.
        if (mode == CLIPS_LIST) {
            requestClips(CLIPS_LIST, UserStateManager.getInstance().getClipOffset());
        } else if (mode == BROWSE_LIST) {
            requestClips(BROWSE_LIST, UserStateManager.getInstance().getBrowseOffset());
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onReload() {
        loadingView.showLoading();
        // Reached from the loading view's reload action; it shows the spinner again before
        // re-requesting.
        reloadForMode(mode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the mode stays 0, which matches neither list, so no adapter is built
        // and no reload request is sent.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode");
        }
        loadingView.showLoading();
        loadRunnable = new ClipsLoadRunnable(this);
        // The delayed load is kept in a field so onDestroyView can cancel it if the view goes away
        // first.
        loadingView.postDelayed(loadRunnable, 300);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_fragment_clips, null);

        // 收藏变化的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.clips_changed");
        // Paired with unregisterReceiver in onDestroyView, so registration follows the view's
        // lifetime.
        registerReceiver(this.clipsChangedReceiver, filter);

        clipsListView = (ListView) rootView.findViewById(R.id.comp_clips_list_view);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.comp_list_loading);
        loadingView.setOnReloadListener(this);

        clipsListView.setOnItemClickListener(this);
        clipsListView.setOnItemLongClickListener(this);
        clipsListView.setOnScrollListener(new ClipsScrollListener(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterReceiver(this.clipsChangedReceiver);
        // Cancels a load that is still pending so it cannot run against a destroyed view.
        loadingView.removeCallbacks(loadRunnable);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // When a popup is open, a tap only closes it and opens nothing.
        if (dismissPopup()) {
            return;
        }
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Entries in the browse list never open the detail page; the bounds check ignores
        // positions outside clips.
        if (mode != BROWSE_LIST && position >= 0 && position <= clips.size() - 1) {
            Clip clip = clips.get(position);
            Bundle args = new Bundle();
            args.putSerializable("clip_bean", clip);
            args.putInt("artical_source_from", clip.getSource());
            // Opened for a result so that the detail page can report an article to remove from
            // this list.
            openPageForResult(CompDetailFragment.class.getSimpleName(), args, CoreAnim.slide, requestCode);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adp, View view, int index, long arg3) {
        // The index is read straight from clips, so the list view's positions must line up
        // one-to-one with the shared list.
        Clip clip = clips.get(index);

        ClipTarget clipTarget = new ClipTarget();
        clipTarget.articleId = clip.getArticleId();
        clipTarget.pid = clip.getPid();

        showPopup(view, clipTarget, mode);
        view.setSelected(true);
        // Returning true consumes the long press so the item click does not fire as well.
        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result with data is used; its "articalId" extra is matched against article
        // ids and that entry is dropped and the list redrawn.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            removeClip(data.getStringExtra("articalId"), clips);
        }
    }
}
