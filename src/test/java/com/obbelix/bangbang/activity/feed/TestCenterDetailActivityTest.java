package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.click;
import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.menuIcon;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static com.obbelix.bangbang.feed.FeedTestApp.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.db.TestCenterDbManager;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.model.TestCenterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestCenterDetailActivityTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPointOpensWithItsTextAndOnceCollectedIsListedInTheTestCenterAndDeletedFromItsPages() throws Exception {
        // The point as a collected answer's link names it.
        TestCenterBean point = new TestCenterBean();
        point.setSubject("物理");
        point.setPointName("力");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestCenterDetailActivity.class);
        intent.putExtra("content", point);
        TestCenterDetailActivity page = Robolectric.buildActivity(TestCenterDetailActivity.class, intent)
                .setup().get();
        settle();
        assertTrue(webPage(page.getWindow().getDecorView()).contains("measured in newtons"));
        assertFalse(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("力"));

        View star = page.findViewById(R.id.skin_titlebar_menu);
        Drawable plain = menuIcon(star);
        tap(star);
        assertTrue(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("力"));
        // the star shows its mark while the point is collected, so a second tap un-collects and a third collects again
        assertNotSame(plain, menuIcon(star));
        tap(star);
        assertFalse(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("力"));
        assertSame(plain, menuIcon(star));
        tap(star);

        // The More tab's collection list holds it under its test center tab, tapped on a 360dp screen.
        CollectionListActivity collection = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        tap(find(collection.getWindow().getDecorView(), "考点"));
        assertEquals(1, ((ViewPager) collection.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(("\n" + texts(collection.getWindow().getDecorView())).contains("\n力\n"));
        // the pager's slide to the tab ends with the screen's next frame; then a finger on the
        // point's row, just under the list's pinned month header, opens it again
        collection.findViewById(R.id.viewpager).computeScroll();
        tap(find(collection.getWindow().getDecorView(), "力"));
        assertEquals("力", ((TestCenterBean) shadowOf(collection).getNextStartedActivity().getSerializableExtra("content")).getPointName());

        // The collected points' pages delete the one shown by their title bar's word.
        TestCenterDetailListActivity points = Robolectric.buildActivity(TestCenterDetailListActivity.class).setup().get();
        settle();
        tap(find(points.getWindow().getDecorView(), "删除"));
        assertFalse(FeedTestApp.ask(server, "feed_10019", "offset=0").contains("力"));
    }

    /** The collected points' list under the collection's test center tab. */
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
