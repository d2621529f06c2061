/*
 * Robolectric tests for the composition pages, opened by fragment name through ActServerCase
 * against its StubServer. Tests edit the server's JSON data before a page acts and read it
 * afterwards. texts flattens the TextView text of a view tree so assertions can search a page's
 * content, and page settles pending work before returning the top fragment's view. Tests that need
 * a user save a UserProfile and sign in through BuyClassTest, and signOut deletes the saved user
 * after every test. Taps go through FeedTestApp.tap and find, or through performClick.
 */
package com.obbelix.bangbang.comp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.bangbang.user.UserTestSupport;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import server.Answers;
import server.Call;
import server.Handler;

/** The composition pages as the app opens them, on the stand-in server. */
public class CompositionTest extends ActServerCase {

    /**
     * Text is gathered depth first, one TextView per line, so a test can search it with contains
     * and also use it as an assertion message.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // EditText and Button extend TextView, so their text is collected too. Views that are
        // neither a TextView nor a ViewGroup, such as an ImageView, add nothing.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void signOut() {
        // Removes the profile the detail and contributor tests save, so a later test does not open
        // pages as that user.
        UserManager.deleteCurUserInfo();
    }

    private static View page(CorePageActivity activity) throws InterruptedException {
        // The top fragment is read only after settle, so a page pushed by the last tap is the one
        // returned.
        settle();
        return activity.getTopFragment().getView();
    }

    @Test
    public void mainPageShowsTheDaysCardsAndOpensSectionsAndEarlierDays() throws Exception {
        // Each open starts a new CorePageActivity; the main page must show the 我的妈妈 card from the
        // server data.
        CorePageActivity activity = open("CompMainFragment", new Bundle());
        String main = texts(page(activity));
        assertTrue(main, main.contains("我的妈妈"));

        // page is called again after each click, so the returned view belongs to whatever fragment
        // is now on top.
        page(activity).findViewById(R.id.comp_ll_skill).performClick();
        assertTrue(activity.getTopFragment() instanceof CompListFragment);
        assertTrue(texts(page(activity)).contains("如何写好开头"));
        // a finger on the article opens it
        FeedTestApp.tap(FeedTestApp.find(page(activity), "如何写好开头"));
        assertTrue(activity.getTopFragment() instanceof CompDetailFragment);

        // A second main page is opened instead of going back, so the material section is reached
        // from a fresh page.
        CorePageActivity again = open("CompMainFragment", new Bundle());
        page(again).findViewById(R.id.comp_ll_material).performClick();
        assertTrue(again.getTopFragment() instanceof CompMaterialFragment);

        Bundle previous = new Bundle();
        // next_no is passed as the string "2" and read by the earlier-days page from its
        // arguments.
        previous.putString("next_no", "2");
        String earlier = texts(page(open("CompPreviousFragment", previous)));
        assertTrue(earlier, earlier.contains("如何写好开头"));
    }

    /** A day of earlier articles that comes without a title still shows its cards. */
    @Test
    public void earlierDayWithoutATitleShowsItsCards() throws Exception {
        // Replaces the comp_10015 answer with one card inside a day whose title is the empty
        // string and whose nextNo is "0".
        server.register("comp_10015", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject card = new JsonObject();
                card.addProperty("id", "a9");
                card.addProperty("title", "无题的一天");
                card.addProperty("summary", "这一天没有标题。");
                JsonObject day = new JsonObject();
                // The card goes into the day's list, and the day goes into the answer's list
                // field, one level below the answer.
                day.add("list", new JsonArray());
                day.getAsJsonArray("list").add(card);
                day.addProperty("nextNo", "0");
                day.addProperty("title", "");
                JsonObject answer = Answers.ok();
                answer.add("list", day);
                return answer;
            }
        });
        Bundle previous = new Bundle();
        previous.putString("next_no", "2");
        View page = page(open("CompPreviousFragment", previous));
        assertTrue(texts(page), texts(page).contains("无题的一天"));
        // comp_ll_fail staying GONE shows the empty title was not treated as a failed load.
        assertEquals(View.GONE, page.findViewById(R.id.comp_ll_fail).getVisibility());
    }

    /** 优秀范文 from the more tab's 作文助手: after 写景 is picked in the filter panel, a finger on a row's second line opens it. */
    @Test
    public void excellentRowsOpenByFingerAfterAFilterPick() throws Exception {
        // deepCopy ensures that changing the copy's articleId and title leaves the original second
        // article untouched.
        JsonObject second = server.data().getAsJsonArray("compArticles").get(1).getAsJsonObject().deepCopy();
        second.addProperty("articleId", "a6");
        second.addProperty("title", "秋天的果园");
        // The list now holds one more article, a6 秋天的果园, so two matching rows must each open their
        // own article.
        server.data().getAsJsonArray("compArticles").add(second);
        CorePageActivity activity = openExcellent();
        // the panel opens on a first visit; a grade tap confirms and closes it
        FeedTestApp.tap(FeedTestApp.find(page(activity).findViewById(R.id.comp_category_layout), "写景"));
        View list = page(activity);
        // Once the 写景 filter applies, 我的妈妈 must be gone from the list.
        assertTrue(texts(list), !texts(list).contains("我的妈妈"));
        for (String[] row : new String[][] {{"春天的校园", "a2"}, {"秋天的果园", "a6"}}) {
            // The tap lands on the row's comp_composition_tags view, found through the parent of
            // the title's view.
            FeedTestApp.tap(((View) FeedTestApp.find(list, row[0]).getParent()).findViewById(R.id.comp_composition_tags));
            // The opened fragment's articalId argument, spelled as the page spells it, must name
            // the row's article. Going back returns to the list for the next row.
            assertEquals(row[1], activity.getTopFragment().getArguments().getString("articalId"));
            activity.onBackPressed();
            settle();
        }
    }

    /** 优秀范文 as the more tab's 作文助手 opens it. */
    private static CorePageActivity openExcellent() throws Exception {
        CorePageActivity activity = fromMoreTab("作文助手");
        FeedTestApp.tap(page(activity).findViewById(R.id.comp_ll_excellent));
        return activity;
    }

    /** After 写景 with 亲情 finds nothing, 全部体裁's row opens by finger: the not-found view no longer lies over it. */
    @Test
    public void excellentRowOpensByFingerAfterAFilterThatFoundNothing() throws Exception {
        CorePageActivity activity = openExcellent();
        View list = page(activity);
        View filters = list.findViewById(R.id.comp_category_layout);
        // 亲情 followed by 写景 is a pair that matches no article.
        FeedTestApp.tap(FeedTestApp.find(filters, "亲情"));
        FeedTestApp.tap(FeedTestApp.find(filters, "写景"));
        // comp_loading_view is VISIBLE while the empty result is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.comp_loading_view).getVisibility());
        // The title bar menu opens the filter panel again.
        FeedTestApp.tap(list.findViewById(R.id.comm_collect_titlebar_menu_tv));
        FeedTestApp.tap(FeedTestApp.find(filters, "全部体裁"));
        FeedTestApp.tap(FeedTestApp.find(filters, "写景"));
        // With 全部体裁 and 写景 the list has rows again, and the loading view must be GONE, or it would
        // catch the tap below.
        assertEquals(View.GONE, list.findViewById(R.id.comp_loading_view).getVisibility());
        FeedTestApp.tap(FeedTestApp.find(list, "春天的校园"));
        assertEquals("a2", activity.getTopFragment().getArguments().getString("articalId"));
    }

    @Test
    public void searchFindsArticlesByTheirText() throws Exception {
        CorePageActivity activity = open("CompSearchFragment", new Bundle());
        String hot = texts(page(activity));
        assertTrue(hot, hot.contains("妈妈"));
        ViewUtil.clearLastClickTime();
        ((CompSearchFragment) activity.getTopFragment()).submitSearch("厨房");
        // The loop settles up to 50 times until the result page replaces the search page; if that
        // never happens, the check below reads whatever page is on top.
        for (int i = 0; i < 50 && !(activity.getTopFragment() instanceof CompSearchResultFragment); i++) {
            settle();
        }
        String found = texts(page(activity));
        // The search for 厨房 must find 我的妈妈 and not 春天的校园.
        assertTrue(found, found.contains("我的妈妈") && !found.contains("春天的校园"));
    }

    @Test
    public void detailShowsCommentsTakesANewOneAndClipsTheArticle() throws Exception {
        // The saved profile and the server sign-in both use uid 10001, the id under which the
        // comment and the clips are checked.
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setNickName("Xiaoming");
        user.setAvatar("a.png");
        UserManager.saveUserProfile(user);
        BuyClassTest.signIn(server, "10001");
        Bundle args = new Bundle();
        args.putString("articalId", "a1");
        CorePageActivity activity = open("CompDetailFragment", args);
        View page = page(activity);
        String detail = texts(page);
        assertTrue(detail, detail.contains("冬天的早晨") && detail.contains("写得真感人"));

        // The danmu button opens the input; the text goes into comp_danmu_edit and is sent with
        // comp_send_btn.
        page.findViewById(R.id.comp_send_danmu_button).performClick();
        ((EditText) page.findViewById(R.id.comp_danmu_edit)).setText("真好");
        page.findViewById(R.id.comp_send_btn).performClick();
        settle();
        JsonElement comments = server.data().get("compComments");
        // The comment is matched in the serialized compComments JSON, so the order content then
        // src_uid matters.
        assertTrue(comments.toString(), comments.toString().contains("\"content\":\"真好\",\"src_uid\":\"10001\""));

        // The returned label comes from the row as it was built before the tap, so it names the
        // action just done; 收藏文章 grows the clip list for 10001 to one.
        assertEquals("收藏文章", tapFirstMenuItem(page));
        assertEquals(1, server.data().getAsJsonObject("compClips").getAsJsonArray("10001").size());
        // Once collected the menu offers removal, and once removed, collecting again.
        assertEquals("取消收藏", tapFirstMenuItem(page));
        // Removal empties the list but keeps the 10001 key as an empty array, so size() still
        // works.
        assertEquals(0, server.data().getAsJsonObject("compClips").getAsJsonArray("10001").size());
        // The article is collected again, so the clips page below must list it once.
        assertEquals("收藏文章", tapFirstMenuItem(page));
        // The page shows the kept clip and those the server holds after it: the clip once.
        String clips = texts(page(open("CompClipsFragment", new Bundle())));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is how
        // often 我的妈妈 appears, and that count must be 1.
        assertEquals(clips, 1, clips.split("我的妈妈", -1).length - 1);
    }

    /** Opens the detail page's title menu and taps its first item, which it returns. */
    private static String tapFirstMenuItem(View page) throws InterruptedException {
        // The menu shows as a dialog, and ShadowDialog returns the newest one.
        page.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_lv_list_dialog);
        // Row 0 is built straight from the adapter instead of waiting for the ListView to lay out
        // its children.
        TextView first = (TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.comm_tv_name);
        first.performClick();
        settle();
        return first.getText().toString();
    }

    @Test
    public void complaintIsSentWithItsReason() throws Exception {
        Bundle args = new Bundle();
        args.putString("articalId", "a2");
        View page = page(open("CompComplaintFragment", args));
        ((EditText) page.findViewById(R.id.comp_edt_complaint_content)).setText("这篇作文抄袭了别人发表过的文章，请核实。");
        // The reason is typed into the complaint field before submit.
        page.findViewById(R.id.comp_btn_submit).performClick();
        settle();
        // The first stored complaint's article_id must equal the articalId argument.
        assertEquals("a2", server.data().getAsJsonArray("compComplaints").get(0).getAsJsonObject()
                .get("article_id").getAsString());
    }

    @Test
    public void contributionSignsInTheScannedCodeAfterItIsConfirmed() throws Exception {
        BuyClassTest.signIn(server, "10001");
        CorePageActivity activity = open("CompContriFragment", new Bundle());
        View page = page(activity);
        // The first tap starts the scan screen, whose result carries the code under msg.
        page.findViewById(R.id.comp_start_scan_btn).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // receiveResult hands back RESULT_OK with uuid-1 as the scanned code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("msg", "uuid-1"));
        settle();
        // The second tap confirms the scanned code; only after it must compScans mark uuid-1 as
        // confirmed.
        page.findViewById(R.id.comp_start_scan_btn).performClick();
        settle();
        assertTrue(server.data().getAsJsonObject("compScans").getAsJsonObject("uuid-1").get("confirmed").getAsBoolean());
    }

    /** The contributor's page: 头像 → 从相册, the cropped picture shows and goes up with the profile. */
    @Test
    public void contributorPictureFromTheAlbumIsCroppedShownAndSent() throws Exception {
        UserProfile user = new UserProfile();
        user.setUid("10001");
        user.setNickName("Xiaoming");
        UserManager.saveUserProfile(user);
        BuyClassTest.signIn(server, "10001");
        // Gallery.install puts one picture, head.png, in a Camera album for the picker to return.
        Gallery.install().add("Camera", "head.png", 100);
        CorePageActivity activity = open("CompInfoFullFragment", new Bundle());
        View page = page(activity);
        page.findViewById(R.id.comp_item_header_img).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_lv_list_dialog);
        // Row 1 of the head-picture menu is the album choice.
        items.getAdapter().getView(1, null, items).findViewById(R.id.comm_tv_name).performClick();
        // pickNewest answers the album request, and crop answers the crop request and returns the
        // file it wrote.
        Gallery.pickNewest(activity);
        File cropped = Gallery.crop(activity);
        // The album's blank picture, cropped to a JPEG, shows black where the default head is grey.
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.comp_item_header_img)).getDrawable()).getBitmap();
        // The centre pixel is sampled, and black shows the new picture replaced the default head.
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        page.findViewById(R.id.comp_submit_btn).performClick();
        settle();
        // The account's avatarData must be the crop file's bytes in standard Base64, so the sent
        // picture is exactly the saved crop.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(cropped.toPath())),
                UserTestSupport.account(server, "10001").get("avatarData").getAsString());
    }
}
