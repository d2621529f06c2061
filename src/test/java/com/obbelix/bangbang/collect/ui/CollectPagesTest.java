/*
 * Robolectric tests that open the collection list page through CollectListFragment against a
 * StubServer, which is started signed in before each test and stopped after it. Each test opens
 * the list with a type argument and finds the inner list fragment by its tag. It reads the texts
 * shown, taps a row and then checks which fragment is on top and what its web content holds. The
 * second test also queries the server directly, so it checks server state and not only the screen.
 */
package com.obbelix.bangbang.collect.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.groupShowsWhole;
import static com.obbelix.bangbang.feed.FeedTestApp.openPage;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static com.obbelix.bangbang.feed.FeedTestApp.webPage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollectPagesTest {

    /**
     * Replaced before each test by signIn and stopped by stopServer after it; the second test
     * queries it directly through FeedTestApp.ask.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collectedQuestionsListTheUsersOwnAndOpenTheirPoint() throws Exception {
        // Type 1 opens the question list, whose rows live in the child fragment tagged
        // CollectTopicListFragment.
        CorePageActivity activity = openList(1);
        View topics = activity.getTopFragment().getChildFragmentManager()
                .findFragmentByTag("CollectTopicListFragment").getView();
        String list = texts(topics);
        // The list must hold both of the user's own topics and leave out #一般过去时#; the list text is
        // the failure message, so a failing run shows what was on screen.
        assertTrue(list, list.contains("#一元一次方程#") && list.contains("#力#"));
        assertFalse(list, list.contains("#一般过去时#"));
        // the pinned header, drawn over the first month's row, shows that row's month whole
        assertTrue("the pinned header hides part of the month", groupShowsWhole(
                (ExpandableListView) topics.findViewById(R.id.skin_feed_collection_list_view), 0, "collect-topics"));

        // A tap on a row's point opens the point's page, with its text from the server.
        click(topics, "#一元一次方程#");
        // After the tap the detail main page must be on top instead of the list, and the text
        // webPage reads from its view must contain the point's English text.
        assertTrue(activity.getTopFragment() instanceof CollectCenterDetailMainFragment);
        assertTrue(webPage(activity.getTopFragment().getView()).contains("An equation in one unknown"));
    }

    @Test
    public void aPointTakenOutOfTheCollectionLeavesTheServersList() throws Exception {
        // Type 2 opens the point list, found under the tag CollectCenterListFragment; unlike the
        // first test, this one runs without native graphics.
        CorePageActivity activity = openList(2);
        View points = activity.getTopFragment().getChildFragmentManager()
                .findFragmentByTag("CollectCenterListFragment").getView();
        click(points, "一元一次方程");
        // A point row opens CollectCenterDetailFragment, not the detail main page that the
        // question list opens.
        assertTrue(activity.getTopFragment() instanceof CollectCenterDetailFragment);
        // the point, listed by the server, shows its text
        assertTrue(webPage(activity.getTopFragment().getView()).contains("An equation in one unknown"));

        // The title bar's menu takes the point on screen out of the collection.
        activity.getTopFragment().getView().findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        // The checks follow settle, so they see the state after the menu tap's work has had a
        // chance to run.
        settle();
        // The server's answer to feed_10019 at offset=0 must no longer name the removed point.
        assertFalse(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("一元一次方程"));
        // The point list must then show 收藏知识胜于积累金银; the list text again serves as the failure
        // message.
        assertTrue(texts(points), texts(points).contains("收藏知识胜于积累金银"));
    }

    /** Opens the question (1) or point (2) list as the collect entrance does. */
    private static CorePageActivity openList(int type) throws Exception {
        // The "type" int is the only argument set; openPage opens the page by its fragment name
        // with these arguments.
        Bundle args = new Bundle();
        args.putInt("type", type);
        return openPage("CollectListFragment", args);
    }
}
