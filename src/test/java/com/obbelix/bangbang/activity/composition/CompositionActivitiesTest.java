/*
 * Drives the composition screens under Robolectric against the stub server that ActServerCase
 * provides. One test goes from the main screen's More tab through the excellent-composition
 * categories to an essay. Another searches, opens an essay and collects a paragraph, and the last
 * two collect articles from the essay title-bar menu, which the clip book then lists. Each screen
 * is built from the intent its predecessor started, through next, so screens come in the order a
 * user would tap them. The signed-in user and the clip store carry over between tests, so the
 * @After method clears them.
 */
package com.obbelix.bangbang.activity.composition;

import static com.obbelix.bangbang.activity.exercise.ExercisePassActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.db.ClipsDBHelper;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.google.gson.JsonObject;
import com.obbelix.comm.ClickUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class CompositionActivitiesTest extends ActServerCase {

    @After
    public void forgetLastTap() {
        // Resets the tap time ClickUtils recorded, so the next test's first tap is not timed
        // against this test's last one.
        ClickUtils.clearLastClickTime();
        // The clip store outlives the test: the next one would find this user's clips.
        ClipsDBHelper.getInstance().deleteAll();
        // Removes the profile saved here, so a later test starts with no user unless it saves one
        // itself.
        UserManager.deleteCurUserInfo();
    }

    @Test
    public void excellentCompositionsAreListedByCategoryAndOpen() throws Exception {
        // The older main screen's More tab opens the composition screens.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), ObbelixMainActivity.class);
        // Tab index 2 opens the main screen on the More tab; ExercisePassActivityTest uses 1 for
        // the exercise tab.
        tab.putExtra("tab_index", 2);
        Activity more = Robolectric.buildActivity(ObbelixMainActivity.class, tab).setup().get();
        // Lets the main screen's pending loads finish before its More item is clicked.
        settle();
        more.findViewById(R.id.skin_more_comp_item).performClick();
        Activity main = next(more, CompositionActivity.class);
        main.findViewById(R.id.skin_composition_main_excellent_button_layout).performClick();
        Activity excellent = next(main, ExcellentCompositionActivity.class);
        ListView categories = (ListView) excellent.findViewById(R.id.category_list);
        // The stub server's data yields four rows in the category list.
        assertEquals(4, categories.getAdapter().getCount());
        // A section opens on "全部": the articles of all its categories.
        categories.performItemClick(null, 1, 1);
        Activity list = next(excellent, ExcellentCompositionListActivity.class);
        ListView compositions = (ListView) list.findViewById(R.id.skin_composition_listview);
        // Footer views are subtracted so only article rows count: two articles are expected.
        assertEquals(2, compositions.getCount() - compositions.getFooterViewsCount());
        compositions.performItemClick(null, 0, 0);
        Activity detail = next(list, EssayDetailActivity.class);
        ListView paragraphs = (ListView) detail.findViewById(R.id.skin_contents);
        // Three paragraph rows, again not counting footers.
        assertEquals(3, paragraphs.getCount() - paragraphs.getFooterViewsCount());
    }

    @Test
    public void searchFindsEssaysAndAParagraphIsCollected() throws Exception {
        // Signs user 10001 in on the stub server and saves a profile with the same uid, so the
        // server and UserManager agree on the user whose clips are stored.
        BuyClassTest.signIn(server, "10001");
        UserProfile user = new UserProfile();
        user.setUid("10001");
        UserManager.saveUserProfile(user);
        Activity main = Robolectric.buildActivity(CompositionActivity.class).setup().get();
        main.findViewById(R.id.skin_composition_main_search).performClick();
        Activity search = next(main, EssaySearchActivity.class);
        ((TextView) search.findViewById(R.id.skin_auto_text)).setText("春天");
        search.findViewById(R.id.skin_btn_search).performClick();
        CompositionListActivity results = (CompositionListActivity) next(search, CompositionListActivity.class);
        // The compositions field is read straight from the activity: two essays match 春天.
        assertEquals(2, results.compositions.size());
        // Under the list's header.
        results.listView.performItemClick(null, 1, 1);

        Activity detail = next(results, EssayDetailActivity.class);
        ListView paragraphs = (ListView) detail.findViewById(R.id.skin_contents);
        // The first child view is passed as the clicked view; the tap shows a popup window holding
        // the save-clip button.
        paragraphs.performItemClick(paragraphs.getChildAt(0), 0, 0);
        // Robolectric keeps the latest popup window the application showed; its content view holds
        // the save-clip button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.skin_save_clip).performClick();
        settle();
        // The server stores clips under compClips keyed by uid; the first clip's pid is expected
        // to be 1 after a tap on the first paragraph.
        JsonObject clip = server.data().getAsJsonObject("compClips").getAsJsonArray("10001").get(0).getAsJsonObject();
        assertEquals(1, clip.get("pid").getAsInt());

        // The clip book lists it among the paragraphs.
        main.findViewById(R.id.skin_composition_main_clips_button_layout).performClick();
        // The clip book is built from the started intent by hand, not through next, so its
        // controller is kept for destroy below.
        ActivityController<ClipsActivity> clips = Robolectric.buildActivity(ClipsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settle();
        // paragraphFragment's list must hold just the one paragraph collected above.
        ListView paragraphClips = (ListView) clips.get().paragraphFragment.getView().findViewById(R.id.skin_clips_list_view);
        assertEquals(1, paragraphClips.getAdapter().getCount());
        // Its lists listen for clip changes app-wide: closed, so that later tests' clips don't reach them.
        clips.destroy();
    }

    /** The older essay page as its lists open it, signed in, with its title-bar menu. */
    private View essayMenu(String articleId) throws Exception {
        BuyClassTest.signIn(server, "10001");
        UserProfile user = new UserProfile();
        user.setUid("10001");
        UserManager.saveUserProfile(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EssayDetailActivity.class);
        intent.putExtra("articalId", articleId);
        Activity essay = Robolectric.buildActivity(EssayDetailActivity.class, intent).setup().get();
        settle();
        return essay.findViewById(R.id.skin_titlebar_menu);
    }

    @Test
    public void essayMenuCollectsRemovesAndCollectsTheArticleAgain() throws Exception {
        // Each tap toggles the menu's selected state: collected, removed, collected again.
        View menu = essayMenu("a2");
        FeedTestApp.tap(menu);
        assertTrue(menu.isSelected());
        FeedTestApp.tap(menu);
        assertFalse(menu.isSelected());
        // After removal ClipManager holds no article; after the third tap it holds exactly one, so
        // collecting again adds no duplicate.
        assertEquals(0, ClipManager.getInstance().getArticleCount());
        FeedTestApp.tap(menu);
        assertEquals(1, ClipManager.getInstance().getArticleCount());
    }

    @Test
    public void clipBookListsCollectedEssaysWithTheirSummariesAlsoWhenTurned() throws Exception {
        // Each essayMenu call builds a fresh essay page and signs in again; tapping its menu
        // collects that article.
        FeedTestApp.tap(essayMenu("a1"));
        FeedTestApp.tap(essayMenu("a2"));
        ActivityController<ClipsActivity> clips = Robolectric.buildActivity(ClipsActivity.class).setup();
        settle();
        String shown = FeedTestApp.texts(clips.get().articleFragment.getView());
        // texts puts each shown text on its own line, so a title followed by a newline and its
        // summary proves both are listed together.
        assertTrue(shown, shown.contains("我的妈妈\n妈妈每天早起为我做早饭。")
                && shown.contains("春天的校园\n春天来了，校园里的花都开了。"));
        // Turned, the page is built again and lists them as before.
        clips.recreate();
        settle();
        // recreate rebuilds the activity and its fragments; the shown text must match what was
        // shown before.
        assertEquals(shown, FeedTestApp.texts(clips.get().articleFragment.getView()));
        clips.destroy();
    }
}
