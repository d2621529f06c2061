/*
 * Lists comment messages loaded from MessageStore and lets the user act on one of them. A long
 * press offers deletion through a dialog. A popup offers opening the article, replying, reporting
 * or cancelling. Messages are read by a background task into the list shared with the adapter, and
 * then updateEmptyView sets the empty state and hasData. Popup actions read selectedPosition and
 * parse that message's ext data as JSON for targetId and data.articleId. Reply details and mask
 * visibility go out as local broadcasts that MessageFragment registers for.
 */
package com.obbelix.bangbang.message.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.DanMuResponse;
import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommPullMoreExpandView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comp.ui.CompCommentComplaintFragment;
import com.obbelix.bangbang.comp.ui.CompDetailFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.db.MessageStore;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.message.adapter.MessageCommentAdapter;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommentFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, CommPullMoreExpandView.CheckBottomDoneListner {

    MessageCommentAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged, rather than replaced.
     */
    List<MessageBean> messages = new ArrayList<>();
    MessageStore dataStore = MessageStore.getInstance();
    ListView listView;
    PopupWindow popupWindow;
    /**
     * Index into messages of the item the popup actions apply to. openArticleDetail, sendReply,
     * broadcastReplyData and openComplaint all read it without a bounds check of their own.
     */
    int selectedPosition = 0;
    private CommPullMoreExpandView pullView;
    private RelativeLayout bottomLayout;
    private TextView sendButton;
    private EditText commentEdit;
    private BroadcastReceiver receiver = new MessageCommentReceiver(this);
    private AdapterView.OnItemClickListener itemClickListener = new MessageCommentItemClickListener(this);
    private CommBeatLoadingView loadingView;
    /**
     * Stays false until a load yields at least one message.
     */
    private boolean hasData = false;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so listView already exists. Loading
        // starts only after the adapter is attached, so the task's notifyDataSetChanged has an
        // adapter to refresh.
        adapter = new MessageCommentAdapter(getActivityContext(), messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(this);
        loadMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the mask behind the popup and tapping cancel both close the popup and ask
            // the parent page to hide its mask.
            case R.id.message_mask_pop:
            case R.id.message_cancel:
                popupWindow.dismiss();
                postMaskVisible(false);
                break;
            case R.id.message_see_comment:
                // Every action other than closing needs a connection. Without one only a toast is
                // shown, and the popup stays open.
                if (NetworkUtil.isNetworkAvailable(getActivityContext())) {
                    openArticleDetail();
                } else {
                    ToastUtils.show(getActivityContext(), getString(R.string.convert_centre_no_network_toast));
                }
                break;
            case R.id.message_response:
                if (NetworkUtil.isNetworkAvailable(getActivityContext())) {
                    broadcastReplyData();
                } else {
                    ToastUtils.show(getActivityContext(), getString(R.string.convert_centre_no_network_toast));
                }
                break;
            case R.id.message_alert:
                if (NetworkUtil.isNetworkAvailable(getActivityContext())) {
                    openComplaint();
                } else {
                    ToastUtils.show(getActivityContext(), getString(R.string.convert_centre_no_network_toast));
                }
                break;
            // This is the send button in this fragment's own bottom bar, wired in onCreateView.
            // The popup buttons are wired in bindPopupClicks.
            case R.id.message_comment_send_tv:
                if (NetworkUtil.isNetworkAvailable(getActivityContext())) {
                    sendReply();
                } else {
                    ToastUtils.show(getActivityContext(), getString(R.string.convert_centre_no_network_toast));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the registration follows the
        // view's lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_comment_message");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.message_comment_pop_visible");
        registerReceiver(receiver, intentFilter);

        rootView = inflater.inflate(R.layout.message_comment_fragment, null);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.message_comment_loading);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.message_comment_send_bottom_rl);
        sendButton = (TextView) rootView.findViewById(R.id.message_comment_send_tv);
        commentEdit = (EditText) rootView.findViewById(R.id.message_comment_edit);
        pullView = (CommPullMoreExpandView) rootView.findViewById(R.id.message_comment_wrap_view);

        // The list sits in its own inflated layout, which becomes the pull view's front content,
        // with a separate back layout. The pull view asks this fragment through checkBottomDone
        // whether the list is at its bottom.
        View listViewWrapper = inflater.inflate(R.layout.message_comment_list, null);
        listView = (ListView) listViewWrapper.findViewById(R.id.message_comment_listview);
        pullView.setContent(listViewWrapper);

        View pullBackView = inflater.inflate(R.layout.comm_pull_more_expand_view, null);
        pullView.setBackContent(pullBackView);
        pullView.setChecklister(this);

        sendButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregister broadcast
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The bound check skips positions beyond the data. The method still returns true in that
        // case, which consumes the long press so no item click follows it.
        if (position < messages.size() && getActivity() != null) {
            // 弹出对话框
            obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.delete), getString(R.string.delete_message),
                    false);
            obbelixDialog.show();
            obbelixDialog.showSingleButton(false);
            obbelixDialog.setCancelable(false);
            obbelixDialog.setRightButtonText(getString(R.string.delete));
            // The listener gets the position captured here, so deletion targets the long-pressed
            // row even if selectedPosition changes later.
            obbelixDialog.setRightListener(new MessageCommentDeleteListener(this, position));

            obbelixDialog.setLeftListener(new MessageCommentCancelListener(this));
        }
        return true;
    }

    void showPopup(View parent) {
        // The popup is built once and reused. Later calls only reapply its settings and show it
        // again.
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivityContext());
            View contentView = inflater.inflate(R.layout.message_pop_comment, null);
            // -1 for both sizes means MATCH_PARENT, so the popup covers the window; true makes it
            // focusable.
            popupWindow = new PopupWindow(contentView, -1, -1, true);
            bindPopupClicks(contentView);
        }

        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the content can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void bindPopupClicks(View parent) {
        parent.findViewById(R.id.message_see_comment).setOnClickListener(this);
        parent.findViewById(R.id.message_response).setOnClickListener(this);
        parent.findViewById(R.id.message_alert).setOnClickListener(this);
        parent.findViewById(R.id.message_cancel).setOnClickListener(this);
        parent.findViewById(R.id.message_mask_pop).setOnClickListener(this);
    }

    private void sendComment(String content, String cid) {
        HashMap<String, String> params = new HashMap<String, String>();
        // comment_id is put only when cid is non-empty, while content is always put. The caller
        // checks content for emptiness.
        if (!TextUtils.isEmpty(cid)) {
            params.put("comment_id", cid);
        }
        params.put("content", content);
        // Posts to the URL keyed comp_10022 and parses the reply as DanMuResponse. The outcome is
        // handled by MessageCommentReplyListener, not by this method.
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10022"), params,
                DanMuResponse.class, new MessageCommentReplyListener(this));
        RequestManager.getInstance(getActivityContext()).addRequest(request);
    }

    private void postMaskVisible(boolean flag) {
        // MessageFragment registers for this action and owns the mask, so this fragment only asks
        // for the mask to be shown or hidden.
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.message_comment_mask_visible");
        intent.putExtra("mask_flag", flag);
        LocalBroadcastManager.getInstance(getActivityContext()).sendBroadcast(intent);
    }

    final void loadMessages() {
        // The task keeps only a soft reference to this fragment, so a pending load does not hold
        // it in memory.
        new LoadCommentsTask(this).executeTask(new Void[0]);
    }

    /**
     * Keeps hasData in step with the list, because checkBottomDone reports false while hasData is
     * false.
     */
    final void updateEmptyView() {
        // An empty list shows the loading view in its failed state, which serves as the empty
        // placeholder.
        if (messages.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showFailView(R.drawable.comm_location_fail, "╮(╯▽╰)╭这是一片荒凉的土地…");
            hasData = false;
        } else {
            hasData = true;
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Needs getActivity() to be non-null, so it may only run while the fragment is attached.
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    private void openArticleDetail() {
        // The ext data must hold targetId, data.articleId and data.source. If any key is missing,
        // the JSONException is swallowed after the popup has already closed, so nothing opens.
        MessageBean tab = messages.get(selectedPosition);
        if (tab != null) {
            popupWindow.dismiss();
            postMaskVisible(false);
            try {
                JSONObject ext = new JSONObject(tab.getExtData().toString());
                String commentId = ext.getString("targetId");
                JSONObject data = ext.getJSONObject("data");
                String articalId = data.getString("articleId");
                int articalSource = data.getInt("source");
                // The detail page opens only for a non-empty article id.
                if (!StringUtils.isEmpty(articalId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("articalId", articalId);
                    bundle.putString("commentId", commentId);
                    bundle.putInt("artical_source_from", articalSource);
                    openPage(CompDetailFragment.class.getSimpleName(),
                            bundle, CoreAnim.slide, true, true);
                }
            } catch (JSONException e) {
            }
        }
    }

    private void sendReply() {
        String content = commentEdit.getText().toString();
        // An empty box only shows a toast and leaves the bar open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivityContext(), "请输入回复内容");
        } else {
            MessageBean tab = messages.get(selectedPosition);
            if (tab != null) {
                try {
                    // The reply goes to the targetId of the selected message. The bar is hidden
                    // and the keyboard closed only after sendComment is queued, so a parse failure
                    // leaves the bar and the typed text in place.
                    JSONObject ext = new JSONObject(tab.getExtData().toString());
                    String commentId = ext.getString("targetId");
                    sendComment(content, commentId);
                    bottomLayout.setVisibility(View.GONE);
                    hideKeyboard();
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private void broadcastReplyData() {
        // Unlike the close and report paths, this path posts no mask change; it only closes the
        // popup.
        MessageBean tab = messages.get(selectedPosition);
        if (tab != null) {
            popupWindow.dismiss();
            try {
                JSONObject ext = new JSONObject(tab.getExtData().toString());
                JSONObject from = ext.getJSONObject("fromUser");
                JSONObject data = ext.getJSONObject("data");
                String name = from.getString("nickName");
                String commentId = ext.getString("targetId");
                String articalId = data.getString("articleId");
                // For a name accepted as a mobile number, keeps the first three characters and
                // everything from index 7. For example, an 11-character name keeps its first three
                // and last four characters with **** between them.
                if (StringUtils.isMobileNumber(name)) {
                    name = name.substring(0, 3) + "****" + name.substring(7, name.length());
                }
                // MessageFragment registers for this action; the name, comment id and article id
                // travel as extras.
                Intent intent = new Intent("com.obbelix.bangbang.broadcast.message_comment_send_data");
                intent.putExtra("comment_name", name);
                intent.putExtra("comment_id", commentId);
                intent.putExtra("article_id", articalId);
                LocalBroadcastManager.getInstance(getActivityContext()).sendBroadcast(intent);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean checkBottomDone() {
        if (hasData) {
            // Example: with 10 rows, first visible 6 and last visible 9, last equals count - 1.
            // Child index 9 - 6 = 3 is then checked: it must exist and its bottom must not exceed
            // the list's bottom.
            int count = listView.getCount();
            int last = listView.getLastVisiblePosition();
            if (last == count - 1) {
                int firstPosition = listView.getFirstVisiblePosition();
                View item = listView.getChildAt(last - firstPosition);
                if (item != null && item.getBottom() <= listView.getBottom()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void openComplaint() {
        // The mask is hidden and the popup closed before parsing, so a malformed message still
        // closes the popup.
        postMaskVisible(false);
        popupWindow.dismiss();
        MessageBean tab = messages.get(selectedPosition);
        if (tab != null) {
            try {
                JSONObject ext = new JSONObject(tab.getExtData().toString());
                String commentId = ext.getString("targetId");
                JSONObject data = ext.getJSONObject("data");
                String articalId = data.getString("articleId");
                int articalSource = data.getInt("source");
                // Here the page opens when the comment id is non-empty, whereas openArticleDetail
                // checks the article id instead.
                if (!StringUtils.isEmpty(commentId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("articalId", articalId);
                    bundle.putString("commentId", commentId);
                    bundle.putInt("artical_source_from", articalSource);
                    openPage(CompCommentComplaintFragment.class.getSimpleName(),
                            bundle, CoreAnim.present, true, true);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Static, so the task holds no implicit reference to the outer fragment.
     */
    static class LoadCommentsTask extends BaseAsyncTask<Void, Void, List<MessageBean>> {
        SoftReference<MessageCommentFragment> fragmentRef;

        LoadCommentsTask(MessageCommentFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        protected List<MessageBean> doInBackground(Void... params) {
            // A cleared reference means the fragment was reclaimed. Returning null makes
            // onPostExecute skip the update.
            MessageCommentFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // Reads the comment-type messages from the store in doInBackground, away from the
            // result callback.
            return fragment.dataStore.queryMessages(MessageStore.TYPE_COMMENT);
        }

        @Override
        protected void onPostExecute(List<MessageBean> result) {
            if (result != null) {
                MessageCommentFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // The old contents are dropped and the list is refilled. The adapter is
                    // refreshed before updateEmptyView, so hasData reflects the new data.
                    fragment.messages.clear();
                    fragment.messages.addAll(result);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.updateEmptyView();
                }
            }
        }
    }
}
