/*
 * Hosts a two-tab message page, comments and notifications, on a ViewPager whose tab strip shows
 * red points for unread state. Local broadcasts arrive through one receiver, including the reply
 * data and mask changes that MessageCommentFragment sends. The page owns the reply bar and mask
 * shown over both tabs. A reply is sent with replyId and replyArticleId to the comp_10022 URL, and
 * the bar closes at once. The receiver lives from onCreateView to onDestroyView, and setupViews
 * builds the pager after the views exist.
 */
package com.obbelix.bangbang.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.DanMuResponse;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.db.MessageStore;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

@SuppressLint("InflateParams")
public class MessageFragment extends BaseTitleBarFragment implements View.OnClickListener {

    CommPagerSlidingTabStrip tabStrip;
    View maskView;
    EditText replyEdit;
    /**
     * Comment id and article id sent with the next reply. Within this class they are read only by
     * submitReply.
     */
    String replyId;
    String replyArticleId;
    int currentPage = 0;
    private ViewPager viewPager;
    private TextView sendButton;
    private List<BaseFragment> fragments;
    private RelativeLayout bottomLayout;
    private BroadcastReceiver receiver = new MessageFragmentReceiver(this);

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in onCreateView, which runs first, so setupViews can wire listeners
        // and build the pager here.
        setupViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the mask closes the reply bar without sending anything.
            case R.id.message_mask_response:
                hideReplyBox();
                break;
            case R.id.message_comment_send_tv:
                if (NetworkUtil.isNetworkAvailable(getActivityContext())) {
                    submitReply();
                } else {
                    ToastUtils.show(getActivityContext(), getString(R.string.convert_centre_no_network_toast));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        // Covers new-comment tips, list updates for both tabs, reply data and mask changes. All of
        // them are handled by MessageFragmentReceiver.
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_comment_new_tip");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_comment_message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_notification_message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_comment_send_data");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_comment_mask_visible");
        registerReceiver(receiver, intentFilter);

        rootView = inflater.inflate(R.layout.message_fragment, null);
        initTitleBar();

        viewPager = (ViewPager) rootView.findViewById(R.id.message_viewpager);
        sendButton = (TextView) rootView.findViewById(R.id.message_comment_send_tv);
        replyEdit = (EditText) rootView.findViewById(R.id.message_comment_edit);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.message_comment_send_bottom_rl);
        maskView = rootView.findViewById(R.id.message_mask_response);

        tabStrip = (CommPagerSlidingTabStrip) rootView.findViewById(R.id.message_viewpager_indictor);
        tabStrip.setType(2);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister broadcast
        unregisterReceiver(receiver);
    }

    private void setupViews() {
        sendButton.setOnClickListener(this);
        maskView.setOnClickListener(this);

        // The add order fixes the tab indices: 0 is comments and 1 is notifications. This matches
        // the titles in TitlePagerAdapter and the red-point indices used by updateCommentTab and
        // updateNotificationTab.
        fragments = new ArrayList<>();
        MessageCommentFragment commentFragment = new MessageCommentFragment();
        fragments.add(commentFragment);
        MessageNotificationFragment notificationFragment = new MessageNotificationFragment();
        fragments.add(notificationFragment);

        // Uses the child fragment manager because the tab fragments are nested in this fragment.
        TitlePagerAdapter titlePagerAdapter = new TitlePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(titlePagerAdapter);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Each tab gets the dp45 dimension as both its left and right margin.
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp45);
        param.setMargins(margin, 0, margin, 0);
        tabStrip.setViewPager(viewPager, true, param);
        viewPager.setOnPageChangeListener(new MessagePageChangeListener(this,
                Objects.requireNonNull(tabStrip)));
        // Both red points are set from stored state at setup time.
        updateCommentTab();
        updateNotificationTab();
    }

    void handlePageSelected(int page) {
        switch (page) {
            // Selecting the notification tab marks notifications as seen and clears its red point.
            // The comment tab triggers nothing here.
            case 1:
                UserPrefs.setHasNewNotification(false);
                updateNotificationTab();
                break;
        }
    }

    void showReplyBox(View v, String name) {
        // Masks a mobile-number name the same way MessageCommentFragment does: the first three
        // characters, then ****, then everything from index 7.
        if (StringUtils.isMobileNumber(name)) {
            name = name.substring(0, 3) + "****" + name.substring(7, name.length());
        }
        // The text is cleared for each new reply target, and the hint names the person being
        // answered.
        replyEdit.setText("");
        replyEdit.setHint("回复" + name + ":");
        bottomLayout.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        replyEdit.setFocusable(true);
        replyEdit.setFocusableInTouchMode(true);
        replyEdit.requestFocus();

        // open the soft keyboard after a short delay
        new Timer().schedule(new ShowKeyboardTask(this, v), 200L);
    }

    private void sendReplyRequest(String content, String cid, String aid) {
        HashMap<String, String> params = new HashMap<String, String>();
        // comment_id is put only when non-empty; article_id and content are always put.
        if (!TextUtils.isEmpty(cid)) {
            params.put("comment_id", cid);
        }
        params.put("article_id", aid);
        params.put("content", content);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10022"), params,
                DanMuResponse.class, new MessageReplyListener(this));
        RequestManager.getInstance(getActivityContext()).addRequest(request);
    }

    void updateNotificationTab() {
        // Red point at index 1 follows the stored new-notification flag.
        if (UserPrefs.hasNewNotification()) {
            tabStrip.setRedPointVisible(1, true);
        } else {
            tabStrip.setRedPointVisible(1, false);
        }
    }

    void updateCommentTab() {
        // The comment tab's red point shows while the store reports more than zero unread
        // comments.
        if (MessageStore.getInstance().getUnreadCommentCount() > 0) {
            tabStrip.setRedPointVisible(0, true);
        } else {
            tabStrip.setRedPointVisible(0, false);
        }
    }

    private void submitReply() {
        String content = replyEdit.getText().toString();
        // An empty reply only shows a toast and leaves the bar open. Otherwise the request is
        // queued and the bar is hidden immediately, before any response arrives.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivityContext(), "请输入回复内容");
        } else {
            sendReplyRequest(content, replyId, replyArticleId);
            hideReplyBox();
        }
    }

    private void hideReplyBox() {
        // Closes the keyboard using the edit's window token, then hides the bar and mask.
        // getActivity() must be non-null at this point.
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
        bottomLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and consumes the key; every other key goes to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishPage();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void backListener(View v) {
        // The title-bar back button reports RESULT_OK with no data before finishing, which the
        // hardware back path does not do.
        setPageResult(Activity.RESULT_OK, null);
        finishPage();
    }

    class TitlePagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are fixed at two while getCount uses fragments.size(), so titles and fragments
         * must keep the same length and order.
         */
        private List<String> titles = new ArrayList<>();

        public TitlePagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("评论");
            titles.add("通知");
        }

        @Override
        public int getCount() {
            // Reads the outer fragments list, which setupViews fills before this adapter is
            // created.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
