/*
 * Exercises the system settings page and the pages it leads to, each opened in CorePageActivity
 * through the inherited open and advanced with settle. Switch rows are toggled by their arrow
 * image and checked against ObbelixSetting, and the cache row goes through a confirm dialog. The
 * about, terms, rating and developer pages are reached by taps. SettingScreensTest's tap memory is
 * cleared before and after each test, so taps from one test do not count in another.
 */
package com.obbelix.bangbang.setting.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.setting.SettingScreensTest;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's system settings and the pages it opens: about, terms, the developer pages. */
public class SettingPagesTest extends ActServerCase {

    @Before
    @After
    public void forgetEarlierTaps() throws Exception {
        SettingScreensTest.forgetEarlierTaps();
    }

    @Test
    public void systemSettingsStoreTheSwitchesAndClearTheCache() throws Exception {
        CorePageActivity activity = open(SettingSystemFragment.class.getSimpleName(), null);
        // Reads the camera voice switch first, so the check holds whatever value earlier tests
        // left behind.
        boolean voice = ObbelixSetting.getCameraVoiceStatus();
        CommFuctionEntryBar voiceBar = (CommFuctionEntryBar) activity.findViewById(R.id.setting_system_camera_voice);
        // The arrow image is the switch: clicking it flips the stored value.
        voiceBar.getArrowImg().performClick();
        assertEquals(!voice, ObbelixSetting.getCameraVoiceStatus());
        // The version row shows text that starts with "Version ".
        assertTrue(((TextView) activity.findViewById(R.id.setting_app_version)).getText().toString().startsWith("Version "));

        // The clear-cache row asks first, and the dialog's right button confirms.
        activity.findViewById(R.id.setting_system_clear_cache).performClick();
        ((CommObbelixDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // Clearing finishes later, so this settles up to 10 times until any toast appears.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }
        assertEquals(activity.getString(R.string.system_clear_cache_finished), ShadowToast.getTextOfLatestToast());
        // After clearing, the row's hint shows the cache size as 0.0M.
        assertEquals("0.0M", ((CommFuctionEntryBar) activity.findViewById(R.id.setting_system_clear_cache))
                .getTvHintMessage().getText().toString());
    }

    @Test
    public void aboutOpensTheTerms() throws Exception {
        CorePageActivity activity = open(SettingSystemFragment.class.getSimpleName(), null);
        activity.findViewById(R.id.setting_system_item_about).performClick();
        settle();
        assertTrue(activity.getTopFragment() instanceof AboutFragment);
        // The terms row is found in the view of the about fragment, which is now the top fragment.
        activity.getTopFragment().getView().findViewById(R.id.setting_about_item_term).performClick();
        settle();
        assertTrue(activity.getTopFragment() instanceof SettingTermfragment);
    }

    @Test
    public void lowerRowsOpenByFingerFromTheSettingTab() throws Exception {
        // the main page as the cover opens it, on its setting tab
        CorePageActivity main = open("ObbelixMainFragment", null);
        // Switches the main page to its setting tab; the common row there starts a new activity,
        // which is built from the started-activity queue.
        main.findViewById(R.id.home_main_fragment_bar_setting).performClick();
        settle();
        main.findViewById(R.id.setting_common_layout).performClick();
        CorePageActivity activity = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a row's arrow is a small right arrow, narrower than tall
        View about = activity.findViewById(R.id.setting_system_item_about);
        View arrow = ((CommFuctionEntryBar) about).getArrowImg();
        // The arrow must be narrower than it is tall, and shorter than half the row's height.
        assertTrue(arrow.getWidth() < arrow.getHeight() && arrow.getHeight() < about.getHeight() / 2);
        boolean systemCamera = ObbelixSetting.getSystemCameraStatus();
        // These rows are tapped through FeedTestApp.tap instead of performClick, for the by-finger
        // path the test name describes.
        tap(((CommFuctionEntryBar) activity.findViewById(R.id.setting_system_system_camera)).getArrowImg());
        assertEquals(!systemCamera, ObbelixSetting.getSystemCameraStatus());
        tap(activity.findViewById(R.id.setting_system_clear_cache));
        // The cache row's tap shows its confirm dialog, which is dismissed without an answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(activity.findViewById(R.id.setting_system_item_about));
        tap(activity.getTopFragment().getView().findViewById(R.id.setting_about_item_score));
        // The score row starts an activity with a market link for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
    }

    @Test
    public void sixQuickTapsOnTheLogoOpenTheDeveloperPages() throws Exception {
        CorePageActivity activity = open(SettingSystemFragment.class.getSimpleName(), null);
        // Five quick logo taps leave the settings page on top; the sixth opens
        // DeveloperMainFragment.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.setting_app_logo).performClick();
        }
        settle();
        assertFalse(activity.getTopFragment() instanceof DeveloperMainFragment);
        activity.findViewById(R.id.setting_app_logo).performClick();
        settle();
        assertTrue(activity.getTopFragment() instanceof DeveloperMainFragment);

        Class<?>[] pages = {DeveloperSummaryFragment.class, DeveloperDirectoryFragment.class, DeveloperDeviceFragment.class};
        for (int i = 0; i < pages.length; i++) {
            ListView list = (ListView) activity.getTopFragment().getView().findViewById(R.id.developer_focus_list);
            // Item i of the developer list opens pages[i]; no view is passed, only the position
            // and id.
            list.performItemClick(null, i, i);
            settle();
            assertEquals(pages[i], activity.getTopFragment().getClass());
            // Back returns to the developer list, so the next item is clicked there.
            activity.onBackPressed();
            settle();
        }
    }
}
