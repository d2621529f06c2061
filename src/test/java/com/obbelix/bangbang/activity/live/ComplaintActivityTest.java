/*
 * Checks the complaint screen end to end against the test server: the order id, teacher uid and
 * reason list come in through the intent, a reason is picked by tapping its row, and submitting
 * closes the screen. The server answers on the request queue's own threads, so the test settles
 * the main looper several times before reading the toast. It then reads the server's order record
 * and its stored complaint to prove what was sent.
 */
package com.obbelix.bangbang.activity.live;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.model.ConfigParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * The first live screens' complaint, started as their rating screen starts it, with the reasons
 * it hands on: a reason picked by finger is sent and the order is marked complained on the server.
 */
public class ComplaintActivityTest extends ActServerCase {

    @Test
    public void pickedReasonIsSentAndTheScreenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class);
        intent.putExtra("order_id", "o1");
        intent.putExtra("techer_uid", "20001");
        // Two reasons with ids "1" and "2" are parsed into the config bean that the screen reads
        // its list from.
        intent.putExtra("param_config_param_bean", new Gson().fromJson(
                "{\"kvList\":{\"complainReasonList\":[{\"id\":\"1\",\"content\":\"老师迟到\"},{\"id\":\"2\",\"content\":\"讲解错误\"}]}}",
                ConfigParam.class));
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        ListView reasons = (ListView) activity.findViewById(R.id.skin_complain_list);
        // The two configured reasons must yield four adapter rows; a different reason count or
        // list layout changes this number.
        assertEquals(2 + 2, reasons.getAdapter().getCount());
        // a second tap un-picks the reason
        tap(find(reasons, "讲解错误"));
        tap(find(reasons, "讲解错误"));
        // After the pick and the un-pick, no reason is selected, and the submit button must stay
        // disabled until one is.
        assertFalse(activity.findViewById(R.id.skin_btn_submit).isEnabled());
        tap(find(reasons, "讲解错误"));
        tap(activity.findViewById(R.id.skin_btn_submit));
        // the answer comes through the request queue's own threads
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            settle();
        }

        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Reads the order back from the server over HTTP, so the complained flag is checked as
        // stored and not as the screen last showed it.
        URL order = new URL(server.getBaseUrl() + "api/live_10002?orderId=o1");
        assertTrue(JsonParser.parseReader(new InputStreamReader(order.openStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("orderInfo").get("complained").getAsBoolean());
        // The tapped reason's text maps to id "2" in the config above, so only that id may appear
        // in the first stored complaint.
        assertEquals("[\"2\"]", server.data().getAsJsonArray("liveComplaints").get(0).getAsJsonObject().get("reasons").toString());
    }
}
