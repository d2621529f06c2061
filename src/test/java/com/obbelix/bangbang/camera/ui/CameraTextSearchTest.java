package com.obbelix.bangbang.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;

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
}
