package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.camera.util.PublishHelper;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CameraTextSearchTest extends ActServerCase {

    /** Home's text search: the typed question opens the search result, and stays as the draft. */
    @Test
    public void typedQuestionOpensSearchResult() throws Exception {
        ObbelixSetting.saveTextSearchDraft(null);
        CorePageActivity page = open("CameraTextSearchFragment", null);
        EditText edit = (EditText) page.findViewById(R.id.camera_text_edt_text_search);
        assertFalse(page.findViewById(R.id.comm_collect_titlebar_menu_tv).isEnabled());

        edit.setText("  勾股定理 ");
        assertTrue(page.findViewById(R.id.comm_collect_titlebar_menu_tv).isEnabled());
        page.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        CoreSwitchBean result = (CoreSwitchBean) next.getParcelableExtra("switch_page");
        assertEquals("FeedSearchResultFragment", result.getPageName());
        assertEquals("勾股定理", result.getBundle().getString("feed_keywords"));
        assertEquals("  勾股定理 ", ObbelixSetting.getTextSearchDraft());
    }

    /**
     * A typed question's result page, turned, searches the question again: its address is a
     * hidden key (README), so the page shows the question as not found, as before the turn.
     */
    @Test
    public void aTypedSearchIsShownAgainWhenThePageIsTurned() throws Exception {
        Bundle args = new Bundle();
        args.putString("feed_keywords", "unit of force");
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("FeedSearchResultFragment", args, CoreAnim.none));
        ActivityController<CorePageActivity> page = Robolectric.buildActivity(CorePageActivity.class, intent).setup();
        FeedTestApp.settle();
        String shown = FeedTestApp.texts(page.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("unit of force") && shown.contains("没有找到答案"));

        page.recreate();
        FeedTestApp.settle();
        String turned = FeedTestApp.texts(page.get().getWindow().getDecorView());
        assertTrue(turned, turned.contains("unit of force") && turned.contains("没有找到答案"));
        page.destroy();
    }

    /**
     * A photo's result page, turned, takes its question from the device and sends the picture
     * again: its upload address is a hidden key (README), so it fails as before the turn, with its retry button.
     */
    @Test
    public void aPhotoSearchIsShownAgainWhenThePageIsTurned() throws Exception {
        CorePageActivity camera = FeedTestApp.openPage("CameraTextSearchFragment", null);
        PublishHelper.toSearch((BaseFragment) camera.getTopFragment(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null, null, 0);
        ActivityController<CorePageActivity> page = Robolectric.buildActivity(CorePageActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        FeedTestApp.settle();
        String shown = FeedTestApp.texts(page.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("重新上传"));

        page.recreate();
        FeedTestApp.settle();
        String turned = FeedTestApp.texts(page.get().getWindow().getDecorView());
        assertTrue(turned, turned.contains("重新上传"));
        page.destroy();
        camera.finish();
    }
}
