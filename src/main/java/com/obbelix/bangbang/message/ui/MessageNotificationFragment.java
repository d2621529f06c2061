/*
 * Shows the stored notification messages in a list placed inside a pull-more wrapper. A background
 * task reloads them from MessageStore when the activity is created and again whenever the update
 * broadcast arrives. Tapping a row parses the message's extra JSON and opens the detail page;
 * long-pressing asks for confirmation, then deletes the message from the store and from memory.
 * The adapter shares the messages list, so each change is followed by notifyDataSetChanged and
 * updateEmptyState. onCreateView must run before onActivityCreated, because it sets listView and
 * loadingView, which the adapter setup and the empty state then use.
 */
package com.obbelix.bangbang.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.db.MessageStore;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommPullMoreExpandView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.comp.ui.CompDetailFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.message.adapter.MessageAdapter;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotificationFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, CommPullMoreExpandView.CheckBottomDoneListner {

    /**
     * Also serves as the empty-state view: updateEmptyState shows it with a message when the list
     * is empty and hides it otherwise.
     */
    private CommBeatLoadingView loadingView;

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener();

    /**
     * Starts false and is written only by updateEmptyState, so checkBottomDone reports false until
     * the first load has finished.
     */
    private boolean hasData = false;

    /**
     * Built over the same messages instance, so after messages is changed in place, a
     * notifyDataSetChanged call is enough to redraw the rows.
     */
    MessageAdapter adapter;
    private CommPullMoreExpandView pullMoreView;

    /**
     * List positions from the click listeners index straight into this list, so it must stay in
     * the adapter's order.
     */
    List<MessageBean> messages = new ArrayList<MessageBean>();
    private ListView listView;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so reloads follow the view's
     * lifetime.
     */
    private BroadcastReceiver updateReceiver = new UpdateReceiver();

    /**
     * Expects extra data shaped like {"targetId":…, "data":{"articleId":…, "source":int}}.
     * Malformed JSON or a missing key throws JSONException, which is caught, so the tap does
     * nothing; an empty articleId also opens nothing.
     */
    private void openArticleDetail(int index) {
        MessageBean messageBean = this.messages.get(index);
        if (messageBean != null) {
            try {
                JSONObject obj = new JSONObject(messageBean.getExtDataString());
                String commentId = obj.getString("targetId");
                JSONObject target = obj.getJSONObject("data");
                String articalId = target.getString("articleId");
                int source = target.getInt("source");
                if (!StringUtils.isEmpty(articalId)) {
                    Bundle b = new Bundle();
                    b.putString("articalId", articalId);
                    b.putString("commentId", commentId);
                    b.putInt("artical_source_from", source);
                    openPage(CompDetailFragment.class.getSimpleName(), b, CoreAnim.present, true, true);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns at once; the store query runs in doInBackground, and the list is replaced in
     * onPostExecute on the UI thread.
     */
    final void loadMessages() {
        new MessagesLoadTask(this).executeTask(new Void[0]);
    }

    /**
     * hasData is the flag checkBottomDone reads, so it must change together with the empty view.
     */
    final void updateEmptyState() {
        if (this.messages.size() == 0) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadingView.showMessage(R.drawable.comm_location_fail, "╮(╯▽╰)╭这是一片荒凉的土地…");
            this.hasData = false;
            return;
        }
        this.loadingView.setVisibility(View.GONE);
        this.hasData = true;
    }

    /**
     * Static, and holds the fragment only through a SoftReference, so a pending query does not
     * keep the fragment reachable; if the reference has been cleared, the result is dropped.
     */
    static class MessagesLoadTask extends BaseAsyncTask {
        SoftReference<MessageNotificationFragment> fragmentRef;

        MessagesLoadTask(MessageNotificationFragment fragment) {
            this.fragmentRef = new SoftReference<>(fragment);
        }

        /**
         * Reads only messages of TYPE_NOTIFICATION.
         */
        protected List<MessageBean> queryMessages(Void... voids) {
            return MessageStore.getInstance().getMessages(MessageStore.TYPE_NOTIFICATION);
        }

        protected void showMessages(List<MessageBean> messageList) {
            MessageNotificationFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                // Clearing and refilling, rather than assigning a new list, keeps the instance the
                // adapter was built with.
                fragment.messages.clear();
                fragment.messages.addAll(messageList);
                fragment.adapter.notifyDataSetChanged();
                fragment.updateEmptyState();
            }
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return queryMessages((Void[]) voids);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is whatever queryMessages returned, so the raw cast back to a list holds.
            showMessages((List) result);
        }
    }

    class UpdateReceiver extends BroadcastReceiver {
        UpdateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a reload; it matches the action added to the filter in
            // onCreateView.
            if (intent.getAction().equals("com.obbelix.bangbang.broadcast.update_notification_message")) {
                MessageNotificationFragment.this.loadMessages();
            }
        }
    }

    /**
     * Captures the long-pressed position when the dialog is built and reads it only when the
     * delete button is pressed.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final int position;

        DeleteConfirmListener(int position) {
            this.position = position;
        }

        public void beforeClick() {
        }

        public void cancelClick() {
            if (MessageNotificationFragment.this.obbelixDialog != null) {
                MessageNotificationFragment.this.obbelixDialog.cancel();
            }
        }

        public void onClick(DialogInterface dialog, int which) {
            MessageBean messageBean = MessageNotificationFragment.this.messages.get(this.position);
            // Deletes from persistent storage by message id first; then the same bean is removed
            // from memory, so the list and the store stay in step.
            MessageStore.getInstance().deleteMessage(MessageNotificationFragment.this.getHostContext(), messageBean.getMsgId());
            MessageNotificationFragment.this.messages.remove(messageBean);
            MessageNotificationFragment.this.adapter.notifyDataSetChanged();
            MessageNotificationFragment.this.updateEmptyState();
            if (MessageNotificationFragment.this.obbelixDialog != null) {
                MessageNotificationFragment.this.obbelixDialog.cancel();
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MessageNotificationFragment.this.openArticleDetail(position);
        }
    }

    /**
     * Left-button handler: closes the dialog and leaves the message untouched.
     */
    class DismissDialogListener implements DialogInterface.OnClickListener {
        DismissDialogListener() {
        }

        public void beforeClick() {
        }

        public void onClick(DialogInterface dialog, int which) {
            if (MessageNotificationFragment.this.obbelixDialog != null) {
                MessageNotificationFragment.this.obbelixDialog.cancel();
            }
        }

        public void confirmClick() {
            if (MessageNotificationFragment.this.obbelixDialog != null) {
                MessageNotificationFragment.this.obbelixDialog.cancel();
            }
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * Returns true only when data is loaded and the last row is fully on screen. For example, with
     * 10 rows, first visible 6 and last visible 9, child index 9−6=3 is checked, and its bottom
     * must not pass the list's bottom.
     */
    @Override
    public boolean checkBottomDone() {
        if (this.hasData) {
            int count = this.listView.getCount();
            int lastVisiblePosition = this.listView.getLastVisiblePosition();
            if (lastVisiblePosition == count - 1) {
                // getChildAt takes an index among the visible children, hence the subtraction of
                // the first visible position.
                View childAt = this.listView.getChildAt(lastVisiblePosition - this.listView.getFirstVisiblePosition());
                if (childAt != null && childAt.getBottom() <= this.listView.getBottom()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView so the host context is available; listView is
        // already set by then.
        this.adapter = new MessageAdapter(getHostContext(), this.messages);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnItemLongClickListener(this);
        // Initial load; later reloads come only from the broadcast receiver.
        loadMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbelix.bangbang.broadcast.update_notification_message");
        registerReceiver(this.updateReceiver, intentFilter);
        this.rootView = inflater.inflate(R.layout.message_notification_fragment, null);
        this.pullMoreView = (CommPullMoreExpandView) this.rootView.findViewById(R.id.message_nitification_wrap_view);
        View messageView = inflater.inflate(R.layout.message_comment_list, null);
        this.listView = (ListView) messageView.findViewById(R.id.message_comment_listview);
        // The list lives in a separately inflated layout that becomes the wrapper's content, with
        // the bar layout as its back content. Registering this fragment as the check listener lets
        // the wrapper call checkBottomDone.
        this.pullMoreView.setContent(messageView);
        View barView = inflater.inflate(R.layout.comm_pull_more_expand_view, null);
        this.pullMoreView.setBackContent(barView);
        this.pullMoreView.setChecklister(this);
        this.loadingView = (CommBeatLoadingView) this.rootView.findViewById(R.id.message_notification_loading);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(this.updateReceiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against messages, and the dialog needs a live activity;
        // otherwise nothing is shown.
        if (position < this.messages.size() && getActivity() != null) {
            // Kept in the shared obbelixDialog field so that both button listeners can cancel it.
            this.obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.delete), getString(R.string.delete_message), false);
            this.obbelixDialog.show();
            this.obbelixDialog.showSingleButton(false);
            this.obbelixDialog.hideTitle();
            // Not cancelable, so only the two buttons close it.
            this.obbelixDialog.setCancelable(false);
            this.obbelixDialog.setRightButtonText(getString(R.string.delete));
            this.obbelixDialog.setRightListener(new DeleteConfirmListener(position));
            this.obbelixDialog.setLeftListener(new DismissDialogListener());
        }
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }
}
