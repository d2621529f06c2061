/*
 * Shows collected items in an expandable list with a pinned group header, and colors that header
 * from skin attributes. onCreateView inflates the layout and hands it to initViews. initViews
 * registers a local broadcast receiver and builds the adapter over the shared collects list and
 * handler. It then sets ready, runs refreshItems to read the colors, and applies those colors to
 * the header. Loading starts by posting message 2, carrying the user's stored collect type, to the
 * handler. setCurrentType posts the same message only when the type differs from the static
 * currentType. onDestroy unregisters the receiver.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.adapter.CollectionListAdapter;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedCollectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance. initViews overwrites it with the stored
     * type for the current user, and setCurrentType compares against it.
     */
    public static int currentType = 0;
    private final int flags = 0;
    BeatLoadingView loadingView;
    FlowExpandableListView collectListView;
    CollectionListAdapter adapter;
    /**
     * The adapter is built over this same list instance, so any change to the list is what the
     * adapter shows.
     */
    List<FeedCollect> collects = new ArrayList<FeedCollect>();
    Handler handler = new CollectHandler(this);
    private View headerView;
    /**
     * These three colors stay 0 (fully transparent in ARGB) until refreshItems finds a matching
     * skin attribute.
     */
    private int titleColor = 0;
    private int groupBgColor = 0;
    private int lineColor = 0;
    /**
     * shouldLoadItems returns this flag, and it stays false until initViews has built the list
     * view and the adapter.
     */
    private boolean ready = false;
    private BroadcastReceiver receiver = new CollectReceiver(this);

    private void initViews(View contentView) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbelix.bangbang.broadcast.feed_collect_changed");
        intentFilter.addAction("com.obbelix.bangbang.broadcast.fav_upload_success");
        // This registration is paired with unregisterLocalReceiver in onDestroy.
        registerLocalReceiver(receiver, intentFilter);

        // Only tablets keep the padding from the layout; all other devices get zero padding.
        if (!ToastUtil.isTablet()) {
            contentView.setPadding(0, 0, 0, 0);
        }

        collectListView = (FlowExpandableListView) contentView.findViewById(R.id.skin_feed_collection_list_view);
        collectListView.setDivider(getResources().getDrawable(R.drawable.skin_list_divider));
        adapter = new CollectionListAdapter(getActivity(), collects, handler, collectListView);
        collectListView.setAdapter(adapter);
        collectListView.setOnGroupClickListener(new GroupClickListener(this));
        // ready is set before refreshItems, so shouldLoadItems reports true during that call.
        ready = true;
        refreshItems();

        // The header is built after refreshItems because it uses the colors read there. Built any
        // earlier, it would get the zero colors.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_feeds_group_item, null);
        headerView.setBackgroundColor(groupBgColor);
        TextView groupTitle = ((TextView) headerView.findViewById(R.id.skin_feed_group_item_month));
        groupTitle.setTextColor(titleColor);
        headerView.findViewById(R.id.skin_feed_group_item_top_line).setVisibility(View.GONE);
        headerView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);

        collectListView.setHeaderView(headerView);
        collectListView.setToggleLocked(true);

        loadingView = (BeatLoadingView) contentView.findViewById(R.id.feed_collection_list_loading);
        loadingView.setOnClickListener(this);
        loadingView.showLoading();

        // Message 2 carries the type as a boxed Integer in msg.obj, which is the same form
        // setCurrentType sends.
        currentType = AccountUtil.getCollectType(UserSession.getUserId());
        Message msg = handler.obtainMessage(2);
        msg.obj = currentType;
        handler.sendMessage(msg);
    }

    /**
     * Runs LoadCollectsTask for the given type, so the load happens asynchronously rather than
     * inline.
     */
    final void loadCollects(int type) {
        new LoadCollectsTask(this, type).execute();
    }

    public void setCurrentType(int collectType) {
        // If currentType is 1, passing 1 does nothing, while passing 2 posts message 2 with obj 2.
        if (FeedCollectFragment.currentType != collectType) {
            Message msg = handler.obtainMessage(2);
            msg.obj = collectType;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean refreshItems() {
        if (!super.refreshItems()) {
            return false;
        }

        List<SkinAttr> cachedItems = getCachedItems();
        if (cachedItems != null) {
            SkinManager sm = SkinManager.getInstance(getAppContext());
            for (SkinAttr item : cachedItems) {
                // groupArrow is skipped on purpose, and names that match none of the branches are
                // ignored. The full list is still handed to the adapter.
                if ("groupArrow".equals(item.name)) {
                    continue;
                }

                if ("groupTitle".equals(item.name)) {
                    titleColor = sm.getColor(item.value);
                } else if ("groupBg".equals(item.name)) {
                    groupBgColor = sm.getColor(item.value);
                } else if ("lineColor".equals(item.name)) {
                    lineColor = sm.getColor(item.value);
                }
            }
            // The adapter is null if this runs before initViews has built it.
            if (adapter != null) {
                adapter.applySkin(cachedItems);
            }
        }
        return true;
    }

    @Override
    public boolean shouldLoadItems() {
        return ready;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, which is why the InflateParams lint warning is
        // suppressed on the class.
        View contentView = inflater.inflate(R.layout.fragment_feed_collection, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver(receiver);
    }

}
