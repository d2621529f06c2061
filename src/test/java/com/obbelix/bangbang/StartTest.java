package com.obbelix.bangbang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The start, which README's start command runs: BangbangApplication from the manifest, with the
 * stand-in server's address in the app's own setting, then the launcher's activity and each page
 * the app goes on to, printed with its texts and saved as a screenshot under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private StubServer server;
    private UserProfile signedInUser;
    private final List<String> pages = new ArrayList<String>();
    // The registry keeps its callbacks weakly; this field keeps the one that writes the settings.
    private ApplicationLifecycleCallback settingsWriter;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartShowsTheCoverThenTheGuide() throws Exception {
        startApp("first-start");
        assertEquals("CoverFragment", pages.get(0));
        assertEquals("GuideFragment", pages.get(pages.size() - 1));
    }

    @Test
    public void signedInUserGoesFromTheCoverToTheMainTabBar() throws Exception {
        signedInUser = new UserProfile();
        signedInUser.setUid("10001");
        startApp("signed-in");
        assertEquals("CoverFragment", pages.get(0));
        assertEquals("ObbelixMainFragment", pages.get(pages.size() - 1));
        // The config that the main page loads from the server at its start.
        assertEquals("010-12345678", ObbelixSetting.getHotLine());
    }

    /** Starts the app as the launcher does and follows its pages until they settle. */
    private void startApp(String run) throws Exception {
        settingsWriter = new ApplicationLifecycleCallback() {
            @Override
            public void onApplicationLifecycleChanged(Application application, ApplicationStage stage) {
                if (stage == ApplicationStage.PRE_ON_CREATE) {
                    saveSettings(application);
                }
            }
        };
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(settingsWriter);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launcher, run);
        // The main looper runs (the cover's time, the server's answers) until no page follows.
        for (int quiet = 0; quiet < 20; quiet++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                activity = start(next, run);
                quiet = 0;
            } else if (show(activity, run)) {
                quiet = 0;
            }
        }
    }

    // Runs before BangbangApplication.onCreate reads the settings. They are written through the
    // running instance, which ObbelixApplication.onCreate would set a moment later.
    private void saveSettings(Application application) {
        try {
            Field instance = ObbelixApplication.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ObbelixSetting.saveHttpDNSServer(server.getBaseUrl());
        if (signedInUser != null) {
            ObbelixSetting.saveAppFirstStart(false);
            UserManager.saveUserProfile(signedInUser);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, String run) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity, run);
        return activity;
    }

    /** Prints the page's texts and saves its screenshot when it is a new page; true then. */
    private boolean show(Activity activity, String run) throws Exception {
        if (activity.isFinishing() || !(activity instanceof CorePageActivity)) {
            return false;
        }
        Fragment top = ((CorePageActivity) activity).getTopFragment();
        String page = top == null ? activity.getClass().getSimpleName() : top.getClass().getSimpleName();
        if (!pages.isEmpty() && page.equals(pages.get(pages.size() - 1))) {
            return false;
        }
        pages.add(page);
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        File png = new File("target/start/" + run + "-" + pages.size() + "-" + page + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + run + ": " + activity.getClass().getSimpleName() + " / " + page + texts
                + "\n   screenshot: " + png);
        return true;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
