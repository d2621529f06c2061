/*
 * Opens the classical-text pages as the app does and checks them by finger and by drawing. It
 * covers a text's lines and web page, the arc menu's sections, whether the closed button's label
 * reads against its background, the exercises and their answers, the search with its suggestions,
 * history and empty result, and the word list and word detail. Page requests answer
 * asynchronously, so the helpers poll with settle, at most 50 rounds, until the wanted fragment is
 * on top, the loading view hides, a popup shows or data arrives. A pupil with uid 10001 and grade
 * 5 is saved before each test and removed after it.
 */
package com.obbelix.bangbang.guwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The classical text pages as the app opens them, on the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuWenTest extends ActServerCase {

    private static String webText(View view, int id) {
        // The shadow records what the web view was last given; it is null until any data arrives,
        // which lets callers poll on this method.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view.findViewById(id)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    @Before
    public void signedInPupil() {
        UserProfile pupil = new UserProfile();
        pupil.setUid("10001");
        pupil.setGrade("5");
        UserManager.saveUserProfile(pupil);
    }

    @After
    public void signOut() {
        // Removing the pupil keeps the user saved by signedInPupil out of any later test.
        UserManager.deleteCurUserInfo();
    }

    /** The page on top once the page's requests have answered. */
    private static Fragment top(CorePageActivity activity, Class<?> type) throws InterruptedException {
        // The 50 rounds bound the wait; if the type never appears, whatever is on top is returned
        // and the caller's cast or assertion fails there.
        for (int i = 0; i < 50 && !type.isInstance(activity.getTopFragment()); i++) {
            settle();
        }
        return activity.getTopFragment();
    }

    /** The stage picked by finger in the list's title. */
    private static void pickStage(CorePageActivity classics, String stage) throws Exception {
        // The first tap opens the stage chooser from the title; the second finds the stage's name
        // in the grid and taps it.
        FeedTestApp.tap(classics.findViewById(R.id.guwen_grid_btn_txt));
        FeedTestApp.tap(FeedTestApp.find(classics.findViewById(R.id.guwen_selectsimplegridview), stage));
    }

    /** What the text's page on top shows: its visible texts, and the web page while its web view shows. */
    private static String shown(CorePageActivity activity) throws Exception {
        View page = top(activity, GuWenDetailFragment.class).getView();
        View loading = page.findViewById(R.id.guwen_loading_view);
        // Waiting is skipped for a layout without a loading view, and stops once it hides or after
        // 50 rounds.
        for (int i = 0; i < 50 && loading != null && loading.isShown(); i++) {
            settle();
        }
        View web = page.findViewById(R.id.guwen_detail_webview);
        // The web page is appended only while its view is shown, so data left in a hidden web view
        // does not count as shown.
        return FeedTestApp.texts(page) + (web != null && web.isShown() ? FeedTestApp.webPage(web) : "");
    }

    /**
     * The closed round button shows the section, drawn to target/screens/name.png: its white glyphs
     * lie on no background as light as they are.
     */
    private static void assertSectionReadable(CorePageActivity activity, String section, String name) throws Exception {
        TextView label = (TextView) activity.findViewById(R.id.guwen_arc_select);
        assertTrue(label.isShown() && section.contentEquals(label.getText()));
        View button = activity.findViewById(R.id.guwen_arc_rlayout);
        FeedTestApp.screenshot(button, name);
        Bitmap glyphs = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(glyphs));
        // Hiding the label and redrawing the button gives the pixels that lie under the glyphs;
        // the label is made visible again so the page is left as it was.
        label.setVisibility(View.INVISIBLE);
        Bitmap under = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(under));
        label.setVisibility(View.VISIBLE);
        int drawn = 0;
        int unreadable = 0;
        for (int x = 0; x < glyphs.getWidth(); x++) {
            for (int y = 0; y < glyphs.getHeight(); y++) {
                // A pixel with alpha above 128 counts as glyph; its background is read at the
                // label's offset, which holds while the label's left and top are measured in the
                // button.
                if (Color.alpha(glyphs.getPixel(x, y)) > 128) {
                    drawn++;
                    unreadable += Color.luminance(under.getPixel(label.getLeft() + x, label.getTop() + y)) > 0.5 ? 1 : 0;
                }
            }
        }
        // Fewer than one in ten glyph pixels may sit on background lighter than 0.5 luminance; for
        // example 400 drawn allows up to 39 unreadable, and drawn > 0 fails an empty label.
        assertTrue(section + ": " + unreadable + " of " + drawn, drawn > 0 && unreadable * 10 < drawn);
    }

    /**
     * A finger on a text of each stage shows its text; the arc menu's item and the exercises open by finger,
     * the closed round button's section reads, and 看答案 shows an exercise's answer that 我知道了 hides.
     */
    @Test
    public void aTextOpensByFingerWithItsTextTheArcMenuAndTheExercises() throws Exception {
        CorePageActivity classics = fromMoreTab("轻松学古文");
        // stage, title, a line of the text that its first exercise asks about too, a menu item, what it shows
        for (String[] text : new String[][] {{"小学", "静夜思", "举头望明月", "赏析", "这首诗写远客思乡之情。"},
                {"初中", "桃花源记", "缘溪行", "译文", "东晋太元年间"}}) {
            pickStage(classics, text[0]);
            FeedTestApp.tap(FeedTestApp.find(classics.findViewById(R.id.guwen_content_listview), text[1]));
            String shown = shown(classics);
            // The text's line must be shown and the loading text 加载中 gone.
            assertTrue(shown, shown.contains(text[2]) && !shown.contains("加载中"));
            // the menu that a first visit's guide opens closes after 3 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Before any menu pick, the closed button names the original section 原文.
            assertSectionReadable(classics, "原文", "guwen_arc_" + text[1] + "_原文");
            FeedTestApp.tap(classics.findViewById(R.id.guwen_arc_rlayout));
            // The arc button opens the menu, and the menu item whose text matches is tapped.
            FeedTestApp.tap(FeedTestApp.find(classics.findViewById(R.id.guwen_arc_menu_llayout), text[3]));
            assertTrue(shown(classics).contains(text[4]));
            assertSectionReadable(classics, text[3], "guwen_arc_" + text[1] + "_" + text[3]);
            FeedTestApp.tap(classics.findViewById(R.id.guwen_arc_rlayout));
            // The arc button is tapped once more before the exercises button is reached.
            FeedTestApp.tap(classics.findViewById(R.id.guwen_goto_exci_trans_rlayout));
            GuWenExerciseMainFragment exercises = (GuWenExerciseMainFragment) top(classics, GuWenExerciseMainFragment.class);
            // The exercises' web page must quote the same line, which ties the first exercise to
            // the text.
            assertTrue(FeedTestApp.webPage(exercises.getView()).contains(text[2]));
            FeedTestApp.tap(classics.findViewById(R.id.guwen_btn_answer_txt));
            // Advances the looper 300 ms so the answer's reveal can finish before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The pager's page with id 0 holds the first exercise; its answer web view must show
            // that exercise's answer.
            View answer = classics.findViewById(R.id.guwen_exercisse_viewpager).findViewById(0)
                    .findViewById(R.id.guwen_exercise_answer_webview);
            assertTrue(answer.isShown() && FeedTestApp.webPage(answer).contains(exercises.exercises.get(0).getAnswer()));
            FeedTestApp.tap(classics.findViewById(R.id.guwen_btn_so_easy_txt));
            // 我知道了 hides the answer and brings back the 看答案 button.
            assertFalse(answer.isShown());
            assertTrue(classics.findViewById(R.id.guwen_btn_answer_txt).isShown());
            // Two backs leave the exercises and the text, returning to the list for the next
            // stage.
            classics.onBackPressed();
            classics.onBackPressed();
            settle();
        }
    }

    /**
     * 搜索古文: a typed author offers the stage's text and a finger on it opens it; on a page opened afresh
     * the first finger on its history entry opens it; no match says so.
     */
    @Test
    public void aTypedAuthorOffersTheTextThatTheSuggestionAndTheHistoryOpen() throws Exception {
        CorePageActivity classics = fromMoreTab("轻松学古文");
        // Each row is the stage, the author typed, the title suggested, and a line of that text.
        String[][] texts = {{"小学", "李白", "静夜思", "举头望明月"}, {"初中", "陶渊明", "桃花源记", "缘溪行"}};
        for (String[] text : texts) {
            pickStage(classics, text[0]);
            FeedTestApp.tap(classics.findViewById(R.id.guwen_word_main_search_llayout));
            View search = top(classics, GuWenSearchFragment.class).getView();
            AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.guwen_auto_text);
            box.setText(text[1]);
            // Suggestions arrive from the server, so the popup is awaited for up to 50 settles.
            for (int i = 0; i < 50 && !box.isPopupShowing(); i++) {
                settle();
            }
            // The latest list popup holds the suggestions; the title is found in its list view and
            // tapped.
            FeedTestApp.tap(FeedTestApp.find(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), text[2]));
            assertTrue(shown(classics).contains(text[3]));
            classics.onBackPressed();
            classics.onBackPressed();
            settle();
        }
        // On a search page opened afresh, the titles opened above are in the history list, and the
        // first tap on one must open its text.
        for (String[] text : texts) {
            pickStage(classics, text[0]);
            FeedTestApp.tap(classics.findViewById(R.id.guwen_word_main_search_llayout));
            View search = top(classics, GuWenSearchFragment.class).getView();
            FeedTestApp.tap(FeedTestApp.find(search.findViewById(R.id.guwen_search_history_listview), text[2]));
            assertTrue(shown(classics).contains(text[3]));
            classics.onBackPressed();
            classics.onBackPressed();
            settle();
        }
        FeedTestApp.tap(classics.findViewById(R.id.guwen_word_main_search_llayout));
        View search = top(classics, GuWenSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.guwen_auto_text)).setText("杜甫");
        // Pressing search with an author that matches no text must show 没有找到相关内容.
        FeedTestApp.tap(search.findViewById(R.id.guwen_search_txt));
        assertTrue(FeedTestApp.texts(search).contains("没有找到相关内容"));
    }

    @Test
    public void wordsAreListedAndExplained() throws Exception {
        CorePageActivity activity = open("GuWenMainFragment", null);
        GuWenMainFragment main = (GuWenMainFragment) activity.getTopFragment();
        // The word list opens for function words and must end up on top.
        main.openWordList(WordType.FUNCTION_WORD);
        assertTrue(top(activity, GuWenWordListFragment.class) instanceof GuWenWordListFragment);

        Bundle args = new Bundle();
        args.putInt("word", 3);
        // The word detail is opened directly with word 3 in its arguments, whose explanation
        // quotes 学而时习之.
        View word = open("GuWenWordDetailFragment", args).getTopFragment().getView();
        for (int i = 0; i < 50 && webText(word, R.id.guwen_word_detail_webview) == null; i++) {
            settle();
        }
        assertTrue(webText(word, R.id.guwen_word_detail_webview).contains("学而时习之"));
    }

    @Test
    public void exercisesArePagedFromTheText() throws Exception {
        Bundle args = new Bundle();
        // Exercise set "1" is asked for; exercises stays null until its answer arrives, which the
        // loop below polls on.
        args.putString(GuWenExerciseMainFragment.exerciseIdKey, "1");
        GuWenExerciseMainFragment page = (GuWenExerciseMainFragment) open("GuWenExerciseMainFragment", args)
                .getTopFragment();
        for (int i = 0; i < 50 && page.exercises == null; i++) {
            settle();
        }
        // The set holds two exercises, and the first one's answer is 低头思故乡.
        assertEquals(2, page.exercises.size());
        assertEquals("低头思故乡", page.exercises.get(0).getAnswer());
    }
}
