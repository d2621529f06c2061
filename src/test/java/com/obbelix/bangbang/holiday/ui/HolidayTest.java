/*
 * Robolectric tests, built on ActServerCase's open and settle, that open each holiday answer page
 * by its simple class name with a Bundle of arguments and check what the page shows. The tests
 * that make a page send a request end on the NO_URL toast instead of on a server answer. book
 * builds the shared bid and aid arguments, picture writes a small real PNG for pages given a photo
 * path or a file URL, and text reads a TextView by its id. After each request, settle runs the
 * main looper so that the toast is posted before it is read.
 */
package com.obbelix.bangbang.holiday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The holiday answer pages, opened as the homework links of the holiday web page open them. Their
 * requests take their URL from hidden keys, so each stops at the request layer's URL error.
 */
public class HolidayTest extends ActServerCase {

    /**
     * The toast text that each request-sending test expects to see last.
     */
    private static final String NO_URL = "请求地址错误";

    /**
     * bid is "b1" every time; aid is null for the start and upload pages and "a1" for the list,
     * edit and complaint pages.
     */
    private static Bundle book(String aid) {
        Bundle args = new Bundle();
        args.putString("bid", "b1");
        args.putString("aid", aid);
        return args;
    }

    /**
     * Writes an 8x8 ARGB bitmap as a PNG into a new temp file, so any page given its path has an
     * image it can decode.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("answer", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed before the path is returned, so the bytes are written before a page reads the
        // file.
        out.close();
        return file;
    }

    /**
     * Casts the view found by id, so the id must belong to a TextView.
     */
    private static String text(CorePageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startPageStepsThroughThePhotoTips() throws Exception {
        CorePageActivity start = open(HolidayAnswerStartFragment.class.getSimpleName(), book(null));
        // The knack button opens the photo tips on the first of four; the next button moves the
        // counter from 1/4 to 2/4.
        start.findViewById(R.id.answer_upload_knack).performClick();
        assertEquals("保证水平拍摄", text(start, R.id.answer_tips_hint));
        assertEquals("1/4", text(start, R.id.answer_tips_page));
        start.findViewById(R.id.answer_tips_next_btn).performClick();
        assertEquals("2/4", text(start, R.id.answer_tips_page));
    }

    @Test
    public void uploadCountsThePickedPagesAndStopsAtTheAnswerId() throws Exception {
        Bundle args = book(null);
        ArrayList<AnswerPhotoBean> picked = new ArrayList<AnswerPhotoBean>();
        // One picked photo, so the page counts one page: "共1页".
        picked.add(new AnswerPhotoBean(picture().getPath(), 0));
        args.putSerializable("selected_photos", picked);
        CorePageActivity upload = open(HolidayAnswerUploadFragment.class.getSimpleName(), args);
        assertEquals("共1页", text(upload, R.id.holiday_answer_num_tv));
        // Resets ViewUtil's last-click record, so this click is not dropped as a too-quick repeat.
        ViewUtil.clearLastClickTime();
        upload.findViewById(R.id.holiday_answer_upload_btn).performClick();
        // Lets the upload's request run and its toast get posted before the toast is read.
        settle();
        assertEquals(NO_URL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerListAndEditStopAtTheirLoad() throws Exception {
        CorePageActivity list = open(HolidayAnswerListFragment.class.getSimpleName(), book("a1"));
        // The list page starts its load as it opens, so the toast is there without any click, and
        // its loading view stays visible because no answer comes.
        assertEquals(NO_URL, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.answer_loading_view).getVisibility());
        // Cleared so that the edit page's check cannot pass on the toast left by the list page.
        ShadowToast.reset();
        open(HolidayAnswerEditFragment.class.getSimpleName(), book("a1"));
        assertEquals(NO_URL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVolumeKeyLeavesTheAnswerListOpen() throws Exception {
        CorePageActivity list = open(HolidayAnswerListFragment.class.getSimpleName(), book("a1"));
        // onKeyDown is called directly with a volume-up key; after settling, both the activity and
        // the list fragment must still be in place.
        list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertFalse(list.isFinishing());
        assertTrue(list.getTopFragment() instanceof HolidayAnswerListFragment);
    }

    @Test
    public void complaintTakesAReasonAndStopsAtItsSubmit() throws Exception {
        Bundle args = book("a1");
        args.putString("imgUrl", "http://img.example/1.png");
        CorePageActivity complaint = open(HolidayAnswerComplaintFragment.class.getSimpleName(), args);
        ListView options = (ListView) complaint.findViewById(R.id.comp_complain_list);
        // Four complaint reasons. A row is built fresh through the adapter and clicked, and that
        // click alone must enable the submit button.
        assertEquals(4, options.getAdapter().getCount());
        options.getAdapter().getView(0, null, options).performClick();
        assertTrue(complaint.findViewById(R.id.comp_btn_submit).isEnabled());
        complaint.findViewById(R.id.comp_btn_submit).performClick();
        settle();
        assertEquals(NO_URL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageAndPictureViewerShowWhatTheyAreGiven() throws Exception {
        Bundle web = new Bundle();
        web.putString("web_title", "暑假作业");
        web.putString("web_url", "http://act.example/activity/holiday/html/index.html");
        CorePageActivity page = open(HolidayWebFragment.class.getSimpleName(), web);
        // The title comes from web_title, and the URL reaches the WebView unchanged, as read back
        // through its shadow's last loaded URL.
        assertEquals("暑假作业", text(page, R.id.comm_titlebar_title));
        assertEquals("http://act.example/activity/holiday/html/index.html",
                shadowOf((WebView) page.findViewById(R.id.comm_webview)).getLastLoadedUrl());

        Bundle picture = new Bundle();
        picture.putString("image_url", "file://" + picture().getPath());
        CorePageActivity viewer = open(CommPictureFragment.class.getSimpleName(), picture);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.answer_photo_pinch_view).getVisibility());
    }
}
