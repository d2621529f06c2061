package com.obbelix.bangbang.act.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class PointsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        ClientConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the points page as the settings tab's points entry does: no arguments. */
    private CorePageActivity openPointsPage() throws InterruptedException {
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean(SignCreditFragment.class.getSimpleName(), null, CoreAnim.slide));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the requests' worker threads answer and the main looper run their callbacks. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void pointsPageOpensWithoutArgumentsAndHidesTheSignPanelWhenItsConfigHasNoAddress() throws Exception {
        CorePageActivity activity = openPointsPage();
        assertTrue(activity.getTopFragment() instanceof SignCreditFragment);
        // The sign config, the mall and the calendar take their addresses from hidden keys.
        assertEquals(View.GONE, activity.findViewById(R.id.act_content_rlayout).getVisibility());
        assertEquals(activity.getString(R.string.error_request_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastConfigOfTheUserStaysAfterAFailedSignInAndTheRulesOpenTheHelpPage() throws Exception {
        PrefsMgr.putString("setting", "last_sign_config" + UserManager.getCurUserId(),
                "{\"score\":\"120\",\"status\":0,\"tip\":{\"mark\":\"3\"}}");
        CorePageActivity activity = openPointsPage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_content_rlayout).getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.act_score_txt)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.act_continue_day_txt)).getText().toString());
        // The calendar opens on this month, the seventh of its eight pages.
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年 " + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) activity.findViewById(R.id.cal_date)).getText().toString());

        // The sign-in fails (no address): the button can be tapped again, the cached config stays.
        View signButton = activity.findViewById(R.id.act_no_sign_txt);
        signButton.performClick();
        settle();
        assertTrue(signButton.isEnabled());
        assertEquals(View.VISIBLE, signButton.getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.act_score_txt)).getText().toString());

        activity.findViewById(R.id.act_sign_intr).performClick();
        settle();
        SignhelpFragment help = (SignhelpFragment) activity.getTopFragment();
        WebView page = (WebView) help.getView().findViewById(R.id.comm_webview);
        assertEquals(server.getBaseUrl() + "sign/help", shadowOf(page).getLastLoadedUrl());
    }
}
