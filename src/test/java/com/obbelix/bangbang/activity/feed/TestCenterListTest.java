package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obbelix.bangbang.data.db.TestCenterDbManager;
import com.obbelix.bangbang.feed.FeedTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The collected points' list under the collection's test center tab. */
@RunWith(RobolectricTestRunner.class)
public class TestCenterListTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPointRemovedFromItsRowsPopupLeavesTheListAndTheStore() throws Exception {
        // a point collected on the server and kept on the device, as its page collects it
        FeedTestApp.ask(server, "1000129", "subject=物理&pointName=力&modifiedAs=1");
        TestCenterDbManager.getInstance().savePoint("物理", "力");

        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        tap(find(collection.getWindow().getDecorView(), "考点"));
        View row = find(collection.getWindow().getDecorView(), "力");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");

        assertFalse(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("力"));
        assertFalse(TestCenterDbManager.getInstance().contains("物理", "力"));
        assertFalse(("\n" + texts(collection.getWindow().getDecorView())).contains("\n力\n"));
    }
}
