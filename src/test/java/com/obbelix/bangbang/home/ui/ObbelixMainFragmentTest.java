package com.obbelix.bangbang.home.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObbelixMainFragmentTest {

    private StubServer server;
    private ObbelixMainFragment main;

    @Before
    public void openMainPage() throws Exception {
        server = StubServer.start();
        ObbelixSetting.saveHttpDNSServer(server.getBaseUrl());
        ClientConfig.setBaseUrl(server.getBaseUrl());
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setNickName("Xiaoming");
        UserManager.saveUserProfile(user);
        // As the cover opens it for a signed-in user.
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("ObbelixMainFragment", null, CoreAnim.none));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        settle();
        main = (ObbelixMainFragment) activity.getTopFragment();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        Fragment home = currentTab();
        assertTrue(home instanceof HomeFragment);
        assertTrue(texts(home.getView()).contains("拍照搜题"));
        // The update check asks no URL (its address comes from a hidden key), so nothing prompts.
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_exercise)).contains("组件加载失败，点击重试"));
        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_more)).contains("轻松学古文"));
        assertTrue(texts(clickTab(R.id.home_main_fragment_bar_setting)).contains("Xiaoming"));

        // Back on the home tab, the page that was there is shown again, not a new one.
        clickTab(R.id.home_main_fragment_bar_search);
        assertSame(home, currentTab());
    }

    private Fragment currentTab() {
        return main.getChildFragmentManager().findFragmentById(R.id.home_main_fragment_frame);
    }

    private View clickTab(int id) throws Exception {
        main.getView().findViewById(id).performClick();
        settle();
        return currentTab().getView();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
