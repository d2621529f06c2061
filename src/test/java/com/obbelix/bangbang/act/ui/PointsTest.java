/*
 * Drives SignCreditFragment, the points page, through the page host without arguments. With no
 * cached config, the sign panel stays hidden and a request-error toast shows. With a config cached
 * for the current user, the panel shows its score, streak and this month's calendar. A failed
 * sign-in leaves the button usable and keeps the cached values, and the rules link opens the help
 * page at the server's address.
 */
package com.obbelix.bangbang.act.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PointsTest extends ActServerCase {

    @Test
    public void pointsPageOpensWithoutArgumentsAndHidesTheSignPanelWhenItsConfigHasNoAddress() throws Exception {
        // As the settings tab's points entry opens it: no arguments.
        CorePageActivity activity = open(SignCreditFragment.class.getSimpleName(), null);
        // The host still has to put the fragment on top, even with a null Bundle.
        assertTrue(activity.getTopFragment() instanceof SignCreditFragment);
        // The sign config, the mall and the calendar take their addresses from hidden keys.
        assertEquals(View.GONE, activity.findViewById(R.id.act_content_rlayout).getVisibility());
        assertEquals(activity.getString(R.string.error_request_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastConfigOfTheUserStaysAfterAFailedSignInAndTheRulesOpenTheHelpPage() throws Exception {
        // The cache key is "last_sign_config" followed by the current user id, so each user has
        // their own copy; here score "120" and tip.mark "3" become the score and the count of
        // continuous days.
        PrefsMgr.putString("setting", "last_sign_config" + UserManager.getCurUserId(),
                "{\"score\":\"120\",\"status\":0,\"tip\":{\"mark\":\"3\"}}");
        CorePageActivity activity = open(SignCreditFragment.class.getSimpleName(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_content_rlayout).getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.act_score_txt)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.act_continue_day_txt)).getText().toString());
        // The calendar opens on this month, the seventh of its eight pages.
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1: March gives MONTH 2 and the label shows 3.
        assertEquals(now.get(Calendar.YEAR) + "年 " + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) activity.findViewById(R.id.cal_date)).getText().toString());

        // The sign-in fails (no address): the button can be tapped again, the cached config stays.
        View signButton = activity.findViewById(R.id.act_no_sign_txt);
        signButton.performClick();
        settle();
        // Still enabled and visible after the failed request, so the user can tap it again.
        assertTrue(signButton.isEnabled());
        assertEquals(View.VISIBLE, signButton.getVisibility());
        assertEquals("120", ((TextView) activity.findViewById(R.id.act_score_txt)).getText().toString());

        activity.findViewById(R.id.act_sign_intr).performClick();
        // Lets the switch to the help page finish before the top fragment is read.
        settle();
        SignhelpFragment help = (SignhelpFragment) activity.getTopFragment();
        WebView page = (WebView) help.getView().findViewById(R.id.comm_webview);
        assertEquals(server.getBaseUrl() + "sign/help", shadowOf(page).getLastLoadedUrl());
    }
}
