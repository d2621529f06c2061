package com.obbelix.bangbang.act.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;
import com.obbelix.comm.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.StubServer;

/** The act part's tests: the app with the stand-in server's address as its base URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public abstract class ActServerCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Pages left open by an earlier test would stay on top, and the app goes back to them.
        for (CorePageActivity page; (page = CorePageActivity.getTopActivity()) != null; ) {
            page.finish();
        }
        // A tap of an earlier test would make the first tap here look like a double tap.
        ViewUtil.clearLastClickTime();
        ClientConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // An answer that comes after the test is not handed to the next test's setup.
        RequestManager.getInstance().cancelAll();
        server.stop();
    }

    /** Signs the user in on the server and keeps the user on the device, as the login page does. */
    protected void signIn(String uid) throws Exception {
        BuyClassTest.signIn(server, uid);
        UserProfile user = new UserProfile();
        user.setUid(uid);
        UserManager.saveUserProfile(user);
    }

    /** Starts the page host as the app starts a page in a new activity, and lets it settle. */
    protected static CorePageActivity open(Intent intent) throws InterruptedException {
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected static CorePageActivity open(String page, Bundle args) throws InterruptedException {
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean(page, args, CoreAnim.slide));
        return open(intent);
    }

    /** The page that a finger on an entry of the main page's 更多 tab opens. */
    protected static CorePageActivity fromMoreTab(String entry) throws Exception {
        CorePageActivity main = open("ObbelixMainFragment", null);
        FeedTestApp.tap(main.findViewById(R.id.home_main_fragment_bar_more));
        FeedTestApp.tap(FeedTestApp.find(main.getWindow().getDecorView(), entry));
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Lets the requests' worker threads answer and the main looper run their callbacks. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
