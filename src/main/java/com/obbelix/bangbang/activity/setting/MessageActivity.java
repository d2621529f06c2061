/*
 * Lists the current user's stored push messages in a pull-to-refresh list and lets the user open
 * or delete them. loadMessages reads them from MessageManager in a background AsyncTask and swaps
 * them into the messages list that the adapter shares. It runs on create, on pull-down, and after
 * an update_message broadcast, which puts the list into its refreshing state. A tap opens a
 * message's scheme in CommWebActivity, and a long press asks for confirmation and then deletes the
 * message from the store and from the list.
 */
package com.obbelix.bangbang.activity.setting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.CommWebActivity;
import com.obbelix.bangbang.adapter.MessageAdapter;
import com.obbelix.bangbang.animlist.AnimListHelper;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.push.Message;
import com.obbelix.bangbang.push.MessageManager;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MessageActivity extends BaseActivity3 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{

    PullToRefreshListView listView;
    MessageAdapter adapter;
    /**
     * Shared by reference with MessageAdapter, so it is only changed in place, each time followed
     * by notifyDataSetChanged.
     */
    List<Message> messages = new ArrayList<Message>();

    final void loadMessages()
    {
        // The stored messages are read on a worker thread. onPostExecute then runs on the main
        // thread, where the list and adapter may be touched.
        new AsyncTask<Void, Void, List<Message>>()
        {

            @Override
            protected List<Message> doInBackground(Void... params)
            {
                String uid = UserSession.getUid();
                List<Message> list = MessageManager.getMessages(getBaseContext(), uid);
                return list;
            }

            protected void onPostExecute(List<Message> result)
            {
                // Ends the refresh indicator whether or not anything came back. A null result
                // leaves the list empty rather than keeping the old entries.
                listView.onRefreshComplete();
                messages.clear();
                if (result != null)
                {
                    messages.addAll(result);
                }
                adapter.notifyDataSetChanged();
            };
        }.execute();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        loadMessages();
    }

    /**
     * Pull-up is part of the listener interface but does nothing here.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }

    @Override
    public boolean applySkin()
    {

        // If the base class refuses the skin, the adapter keeps its current skin name and false is
        // passed on.
        if (!super.applySkin())
        {
            return false;
        }
        if (adapter != null)
        {
            adapter.setSkinName(SkinManager.getInstance(getApplicationContext()).getSkinName());
        }

        return true;
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() != null)
            {
                if (intent.getAction().equals("com.obbelix.bangbang.broadcast.update_message"))
                {
                    // Puts the list into its refreshing state; the library then reports the
                    // refresh through onPullDownToRefresh, which reloads the messages.
                    listView.setRefreshing(true);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.update_message");
        // Registered before the list view is looked up. Broadcasts are delivered on the main
        // thread only after onCreate returns, so listView is set by then.
        registerReceiver(updateReceiver, filter);

        listView = (PullToRefreshListView) findViewById(R.id.skin_message_list);
        // The click and long-click listeners go on the inner ListView, whose positions include the
        // pull-to-refresh header.
        ListView ls = listView.getRefreshableView();
        ls.setOnItemClickListener(this);
        ls.setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
        AnimListHelper animHelper = new AnimListHelper();
        adapter = new MessageAdapter(getApplicationContext(), animHelper, messages);
        adapter.setSkinName(SkinManager.getInstance(getApplicationContext()).getSkinName());
        listView.setAdapter(adapter);
        adapter.setSkinName(SkinManager.getInstance(getApplicationContext()).getSkinName());
        // The first load happens here; later loads come from pull-down and from the update
        // broadcast.
        loadMessages();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the header row and is ignored. Other positions are shifted by the header
        // count, so position 3 with one header maps to messages index 2.
        if (position < 1)
        {
            return;
        }
        int actPosition = position;
        actPosition = actPosition - listView.getRefreshableView().getHeaderViewsCount();
        Message message = messages.get(actPosition);

        // A message without a scheme does nothing on tap, and a missing title falls back to the
        // system-notice label.
        if (!StringUtils.isEmpty(message.getScheme()))
        {
            Intent intent = new Intent(MessageActivity.this, CommWebActivity.class);
            String title = message.getTitle();
            if (StringUtils.isEmpty(title))
            {
                title = "系统通知";
            }
            intent.putExtra("web_title", title);
            intent.putExtra("web_url", message.getScheme());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        if (position < 1)
        {
            return false;
        }
        // Computed once and captured by the delete listener, so the index refers to the list as it
        // was at the long press.
        final int actPosition = position - listView.getRefreshableView().getHeaderViewsCount();

        // While a dialog is open, the long press is consumed without opening a second dialog.
        if (isDialogShowing())
        {
            return true;
        }
        dialog = new ObbelixDialog(this, getString(R.string.delete), getString(R.string.delete_message), false);
        dialog.show();
        dialog.setNegativeSelected(true);
        dialog.setPositiveSelected(false);
        dialog.setCancelable(false);
        dialog.setPositiveText(getString(R.string.delete));
        dialog.setPositiveListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The message is deleted from the store by its notice id, then the same index is
                // removed from the in-memory list, so the view matches without a reload.
                Message message = messages.get(actPosition);
                String messageId = message.getNoticeId();
                String uid = UserSession.getUid();
                MessageManager.deleteMessage(getBaseContext(), uid, messageId);
                messages.remove(actPosition);
                adapter.notifyDataSetChanged();
                dialog = null;
            }
        });
        dialog.setNegativeListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                dialog = null;
            }
        });

        return true;

    }
}
