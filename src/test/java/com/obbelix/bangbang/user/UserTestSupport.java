package com.obbelix.bangbang.user;

import static com.obbelix.bangbang.feed.FeedTestApp.screenshot;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import com.android.volley.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * What the user part's tests share: the stand-in server with its address in the app's setting, a
 * signed-in account, pages opened as the app opens them, and waiting for the server's answers.
 */
public final class UserTestSupport {

    private UserTestSupport() {
    }

    /** Starts the server and points the app at it, as BangbangApplication does from the setting. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        forgetLastTap();
        // Pages left open by an earlier test would stay on top, and the app goes back to them.
        for (CorePageActivity page; (page = CorePageActivity.getTopActivity()) != null; ) {
            page.finish();
        }
        ObbelixSetting.saveHttpDNSServer(server.getBaseUrl());
        ClientConfig.setBaseUrl(ObbelixSetting.getHttpDNSServer());
        return server;
    }

    /**
     * The double-tap guard keeps its last tap in a static; the clock starts over in each test, so
     * an earlier test's tap would look recent and drop this test's taps.
     */
    private static void forgetLastTap() throws Exception {
        ViewUtil.clearLastClickTime();
    }

    /** Logs in on the server as the login page does and keeps the answered profile. */
    public static UserProfile signIn(String phone, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", phone);
        params.put("password", StringUtils.encodePassword(password));
        final UserProfile[] answer = new UserProfile[1];
        RequestManager.getInstance().add(new ApiRequest<UserProfile>(ApiUrls.getUrl("1000010"), params,
                UserProfile.class, new Response.Listener<UserProfile>() {
                    @Override
                    public void onResponse(UserProfile profile) {
                        answer[0] = profile;
                    }
                }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(answer[0].getMsg(), answer[0].isSuccess());
        UserManager.saveUserProfile(answer[0]);
        return answer[0];
    }

    /** Opens the page in a CorePageActivity, as the app's "switch_page" intents do. */
    public static CorePageActivity openPage(String page, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorePageActivity.class);
        intent.putExtra("switch_page", new CoreSwitchBean(page, args, CoreAnim.none));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper (and its delayed work) until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * FileProvider keeps the roots it first read for the whole process, while each test gets a new
     * data folder: a test that hands out a file's address forgets those of an earlier test first.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The page that the next started CorePageActivity opens, or null when none was started. */
    public static String nextPage() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            CoreSwitchBean page = next.getParcelableExtra("switch_page");
            if (page != null) {
                return page.getPageName();
            }
        }
        return null;
    }

    /** Clicks the view and runs what that starts on the main looper. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Waits for a shown text under root and clicks it, or the row that holds it and hears clicks.
     */
    public static void clickText(final View root, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = findText(root, text);
                return found[0] != null;
            }
        });
        View target = found[0];
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        click(target);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Holds once the middle of the view, as its window draws it, is the colour, give or take a JPEG's shift. */
    public static Callable<Boolean> draws(final View view, final int colour) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                int shown = screenshot(view, "avatar").getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                return Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.green(shown) - Color.green(colour))
                        + Math.abs(Color.blue(shown) - Color.blue(colour)) < 24;
            }
        };
    }

    /** Holds once the latest toast shows the text. */
    public static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The server's account with this uid. */
    public static JsonObject account(StubServer server, String uid) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (uid.equals(user.getAsJsonObject().get("uid").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The verify code the server last sent to the phone, or null. */
    public static String sentCode(StubServer server, String phone) {
        JsonObject codes = server.data().getAsJsonObject("verifyCodes");
        return codes == null || !codes.has(phone) ? null : codes.get(phone).getAsString();
    }
}
