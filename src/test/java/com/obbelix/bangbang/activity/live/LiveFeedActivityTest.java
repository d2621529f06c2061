/*
 * Drives the live session feed from two entry points. The first test takes the live tab inside the
 * feed list and proves that a tap on a session's row starts the session feed with that session's
 * id. The second test opens the feed directly for one session, waits for its drawn pages to load,
 * and then follows its title menu into the rating page. Both tests wait in bounded settle loops,
 * because the lists fill only after server answers reach the main thread.
 */
package com.obbelix.bangbang.activity.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.feed.FeedListActivity;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The first live screens' session feed, opened with the order's id from the live feed list: the order's question as its title, a page for each of the student's images and the
 * teacher's drawn pages below; its menu rates the session.
 */
public class LiveFeedActivityTest extends ActServerCase {

    @Test
    public void liveTabOfTheFeedListOpensASessionsFeed() throws Exception {
        BuyClassTest.signIn(server, "10001");
        FeedListActivity feeds = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        ExpandableListView list = null;
        // Searches the feed list's fragments for the live tab's page and unwraps its
        // pull-to-refresh view to reach the plain expandable list inside.
        for (Fragment page : feeds.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveFeedListFragment) {
                list = (ExpandableListView) ((PullToRefreshFlowExpandableListView) page.getView()
                        .findViewById(R.id.skin_feed_list_view)).getRefreshableView();
            }
        }
        // The loop assumes the live page was found above. It keeps settling until the adapter has
        // at least one group, for up to ten rounds.
        for (int i = 0; i < 10 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            settle();
        }
        // the user's one session (o1) is the first group's only child
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The group must be expanded before the child is clicked, because a collapsed group's
        // children have no flat list position to click.
        list.expandGroup(0);
        // Packs group 0 and child 0 into a position, converts it to the list's flat index, and
        // clicks it as a finger would; no row view is passed.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent next = shadowOf(feeds).getNextStartedActivity();
        assertEquals(LiveFeedActivity.class.getName(), next.getComponent().getClassName());
        // The session's order id travels as the "fid" extra, which is the same key the second test
        // uses to open the feed directly.
        assertEquals("o1", next.getStringExtra("fid"));
    }

    @Test
    public void sessionFeedShowsTheOrdersImagesAndDrawnPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveFeedActivity.class);
        intent.putExtra("fid", "o3");
        LiveFeedActivity activity = Robolectric.buildActivity(LiveFeedActivity.class, intent).setup().get();
        ListView drawPages = (ListView) activity.findViewById(R.id.skin_drawpage_list);
        // The draw-page adapter is set only once the session's data has arrived, so a null adapter
        // means the data is still loading.
        for (int i = 0; i < 10 && drawPages.getAdapter() == null; i++) {
            settle();
        }

        assertEquals("二次函数的顶点怎么求？",
                ((TextView) activity.findViewById(R.id.skin_titlebar_title)).getText().toString());
        // Two pager pages, one for each of the order's student images stored for o3 on the server.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.live_viewpager)).getAdapter().getCount());
        assertEquals(1, drawPages.getAdapter().getCount());
        TextView page = (TextView) drawPages.getAdapter().getView(0, null, drawPages)
                .findViewById(R.id.history_screen_draw_footer_page);
        // The first drawn page sits at adapter index 0, but its footer counts from one.
        assertEquals("第1页", page.getText().toString());

        // the rating menu opens the rating page with the order, which is past its rating time
        activity.findViewById(R.id.skin_titlebar_menu).performClick();
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        // Builds the started rating intent as its own activity to read what it shows for o3. The
        // server's stored creation time for o3 is old enough that the page reports the rating
        // window as closed.
        RatingActivity ratingPage = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
        assertEquals("已超过评价时间",
                ((TextView) ratingPage.findViewById(R.id.skin_tv_comment)).getText().toString());
    }
}
