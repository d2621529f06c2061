/*
 * Checks that CommCircleFlowIndicator, laid out with wrap_content width inside a FrameLayout,
 * takes its new width when its page count is set after the first layout pass.
 */
package com.obbelix.bangbang.comm.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommCircleFlowIndicatorTest {

    @Test
    public void wrapContentWidthFollowsAPageCountSetAfterTheFirstLayout() {
        // as the live page's gallery holds it, its count set once pictures come
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommCircleFlowIndicator indicator = new CommCircleFlowIndicator(activity);
        FrameLayout gallery = new FrameLayout(activity);
        gallery.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 12));
        activity.setContentView(gallery);
        // Idling the main looper runs the first layout while the count is still unset.
        shadowOf(Looper.getMainLooper()).idle();

        // The count arrives after layout, as it does once pictures load; the second idle runs any
        // layout work the change queued.
        indicator.setViewFlow(3);
        shadowOf(Looper.getMainLooper()).idle();
        // three dots of radius 4, 8 apart: 24 + 16 + 1
        assertEquals(41, indicator.getWidth());
    }
}
