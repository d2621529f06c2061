package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedListActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The home page's history button opens the list; its second page holds the live sessions. */
    @Test
    public void aLongPressOnALiveSessionDeletesIt() throws Exception {
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        ((ViewPager) list.findViewById(R.id.fragment_container)).setCurrentItem(1);
        settle();
        ExpandableListView sessions = ((PullToRefreshFlowExpandableListView) list.fragments.get(1).getView()
                .findViewById(R.id.skin_feed_list_view)).getRefreshableView();
        // the month's header opens its sessions: the user's one (o1), not another user's (o2)
        sessions.expandGroup(0);
        assertEquals(1, sessions.getExpandableListAdapter().getChildrenCount(0));
        int row = sessions.getHeaderViewsCount() + sessions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));

        sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, row, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertFalse(FeedTestApp.ask(server, "1000107", "page=1").contains("o1"));
        assertFalse(texts(list.fragments.get(1).getView()).contains("2025年12月"));
    }
}
