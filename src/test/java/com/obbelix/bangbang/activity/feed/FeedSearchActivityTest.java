/*
 * Exercises the search answer page, the older collection list, the history list and the share
 * screens against a stub server with a signed-in user. Most tests start from FeedTestApp.search or
 * keptPhotoQuestion and collect answers through the title bar. They then read what the server
 * holds through collectedAnswers, or what a newly built activity shows through texts.
 * FeedCacheManager and the collect and testing-centre databases outlive a test, so some tests
 * clear them first or last. ViewUtil's click time is cleared before and after each test so one
 * test's taps are not timed against another's.
 */
package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.groupShowsWhole;
import static com.obbelix.bangbang.feed.FeedTestApp.menuIcon;
import static com.obbelix.bangbang.feed.FeedTestApp.screenshot;
import static com.obbelix.bangbang.feed.FeedTestApp.search;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static com.obbelix.bangbang.feed.FeedTestApp.uncoloured;
import static com.obbelix.bangbang.feed.FeedTestApp.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.camera.ImagePublishActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.data.manager.FeedManager;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.db.TestingCenterDBHelper;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.BaseFeed;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.comm.ViewUtil;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedSearchActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
        // Cleared at both ends of each test, like in tapCollect, so taps are not timed against
        // earlier ones.
        ViewUtil.clearLastClickTime();
    }

    @After
    public void stopServer() {
        server.stop();
        ViewUtil.clearLastClickTime();
    }

    /** The answers of the feed that the server holds as the user's collects. */
    private String collectedAnswers(String fid) throws Exception {
        // Keeps, in server order, the aid of each collect whose fid matches: one match on q3 gives
        // "[q3]", none gives "[]".
        List<String> aids = new ArrayList<String>();
        // Asks the stub server under fav_10005 from offset 0 and parses the list field of the
        // reply as a JSON array.
        for (Object collect : JSON.parseArray(JSON.parseObject(FeedTestApp.ask(server, "fav_10005", "offset=0")).getString("list"))) {
            if (fid.equals(((JSONObject) collect).getString("fid"))) {
                aids.add(((JSONObject) collect).getString("aid"));
            }
        }
        return aids.toString();
    }

    private void tapCollect(FeedSearchActivity result) throws Exception {
        // Cleared first so this tap is not timed against the previous one; settle then lets the
        // collect request finish.
        ViewUtil.clearLastClickTime();
        result.findViewById(R.id.skin_titlebar_menu2).performClick();
        settle();
    }

    @Test
    public void aTypedQuestionShowsTheAnswerFoundWhichIsCollectedAndUncollected() throws Exception {
        FeedSearchActivity result = search("unit of force");
        // webPage reads the result web view's content, which holds the question and its answer.
        assertTrue(webPage(result.currentFragment.getView().findViewById(R.id.feed_search_result_webview)).contains("What is the unit of force?the newton (N)"));

        tapCollect(result);
        assertTrue(result.findViewById(R.id.skin_titlebar_menu2).isSelected());
        // The server now holds one collect for this feed, with answer q3.
        assertEquals("[q3]", collectedAnswers(result.feedId));

        // the un-collect takes the collect off the device only
        tapCollect(result);
        assertFalse(result.findViewById(R.id.skin_titlebar_menu2).isSelected());
        assertNull(FeedCacheManager.getInstance().getCollect("q3"));
    }

    @Test
    public void collectedAnswersAreListedInTheOlderCollectionList() throws Exception {
        // Two searches, each collected, give collects with aids q3 and q2.
        tapCollect(search("unit of force"));
        tapCollect(search("past tense"));
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        List<String> aids = new ArrayList<String>();
        // The first fragment of the older list holds the question collects, read through its
        // collects field.
        for (FeedCollect collect : ((FeedCollectFragment) collection.fragments.get(0)).collects) {
            aids.add(collect.getAid());
        }
        // containsAll ignores order and any other collects on the device; both aids must be
        // present.
        assertTrue(aids.toString(), aids.containsAll(Arrays.asList("q3", "q2")));
    }

    @Test
    public void theOlderCollectionListsSubjectFilterOpensByFinger() throws Exception {
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        // Tapping the title menu shows the subject grid.
        tap(collection.titleMenu);
        assertEquals(View.VISIBLE, collection.subjectGrid.getVisibility());
    }

    /** The older collection list, once the newer collect centre has copied the server's collects to the device. */
    private View collectionAfterTheCollectCentre() throws Exception {
        Bundle args = new Bundle();
        // Type 1 is passed in the arguments of the CollectListFragment page.
        args.putInt("type", 1);
        ActivityController<CorePageActivity> centre = Robolectric.buildActivity(CorePageActivity.class, new Intent()
                .putExtra("switch_page", new CoreSwitchBean("CollectListFragment", args, CoreAnim.none))).setup();
        settle();
        // Closed once settled; the older list built next reads the collects it copied to the
        // device.
        centre.destroy();
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        return collection.getWindow().getDecorView();
    }

    @Test
    public void theOlderCollectionListShowsTheQuestionsThatTheCollectCentreCopied() throws Exception {
        View window = collectionAfterTheCollectCentre();
        // Each question is listed with its subject in brackets before its text.
        assertTrue(texts(window), texts(window).contains("[数学] Solve 2x + 3 = 11 for x."));
        assertTrue(texts(window), texts(window).contains("[物理] What is the unit of force?"));
    }

    @Test
    public void theOlderCollectionListOpensWithNoUserSignedIn() throws Exception {
        // With the current user removed, the list still opens and shows its empty text.
        UserManager.deleteCurUserInfo();
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        assertTrue(texts(collection.getWindow().getDecorView()).contains("还没有收藏过题目"));
    }

    @Test
    public void aQuestionWithAPictureInItsTextKeepsTheTextAfterItInTheOlderCollectionList() throws Exception {
        // The device store saves the comm.model FeedCollect, not the imported model.FeedCollect.
        com.obbelix.bangbang.comm.model.FeedCollect collect = new com.obbelix.bangbang.comm.model.FeedCollect();
        collect.setFavId("900");
        collect.setFid("q9");
        collect.setType(3);
        collect.setSubject("2");
        // createTime is stored in seconds, hence the division of the millisecond clock by 1000.
        collect.setCreateTime(System.currentTimeMillis() / 1000);
        // A picture span sits inside the question's HTML; the text after it, "for x.", must still
        // be shown.
        collect.setQuestion("<p>Solve <span data-src=\"/question_bank/f.png\"></span> for <b>x</b>.</p>");
        CollectDBHelper.getInstance().save(collect);
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        String shown = texts(collection.getWindow().getDecorView());
        assertTrue(shown, shown.contains("for x."));
    }

    /**
     * After a subject pick (the grid slides away), a finger on two rows asks for their questions,
     * which the older history then lists with their dates, a typed one with its text, and opens.
     */
    @Test
    public void questionsTappedInTheOlderCollectionListAfterASubjectPickKeepTheirCollectsAndOpenFromTheHistory() throws Exception {
        // the questions that earlier tests kept on the device go
        FeedCacheManager.getInstance().clear();
        FeedSearchActivity typed = search("past tense");
        tapCollect(typed);
        View window = collectionAfterTheCollectCentre();
        // For each row the title menu opens the subject grid, and substring(1, 3) picks the
        // subject between the brackets: "[数学] Solve…" gives 数学. Tapping it filters the list and
        // the grid slides away, then the row itself is tapped.
        for (String row : new String[] {"[数学] Solve 2x + 3 = 11 for x.", "[英语] Give the past tense of \"go\"."}) {
            tap(window.findViewById(R.id.skin_titlebar_menu));
            tap(find(window.findViewById(R.id.skin_subject_and_term_grid), row.substring(1, 3)));
            tap(find(window, row));
        }
        // The server still holds exactly one collect for q1, so tapping its row neither added nor
        // dropped one.
        assertEquals("[q1]", collectedAnswers("q1"));

        FeedListActivity history = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        ExpandableListView rows = ((PullToRefreshFlowExpandableListView) history.fragments.get(0).getView()
                .findViewById(R.id.skin_feed_list_view)).getRefreshableView();
        // A missing or zero time would be formatted in 1970; no row may show it.
        assertFalse(texts(rows), texts(rows).contains("1970"));
        // Each entry holds the fid, the subject, the text the opened page shows in its search box,
        // and part of the answer.
        String[][] kept = {{"q1", "数学", "Solve 2x + 3 = 11 for x.", "x = 4"}, {typed.feedId, "英语", "past tense", "went"}};
        for (String[] question : kept) {
            View row = null;
            // Scans the visible rows; each row's tag under the layout id holds its feed. A later
            // match replaces an earlier one, and row stays null if none matches.
            for (int i = 0; i < rows.getChildCount(); i++) {
                Object feed = rows.getChildAt(i).getTag(R.layout.view_feed_child_item);
                row = feed instanceof BaseFeed && question[0].equals(((BaseFeed) feed).getFid()) ? rows.getChildAt(i) : row;
            }
            // the row shows the question's subject and date
            assertTrue(texts(rows), row != null && texts(row).matches(question[1] + "\n.*\n\\d+-\\d+ \\d+:\\d+\n"));
            tap(row);
            // The page is built from the intent the history row started.
            FeedSearchActivity page = Robolectric.buildActivity(FeedSearchActivity.class,
                    shadowOf(history).getNextStartedActivity()).setup().get();
            settle();
            // searchText shows the question's text.
            assertEquals(question[2], page.searchText.getText().toString());
            assertTrue(webPage(page.currentFragment.getView().findViewById(R.id.feed_search_result_webview)).contains(question[3]));
        }
    }

    @Test
    public void aStarOnAQuestionOfTheOlderCollectionListShowsAfterAReloadTillItIsTakenOff() throws Exception {
        View window = collectionAfterTheCollectCentre();
        for (String menu : new String[] {"标星", "取消标星"}) {
            // The first row of the list is used; its place in the window gives where to put the
            // finger.
            View row = window.findViewById(R.id.skin_list_layout);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            // Down 10 pixels inside the row's top left, then a second of idle main looper before
            // the up, which makes a long press that shows the row's popup.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
            tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), menu));
            // A new list is built each round, so the star is checked after a reload; 标星 is picked
            // first, 取消标星 second.
            window = Robolectric.buildActivity(CollectionListActivity.class).setup().get().getWindow().getDecorView();
            settle();
            // The highlight must show after 标星 and be gone after 取消标星.
            assertEquals(menu, "标星".equals(menu), window.findViewById(R.id.single_highlight).isShown());
        }
    }

    @Test
    public void theCollectButtonFollowsTheAnswerPagedTo() throws Exception {
        // The search for "of" finds two answers, one per page.
        FeedSearchActivity result = search("of");
        ViewPager answers = (ViewPager) result.findViewById(R.id.skin_answer_viewpager);
        assertEquals(2, answers.getAdapter().getCount());
        answers.setCurrentItem(1);
        tapCollect(result);
        // The collect tapped on page 1 is recorded with aid q3.
        assertEquals("[q3]", collectedAnswers(result.feedId));

        answers.setCurrentItem(0);
        // Paging away clears the selected state and paging back restores it, so the button follows
        // the answer shown.
        assertFalse(result.findViewById(R.id.skin_titlebar_menu2).isSelected());
        answers.setCurrentItem(1);
        assertTrue(result.findViewById(R.id.skin_titlebar_menu2).isSelected());
    }

    @Test
    public void aTypedQuestionIsKeptInMyQuestionsAndOpensFromThereWithoutTheSearchButtonsTillTheyAreCleared() throws Exception {
        String fid = search("past tense").feedId;
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        ExpandableListView questions = ((PullToRefreshFlowExpandableListView) list.fragments.get(0).getView()
                .findViewById(R.id.skin_feed_list_view)).getRefreshableView();
        Intent opened = null;
        // The outer loop has no group bound; it stops once the typed question is found and its row
        // opened.
        for (int group = 0; opened == null; group++) {
            for (int child = 0; opened == null && child < questions.getExpandableListAdapter().getChildrenCount(group); child++) {
                if (fid.equals(((BaseFeed) questions.getExpandableListAdapter().getChild(group, child)).getFid())) {
                    // performItemClick takes a list position: header count plus the child's flat
                    // position.
                    questions.performItemClick(null, questions.getHeaderViewsCount() + questions.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child)), 0);
                    opened = shadowOf(list).getNextStartedActivity();
                }
            }
        }
        FeedSearchActivity result = Robolectric.buildActivity(FeedSearchActivity.class, opened).setup().get();
        settle();
        assertTrue(webPage(result.currentFragment.getView().findViewById(R.id.feed_search_result_webview)).contains("went"));
        // Opened from the history, the page shows no 重新搜索 text and hides red_contain.
        assertFalse(texts(result.getWindow().getDecorView()).contains("重新搜索"));
        assertEquals(View.GONE, result.findViewById(R.id.red_contain).getVisibility());

        // the title bar's word clears my questions, once confirmed
        tap(find(list.getWindow().getDecorView(), "清空"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // After the clear is confirmed the list holds no month groups.
        assertEquals(0, questions.getExpandableListAdapter().getGroupCount());
    }

    /** The answer page's hint, the history's tabs and rows, the collection's questions and points: none in colour 0. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOlderListsAndAnswersDrawTheirTextsInTheirSkinsColours() throws Exception {
        // The testing-centre store is emptied so the collection's points show only the one added
        // below.
        TestingCenterDBHelper.getInstance().deleteAll();
        FeedSearchActivity result = search("unit of force");
        // uncoloured returns an empty string when no text in the view is drawn in colour 0.
        assertEquals("", uncoloured(result.currentFragment.getView().findViewById(R.id.skin_feed_search_slip_hints)));
        tapCollect(result);
        TestCenterBean point = new TestCenterBean();
        point.setSubject("数学");
        point.setPointName("一元一次方程");
        // The point is passed as the detail page's content; tapping its title-bar menu adds it to
        // what the collection lists under 考点.
        tap(Robolectric.buildActivity(TestCenterDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TestCenterDetailActivity.class).putExtra("content", point)).setup().get().findViewById(R.id.skin_titlebar_menu));

        FeedListActivity history = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        View window = history.getWindow().getDecorView();
        // Both history tabs are checked: 0 for questions, 1 for live sessions.
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) history.findViewById(R.id.fragment_container)).setCurrentItem(tab);
            PullToRefreshFlowExpandableListView list = (PullToRefreshFlowExpandableListView) history.fragments
                    .get(tab).getView().findViewById(R.id.skin_feed_list_view);
            // Opens the first month so rows sit under the pinned header.
            list.getRefreshableView().expandGroup(0);
            settle();
            // the list's pinned header, drawn over its first month row, shows the month
            int[] at = new int[2];
            list.getLocationInWindow(at);
            Bitmap shot = screenshot(window, "history-" + tab);
            int dark = 0;
            for (int x = 0; x < 120; x++) {
                for (int y = at[1]; y < at[1] + 40; y++) {
                    // Counts pixels in the 120 by 40 area at the list's top whose red channel is
                    // below 0x99; any such pixel counts as month text drawn there.
                    dark += Color.red(shot.getPixel(x, y)) < 0x99 ? 1 : 0;
                }
            }
            assertTrue("no month on the pinned header", dark > 0);
        }
        assertTrue(texts(window), texts(window).contains("2025年12月"));
        // After both tabs, no text in the history window may use colour 0.
        assertEquals("", uncoloured(window));

        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        settle();
        window = collection.getWindow().getDecorView();
        screenshot(window, "collection-questions");
        // The 考点 tab lists the point added above with its label on the next line.
        tap(find(window, "考点"));
        screenshot(window, "collection-points");
        assertTrue(texts(window), texts(window).contains("一元一次方程\n重要考点"));
        assertEquals("", uncoloured(window));
    }

    /** The older home's 历史, on both tabs: the month row under the pinned one has no expand icon over its month; a finger folds an open month. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOlderHistorysSecondMonthRowShowsItsMonthWhole() throws Exception {
        // Cleared so the history holds only the questions added here.
        FeedCacheManager.getInstance().clear();
        for (String[] question : new String[][] {{"f11", "1762000000"}, {"f12", "1765000000"}}) {
            // Each question is added with its fid and a createTime in seconds.
            FeedManager.getInstance().addFeed(JSONToBeanHandler.fromJsonString("{\"fid\": \"" + question[0]
                    + "\", \"createTime\": \"" + question[1] + "\"}", FeedDetail.class));
        }
        // two questions and two live sessions, a month apart
        JsonObject session = server.data().getAsJsonArray("liveFeeds").get(0).getAsJsonObject().deepCopy();
        // A copy of the first live session with a new fid and later time, so the live tab has two
        // months too.
        session.addProperty("fid", "o9");
        session.addProperty("createTime", "1767300000");
        server.data().getAsJsonArray("liveFeeds").add(session);
        ActivityController<ObbelixMainActivity> main = Robolectric.buildActivity(ObbelixMainActivity.class).setup();
        settle();
        // The history is opened from the home screen's history button and built from the intent it
        // started.
        tap(main.get().findViewById(R.id.home_history));
        FeedListActivity history = Robolectric.buildActivity(FeedListActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The home screen is taken through pause, stop and destroy once it has started the
        // history.
        main.pause().stop().destroy();
        settle();
        String[] tabs = {"拍照搜题", "老师答疑"};
        for (int tab = 0; tab < tabs.length; tab++) {
            tap(find(history.getWindow().getDecorView(), tabs[tab]));
            // the pager's slide to the tab ends with the screen's next frame
            history.findViewById(R.id.fragment_container).computeScroll();
            ExpandableListView months = ((PullToRefreshFlowExpandableListView) history.fragments.get(tab).getView()
                    .findViewById(R.id.skin_feed_list_view)).getRefreshableView();
            // groupShowsWhole checks month row 1, the one under the pinned row, and saves a shot
            // named after the tab.
            assertTrue(texts(months), groupShowsWhole(months, 1, "history-months-" + tab));
        }
        // on 拍照搜题, one finger on the open month row folds it, one more opens it
        View questions = history.fragments.get(0).getView();
        tap(find(history.getWindow().getDecorView(), "拍照搜题"));
        history.findViewById(R.id.fragment_container).computeScroll();
        String open = texts(questions);
        tap(questions.findViewById(R.id.skin_feed_group_item_month));
        // A fold hides the month's questions, so fewer texts show; the second tap must restore the
        // exact same texts.
        assertTrue(open, open.length() > texts(questions).length());
        tap(questions.findViewById(R.id.skin_feed_group_item_month));
        assertEquals(open, texts(questions));
        // later tests' history lists start without these questions
        FeedCacheManager.getInstance().clear();
    }

    @Test
    public void aQuestionFoundOnlyWhenEveryWordMatches() throws Exception {
        // "banana" is not in any question, so even though "unit of" matches, no question is found.
        FeedSearchActivity result = search("unit of banana");
        assertTrue(texts(result.getWindow().getDecorView()).contains("无结果"));
        assertEquals("11", result.currentFeedDetail.getStats());
        // redoing goes back to the text input
        click(result.getWindow().getDecorView(), "重新搜索");
        // The 重新搜索 button starts TextSearchActivity.
        assertEquals(TextSearchActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /** A photo question kept with its answers, live offered, opened from the list as a photo one. */
    private FeedSearchActivity keptPhotoQuestion() throws Exception {
        // A blank 400 by 300 PNG is written to the cache so the kept question's img path names a
        // real file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The kept question has two answers, q3 with subject 3 and q2 with subject 2, and liveAble
        // true.
        FeedDetailDao.getInstance().insertFeedDetail(JSONToBeanHandler.fromJsonString("{\"fid\": \"f9\", \"img\": \""
                + photo.getPath() + "\", \"liveAble\": true, \"answers\": [{\"aid\": \"q3\", \"subject\": \"3\","
                + " \"stem_html\": \"What is the unit of force?\", \"answer\": \"the newton (N)\"}, {\"aid\": \"q2\","
                + " \"subject\": \"2\", \"stem_html\": \"Give the past tense of \\\"go\\\".\", \"answer\": \"went\"}]}", FeedDetail.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedSearchActivity.class)
                .putExtra("feed_id", "f9").putExtra("from_history", true);
        FeedSearchActivity result = Robolectric.buildActivity(FeedSearchActivity.class, intent).setup().get();
        settle();
        return result;
    }

    @Test
    public void aPhotoQuestionsStarCollectsAndUncollectsByFingerAndItsMoreMenuAsksForHelp() throws Exception {
        FeedSearchActivity result = keptPhotoQuestion();
        View star = result.findViewById(R.id.skin_titlebar_menu2);
        // menuIcon gives the star's drawable; identity checks show it changes on collect and
        // returns to the same object on un-collect.
        Drawable plain = menuIcon(star);
        tap(star);
        assertEquals("[q3]", collectedAnswers("f9"));
        assertNotSame(plain, menuIcon(star));
        tap(star);
        assertNull(FeedCacheManager.getInstance().getCollect("q3"));
        assertSame(plain, menuIcon(star));

        View more = result.findViewById(R.id.skin_titlebar_menu);
        menuIcon(more);
        tap(more);
        // 求助 in the more menu's popup starts ShareSubjectDialogActivity.
        tap(find(result.findViewById(R.id.popup_menu), "求助"));
        assertEquals(ShareSubjectDialogActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * By finger (the classmates' list measures text, so it needs real graphics): an answer shared
     * with a word and 物理, and another with none and 数学, each listed with its word (or else its
     * question) under its subject, opening its page, which takes a like and counts it, as the row
     * does when the list is opened again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnswerSharedWithTheClassIsListedAndOpensItsPageWhichTakesALike() throws Exception {
        FeedSearchActivity result = keptPhotoQuestion();
        // Each share is a word and a subject; the second has an empty word.
        String[][] shares = {{"Newtons, as on page 12.", "物理"}, {"", "数学"}};
        for (int i = 0; i < shares.length; i++) {
            ((ViewPager) result.findViewById(R.id.skin_answer_viewpager)).setCurrentItem(i);
            tap(result.findViewById(R.id.skin_titlebar_menu));
            tap(find(result.findViewById(R.id.popup_menu), "分享"));
            ShareSubjectDialogActivity dialog = Robolectric.buildActivity(ShareSubjectDialogActivity.class,
                    shadowOf(result).getNextStartedActivity()).setup().get();
            ((EditText) dialog.findViewById(R.id.skin_subject_dialog_message)).setText(shares[i][0]);
            tap(find(dialog.getWindow().getDecorView(), shares[i][1]));
            tap(find(dialog.getWindow().getDecorView(), "确定"));
            // Confirming closes the dialog.
            assertTrue(dialog.isFinishing());
        }
        ShareActivity list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        // A share with no word is listed by its question instead, so the second row is looked up
        // by the q2 question's text.
        shares[1][0] = "Give the past tense of \"go\".";
        for (String[] share : shares) {
            // find returns the text's view; its parent is the whole row.
            View row = (View) find(list.getWindow().getDecorView(), share[0]).getParent();
            // The row shows the subject, then the word or question on the next line.
            assertTrue(texts(row), texts(row).contains(share[1] + "\n" + share[0]));
            tap(row);
            ShareAutoDetailActivity page = Robolectric.buildActivity(ShareAutoDetailActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            settle();
            tap(page.findViewById(R.id.skin_share_auto_detail_like_layout));
            // One tap on the like layout makes the count 1.
            assertEquals("1", ((TextView) page.findViewById(R.id.skin_share_auto_detail_like_count_tv)).getText().toString());
        }
        // opened again, the list counts the likes on the rows
        list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        View row = (View) find(list.getWindow().getDecorView(), shares[0][0]).getParent();
        assertTrue(texts(row), texts(row).endsWith("赞 1\n"));
    }

    @Test
    public void theLiveButtonOpensTheSessionWithTheUsersClassTimeOrTheClassShopWithout() throws Exception {
        FeedSearchActivity result = keptPhotoQuestion();
        // The account has class time, so the live button opens a CorePage that stays open.
        result.findViewById(R.id.skin_feed_search_buttom_live_layout).performClick();
        settle();
        CorePageActivity live = Robolectric.buildActivity(CorePageActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        assertFalse(live.isFinishing());

        // With secNum set to 0 in account 10001, the same button starts BuyClassActivity instead.
        server.data().getAsJsonObject("pay").getAsJsonObject("accounts").getAsJsonObject("10001").addProperty("secNum", 0);
        // Cleared so the second press is not timed against the first.
        ViewUtil.clearLastClickTime();
        result.findViewById(R.id.skin_feed_search_buttom_live_layout).performClick();
        settle();
        assertEquals(BuyClassActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoFromTheCameraIsSearchedAndKeptInMyQuestions() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Wi-Fi-only updating is turned off before the publish screen starts.
        AccountUtil.setWifiOnlyUpdate(RuntimeEnvironment.getApplication(), false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePublishActivity.class);
        intent.putExtra("pic_url", photo.getPath());
        ImagePublishActivity publish = Robolectric.buildActivity(ImagePublishActivity.class, intent).setup().get();
        // the crop guide's video closes, then the photo shows under the crop box
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        click(publish.getWindow().getDecorView(), "提交");
        // 继续上传 in the dialog goes on with the upload, which starts the answer page.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续上传");
        Intent shown = shadowOf(publish).getNextStartedActivity();
        FeedSearchActivity result = Robolectric.buildActivity(FeedSearchActivity.class, shown).setup().get();
        // Settles up to ten times, stopping as soon as 上传失败 shows.
        for (int i = 0; i < 10 && !texts(result.getWindow().getDecorView()).contains("上传失败"); i++) {
            settle();
        }
        // The upload's address is a hidden key (feed_10009): it ends in the URL error.
        assertTrue(texts(result.getWindow().getDecorView()).contains("上传失败\n重新上传\n"));

        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
        settle();
        // The failed question is kept in the history's first tab, shown as 上传失败.
        assertTrue(texts(list.fragments.get(0).getView()).contains("上传失败"));
    }
}
