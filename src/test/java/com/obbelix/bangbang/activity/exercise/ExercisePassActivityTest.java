package com.obbelix.bangbang.activity.exercise;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.main.ExerciseFragment.ChapterInfo;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.comm.ClickUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.obbelix.bangbang.exercise.ui.ExercisePassTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExercisePassActivityTest extends ActServerCase {

    @After
    public void forgetLastTap() {
        ClickUtils.clearLastClickTime();
    }

    @Test
    public void olderScreensAnswerAPassAndTheServerGradesIt() throws Exception {
        // As the older exercise tab opens a chapter.
        IntentExtras.forClass(ExercisePassActivity.class).put("params_chapter_info",
                new ChapterInfo(10, 1, "m1", "s1", "1.1 Rational numbers"));
        ExercisePassActivity passes = Robolectric.buildActivity(ExercisePassActivity.class).setup().get();
        settle();
        GridView grid = (GridView) passes.findViewById(R.id.pass_list);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        PassDisplayActivity display = (PassDisplayActivity) next(passes, PassDisplayActivity.class);
        ViewPager pager = (ViewPager) display.findViewById(R.id.container);
        tap(pager.getChildAt(0), R.id.answer_list, 1);
        tap(pager.getChildAt(1), R.id.answer_list, 0);

        SubmitConfirmActivity confirm = (SubmitConfirmActivity) next(display, SubmitConfirmActivity.class);
        confirm.findViewById(R.id.skin_btn_submit).performClick();
        settle();
        next(confirm, ExerciseResultActivity.class);
        assertEquals(3, server.data().getAsJsonObject("exerciseStars").getAsJsonObject("guest").get("s1#1").getAsInt());
    }

    private static Activity next(Activity from, Class<? extends Activity> page) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return activity;
    }
}
