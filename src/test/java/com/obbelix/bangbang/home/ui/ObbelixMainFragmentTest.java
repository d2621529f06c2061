/*
 * Robolectric tests of the main page and its bottom tab bar. Before each test the page is built
 * fresh as a CorePageActivity whose switch_page extra names ObbelixMainFragment, for a saved user
 * and against a new StubServer. Setup and teardown both finish any pages still open, and setup
 * points the HTTP DNS setting and ClientConfig at the stub before the activity is built. Tabs are
 * switched by clicking bar buttons and read back from the fragment in home_main_fragment_frame.
 * openNext turns the next intent started by a page into a new activity, while settle and texts
 * handle timing and the reading of visible text.
 */
package com.obbelix.bangbang.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.camera.ui.CameraMultiFragment;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.history.ui.HistoryListMainFragment;
import com.obbelix.bangbang.user.UserTestSupport;
import com.obbelix.comm.ViewUtil;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObbelixMainFragmentTest {

    private StubServer server;
    /**
     * Kept so that tests can reach its child fragments and hand it results directly.
     */
    private ObbelixMainFragment main;

    @Before
    public void openMainPage() throws Exception {
        finishPages();
        server = StubServer.start();
        // Both settings get the stub's base URL before the activity is built, so the page's
        // start-up requests go to the stub.
        ObbelixSetting.saveHttpDNSServer(server.getBaseUrl());
        ClientConfig.setBaseUrl(server.getBaseUrl());
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setNickName("Xiaoming");
        // The nickname saved here is the text the settings tab is later expected to show.
        UserManager.saveUserProfile(user);
        // As the cover opens it for a signed-in user.
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("ObbelixMainFragment", null, CoreAnim.none));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        // Runs the start-up work posted to the main looper before the top fragment is read.
        settle();
        main = (ObbelixMainFragment) activity.getTopFragment();
        // Cleared so that each test's first click gets past ViewUtil's repeat-click guard; the
        // double-tap test needs its first click to go through.
        ViewUtil.clearLastClickTime();
    }

    @After
    public void stopServer() {
        server.stop();
        finishPages();
    }

    /** Pages left open by an earlier test would be gone back to instead of opened anew. */
    private static void finishPages() {
        // Finishes the top page again and again until getTopActivity reports none.
        for (CorePageActivity page; (page = CorePageActivity.getTopActivity()) != null; ) {
            page.finish();
        }
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        // Kept to check later that going back to the home tab shows this same object.
        Fragment home = currentTab();
        assertTrue(home instanceof HomeFragment);
        assertTrue(texts(home.getView()).contains("拍照搜题"));
        // The update check asks no URL (its address comes from a hidden key), so nothing prompts.
        assertNull(ShadowDialog.getLatestDialog());

        // Each clickTab settles and returns the new tab's root view, and every tab is known by a
        // label it shows.
        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_exercise)).contains("我的训练"));
        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_more)).contains("轻松学古文"));
        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_setting)).contains("Xiaoming"));

        // Back on the home tab, the page that was there is shown again, not a new one.
        clickTab(R.id.home_main_fragment_bar_search);
        // assertSame checks that it is the same object, not just an equal one.
        assertSame(home, currentTab());
    }

    @Test
    public void exerciseTabShownAgainKeepsItsOnePage() throws Exception {
        clickTab(R.id.home_main_fragment_bar_exercise);
        Fragment exercise = exercisePage();
        clickTab(R.id.home_main_fragment_bar_more);
        clickTab(R.id.home_main_fragment_bar_exercise);

        assertSame(exercise, exercisePage());
        // A single back-stack entry in the manager holding the plugin page shows that showing the
        // tab again added no second entry.
        assertEquals(1, exercise.getFragmentManager().getBackStackEntryCount());
    }

    /** The tab's plugin page, inside the tab's placeholder. */
    private Fragment exercisePage() {
        // Two levels of nesting: the tab's child in default_fragment_frame is a placeholder whose
        // own child in the same id is the plugin page.
        Fragment tab = currentTab().getChildFragmentManager().findFragmentById(R.id.default_fragment_frame);
        return tab.getChildFragmentManager().findFragmentById(R.id.default_fragment_frame);
    }

    @Test
    public void homePageOpensTheCameraAndTheActivities() throws Exception {
        View home = currentTab().getView();
        home.findViewById(R.id.home_fragment_btn_camera).performClick();
        // openNext builds the intent the click started as a new activity, and its top fragment
        // names the page that was opened.
        assertTrue(openNext().getTopFragment() instanceof CameraMultiFragment);

        // The ads (a hidden key's URL) brought no activity entry, so the activity centre opens.
        home.findViewById(R.id.home_fragment_activity).performClick();
        assertTrue(openNext().getTopFragment() instanceof ActiveFragment);
    }

    @Test
    public void historyButtonOpensTheHistoryOnceForADoubleTap() throws Exception {
        View history = currentTab().getView().findViewById(R.id.home_fragment_history);
        // Two clicks in a row, with no clearLastClickTime between them, so the second one comes
        // within the guard's window.
        history.performClick();
        history.performClick();
        assertTrue(openNext().getTopFragment() instanceof HistoryListMainFragment);
        // openNext already took the first intent, so an empty queue means the second click started
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void longPressOnTheCameraSearchesByText() throws Exception {
        currentTab().getView().findViewById(R.id.home_fragment_btn_camera).performLongClick();
        CorePageActivity search = openNext();
        ((EditText) search.findViewById(R.id.camera_text_edt_text_search)).setText("勾股定理");
        // The title bar's menu text starts the search of the typed text.
        search.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();

        // The search's URL comes from a hidden key: the page shows the failed search with its text.
        String shown = texts(openNext().getWindow().getDecorView());
        // The whole visible text doubles as the failure message.
        assertTrue(shown, shown.contains("勾股定理"));
        assertTrue(shown, shown.contains(search.getString(R.string.feed_search_error)));
    }

    /** The app's camera page, without a camera, answers -10: home opens the system camera and takes its answer. */
    @Test
    public void theSystemCameraOpensForACameraPageWithoutCameraAndComesBack() throws Exception {
        UserTestSupport.forgetFileProviderRoots();
        // Passes 9002 and -10 straight to the fragment's result handler, with no data, as the
        // javadoc above describes.
        main.onFragmentResult(9002, -10, null);
        Intent camera = shadowOf(main.getActivity()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the user closes the camera without a picture
        shadowOf(main.getActivity()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(main.getActivity().isFinishing());
    }

    private static CorePageActivity openNext() throws Exception {
        // Takes and removes the next started intent, so each call moves on to the next page that
        // was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup runs the activity through create, start and resume before the looper is settled.
        CorePageActivity page = Robolectric.buildActivity(CorePageActivity.class, next).setup().get();
        settle();
        return page;
    }

    private Fragment currentTab() {
        return main.getChildFragmentManager().findFragmentById(R.id.home_main_fragment_frame);
    }

    private View clickTab(int id) throws Exception {
        main.getView().findViewById(id).performClick();
        settle();
        // The view of whatever tab fragment now fills the frame after the click.
        return currentTab().getView();
    }

    private static void settle() throws Exception {
        // Six rounds: a 50 ms real sleep lets work on other threads post back, then the main
        // looper's clock moves 500 ms and runs what is due. That is 3 s of looper time in about
        // 300 ms of wall time.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Views that are not VISIBLE, INVISIBLE ones included, are skipped together with their
        // whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Each TextView's text, EditTexts included, followed by a newline.
                texts.append(((TextView) view).getText()).append('\n');
            }
            // The loop tests instanceof on every pass, so it runs zero times for a view that is
            // not a group; children are read depth-first, in order.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
