/*
 * Drives the add-school page in Robolectric against a stub server started before each test and
 * stopped after it. The page is opened with province, city and area extras. A name of one
 * character padded with spaces is refused with a toast while the page stays open. A full school
 * name is then sent, the page finishes with RESULT_OK, and the last school in the server's data
 * carries that name and the area as its district.
 */
package com.obbelix.bangbang.activity.user;

import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.start;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddSchoolActivityTest {

    /**
     * A fresh stub server for each test; the page's request writes into its data(), which the test
     * reads back at the end.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newSchoolIsAddedInTheChosenDistrict() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSchoolActivity.class);
        intent.putExtra("province", "江苏省");
        intent.putExtra("city", "南京市");
        intent.putExtra("area", "鼓楼区");
        final AddSchoolActivity page = start(AddSchoolActivity.class, intent);
        EditText name = (EditText) page.findViewById(R.id.skin_school_newschool_et);
        // One character with spaces around it: the page answers with the toast checked below and
        // does not finish.
        name.setText(" 宁 ");
        click(page.findViewById(R.id.skin_school_newschool_submit));
        assertEquals("请认真填写校名", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        name.setText("南京市鼓楼第二中学");
        click(page.findViewById(R.id.skin_school_newschool_submit));
        // The accepted name goes to the server as a request, so the test waits until the page
        // finishes instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The added school is read as the last entry of the server's "schools" array; with n
        // entries that is index n - 1.
        JsonObject added = server.data().getAsJsonArray("schools").get(
                server.data().getAsJsonArray("schools").size() - 1).getAsJsonObject();
        assertEquals("南京市鼓楼第二中学", added.get("name").getAsString());
        assertEquals("鼓楼区", added.get("dist").getAsString());
    }
}
