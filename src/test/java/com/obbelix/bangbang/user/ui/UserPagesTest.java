/*
 * Runs the account pages against the local server, each test signed in as the same account.
 * startServer() finishes pages left from earlier tests and points the app at the server, then
 * signIn() stores the answered profile as the current user. Each test opens one page by name and
 * taps through it. It then polls with waitFor() until the server's stored account, a toast, or a
 * view shows the outcome. After each test the server is stopped. counting() and qqIs() build those
 * polled conditions.
 */
package com.obbelix.bangbang.user.ui;

import static com.obbelix.bangbang.user.UserTestSupport.account;
import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.nextPage;
import static com.obbelix.bangbang.user.UserTestSupport.openPage;
import static com.obbelix.bangbang.user.UserTestSupport.sentCode;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.toast;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Signs in to the server and saves the profile, which the pages below read as the current
        // user.
        signIn("13800000002", "study456");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newPhoneIsBoundAfterTheCodeOfTheBoundOne() throws Exception {
        Bundle args = new Bundle();
        // Route 1 makes the page ask for a code to the already bound phone before it takes a new
        // number.
        args.putInt("bind_route", 1);
        final CorePageActivity page = openPage("UserBindPhoneFragment", args);
        click(page.findViewById(R.id.user_bindphone_pay_verify_btn));
        // The countdown starts only once the code request has been answered, so the code read next
        // has already been stored on the server.
        waitFor(counting(page, R.id.user_bindphone_pay_verify_btn));
        ((EditText) page.findViewById(R.id.user_bindphone_pay_verify_et)).setText(sentCode(server, "13800000002"));
        click(page.findViewById(R.id.user_bindphone_pay_verify_self_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The part for the new number is shown only after the bound phone's code has been
                // accepted.
                return page.findViewById(R.id.user_new_pay_ll).isShown();
            }
        });
        // A number that another account has is refused when its code is asked for.
        ((EditText) page.findViewById(R.id.user_bindphone_new_phone_et)).setText("13800000001");
        // The wait for the bound number's code holds only its own button.
        assertTrue(page.findViewById(R.id.user_bindphone_new_verify_btn).isEnabled());
        // The code is refused here because the number belongs to another account.
        click(page.findViewById(R.id.user_bindphone_new_verify_btn));
        waitFor(toast("此号码已注册"));

        ((EditText) page.findViewById(R.id.user_bindphone_new_phone_et)).setText("13900000009");
        click(page.findViewById(R.id.user_bindphone_new_verify_btn));
        // This wait makes sure the new number's code is stored before it is read.
        waitFor(counting(page, R.id.user_bindphone_new_verify_btn));
        ((EditText) page.findViewById(R.id.user_bindphone_new_verify_et)).setText(sentCode(server, "13900000009"));
        click(page.findViewById(R.id.user_bindphone_new_submit_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the server's record of the signed-in account until its phone is the new
                // number.
                return "13900000009".equals(account(server, "10002").get("phone").getAsString());
            }
        });
    }

    @Test
    public void qqIsBoundThenUnbound() throws Exception {
        Bundle args = new Bundle();
        args.putString("bind_status", "bind_qq");
        CorePageActivity page = openPage("UserBindQQFragment", args);
        ((EditText) page.findViewById(R.id.user_bindqq_et)).setText("123456789");
        click(page.findViewById(R.id.user_bindqq_btn));
        // Binding first asks for confirmation, and the dialog's right button confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        waitFor(qqIs("123456789"));

        // Signs in again so the saved current profile is the server's answer taken after the bind.
        signIn("13800000002", "study456");
        page = openPage("UserUnBindQQFragment", new Bundle());
        click(page.findViewById(R.id.user_unbindqq_btn));
        // Unbinding leaves the qq field as an empty string, and qqIs needs that field to be
        // present.
        waitFor(qqIs(""));
    }

    @Test
    public void changedPasswordIsStoredAndTheUserLogsInAgain() throws Exception {
        CorePageActivity page = openPage("UserPasswordEditFragment", new Bundle());
        EditText oldPassword = (EditText) page.findViewById(R.id.user_password_edit_oldpassword_et);
        ((EditText) page.findViewById(R.id.user_password_edit_newpassword_et)).setText("better789");
        oldPassword.setText("wrong123");
        click(page.findViewById(R.id.user_password_edit_submit_btn));
        // The wrong old password is refused with a toast, and the user stays signed in.
        waitFor(toast("原密码错误"));

        oldPassword.setText("study456");
        click(page.findViewById(R.id.user_password_edit_submit_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A changed password signs the user out, which clears the current profile.
                return UserManager.getCurUserProfile() == null;
            }
        });
        assertEquals("LoginPhoneFragment", nextPage());
        // signIn asserts the login succeeds, so this proves the server now holds the new password.
        signIn("13800000002", "better789");
    }

    @Test
    public void noCodePageShowsTheSavedServicePhone() throws Exception {
        ObbelixSetting.saveHotLine("010-88886666");
        CorePageActivity page = openPage("UserUnReceiveVerifyCodeFragment", new Bundle());
        // The page shows the hotline saved in the setting, not one it fetches.
        assertEquals("010-88886666", ((TextView) page.findViewById(R.id.user_phone_tv)).getText().toString());
    }

    /** True once the button counts down to the next code, which the sent code's answer starts. */
    private static Callable<Boolean> counting(final CorePageActivity page, final int button) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button's text changes to the countdown text only after the code request has
                // been answered.
                return ((TextView) page.findViewById(button)).getText().toString().startsWith("获取中");
            }
        };
    }

    private Callable<Boolean> qqIs(final String qq) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // has() is checked first because get() gives null for a missing field, and
                // getAsString() would then fail.
                return account(server, "10002").has("qq")
                        && qq.equals(account(server, "10002").get("qq").getAsString());
            }
        };
    }
}
