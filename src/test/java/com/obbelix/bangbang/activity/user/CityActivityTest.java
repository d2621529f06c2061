/*
 * Walks the city picker through three taps on the same list, for province, city and district, and
 * checks that the names come back in the page's RESULT_OK intent. pick is package-visible so that
 * UserProfileActivityTest can answer the school page's district request with it.
 */
package com.obbelix.bangbang.activity.user;

import static com.obbelix.bangbang.user.UserTestSupport.idle;
import static com.obbelix.bangbang.user.UserTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    @Test
    public void provinceCityAndDistrictComeBackToTheSchoolPage() {
        CityActivity page = start(CityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityActivity.class));
        pick(page, "江苏省");
        // After a province is tapped the same page lists that province's cities and changes its
        // title, which is what this checks.
        assertEquals("选择城市", ((TextView) page.findViewById(R.id.skin_titlebar_title)).getText());
        pick(page, "南京市");
        pick(page, "鼓楼区");
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("江苏省", result.getStringExtra("province"));
        assertEquals("南京市", result.getStringExtra("city"));
        assertEquals("鼓楼区", result.getStringExtra("area"));
    }

    /**
     * Idles the main looper so that the list shows what the last tap loaded, then clicks the first
     * adapter item equal to name. If nothing matches, it throws an AssertionError that names the
     * missing entry.
     */
    static void pick(CityActivity page, String name) {
        idle();
        ListView list = (ListView) page.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // name.equals(item) is false for null or non-String items, so those are skipped rather
            // than throwing.
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
