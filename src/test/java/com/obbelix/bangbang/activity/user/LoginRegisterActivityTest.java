/*
 * Tests the login and register page against a stub server: password login and refusal,
 * registration with the code the server recorded, a new account's password-before-phone rule on
 * the profile, a registered phone sent to its password login, and the wait before a code is sent
 * again. Each test starts a server and clears UserSession first. Teardown stops the server,
 * cancels the countdown of any RegisterFragment on the page last opened, and resets ViewUtil's
 * static last-tap time. open() stores each page it starts in the static field opened so that
 * teardown can reach it.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.comm.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.StubServer;

/** The older login and register page, as the main page opens it once the user is logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    /**
     * A fresh stub server for each test; sentCode reads the codes it recorded for each phone.
     */
    private StubServer server;
    /** The last page opened: its register page's code countdown runs on a Timer thread. */
    private static LoginRegisterActivity opened;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        UserSession.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // A countdown left ticking would post to the next test's main looper.
        for (Fragment fragment : opened == null ? new ArrayList<Fragment>()
                : opened.getSupportFragmentManager().getFragments()) {
            // Only register fragments whose timer has been set are cancelled, since the field is
            // null until a countdown is created.
            if (fragment instanceof RegisterFragment && ((RegisterFragment) fragment).timer != null) {
                ((RegisterFragment) fragment).timer.cancel();
            }
        }
        // The tap guard's last tap is static: later tests' clocks start over below it.
        ViewUtil.clearLastClickTime();
    }

    /** ObbelixMainActivity's logout asks for the login page (fix_type 1); without it, register. */
    private static LoginRegisterActivity open(boolean login) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class);
        if (login) {
            // fix_type 1 opens the password login form; without it the page starts on
            // registration.
            intent.putExtra("fix_type", 1);
        }
        // Kept in the static field as well as returned, so that teardown can cancel the page's
        // timers.
        opened = start(LoginRegisterActivity.class, intent);
        return opened;
    }

    /**
     * True once the page has called finish, which it does when it hands over to the main page;
     * assertMainOpened checks that handover afterwards.
     */
    private static Callable<Boolean> opened(final LoginRegisterActivity page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        };
    }

    /** Types the phone; its arrow shows at the eleventh digit and asks for a code. */
    private static void askForCode(LoginRegisterActivity page, String phone) throws Exception {
        ((EditText) page.findViewById(R.id.register_username_et)).setText(phone);
        // The arrow only appears after the eleventh digit, so the test waits for it before
        // tapping.
        waitFor(shown(page, R.id.register_arrow2));
        click(page.findViewById(R.id.register_arrow2));
    }

    private static Callable<Boolean> shown(final LoginRegisterActivity page, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login page is added only when the register page hands over to it.
                return page.findViewById(id) != null && page.findViewById(id).isShown();
            }
        };
    }

    private static void assertMainOpened(LoginRegisterActivity page) {
        // getNextStartedActivity removes the intent from the queue, so a second call would see the
        // next started activity or null.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ObbelixMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordLoginOpensTheMainPage() throws Exception {
        LoginRegisterActivity page = open(true);
        ((EditText) page.findViewById(R.id.login_username_et)).setText("13800000001");
        ((EditText) page.findViewById(R.id.login_passwd_et)).setText("study123");
        click(page.findViewById(R.id.login_login_tv1));
        waitFor(opened(page));
        assertMainOpened(page);
        // 10001 is the uid that the stub server's data gives the phone 13800000001.
        assertEquals("10001", UserSession.getUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginRegisterActivity page = open(true);
        ((EditText) page.findViewById(R.id.login_username_et)).setText("13800000001");
        ((EditText) page.findViewById(R.id.login_passwd_et)).setText("study999");
        click(page.findViewById(R.id.login_login_tv1));
        // The refusal comes back from the server, so the test waits for the toast; the page stays
        // open and no session is made.
        waitFor(toast("密码错误"));
        assertFalse(page.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    /**
     * Opens registration, asks for a code, waits for the code boxes, and types the code the server
     * recorded for the phone. No button is tapped: entering the code is enough for the page to
     * submit it and finish.
     */
    private void register(String phone) throws Exception {
        LoginRegisterActivity page = open(false);
        askForCode(page, phone);
        waitFor(shown(page, R.id.register_verify_layout));
        ((EditText) page.findViewById(R.id.register_tempEt)).setText(sentCode(server, phone));
        waitFor(opened(page));
        assertMainOpened(page);
    }

    @Test
    public void registerWithTheSentCodeMakesTheAccountAndLogsIn() throws Exception {
        register("13900000007");
        // The new session's profile carries the phone that was registered.
        assertEquals("13900000007", UserSession.getProfile().getPhoneNo());
    }

    /**
     * A new account has the password that the app made up: the profile binds no phone until the
     * user sets one, which needs no old password.
     */
    @Test
    public void aNewAccountSetsItsPasswordBeforeBindingAPhone() throws Exception {
        register("13900000006");
        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        click(profile.findViewById(R.id.skin_userInfo_item_bindphone_layout));
        // Binding a phone is refused with this toast while no password is set, and no activity is
        // started.
        assertEquals("您还未设置密码，无法绑定手机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());

        click(profile.findViewById(R.id.skin_userInfo_item_changepassword_layout));
        // The password page is started from the intent that the profile queued, as the app would
        // start it.
        final PasswordEditActivity edit = start(PasswordEditActivity.class,
                shadowOf(profile).getNextStartedActivity());
        // With no password set, the old-password field is hidden.
        assertFalse(edit.findViewById(R.id.skin_password_edit_oldpassword_et).isShown());
        ((EditText) edit.findViewById(R.id.skin_password_edit_newpassword_et)).setText("mine2024");
        ((EditText) edit.findViewById(R.id.skin_password_edit_comfirm_newpassword_et)).setText("mine2024");
        click(edit.findViewById(R.id.skin_password_edit_submit_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Signing in with the new password shows that the server stored it; after that, the bind
        // row opens BindPhoneActivity instead of the toast.
        signIn("13900000006", "mine2024");
        click(profile.findViewById(R.id.skin_userInfo_item_bindphone_layout));
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegisteredPhoneGoesToItsPasswordLogin() throws Exception {
        LoginRegisterActivity page = open(false);
        askForCode(page, "13800000002");
        // A phone that already has an account skips the code: the page shows its password field,
        // and the server records no code for it.
        waitFor(shown(page, R.id.login_pwd1_layout));
        assertNull(sentCode(server, "13800000002"));
        ((EditText) page.findViewById(R.id.login_passwd_et1)).setText("study456");
        click(page.findViewById(R.id.login_login_tv1));
        waitFor(opened(page));
        // 10002 is the uid of 13800000002 in the stub data.
        assertEquals("10002", UserSession.getUid());
    }

    @Test
    public void whileTheCodeWaitsTheSamePhoneGetsNoNewCode() throws Exception {
        LoginRegisterActivity page = open(false);
        TextView tip = (TextView) page.findViewById(R.id.register_tip);
        askForCode(page, "13900000008");
        waitFor(shown(page, R.id.register_verify_layout));
        // Right after a code is sent, the tip shows the resend countdown and cannot be tapped.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("秒后可重新发送"));
        assertFalse(tip.isClickable());

        // Back leaves the code boxes for the phone field, which waits too.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.findViewById(R.id.register_input_layout).isShown());
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("秒后才能重新填写手机号"));
        // The recorded code is removed so that any new send would show up again under the phone.
        // The tap on the arrow must go back to the code boxes while nothing new is recorded.
        server.data().getAsJsonObject("verifyCodes").remove("13900000008");
        click(page.findViewById(R.id.register_arrow2));
        assertTrue(page.findViewById(R.id.register_verify_layout).isShown());
        assertNull(sentCode(server, "13900000008"));
    }
}
