/*
 * Exercises the older main screen for a signed-in user against the test server. Each test starts
 * from the screen built, resumed and settled in the @Before method, switches tabs by clicking the
 * bottom bar and settling, and checks views, started intents and the server's JSON data. Some
 * tests edit the server's data first, such as sign-in config, icons or launch counts, and then
 * make the home page ask again by leaving its tab and coming back. The screen is destroyed after
 * each test.
 */
package com.obbelix.bangbang.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.CommonInvokerActivity;
import com.obbelix.bangbang.activity.act.ActivityEntryActivity;
import com.obbelix.bangbang.activity.exercise.ExercisePassActivity;
import com.obbelix.bangbang.activity.setting.ConvertDetailActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.activity.user.LoginRegisterActivity;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.user.UserTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Answers;
import server.Call;
import server.Handler;

/** The older main screen, opened as the invoker's "view=home" link and the older login open it. */
public class ObbelixMainActivityTest extends ActServerCase {

    /**
     * The controller is kept because tests pause, resume and send new intents to the same
     * instance.
     */
    private ActivityController<ObbelixMainActivity> controller;
    private ObbelixMainActivity main;

    @Before
    public void openSignedIn() throws Exception {
        // Signs in before the screen is built, so the screen starts with a logged-in session. The
        // server's data identifies this user as uid 10002.
        UserTestSupport.signIn("13800000002", "study456");
        controller = Robolectric.buildActivity(ObbelixMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObbelixMainActivity.class)).setup();
        main = controller.get();
        // Lets the first server answers arrive, such as the prize dialog and the sign-in config,
        // before any test looks at the screen.
        settle();
    }

    /** The screen's static "alive" flag would send later tests' links straight to it. */
    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a bottom-bar tab and settles, so the tab's fragment has its server data once this
     * returns.
     */
    private void showTab(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        settle();
    }

    @Test
    public void eachTabShowsTheServersData() throws Exception {
        // The lottery prize dialog shows on the first open. The user's pending lottery list on the
        // server is empty afterwards, so the prize is taken only once.
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(prize.isShowing());
        assertEquals("You won 30 minutes of tutoring",
                ((TextView) prize.findViewById(R.id.skin_dialog_message)).getText().toString());
        assertEquals(0, server.data().getAsJsonObject("lotteries").getAsJsonArray("10002").size());
        assertEquals("签到领积分", text(R.id.skin_sign_title));

        showTab(R.id.skin_main_bar_exercise);
        ListView chapters = (ListView) main.findViewById(R.id.chapter_list);
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("Grade 7, term 1", text(R.id.skin_btn_term));

        showTab(R.id.skin_main_bar_more);
        assertTrue(main.findViewById(R.id.skin_more_collect_item).isShown());

        showTab(R.id.skin_main_bar_setting);
        assertEquals("Lili", text(R.id.skin_setting_username));
        View points = main.findViewById(R.id.skin_setting_wealth_money_layout);
        // The points balance starts at 30; the sign-in test below raises it to 35.
        assertEquals("30分", ((TextView) points.findViewById(R.id.skin_hint_messsage)).getText().toString());
    }

    /** Each tab of the bottom bar shows its title once, with no empty copy of the tab over it. */
    @Test
    public void theBottomBarShowsEachTabOnce() {
        // The texts are joined with a newline after each one, so an extra or empty title copy
        // would show up in this string.
        assertEquals("首页\n练习\n更多\n设置\n", FeedTestApp.texts(main.findViewById(R.id.skin_main_tabbars)));
    }

    /** The exercise tab's subject and term lists and the more tab's invite subtitle: none in colour 0. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExerciseAndMoreTabsDrawTheirTextsInTheirSkinsColours() throws Exception {
        showTab(R.id.skin_main_bar_exercise);
        View grid = main.findViewById(R.id.skin_subject_and_term_grid);
        // Each of the two buttons opens the shared subject-and-term grid. A tap at the end of the
        // loop closes it again, so the next button starts from a closed grid.
        for (int button : new int[] {R.id.skin_btn_subject, R.id.skin_btn_term}) {
            FeedTestApp.tap(main.findViewById(button));
            assertTrue(grid.isShown());
            FeedTestApp.screenshot(grid, main.getResources().getResourceEntryName(button));
            assertFalse(FeedTestApp.texts(grid).isEmpty());
            // An empty string from uncoloured means no text in the grid was drawn in colour 0.
            assertEquals("", FeedTestApp.uncoloured(grid));
            FeedTestApp.tap(main.findViewById(button));
        }

        showTab(R.id.skin_main_bar_more);
        FeedTestApp.screenshot(main.getWindow().getDecorView(), "more-tab");
        assertEquals("", FeedTestApp.uncoloured(main.findViewById(R.id.skin_more_invite_item)));
    }

    /** Once a subject is picked and its grid has slid away, a finger on a chapter opens its passes. */
    @Test
    public void aChapterTappedAfterASubjectPickOpensItsPasses() throws Exception {
        showTab(R.id.skin_main_bar_exercise);
        FeedTestApp.tap(main.findViewById(R.id.skin_btn_subject));
        // The subject pick has to finish and let the grid slide away before the chapter row below
        // can take the tap.
        FeedTestApp.tap(FeedTestApp.find(main.findViewById(R.id.skin_subject_and_term_grid), "英语"));
        FeedTestApp.tap(FeedTestApp.find(main.findViewById(R.id.chapter_list), "Past tense"));
        Intent passes = shadowOf(main).getNextStartedActivity();
        assertEquals(ExercisePassActivity.class.getName(), passes.getComponent().getClassName());
    }

    /** With the system camera chosen, the home camera hands it the picture's file as the app's own address. */
    @Test
    public void theSystemCameraWritesToTheAppsFileProvider() throws Exception {
        UserTestSupport.forgetFileProviderRoots();
        AccountUtil.setUseSystemCamera(main, true);
        // The finally block turns the system camera setting back off even when an assertion fails.
        try {
            main.findViewById(R.id.home_fragment_btn_camera).performClick();
            settle();
            Intent camera = shadowOf(main).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", output.getScheme());
        } finally {
            AccountUtil.setUseSystemCamera(main, false);
        }
    }

    @Test
    public void anExerciseLinkOpensTheExerciseTab() throws Exception {
        // The link handler starts an intent for the main screen. That intent is passed to the live
        // screen through newIntent, the way an already-open screen receives it.
        CommonInvokerActivity.handleViewUri(Uri.parse("obbelix://xuebajun?view=exercise"), main);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        settle();
        assertTrue(main.currentFragment instanceof ExerciseFragment);
        assertTrue(main.findViewById(R.id.skin_main_bar_exercise).isSelected());
    }

    @Test
    public void signsInOnceADayFromTheHomePage() throws Exception {
        main.findViewById(R.id.home_sign).performClick();
        settle();
        // After the first sign the title shows that today is signed.
        assertEquals("今日已签到", text(R.id.skin_sign_title));
        // The first sign starts the streak at 1 and adds 5 points, so the balance goes from 30 to
        // 35.
        assertEquals(1, server.data().getAsJsonObject("signIns").getAsJsonObject("10002").get("keepCount").getAsInt());
        assertEquals(35, server.data().getAsJsonObject("pay").getAsJsonObject("accounts")
                .getAsJsonObject("10002").get("scoreNum").getAsInt());
        // the day's first sign shows its points in a popup and opens no page
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // signed already today: no more points, the sign-in's page opens
        main.findViewById(R.id.home_sign).performClick();
        settle();
        assertEquals(35, server.data().getAsJsonObject("pay").getAsJsonObject("accounts")
                .getAsJsonObject("10002").get("scoreNum").getAsInt());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityEntryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("每日签到", ((ActivityEntry) page.getSerializableExtra("ActivityEntry")).getTitle());

        // the points log lists the day's sign once, under this month
        ConvertDetailActivity detail = Robolectric.setupActivity(ConvertDetailActivity.class);
        settle();
        String log = FeedTestApp.texts(detail.getWindow().getDecorView());
        assertTrue(log, log.contains("签到奖励\n+ 5分") && log.indexOf("本月") < log.indexOf("签到奖励"));
        // The first and last index of the entry are equal only when it appears exactly once.
        assertEquals(log, log.indexOf("签到奖励"), log.lastIndexOf("签到奖励"));
    }

    @Test
    public void withThePowerOnEachSignOpensTheSignInPage() throws Exception {
        // A power of "1" in the server's sign config makes every sign, even today's first, open
        // the sign-in page.
        server.data().getAsJsonObject("signConfig").addProperty("power", "1");
        // a new home page asks for the config again
        showTab(R.id.skin_main_bar_more);
        showTab(R.id.skin_main_bar_search);
        main.findViewById(R.id.home_sign).performClick();
        settle();
        assertEquals("今日已签到", text(R.id.skin_sign_title));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityEntryActivity.class.getName(), page.getComponent().getClassName());
    }

    /** Not signed today, a new config's icon is the unsigned one. */
    @Test
    public void aNewConfigShowsTheUnsignedIconWhileNotSignedToday() throws Exception {
        // The server's handlers run on its own threads, so the record of asked icons is a
        // synchronized list.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        for (final String icon : new String[] {"signed.png", "unsigned.png"}) {
            server.register(icon, new Handler() {
                @Override
                public JsonObject handle(Call call) {
                    asked.add(icon);
                    return Answers.ok();
                }
            });
            // Points each config icon at a handler on the test server, so every icon fetch is
            // recorded by file name.
            server.data().getAsJsonObject("signConfig").addProperty(
                    icon.startsWith("un") ? "unsignedIcon" : "signedIcon", server.getBaseUrl() + icon);
        }
        // a new home page asks for the config again
        showTab(R.id.skin_main_bar_more);
        showTab(R.id.skin_main_bar_search);
        assertEquals("签到领积分", text(R.id.skin_sign_title));
        // Only the unsigned icon may be fetched, because the user has not signed today.
        assertEquals(Arrays.asList("unsigned.png"), asked);
    }

    @Test
    public void aSchoolPickedFromTheExerciseTabGoesToTheServer() throws Exception {
        // The exercise tab's chapter list is cached in prefs when the screen opens; this test
        // proves a school change clears it.
        assertNotNull(PrefsUtil.getString("common_prefs", "exercise_chapter_list", null));
        main.onSelectSchool();
        Intent picked = new Intent();
        picked.putExtra("extra_school", new Gson().fromJson("{\"schoolId\":\"102\"}", School.class));
        picked.putExtra("grade_id", "7");
        // Feeds the school picker's result back to the screen, using the exact intent the screen
        // started for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        settle();
        JsonObject account = UserTestSupport.account(server, "10002");
        assertEquals("102", account.get("schoolId").getAsString());
        assertEquals("7", account.get("grade").getAsString());
        // the chapters of the school before are dropped
        assertNull(PrefsUtil.getString("common_prefs", "exercise_chapter_list", null));
    }

    @Test
    public void aLogoutElsewhereSignsOutHereAndOpensTheLogin() throws Exception {
        // The broadcast action is the one the screen listens on for a session lost elsewhere.
        main.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.user_not_login"));
        settle();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // not started by the user: a notice tells of it
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification tells the user why they were signed out.
        assertEquals(1, shadowOf(notices).size());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The back key's up event must be consumed, so the activity's default back handling never
        // runs.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) exit.findViewById(R.id.skin_dialog_message)).getText().toString());
        // The left button cancels: the dialog closes and the screen stays open.
        exit.findViewById(R.id.skin_dialog_left_btn).performClick();
        settle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The right button confirms and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_right_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void asksForARatingAfterEnoughLaunchesUntilDeclined() throws Exception {
        // A launch count of 10 is enough for the rating prompt; pause and resume make the screen
        // check the count again.
        AccountUtil.setLaunchCount(main, 10);
        controller.pause().resume();
        settle();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_score_message),
                ((TextView) rating.findViewById(R.id.skin_diglog_score_message)).getText().toString());
        // The second button declines the prompt.
        rating.findViewById(R.id.skin_diglog_score_btn2).performClick();
        settle();

        controller.pause().resume();
        settle();
        // No new dialog appears after the decline, so the latest dialog is still the same
        // instance.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingTabRedPointClearsOnlyWhenEverySourceIs() throws Exception {
        View redPoint = main.findViewById(R.id.skin_main_bar_setting).findViewById(R.id.main_tabbar_redpoint);
        // The share tip pref is one source of the red point; the broadcast tells the screen to
        // re-check its sources.
        PrefsUtil.putBoolean("common_prefs", "thirdparty_share", true);
        main.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.share_new_tip"));
        settle();
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        // a cleared source while the share tip stands keeps the point
        main.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.setting_tabbar_red_point"));
        settle();
        assertEquals(View.VISIBLE, redPoint.getVisibility());

        PrefsUtil.putBoolean("common_prefs", "thirdparty_share", false);
        main.sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.cancel_share_tip"));
        settle();
        // Only after the share pref is false too does the cancel broadcast hide the point with
        // GONE.
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void classHoursReadAsMinutesAndSeconds() throws Exception {
        showTab(R.id.skin_main_bar_setting);
        SettingFragment setting = (SettingFragment) main.currentFragment;
        TextView view = new TextView(main);
        // 125 seconds reads as 2 minutes 5 seconds; 120 has no seconds left over and reads as
        // whole minutes; 45 and 0 read as seconds only; -125 reads as the 125 case with a single
        // minus sign in front.
        int[] seconds = {125, 120, 45, 0, -125};
        String[] shown = {"2分5秒", "2分钟", "45秒", "0秒", "-2分5秒"};
        for (int i = 0; i < seconds.length; i++) {
            setting.setDurationText(seconds[i], view);
            assertEquals(shown[i], view.getText().toString());
        }
    }
}
