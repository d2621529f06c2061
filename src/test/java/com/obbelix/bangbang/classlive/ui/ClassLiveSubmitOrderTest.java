package com.obbelix.bangbang.classlive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class-live order page, opened by name with a package: it shows the package and its price
 * from cents, and a purchase with Alipay opens no success page, as the pay order's address
 * (pay_10003) comes from a hidden key.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLiveSubmitOrderTest {

    /** The buy button's tap is remembered app-wide; the next test's first tap must pass. */
    @After
    public void forgetTheTap() {
        ViewUtil.clearLastClickTime();
    }

    @Test
    public void orderShowsThePackageAndStaysUnpaid() throws Exception {
        Bundle args = new Bundle();
        args.putString("class_live_pay_name", "初二数学直播课");
        args.putString("class_live_pay_goodsno", "G1");
        args.putString("class_live_pay_price", "1990");
        args.putString("class_live_pay_sucess_url", "h5/classlive-paid.html");
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("ClassLiveSubmitOrderFragment", args, CoreAnim.slide));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();

        assertEquals("初二数学直播课", ((TextView) activity.findViewById(R.id.classlive_select_package_name_tv)).getText().toString());
        assertEquals("\uffe519.90", ((TextView) activity.findViewById(R.id.classlive_package_price_tv)).getText().toString());
        activity.findViewById(R.id.classlive_alipay_way_layout).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.classlive_submit_order_ali_checkbox)).isChecked());
        activity.findViewById(R.id.classlive_buy_classlive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTopFragment() instanceof ClassLiveSubmitOrderFragment);
    }
}
