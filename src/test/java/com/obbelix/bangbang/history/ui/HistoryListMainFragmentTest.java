package com.obbelix.bangbang.history.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.firstGroupShowsWhole;
import static com.obbelix.bangbang.feed.FeedTestApp.openPage;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static com.obbelix.bangbang.feed.FeedTestApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryListMainFragmentTest {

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
    public void theHistoryListsTheSearchedQuestionsAndTheUsersLiveSessions() throws Exception {
        searched();
        CorePageActivity page = openPage("HistoryListMainFragment", null);
        String history = texts(page.getWindow().getDecorView());
        assertTrue(history, history.contains("已搜到题目"));
        // The live tab beside it holds the user's one session from the server, not another user's.
        assertEquals(history, 1, history.split("答疑完成", -1).length - 1);
        // the pinned header, drawn over the first month's row, shows that row's month whole
        ExpandableListView list = ((PullToRefreshFlowExpandableListView) ((HistoryListMainFragment) top(page))
                .fragments.get(0).getView().findViewById(R.id.history_feed_list_plv)).getRefreshableView();
        assertTrue("the pinned header hides part of the month", firstGroupShowsWhole(list, "history-main"));
    }

    @Test
    public void theTitleBarsClearEmptiesTheSearchTab() throws Exception {
        searched();
        View history = openPage("HistoryListMainFragment", null).getWindow().getDecorView();
        tap(find(history, "清空"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        assertFalse(texts(history), texts(history).contains("已搜到题目"));
    }

    /** A question as the search page keeps it once the server has answered. */
    private static void searched() {
        FeedDetail searched = new FeedDetail();
        searched.setFid("f1");
        searched.setCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        searched.setSubject("10");
        searched.setStatsDsc("已搜到题目");
        FeedDetailDao.getInstance().insertFeedDetail(searched);
    }
}
