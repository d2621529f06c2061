package com.obbelix.bangbang.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.feed.FeedSearchActivity;
import com.obbelix.bangbang.activity.feed.TextSearchActivity;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.data.cache.ShareDataManager;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.comm.ClickUtils;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonObject;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * The feed part's tests' app: the stand-in server with its address in the app's setting, a user
 * signed in (the server's session cookie in the app's cookie store, as after the login page),
 * pages opened as the app opens them, and the texts a page shows.
 */
public class FeedTestApp {

    public static StubServer startSignedIn() throws Exception {
        StubServer server = StubServer.start();
        ObbelixSetting.saveHttpDNSServer(server.getBaseUrl());
        ClientConfig.setBaseUrl(server.getBaseUrl());
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setNickName("Xiaoming");
        user.setGrade("7");
        user.setSchoolName("First Middle School");
        UserManager.saveUserProfile(user);
        // the app keeps the shares an earlier test's server listed, and the user's collects
        ShareDataManager.getInstance().clearAutoShares();
        ShareDataManager.getInstance().clearSocialShares();
        CollectDBHelper.getInstance().deleteAll();
        // The session that the login page's answer opens (the login code is the user part's).
        server.register("test_login", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                call.login("10001");
                return Answers.ok();
            }
        });
        ask(server, "test_login", "");
        return server;
    }

    /**
     * The server's answer to the code with the form, sent with the app's cookies; the fields
     * that the server encodes are shown decoded.
     */
    public static String ask(StubServer server, String code, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/" + code).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        JSONObject answer = JSON.parseObject(new String(IOUtils.toByteArray(connection.getInputStream()), "UTF-8"));
        for (Map.Entry<String, Object> field : answer.entrySet()) {
            if (field.getValue() instanceof String) {
                try {
                    field.setValue(new String(Base64.getDecoder().decode((String) field.getValue()), "UTF-8"));
                } catch (IllegalArgumentException plain) {
                    // not encoded
                }
            }
        }
        return answer.toJSONString();
    }

    /** Opens a CorePage by its registered name, as another page's openPage does. */
    public static CorePageActivity openPage(String name, Bundle args) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean(name, args, CoreAnim.none));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    public static Fragment top(CorePageActivity activity) {
        return activity.getTopFragment();
    }

    /** Lets the main looper run while the server answers. */
    public static void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Taps the text under view: the view that shows it, or the row around it that hears taps. */
    public static void click(View view, String text) throws Exception {
        View target = find(view, text);
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // A tap a moment after one of an earlier test counts as a double tap, which pages ignore.
        ClickUtils.clearLastClickTime();
        target.performClick();
        settle();
    }

    /** A finger's tap on the middle of the view, where it shows on the screen, sent through its window as a touch is. */
    public static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " is off the screen", view.getHeight() > 0 && y < view.getRootView().getHeight()
                && x >= 0 && x < view.getRootView().getWidth());
        long now = SystemClock.uptimeMillis();
        ClickUtils.clearLastClickTime();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The icon that a title bar's menu shows, as it is drawn in the menu's state; a menu that shows none fails. */
    public static Drawable menuIcon(View menu) {
        Drawable icon = ((TextView) menu).getCompoundDrawables()[2];
        assertTrue(menu + " shows no icon", icon != null && !icon.getBounds().isEmpty());
        return icon.getCurrent();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page that a web view under view was last given to show. */
    public static String webPage(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String page = webPage(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** The texts of the visible text views under view, one a line. */
    public static String texts(View view) {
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

    /** The texts of the visible text views under view that are drawn in a transparent colour, whole or in a span. */
    public static String uncoloured(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                CharSequence text = ((TextView) view).getText();
                boolean clear = Color.alpha(((TextView) view).getCurrentTextColor()) == 0;
                for (ForegroundColorSpan span : text instanceof Spanned
                        ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0]) {
                    clear |= Color.alpha(span.getForegroundColor()) == 0;
                }
                if (clear) {
                    texts.append(text).append('\n');
                }
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(uncoloured(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Whether the list's row of that group, in the window drawn to target/screens/name.png, looks as it
     * does drawn alone: nothing (a pinned group header, an expand icon) is drawn over its month.
     */
    public static boolean groupShowsWhole(ExpandableListView list, int group, String name) throws Exception {
        View month = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))
                - list.getFirstVisiblePosition());
        Bitmap row = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(row));
        int[] at = new int[2];
        month.getLocationInWindow(at);
        Bitmap shot = screenshot(list, name);
        return Bitmap.createBitmap(shot, at[0], at[1], row.getWidth(), row.getHeight()).sameAs(row);
    }

    /** The text search of the home page, as a finger types the question and taps 搜索, and its result page. */
    public static FeedSearchActivity search(String question) throws Exception {
        TextSearchActivity input = Robolectric.buildActivity(TextSearchActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.skin_edt_text_search)).setText(question);
        tap(find(input.getWindow().getDecorView(), "搜索"));
        FeedSearchActivity result = Robolectric.buildActivity(FeedSearchActivity.class,
                shadowOf(input).getNextStartedActivity()).setup().get();
        settle();
        return result;
    }

    /** Draws the window that view is in to target/screens/name.png, under @GraphicsMode(NATIVE). */
    public static Bitmap screenshot(View view, String name) throws Exception {
        View window = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return bitmap;
    }
}
