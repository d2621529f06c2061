/*
 * Drives the exercise flow against the test server: from the main screen's exercise tab to a
 * subject, a chapter and a pass. Each test answers every question page by touch, submits, and
 * checks the result page's text along with the stars or collects that the server recorded. The
 * tests all follow the same order: open the tab, pick the subject, open the chapter, click a pass,
 * answer each pager page, then submit. A settle follows most of these steps, because the next
 * fragment is only on top once the previous step's requests have answered. openFirstChapter and
 * tap hold the shared steps. The after-method clears the static tap time and the saved user.
 */
package com.obbelix.bangbang.exercise.ui;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.exercise.model.ChapterInfo;
import com.obbelix.bangbang.exercise.model.Section;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import com.obbelix.comm.ClickUtils;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExercisePassTest extends ActServerCase {

    /** The tap guard keeps its last tap in a static, which the next test's clock would find recent. */
    @After
    public void forgetLastTap() {
        ClickUtils.clearLastClickTime();
        // The second test signs in; removing the saved user lets the other tests run as the guest
        // whose stars they read under the "guest" key.
        UserManager.deleteCurUserInfo();
    }

    @Test
    public void aSingleChoicePassIsAnsweredSubmittedGradedOnTheServerAndAnalyzed() throws Exception {
        CorePageActivity activity = open("ObbelixMainFragment", null);
        // Subject 0's first chapter lists two entries and its pass grid three passes; both counts
        // come from the server's data.
        assertEquals(2, openFirstChapter(activity, 0).getAdapter().getCount());
        GridView passes = (GridView) activity.getTopFragment().getView().findViewById(R.id.exercise_pass_list);
        assertEquals(3, passes.getAdapter().getCount());

        // performItemClick with a null view still reaches the grid's item listener and opens pass
        // 0.
        passes.performItemClick(null, 0, 0);
        settle();
        ExercisePassDisplayFragment display = (ExercisePassDisplayFragment) activity.getTopFragment();
        ViewPager pager = (ViewPager) display.currentFragment.getView().findViewById(R.id.exercise_single_choice_container);
        // The first question right (B), by finger, within a 470 px screen; the second wrong (B).
        FeedTestApp.tap(((ViewGroup) pager.getChildAt(0).findViewById(R.id.exercise_single_choice_answer_list)).getChildAt(1));
        // The second page is answered through the local tap, which touches the answer list in its
        // own coordinates, so the page need not lie on the screen as FeedTestApp.tap demands.
        tap(pager.getChildAt(1), R.id.exercise_single_choice_answer_list, 1);
        settle();
        // Answering the last question is what puts the submit confirmation on top; no other button
        // is pressed first.
        ExerciseSubmitConfirmFragment confirm = (ExerciseSubmitConfirmFragment) activity.getTopFragment();
        confirm.getView().findViewById(R.id.exercise_submit_confirm_btn_submit).performClick();
        settle();

        ExerciseResultFragment result = (ExerciseResultFragment) activity.getTopFragment();
        assertEquals(activity.getString(R.string.exercise_result_failed),
                ((TextView) result.getView().findViewById(R.id.exercise_result)).getText().toString());
        // With one of two questions right the pass earns 0 stars; the server keys them by user
        // ("guest") and then by section and pass ("s1#1").
        assertEquals(0, server.data().getAsJsonObject("exerciseStars").getAsJsonObject("guest").get("s1#1").getAsInt());

        result.getView().findViewById(R.id.exercise_result_btn_analyze).performClick();
        settle();
        assertTrue(activity.getTopFragment() instanceof ExercisePassAnalyzeFragment);
    }

    @Test
    public void aQuestionCollectedFromTheAnalysisIsInTheUsersCollectsTillItsStarIsTappedAgain() throws Exception {
        // Collects are recorded per user, so the test needs uid 10001 signed in to find its entry
        // in the server's collects.
        signIn("10001");
        CorePageActivity activity = open("ObbelixMainFragment", null);
        openFirstChapter(activity, 0);
        ((GridView) activity.getTopFragment().getView().findViewById(R.id.exercise_pass_list)).performItemClick(null, 0, 0);
        settle();
        ViewPager pager = (ViewPager) ((ExercisePassDisplayFragment) activity.getTopFragment()).currentFragment
                .getView().findViewById(R.id.exercise_single_choice_container);
        tap(pager.getChildAt(0), R.id.exercise_single_choice_answer_list, 1);
        tap(pager.getChildAt(1), R.id.exercise_single_choice_answer_list, 0);
        // The submit button is looked up on the top fragment directly, since the last answer has
        // already opened the confirmation.
        activity.getTopFragment().getView().findViewById(R.id.exercise_submit_confirm_btn_submit).performClick();
        settle();
        activity.getTopFragment().getView().findViewById(R.id.exercise_result_btn_analyze).performClick();
        settle();
        View page = ((ViewPager) activity.getTopFragment().getView()
                .findViewById(R.id.exercise_single_choice_container)).getChildAt(0);
        View star = page.findViewById(R.id.exercise_collect_status_icon);

        // The tap goes to the collect container, and the star inside it shows the state by being
        // selected.
        FeedTestApp.tap(page.findViewById(R.id.exercise_single_choice_collect_container));
        assertTrue(star.isSelected());
        // The check is a substring match on the serialized collects array, so it holds only while
        // uid is written directly before fid in each stored entry.
        assertTrue(server.data().getAsJsonArray("collects").toString().contains("\"uid\":\"10001\",\"fid\":\"e101\""));
        // A second tap on the same container must clear both the star and the server's entry.
        FeedTestApp.tap(page.findViewById(R.id.exercise_single_choice_collect_container));
        assertFalse(star.isSelected());
        assertFalse(server.data().getAsJsonArray("collects").toString().contains("\"uid\":\"10001\",\"fid\":\"e101\""));
    }

    @Test
    public void readingAndClozePassesAreGradedAndAPassedPassUnlocksTheNext() throws Exception {
        CorePageActivity activity = open("ObbelixMainFragment", null);
        // Subject 1's first chapter holds reading and cloze passes; its list is kept so that its
        // star total can be read after grading.
        ListView chapters = openFirstChapter(activity, 1);
        ((GridView) activity.getTopFragment().getView().findViewById(R.id.exercise_pass_list)).performItemClick(null, 0, 0);
        settle();
        ExercisePassDisplayFragment display = (ExercisePassDisplayFragment) activity.getTopFragment();
        assertTrue(display.currentFragment instanceof ExerciseReadingComprehendFragment);
        ViewPager pager = (ViewPager) display.currentFragment.getView().findViewById(R.id.exercise_read_comprehend_container);
        tap(pager.getChildAt(0), R.id.exercise_read_comprehend_answer_list, 1);
        tap(pager.getChildAt(1), R.id.exercise_read_comprehend_answer_list, 0);
        activity.getTopFragment().getView().findViewById(R.id.exercise_submit_confirm_btn_submit).performClick();
        settle();
        assertEquals(activity.getString(R.string.exercise_result_success), ((TextView) activity.getTopFragment()
                .getView().findViewById(R.id.exercise_result)).getText().toString());
        // The chapter list kept on the device has the new stars, and the tab shows them.
        assertEquals(3, ((Section) chapters.getAdapter().getItem(0)).getTotalStarNum());

        // Section "s3" is the one the server keys the reading pass's stars under (see "s3#1"
        // below), so this chapter reopens the list just graded.
        ChapterInfo chapter = new ChapterInfo(2, 2, "m2", "s3", "Past tense");

        // The list, opened again, has the first pass starred, so the cloze pass opens.
        ExtraMap.forWrite(ExercisePassFragment.class).put("params_chapter_info", chapter);
        activity = open(ExercisePassFragment.class.getSimpleName(), null);
        ((GridView) activity.findViewById(R.id.exercise_pass_list)).performItemClick(null, 1, 1);
        settle();
        display = (ExercisePassDisplayFragment) activity.getTopFragment();
        assertTrue(display.currentFragment instanceof ExerciseClozeFragment);
        pager = (ViewPager) display.currentFragment.getView().findViewById(R.id.exercise_cloze_container);
        tap(pager.getChildAt(0), R.id.exercise_cloze_answer_list, 0);
        tap(pager.getChildAt(1), R.id.exercise_cloze_answer_list, 0);
        activity.getTopFragment().getView().findViewById(R.id.exercise_submit_confirm_btn_submit).performClick();
        settle();
        assertEquals(activity.getString(R.string.exercise_result_failed), ((TextView) activity.getTopFragment()
                .getView().findViewById(R.id.exercise_result)).getText().toString());
        // The failed cloze pass must leave the 3 stars already earned by "s3#1", the reading pass,
        // unchanged on the server.
        assertEquals(3, server.data().getAsJsonObject("exerciseStars").getAsJsonObject("guest").get("s3#1").getAsInt());
    }

    /**
     * On the main screen's exercise tab, picks the subject at that place of the subject list and
     * opens the first chapter; returns the chapter list.
     */
    private static ListView openFirstChapter(CorePageActivity activity, int subject) throws InterruptedException {
        activity.findViewById(R.id.home_main_fragment_bar_exercise).performClick();
        settle();
        // The subject button, the subject grid and the chapter click run with no settle between
        // them, so each must act at once on data loaded when the tab settled.
        activity.findViewById(R.id.exercise_btn_subject).performClick();
        ((GridView) activity.findViewById(R.id.exercise_choice_grid)).performItemClick(null, subject, subject);
        ListView chapters = (ListView) activity.findViewById(R.id.exercise_chapter_list);
        chapters.performItemClick(null, 0, 0);
        settle();
        return chapters;
    }

    /** Taps an option of the answer list with that id on a question's page. */
    public static void tap(View page, int listId, int option) throws InterruptedException {
        ViewGroup answers = (ViewGroup) page.findViewById(listId);
        View item = answers.getChildAt(option);
        // getLeft and getTop are relative to the answer list, which is the coordinate space the
        // list's own dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, so the list sees a short tap and
        // fires its item click.
        answers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        answers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
