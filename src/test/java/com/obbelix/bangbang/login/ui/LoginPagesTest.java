/*
 * Runs the login pages under Robolectric with a fresh server started before each test and stopped
 * after it, using shared helpers to open pages, click, idle and wait. One test follows a phone
 * login to its request-address error toast. The other sends the app's local not-logged-in
 * broadcast after a saved login and checks that the relogin page is chosen and names the kept
 * account.
 */
package com.obbelix.bangbang.login.ui;

import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.idle;
import static com.obbelix.bangbang.user.UserTestSupport.nextPage;
import static com.obbelix.bangbang.user.UserTestSupport.openPage;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.login.LoginResources;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started before it runs.
        server = startServer();
    }

    @After
    public void stopServer() {
        // Stopped after every test, whether or not the test passed.
        server.stop();
    }

    /** The login pages' requests take their addresses from hidden keys, so they stop here. */
    @Test
    public void phoneLoginEndsInTheAddressError() throws Exception {
        // The phone login page opens with an empty Bundle.
        CorePageActivity page = openPage("LoginPhoneFragment", new Bundle());
        ((EditText) page.findViewById(LoginResources.Id.login_username_et)).setText("13800000001");
        ((CheckBox) page.findViewById(LoginResources.Id.login_user_protocol_checkbox)).setChecked(true);
        // The page drops taps within 500 ms of its creation, timed by the wall clock.
        Thread.sleep(500);
        // The click comes after the sleep, so the page does not drop it.
        click(page.findViewById(LoginResources.Id.login_enter_submit_prog));
        // Final so the anonymous Callable below can read it.
        final String error = page.getString(R.string.error_request_url_error);
        // The check passes once the latest toast shows the request-address error.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The relogin page names the account that the last login kept, not its password. */
    @Test
    public void loggedOutByTheServerOpensReloginForTheKeptAccount() throws Exception {
        signIn("13800000001", "study123");
        // The app's login keeps its time; without one a relogin within a second of the start is dropped.
        ObbelixSetting.saveLastLoginTime(System.currentTimeMillis());
        // The saved name and password are what a relogin can use; only the name is expected on the
        // page.
        UserManager.saveUserName("13800000001");
        UserManager.saveUserPassword("study123");
        Intent notLoggedIn = new Intent("com.obbelix.bangbang.broadcast.user_not_login");
        // false marks the logout as not started by the user.
        notLoggedIn.putExtra("user_logout_initiative", false);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(notLoggedIn);
        // The local broadcast is handled on the main looper, so it must idle before the next page
        // is known.
        idle();
        // nextPage gives the name of the page the app asked to open.
        assertEquals("ReloginFragment", nextPage());
        CorePageActivity relogin = openPage("ReloginFragment", null);
        // The account is shown on its own line after the fixed text.
        assertEquals("你正在使用账号\n13800000001",
                ((TextView) relogin.findViewById(LoginResources.Id.login_relogin_text_show)).getText().toString());
    }
}
