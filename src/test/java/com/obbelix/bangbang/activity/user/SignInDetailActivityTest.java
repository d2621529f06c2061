/*
 * Starts the sign-in detail page directly with a SignInResult and a version_first extra, then
 * checks how it formats the points gained and the run of days.
 */
package com.obbelix.bangbang.activity.user;

import static com.obbelix.bangbang.user.UserTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.SignInResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** No screen of the app opens the sign-in detail, so it is started with its intent's result. */
@RunWith(RobolectricTestRunner.class)
public class SignInDetailActivityTest {

    @Test
    public void showsThePointsGainedAndTheStreak() {
        SignInResult result = new SignInResult();
        // A score of 5 is shown as "+ 5 积分" and a keepCount of 3 as "已连续签到  3  天", with two spaces
        // around the number.
        result.score = 5;
        result.keepCount = 3;
        result.url = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInDetailActivity.class);
        intent.putExtra("version_first", 1);
        // Passing the result as an extra requires SignInResult to be Parcelable or Serializable.
        intent.putExtra("sign_result", result);
        SignInDetailActivity page = start(SignInDetailActivity.class, intent);
        assertEquals("+ 5 积分", text(page, R.id.skin_sign_status));
        assertEquals("已连续签到  3  天", text(page, R.id.skin_sign_days));
    }

    /**
     * Reads a TextView's text as a plain String so that assertEquals compares strings rather than
     * a CharSequence.
     */
    private static String text(SignInDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
