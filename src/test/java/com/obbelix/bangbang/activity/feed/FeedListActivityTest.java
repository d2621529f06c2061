/*
 * Exercises the live-session tab of FeedListActivity against a stub server started with a
 * signed-in user. One test deletes the user's session by long press and checks both the server and
 * the page. The other opens the tab, the month and a session by finger and checks the started
 * intent. Each test starts its own server in @Before and stops it in @After.
 */
package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.live.LiveFeedActivity;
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
        // startSignedIn returns the stub server the app talks to, with a user already signed in.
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
        // The long-click listener takes a list position: headers come first, then the flat
        // position of child 0 of group 0. With one header, that child sits at flat 1, so row is 2.
        int row = sessions.getHeaderViewsCount() + sessions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));

        // Calls the long-click listener directly with a null view instead of sending touch events.
        sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, row, 0);
        // The delete is carried out by the confirm dialog's 确定 button.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Asks the stub server under 1000107 for page 1; the deleted o1 must be gone.
        assertFalse(FeedTestApp.ask(server, "1000107", "page=1").contains("o1"));
        // With its only session gone, the month's heading leaves the page too.
        assertFalse(texts(list.fragments.get(1).getView()).contains("2025年12月"));
    }

    /** By finger: the 老师答疑 tab, its month's header opens, and a session under it opens its page. */
    @Test
    public void aFingerOpensTheLiveSessionsMonthAndASessionInIt() throws Exception {
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        // find locates the view showing that text and tap sends a finger to it.
        tap(find(list.getWindow().getDecorView(), "老师答疑"));
        // the pager's slide to the tab ends with the screen's next frame
        list.findViewById(R.id.fragment_container).computeScroll();
        View sessions = list.fragments.get(1).getView();
        // Tapping the month header opens its sessions; 答疑完成 is the text on the user's session row.
        tap(sessions.findViewById(R.id.skin_feed_group_item_month));
        tap(find(sessions, "答疑完成"));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveFeedActivity.class.getName(), opened.getComponent().getClassName());
        // The session page is started with the session's fid, o1.
        assertEquals("o1", opened.getStringExtra("fid"));
    }
}
