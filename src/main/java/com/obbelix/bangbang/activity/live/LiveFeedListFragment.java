/*
 * Shows the user's stored live sessions in a pull-to-refresh expandable list, fetched 20 at a
 * time. The page field holds the next page to fetch: it is reset to 1 by pull-down, reload and
 * deletion, and advanced after each response. Tapping a session opens LiveFeedActivity. A long
 * press, or an order id posted by the adapter through the handler, deletes one session and then
 * refetches from page 1. loadData asks before clearing all sessions through requestFeeds with a
 * null id. onLoaded styles the pinned group header with skin colours and the arrow drawable.
 */
package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.feed.BaseFeedListFragment;
import com.obbelix.bangbang.adapter.FeedsAdapter;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.model.BaseFeed;
import com.obbelix.bangbang.model.LiveFeed;
import com.obbelix.bangbang.model.LiveFeedList;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ApiRequest.Listener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"HandlerLeak", "ValidFragment"})
public class LiveFeedListFragment extends BaseFeedListFragment implements PullToRefreshBase.OnRefreshListener2,
        BaseFeedListFragment.OnLoadedListener, BeatLoadingView.OnReloadListener {

    // Next page to request, starting at 1.
    int page = 1;

    PullToRefreshFlowExpandableListView refreshLayout;
    FlowExpandableListView listView;
    BeatLoadingView loadingView;
    private View groupHeaderView;
    // Shared with FeedsAdapter; every change here is followed by refreshData so the list redraws.
    List<BaseFeed> feeds = new ArrayList<BaseFeed>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the adapter hands over the order id of a feed to delete
            if (msg.obj instanceof String) {
                removeFeed((String) msg.obj);
            }
        }
    };

    // a null order id clears all live feeds
    private void requestFeeds(final String orderId) {
        // Both deletion and clear-all use the same endpoint; only the presence of orderId in the
        // parameters tells them apart.
        final HashMap<String, String> parMap = new HashMap<String, String>();
        if (orderId != null) {
            parMap.put("orderId", orderId);
        }
        String url = ApiUrls.getUrl("1000115");
        ApiRequest request = new ApiRequest(url, parMap, LiveFeedList.class,
                new Listener<LiveFeedList>() {

                    @Override
                    public void onResponse(LiveFeedList data) {
                        // Clearing empties the list locally. A single deletion instead reloads
                        // from page 1, so the removed session disappears and the later items move
                        // up.
                        if (orderId == null) {
                            feeds.clear();
                            feedsAdapter.refreshData(true);
                        } else {
                            page = 1;
                            requestPage();
                        }
                    }
                }
        );
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    // Requests page with limit 20. For example, with page 3 it asks for items 41 to 60, appends
    // them and sets page to 4. Page 1 first clears the list, so a refresh replaces the data rather
    // than adding to it.
    private void requestPage() {
        final HashMap<String, String> parMap = new HashMap<String, String>();
        parMap.put("page", String.valueOf(page));
        parMap.put("limit", String.valueOf(20));
        String url = ApiUrls.getUrl("1000107");
        ApiRequest request = new ApiRequest(url, parMap, LiveFeedList.class, new Listener<LiveFeedList>() {

            @Override
            public void onResponse(LiveFeedList data) {
                if (page == 1) {
                    feeds.clear();
                }
                feeds.addAll(data.getRealList());
                // Advances even when the response is empty, so each pull-up after the last page
                // asks for the next page number.
                page++;
                feedsAdapter.refreshData(true);
                // Stops the pull indicator for both pull-down and pull-up.
                refreshLayout.onRefreshComplete();
            }
        });
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feeds, null);
        setListener(this);
        // 下拉刷新组件
        refreshLayout = (PullToRefreshFlowExpandableListView) rootView.findViewById(R.id.skin_feed_list_view);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setShowIndicator(false);

        listView = (FlowExpandableListView) refreshLayout.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.skin_list_divider));
        // The adapter gets the handler so it can post order ids for deletion.
        feedsAdapter = new FeedsAdapter(getActivity(), feeds, handler, listView);
        listView.setAdapter(feedsAdapter);

        groupHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_feeds_group_item, null);
        // Pinned group header; onLoaded sets its colours once the skin values are known.
        listView.setHeaderView(groupHeaderView);

        loadingView = (BeatLoadingView) rootView.findViewById(R.id.feed_list_loading);
        loadingView.setOnReloadListener(this);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only LiveFeed children open the detail screen, and the click is always consumed.
                Object o = feedsAdapter.getChild(groupPosition, childPosition);
                if (o instanceof LiveFeed) {
                    LiveFeed feed = (LiveFeed) o;
                    Intent intent = new Intent(getActivity(), LiveFeedActivity.class);
                    intent.putExtra("fid", feed.getFid());
                    startActivity(intent);
                }
                return true;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-click position counts across all groups and children, so it is
                // converted to a packed group and child position first; group rows and
                // non-LiveFeed children return false and leave the event unhandled.
                long packed = listView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    return false;
                }
                Object o = feedsAdapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                        ExpandableListView.getPackedPositionChild(packed));
                if (!(o instanceof LiveFeed)) {
                    return false;
                }
                // The feed's fid doubles as the order id sent for deletion.
                final String orderId = ((LiveFeed) o).getFid();
                obbelixDialog = new ObbelixDialog(getActivity(), null, getString(R.string.tips_delete_feeds), false);
                obbelixDialog.show();
                obbelixDialog.setPositiveText(getString(R.string.tips_real));
                obbelixDialog.setNegativeText(getString(R.string.tips_not_real));
                obbelixDialog.setDialogListener(new ObbelixDialog.DialogInterfaceListener() {

                    @Override
                    public void doPositiveClick() {
                        removeFeed(orderId);
                        obbelixDialog.dismiss();
                    }

                    @Override
                    public void doNegativeClick() {
                        obbelixDialog.dismiss();
                    }
                });
                return true;
            }

        });
        // The first page is requested each time the view is created.
        requestPage();
        return rootView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase base) {
        page = 1;
        requestPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase base) {
        requestPage();
    }

    @Override
    public void onLoaded() {
        // Applies skin colours to the pinned header and hides its top line; the arrow gets its own
        // drawable copy from the constant state, and only when one was set.
        groupHeaderView.setBackgroundColor(groupBgColor);
        ((TextView) groupHeaderView.findViewById(R.id.skin_feed_group_item_month)).setTextColor(groupTitleColor);
        groupHeaderView.findViewById(R.id.skin_feed_group_item_top_line).setVisibility(View.GONE);
        groupHeaderView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);
        if (groupArrow != null) {
            ((ImageView) groupHeaderView.findViewById(R.id.skin_feed_group_item_arrow)).setImageDrawable(groupArrow.newDrawable());
        }
    }

    @Override
    public void onReload() {
        page = 1;
        requestPage();
    }

    @Override
    protected void removeFeed(String orderId) {
        // A null id would mean clear-all in requestFeeds, so it is dropped here and clear-all can
        // only come from the confirmation dialog.
        if (orderId != null) {
            requestFeeds(orderId);
        }
    }

    private void showClearDataDialog() {
        // Skips the dialog once the fragment is destroyed, since showing it would need a live
        // activity.
        if (!isDestroyed()) {
            obbelixDialog = new ObbelixDialog(getActivity(), null, getString(R.string.tips_clear_all_data), false);
            obbelixDialog.show();
            obbelixDialog.setPositiveText(getString(R.string.tips_real));
            obbelixDialog.setNegativeText(getString(R.string.tips_not_real));
            obbelixDialog.setDialogListener(new ObbelixDialog.DialogInterfaceListener() {

                @Override
                public void doPositiveClick() {
                    requestFeeds(null);
                    obbelixDialog.dismiss();
                }

                @Override
                public void doNegativeClick() {
                    obbelixDialog.dismiss();
                }
            });
        }

    }

    @Override
    public void loadData() {
        showClearDataDialog();
    }

    @Override
    public boolean hasContent() {
        // Returns true when the list is null or empty, and false once it holds any feed.
        return feeds == null || feeds.isEmpty();
    }
}
