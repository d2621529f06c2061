/*
 * Walks the exercise screens from the main screen's exercise tab: a chapter, its first pass, two
 * answers, submission, then the result and its analysis. The tests check what the stub server
 * records and what the analysis page starts. answerTheFirstPass and analysisOfTheFirstPass build
 * that path step by step. The static next, which CompositionActivitiesTest imports too, turns the
 * intent each screen started into the next activity.
 */
package com.obbelix.bangbang.activity.exercise;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.comm.ClickUtils;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.obbelix.bangbang.exercise.ui.ExercisePassTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExercisePassActivityTest extends ActServerCase {

    @After
    public void forgetLastTap() {
        ClickUtils.clearLastClickTime();
        UserManager.deleteCurUserInfo();
    }

    @Test
    public void olderScreensAnswerAPassAndTheServerGradesIt() throws Exception {
        answerTheFirstPass();
        // answerTheFirstPass alone does not sign in on the server, so the stars for pass s1#1 are
        // stored under guest: three expected.
        assertEquals(3, server.data().getAsJsonObject("exerciseStars").getAsJsonObject("guest").get("s1#1").getAsInt());
    }

    @Test
    public void analysisOfALivablePassOpensTheLiveSessionWithTheUsersBalance() throws Exception {
        Activity analysis = analysisOfTheFirstPass();
        // The analysis page's live layout starts a CorePage switch whose bean names LiveFragment.
        analysis.findViewById(R.id.skin_single_choice_buttom_live_layout).performClick();
        settle();
        Intent live = shadowOf(analysis).getNextStartedActivity();
        assertEquals("LiveFragment", ((CoreSwitchBean) live.getParcelableExtra("switch_page")).getPageName());
        // The balance handed to LiveFragment is read from ExtraMap, keyed by the fragment class;
        // 5400 is expected for the signed-in user.
        assertEquals(5400, ExtraMap.get(LiveFragment.class).get("available_balance"));
    }

    @Test
    public void aQuestionCollectedFromTheAnalysisLightsItsStarAndIsInTheUsersCollects() throws Exception {
        ViewPager pager = (ViewPager) analysisOfTheFirstPass().findViewById(R.id.container);
        // Page 0 of the pager holds the first question; tapping its collect container selects the
        // star and sends a collect for uid 10001 and fid e101.
        FeedTestApp.tap(pager.getChildAt(0).findViewById(R.id.skin_collect_container));
        assertTrue(pager.getChildAt(0).findViewById(R.id.collect_status_icon).isSelected());
        assertTrue(server.data().getAsJsonArray("collects").toString().contains("\"uid\":\"10001\",\"fid\":\"e101\""));
    }

    /** The analysis of the first pass, answered by a signed-in user. */
    private Activity analysisOfTheFirstPass() throws Exception {
        // Signed in on the server before answering, so the later analysis, collect and live
        // requests run as 10001.
        BuyClassTest.signIn(server, "10001");
        Activity result = answerTheFirstPass();
        result.findViewById(R.id.skin_btn_analyze).performClick();
        return next(result, PassAnalyzeActivity.class);
    }

    /** A signed-in junior one student on the older main screen's exercise tab answers the first pass. */
    private Activity answerTheFirstPass() throws Exception {
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setGrade("7");
        UserManager.saveUserProfile(user);
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), ObbelixMainActivity.class);
        tab.putExtra("tab_index", 1);
        ObbelixMainActivity main = Robolectric.buildActivity(ObbelixMainActivity.class, tab).setup().get();
        settle();
        ListView chapters = (ListView) main.findViewById(R.id.chapter_list);
        // The stub data gives two chapters here and three passes below.
        assertEquals(2, chapters.getAdapter().getCount());
        chapters.performItemClick(null, 0, 0);
        ExercisePassActivity passes = (ExercisePassActivity) next(main, ExercisePassActivity.class);
        GridView grid = (GridView) passes.findViewById(R.id.pass_list);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        PassDisplayActivity display = (PassDisplayActivity) next(passes, PassDisplayActivity.class);
        ViewPager pager = (ViewPager) display.findViewById(R.id.container);
        // ExercisePassTest.tap picks a row in a page's answer_list: the second option on question
        // one, the first on question two; after the last answer the display starts
        // SubmitConfirmActivity.
        tap(pager.getChildAt(0), R.id.answer_list, 1);
        tap(pager.getChildAt(1), R.id.answer_list, 0);

        SubmitConfirmActivity confirm = (SubmitConfirmActivity) next(display, SubmitConfirmActivity.class);
        confirm.findViewById(R.id.skin_btn_submit).performClick();
        // Waits for the submission's request before the result activity is read.
        settle();
        return next(confirm, ExerciseResultActivity.class);
    }

    /** Starts the page that from started last, as the system would, and lets it settle. */
    public static Activity next(Activity from, Class<? extends Activity> page) throws InterruptedException {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is consumed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class first, so a wrong screen fails here with both names, not later
        // at a cast.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the started intent, as the
        // system would.
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return activity;
    }
}
