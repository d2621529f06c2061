package com.obbelix.bangbang.history.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.openPage;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.FeedDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void theHistoryListsTheSearchedQuestionsAndTheUsersLiveSessions() throws Exception {
        // A question as the search page keeps it once the server has answered.
        FeedDetail searched = new FeedDetail();
        searched.setFid("f1");
        searched.setCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        searched.setSubject("10");
        searched.setStatsDsc("已搜到题目");
        FeedDetailDao.getInstance().insertFeedDetail(searched);

        String history = texts(openPage("HistoryListMainFragment", null).getWindow().getDecorView());
        assertTrue(history, history.contains("已搜到题目"));
        // The live tab beside it holds the user's one session from the server, not another user's.
        assertEquals(history, 1, history.split("答疑完成", -1).length - 1);
    }
}
