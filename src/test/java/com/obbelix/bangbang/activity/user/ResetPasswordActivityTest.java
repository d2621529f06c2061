/*
 * Tests resetting a password with a code sent to the phone, against a stub server. The phone and
 * new password are typed, a code is asked for, and the code boxes appear. A wrong code is refused
 * with the reset-failure toast. The right code finishes the page with the success toast, and
 * signing in with the new password shows the server kept it. Teardown stops the server and cancels
 * the page's countdown timer.
 */
package com.obbelix.bangbang.activity.user;

import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.sentCode;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.start;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.toast;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.obbelix.bangbang.R;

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
public class ResetPasswordActivityTest {

    private StubServer server;
    /**
     * Held in a field so that teardown can cancel its timer; it stays null if the test fails
     * before the page starts.
     */
    private ResetPasswordActivity page;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        // The code's countdown runs on a Timer thread and would post to the next test's looper.
        if (page != null && page.countdownTimer != null) {
            page.countdownTimer.cancel();
        }
    }

    @Test
    public void codeSentToThePhoneSetsTheNewPassword() throws Exception {
        page = start(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));
        ((EditText) page.findViewById(R.id.resetpwd_username_et)).setText("13800000001");
        click(page.findViewById(R.id.resetpwd_arrow2));
        ((EditText) page.findViewById(R.id.resetpwd_passwd_et)).setText("newpass1");
        // The confirm tap sends the request, and the code boxes show only when the answer comes
        // back, hence the wait below.
        click(page.findViewById(R.id.resetpwd_confirm_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.resetpwd_verify_layout).isShown();
            }
        });
        // A wrong code is refused and the password stays.
        ((EditText) page.findViewById(R.id.resetpwd_tempEt)).setText(wrong(sentCode(server, "13800000001")));
        waitFor(toast(page.getString(R.string.error_reset_fail)));

        ((EditText) page.findViewById(R.id.resetpwd_tempEt)).setText(sentCode(server, "13800000001"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals(page.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
        // This sign-in succeeds only if the server now holds newpass1 for the phone.
        signIn("13800000001", "newpass1");
    }

    /**
     * Returns a four-digit code that differs from code: "1111" for "0000", and "0000" for anything
     * else, e.g. "4821" gives "0000". A null code throws NullPointerException.
     */
    private static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }
}
