/*
 * Robolectric tests of the history page, each run against a StubServer that signIn starts with a
 * user signed in and stopPage stops afterwards. Every test first puts questions into the local
 * feed store and only then opens the page with openPage, so the page has rows to show. Seeding is
 * done either by searched(), which inserts one answered row through the DAO, or by
 * FeedTestApp.search, which stores questions as the search page does. The tests then read the
 * page's visible text, tap its clear action or its rows, and check which page each tap starts.
 */
package com.obbelix.bangbang.history.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.groupShowsWhole;
import static com.obbelix.bangbang.feed.FeedTestApp.openPage;
import static com.obbelix.bangbang.feed.FeedTestApp.search;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static com.obbelix.bangbang.feed.FeedTestApp.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.collect.ui.CollectCenterDetailMainFragment;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryListMainFragmentTest {

    /**
     * A new server for each test, so no test sees another's registered answers.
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
    public void theHistoryListsTheSearchedQuestionsAndTheUsersLiveSessions() throws Exception {
        searched();
        CorePageActivity page = openPage("HistoryListMainFragment", null);
        // texts joins the visible text of the whole window into one string, which also serves as
        // the failure message of the assertions.
        String history = texts(page.getWindow().getDecorView());
        assertTrue(history, history.contains("已搜到题目"));
        // The live tab beside it holds the user's one session from the server, not another user's.
        assertEquals(history, 1, history.split("答疑完成", -1).length - 1);
        // the pinned header, drawn over the first month's row, shows that row's month whole
        ExpandableListView list = ((PullToRefreshFlowExpandableListView) ((HistoryListMainFragment) top(page))
                .fragments.get(0).getView().findViewById(R.id.history_feed_list_plv)).getRefreshableView();
        // The list is reached through the page's first child fragment, whose pull-to-refresh
        // wrapper holds the real ExpandableListView that groupShowsWhole checks at group 0.
        assertTrue("the pinned header hides part of the month", groupShowsWhole(list, 0, "history-main"));
    }

    @Test
    public void theTitleBarsClearEmptiesTheSearchTab() throws Exception {
        searched();
        View history = openPage("HistoryListMainFragment", null).getWindow().getDecorView();
        // Tapping "清空" only raises a confirmation dialog; the row is expected gone only after the
        // dialog's right button is tapped.
        tap(find(history, "清空"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        // The same decor view is read again, so the check sees the open page after it has changed
        // rather than a page opened anew.
        assertFalse(texts(history), texts(history).contains("已搜到题目"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerOnARowsMiddleOpensItsQuestionAndOnItsPointThePoint() throws Exception {
        // kept with the server's answer, as the search page keeps them
        search("unit of banana");
        search("unit of force");
        // the found one kept with its question's knowledge point, which the stand-in's answers don't name
        List<com.obbelix.bangbang.comm.model.FeedDetail> kept = FeedDBHelper.getInstance().getAllData();
        // kept.size() - 1 picks the row stored last; get(0) needs that row to have at least one
        // answer.
        FeedAnswer answer = kept.get(kept.size() - 1).getAnswers().get(0);
        answer.setPointSubjectName("物理");
        answer.setPointName("力");
        // The edited row is written back before the history page opens, so the page reads the
        // subject and point set here.
        FeedDBHelper.getInstance().update(kept.get(kept.size() - 1));
        CorePageActivity page = openPage("HistoryListMainFragment", null);
        View history = page.getWindow().getDecorView();
        // Each status text's parent, the row around the text, is tapped, and both taps must start
        // FeedSearchResultFragment, read from the switch_page extra.
        for (String status : new String[]{"没有找到答案", "#力#"}) {
            tap((View) find(history, status).getParent());
            // getNextStartedActivity takes and removes the queued intent, so the second pass sees
            // only the intent from its own tap.
            CoreSwitchBean opened = shadowOf(page).getNextStartedActivity().getParcelableExtra("switch_page");
            assertEquals(status, "FeedSearchResultFragment", opened.getPageName());
        }
        // Tapping the point text itself, not its row, opens CollectCenterDetailMainFragment inside
        // the same activity, checked as its top fragment.
        tap(find(history, "#力#"));
        assertTrue(top(page) instanceof CollectCenterDetailMainFragment);
    }

    /** A question as the search page keeps it once the server has answered. */
    private static void searched() {
        FeedDetail searched = new FeedDetail();
        searched.setFid("f1");
        // The creation time is stored as whole seconds since the epoch, written as a string.
        searched.setCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        searched.setSubject("10");
        searched.setStatsDsc("已搜到题目");
        // Inserted straight through the DAO, with no server call.
        FeedDetailDao.getInstance().insertFeedDetail(searched);
    }
}
