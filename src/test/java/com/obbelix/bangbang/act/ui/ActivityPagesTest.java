/*
 * Opens the act pages in the page host set up by ActServerCase and checks what each web view
 * loads. The activity centre loads nothing and shows an error toast when its address is missing.
 * The app wall takes the server's default page unless a saved setting names another. A scheme
 * link, sent through CommonInvokerFragment, starts an activity entry that shows the link's title
 * and page.
 */
package com.obbelix.bangbang.act.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityPagesTest extends ActServerCase {

    /**
     * Reads the last URL that the web view's shadow saw; null means the page never loaded
     * anything.
     */
    private static String loadedUrl(CorePageActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.comm_webview)).getLastLoadedUrl();
    }

    @Test
    public void activityCentreShowsTheReloadViewWhenItsAddressIsMissing() throws Exception {
        // As the settings tab's activity entry and the "actList" scheme open it.
        CorePageActivity activity = open(ActiveFragment.class.getSimpleName(), null);
        assertEquals("活动中心", ((TextView) activity.findViewById(R.id.comm_titlebar_title)).getText().toString());
        // The toast comes from the request-error string resource, shown when the page has no
        // address.
        assertEquals(activity.getString(R.string.error_request_url_error), ShadowToast.getTextOfLatestToast());
        assertNull(loadedUrl(activity));
    }

    @Test
    public void appWallLoadsTheServersPageUnlessASettingGivesAnother() throws Exception {
        CorePageActivity activity = open(AppWallFragment.class.getSimpleName(), null);
        assertEquals(server.getBaseUrl() + "h5/appsWall.html", loadedUrl(activity));

        // The saved setting only affects pages opened after it, so the page is opened again.
        ObbelixSetting.saveAppWallUrl(server.getBaseUrl() + "h5/wall2.html");
        activity = open(AppWallFragment.class.getSimpleName(), null);
        assertEquals(server.getBaseUrl() + "h5/wall2.html", loadedUrl(activity));
    }

    @Test
    public void activitySchemeOpensTheEntryWithItsTitleAndPage() throws Exception {
        // A link of the app's scheme while the main screen is in front.
        ObbelixMainFragment.isForeground = true;
        String page = server.getBaseUrl() + "h5/reading-week.html";
        Bundle args = new Bundle();
        // The page address is encoded with Uri.encode so that its own colons and slashes stay
        // inside the url parameter; the title's %20 decodes to the space that the title bar shows.
        args.putParcelable("uri", Uri.parse("obbelix://xuebajun?view=activity&actId=7&title=Reading%20week&url="
                + Uri.encode(page)));
        open("CommonInvokerFragment", args);
        ObbelixMainFragment.isForeground = false;
        // The invoker starts a new activity instead of switching pages in its own host, so that
        // intent is taken and opened here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CorePageActivity entry = open(next);
        assertEquals("Reading week", ((TextView) entry.findViewById(R.id.comm_titlebar_title)).getText().toString());
        assertEquals(page, loadedUrl(entry));

        // The invite-cash activity takes its page from a hidden key: nothing is loaded.
        ActivityEntry inviteCash = new ActivityEntry();
        inviteCash.setActId(ActivityEntryFragment.inviteCashActId);
        inviteCash.setUrl(page);
        args = new Bundle();
        args.putSerializable("ActivityEntry", inviteCash);
        // An address is set on the entry, yet nothing loads, which shows the page ignores the
        // entry's url for this actId.
        assertNull(loadedUrl(open(ActivityEntryFragment.class.getSimpleName(), args)));
    }
}
