/*
 * Exercises the page-stack activity with one registered page type, TextPage, which shows its
 * "text" argument and records the last result it gets. The first test opens pages in one activity
 * and checks hiding, result delivery on back, and finishing on the last back. The second opens a
 * page in a second activity and routes its result back through the opener. The third recreates the
 * opener before the result arrives. Each test calls CorePageManager.init again and idles the main
 * looper after page changes, so that pending fragment work runs before the assertions.
 */
package com.obbelix.pluginbase.corepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;
import com.obbelix.pluginbase.manager.CorePageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CorePageActivityTest {

    /**
     * Public, static and with the default constructor, as Android needs these to rebuild a
     * fragment after its activity is recreated; the third test relies on that.
     */
    public static class TextPage extends CorePageFragment {
        int lastRequestCode;
        int lastResultCode;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            view.setText(getArguments() != null ? getArguments().getString("text") : "");
            return view;
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            lastRequestCode = requestCode;
            lastResultCode = resultCode;
        }
    }

    private static Bundle text(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        return bundle;
    }

    @Test
    public void opensRegisteredPagesAndHandsResultsBack() {
        // As BangbangApplication registers the pages and starts a page by the "switch_page" extra.
        CorePageManager.init(RuntimeEnvironment.getApplication(), new String[][]{{"TextPage", TextPage.class.getName()}}, false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.obbelix.bangbang", CorePageActivity.class.getName());
        intent.putExtra("switch_page", new CoreSwitchBean("TextPage", text("first"), CoreAnim.slide));
        ActivityController<CorePageActivity> controller = Robolectric.buildActivity(CorePageActivity.class, intent).setup();
        CorePageActivity activity = controller.get();
        // Page changes are queued on the main looper; idling runs them so that the top fragment
        // exists before it is read.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(CorePageActivity.isTopPage("TextPage"));
        TextPage first = (TextPage) activity.getTopFragment();
        assertEquals("first", ((TextView) first.getView()).getText().toString());

        // An unknown page opens nothing.
        assertEquals(null, first.openPage("NoSuchPage", null, CoreAnim.none));

        // Opening with request code 7 must hide the opener but keep it in the stack. Going back
        // after setFragmentResult must then hand 7 and RESULT_OK to it.
        TextPage second = (TextPage) first.openPageForResult("TextPage", text("second"), CoreAnim.none, 7);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(first.isHidden());
        assertTrue(first.isPageInStack("TextPage"));
        second.setFragmentResult(Activity.RESULT_OK, null);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(7, first.lastRequestCode);
        assertEquals(Activity.RESULT_OK, first.lastResultCode);
        // An identity check: the very same first fragment must be back on top and shown again.
        assertTrue(activity.getTopFragment() == first);
        assertFalse(first.isHidden());

        // Back on the last page closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageInNewActivityReturnsItsResultThroughTheActivity() {
        CorePageManager.init(RuntimeEnvironment.getApplication(), new String[][]{{"TextPage", TextPage.class.getName()}}, false);
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("TextPage", text("opener"), CoreAnim.none));
        CorePageActivity opener = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        shadowOf(opener.getMainLooper()).idle();
        TextPage requester = (TextPage) opener.getTopFragment();
        // With the new-activity flag the call returns null, because the page is shown in another
        // activity that is started for a result.
        assertEquals(null, requester.openPageForResult(true, "TextPage", text("camera"), CoreAnim.fade, 3001));

        Intent started = shadowOf(opener).getNextStartedActivityForResult().intent;
        CoreSwitchBean page = started.getParcelableExtra("switch_page");
        assertEquals("TextPage", page.getPageName());
        assertFalse(page.isNewActivity());
        CorePageActivity second = Robolectric.buildActivity(CorePageActivity.class, started).setup().get();
        shadowOf(second.getMainLooper()).idle();
        TextPage opened = (TextPage) second.getTopFragment();
        assertEquals("camera", ((TextView) opened.getView()).getText().toString());
        opened.setFragmentResult(Activity.RESULT_OK, new Intent());
        // With only this page in the second activity, popping it must finish that activity and
        // leave RESULT_OK as its result.
        opened.popToBack();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

        // Robolectric does not pass results between activities, so the second activity's code and
        // intent are handed to the opener by hand. Request code 3001 must then reach the
        // requesting page.
        shadowOf(opener).receiveResult(started, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertEquals(3001, requester.lastRequestCode);
        assertEquals(Activity.RESULT_OK, requester.lastResultCode);
    }

    @Test
    public void pageInNewActivityReturnsItsResultAfterTheOpenerIsRecreated() {
        CorePageManager.init(RuntimeEnvironment.getApplication(), new String[][]{{"TextPage", TextPage.class.getName()}}, false);
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("TextPage", text("opener"), CoreAnim.none));
        ActivityController<CorePageActivity> controller = Robolectric.buildActivity(CorePageActivity.class, intent).setup();
        shadowOf(controller.get().getMainLooper()).idle();
        ((TextPage) controller.get().getTopFragment()).openPageForResult(true, "TextPage", text("camera"), CoreAnim.none, 3002);

        // The device turns while the page in the new activity is open.
        controller.recreate();
        shadowOf(controller.get().getMainLooper()).idle();
        // Recreation builds a new activity with restored fragments, so the requester is looked up
        // again from the fragment manager rather than kept from before the turn.
        TextPage requester = (TextPage) controller.get().getSupportFragmentManager().getFragments().get(0);
        // Calling onActivityResult directly with 3002 checks that the recreated activity still
        // finds the page that asked.
        controller.get().onActivityResult(3002, Activity.RESULT_OK, new Intent());
        assertEquals(3002, requester.lastRequestCode);
        assertEquals(Activity.RESULT_OK, requester.lastResultCode);
    }
}
