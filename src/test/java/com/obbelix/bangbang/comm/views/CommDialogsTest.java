/*
 * Robolectric tests for the shared dialogs CommObbelixDialog, CommListDialog and
 * CommObbelixEditViewDialog, each built on an activity set up for the test. Each test installs a
 * listener that writes into a one-slot array, because anonymous classes can capture only final
 * locals. It then shows the dialog, clicks its views and checks what the listener got and whether
 * the dialog is still showing.
 */
package com.obbelix.bangbang.comm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shared dialogs, built and answered as the app's pages use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class CommDialogsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void questionDialogHandsTheChosenButtonToItsListener() {
        // as the nickname page asks before it drops a change
        final int[] chosen = {-1};
        // Built with null as the second argument and false as the last; the message is the only
        // text checked.
        CommObbelixDialog dialog = new CommObbelixDialog(activity, null, "放弃本次修改？", false);
        dialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // This listener closes the dialog itself, so the later isShowing check depends on
                // this dismiss.
                chosen[0] = which;
                d.dismiss();
            }
        });
        dialog.show();
        assertEquals("放弃本次修改？", ((TextView) dialog.findViewById(R.id.comm_dialog_message)).getText().toString());
        // the chosen button's word reads on its background
        Button right = dialog.getRightButton();
        // getCurrent picks the drawable for the button's present state, and its GradientDrawable
        // fill colour is compared with the text colour.
        int background = ((GradientDrawable) right.getBackground().getCurrent()).getColor().getDefaultColor();
        // A ratio of 4.5 to 1 is the usual minimum contrast for normal text.
        assertTrue(ColorUtils.calculateContrast(right.getCurrentTextColor(), background) >= 4.5);
        // without a listener the left button only closes the dialog
        dialog.findViewById(R.id.comm_dialog_left_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.comm_dialog_right_btn).performClick();
        // The listener received 1 for the right button.
        assertEquals(1, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogHandsTheTappedRowOnAndCloses() {
        // as the profile page asks for the gender
        final int[] chosen = {-1};
        CommListDialog dialog = new CommListDialog(activity);
        // Index 1 is 男, which the tap below must report.
        dialog.setDataList(new String[]{"女", "男"});
        dialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
            @Override
            public void onItemClick(int index) {
                chosen[0] = index;
            }
        });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.comm_lv_list_dialog);
        // populateItems makes the ListView build its rows without a layout pass, so getChildAt
        // finds them.
        shadowOf(list).populateItems();
        TextView male = (TextView) list.getChildAt(1).findViewById(R.id.comm_tv_name);
        assertEquals("男", male.getText().toString());
        male.performClick();
        assertEquals(1, chosen[0]);
        // This listener never dismisses the dialog, so the dialog must close itself after handing
        // on the index.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editDialogConfirmsOnlyTypedTextUpToItsLength() {
        // as the complaint page asks for a reason of its own
        final String[] confirmed = new String[1];
        // 20 is the length limit, and the sentence typed below is longer than that.
        final CommObbelixEditViewDialog dialog = new CommObbelixEditViewDialog(activity, "其他原因", 20);
        dialog.show();
        // The listener is set after show; what it reads from getEditTextContent is the value
        // checked.
        dialog.setConfurmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                confirmed[0] = dialog.getEditTextContent();
            }
        });
        // With nothing typed, the confirm button starts disabled.
        assertFalse(dialog.getConfirmButton().isEnabled());
        ((TextView) dialog.findViewById(R.id.comp_dialog_edt_content)).setText("答案和题目不符，图片也看不清楚，请重新核对一下");
        assertTrue(dialog.getConfirmButton().isEnabled());
        dialog.getConfirmButton().performClick();
        // The confirmed text is exactly 20 characters, so the longer typed sentence was held to
        // the limit.
        assertEquals(20, confirmed[0].length());
    }
}
