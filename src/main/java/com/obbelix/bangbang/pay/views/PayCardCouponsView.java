/*
 * Shows one coupon as a card: the layout is inflated into this view once, and each setCardInfo
 * call recolours the top bar and amount, sets the three state icons and fills the five text
 * fields. The branch is chosen from the coupon's (type, status) pair, and eight pairs are handled.
 * Bonus and free coupons read maxUsableSecNum as seconds, while deductible coupons read it as
 * cents. Dates go through getDateString. setShowSelectStatus only takes effect on the next
 * setCardInfo call, and setCardSelected changes only the tick state, not its visibility.
 */
package com.obbelix.bangbang.pay.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.pay.PayResources.PayColor;
import com.obbelix.bangbang.pay.PayResources.PayDrawable;
import com.obbelix.bangbang.pay.PayResources.PayId;
import com.obbelix.bangbang.pay.PayResources.PayLayout;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description:充值卡卡券视图
 *
 */
public class PayCardCouponsView extends RelativeLayout {

    /**
     * 积分卡类:积分卡
     */
    public static final int CARD_TYPE_BONUS = 1;
    /**
     * 积分卡类:免费卡
     */
    public static final int CARD_TYPE_FREE = 2;
    /**
     * 积分卡类:抵扣卡
     */
    public static final int CARD_TYPE_DEDUCTIBLE = 3;
    /**
     * 卡使用状态:未使用
     */
    public static final int CARD_TYPE_UNUSE = 0;
    /**
     * 卡使用状态:已使用
     */
    public static final int CARD_TYPE_USED = 1;
    /**
     * 卡使用状态:已过期
     */
    public static final int CARD_TYPE_OUT_OF_DATE = 2;
    /**
     * 卡使用状态:不可用
     */
    public static final int CARD_TYPE_UNAVAILABLE = 3;

    /**
     * The top bar's background drawable is the main colour cue for the card's state: bar1, bar3
     * and bar5 mark usable coupons, and bar4 marks used, expired or unavailable ones.
     */
    private View topBar;
    private TextView leftTextView1;
    private TextView leftTextView2;
    private TextView rightTextView1;
    private TextView rightTextView2;
    private TextView rightTextView3;
    private ImageView unavailableIcon; // 不可用标识
    private ImageView selectedIcon;
    private ImageView overdueIcon; // 过期标识
    /**
     * Defaults to true and is read only in the deductible-unused branch, so it must be set before
     * setCardInfo to hide the selection icon there.
     */
    private boolean showSelectStatus = true;

    public PayCardCouponsView(Context context) {
        super(context);
        initViews(context);
    }

    public PayCardCouponsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayCardCouponsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Every constructor calls this, so all child references are filled before setCardInfo can run.
     */
    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this, so the findViewById calls below search this card's own children.
        View view = inflater.inflate(PayLayout.pay_card_coupons_item_v, this);

        topBar = view.findViewById(PayId.pay_card_top_bar_v);
        leftTextView1 = (TextView) view.findViewById(PayId.pay_card_left_tv1);
        leftTextView2 = (TextView) view.findViewById(PayId.pay_card_left_tv2);
        rightTextView1 = (TextView) view.findViewById(PayId.pay_card_right_tv1);
        rightTextView2 = (TextView) view.findViewById(PayId.pay_card_right_tv2);
        rightTextView3 = (TextView) view.findViewById(PayId.pay_card_right_tv3);

        unavailableIcon = (ImageView) view.findViewById(PayId.pay_card_unavailable);
        selectedIcon = (ImageView) view.findViewById(PayId.pay_card_selected);
        overdueIcon = (ImageView) view.findViewById(PayId.pay_is_overdue_iv);
    }

    /**
     * Formats an epoch-millisecond time as a year-month-day string with Chinese unit characters,
     * in the default time zone. The returned string depends only on time; the two Calendar objects
     * do not feed into it.
     */
    public static String getDateString(long time) {
        Calendar curCal = Calendar.getInstance(Locale.CHINA);
        curCal.setTimeInMillis(DateUtil.getCurObbelixTime());
        Calendar inputCal = Calendar.getInstance(Locale.CHINA);
        inputCal.setTimeInMillis(time);
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date(time);
        String dstring = sdf.format(date);
        return dstring;
    }

    /**
     * Fills the card from one coupon. Only the listed (type, status) pairs update anything; any
     * other pair leaves every child as it was, which matters when the view is reused for another
     * coupon. Every listed branch sets the visibility of unavailableIcon and selectedIcon.
     */
    public void setCardInfo(CardCouponsBean.CardCouponBean cc) {
        int type = cc.getType();
        int status = cc.getStatus();
        int amount = cc.getAmount();
        // The coupon's times are in seconds; the L suffix makes the multiplication long, so large
        // second counts are not truncated to int before becoming milliseconds.
        long effectBeginTime = cc.getEffectBeginTime() * 1000L;// 时间改为毫秒
        long effectEndTime = cc.getEffectEndTime() * 1000L;// 时间改为毫秒

        // Its unit depends on the branch. For bonus and free coupons it is seconds and is divided
        // by 60, so 1800 becomes 30 minutes. For deductible coupons it is cents and is divided by
        // 100, so 5000 becomes 50.00.
        int maxUsableSecNum = cc.getMaxUsableSecNum();

        boolean checked = cc.isChecked();

        // 设置字号的大小
        int width = ScreenUtils.getScreenWidth(this.getContext());
        // Screens 480 px wide or narrower get 9sp text on the two lower right lines, and wider
        // ones get 13sp. This runs before the branches, so it applies even when no (type, status)
        // pair matches.
        if (width <= 480) {
            rightTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            rightTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            rightTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rightTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // Unused bonus coupon: all three icons are hidden. The amount on the left is a point
        // count, not money.
        if (type == CARD_TYPE_BONUS && status == CARD_TYPE_UNUSE) {
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar1));
            overdueIcon.setVisibility(GONE);
            unavailableIcon.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);
            leftTextView1.setTextColor(getResources().getColor(PayColor.te_text_hint));
            // 设置情况
            leftTextView1.setText(String.valueOf(amount));
            leftTextView2.setText("积分");
            rightTextView1.setText("积分增加券");
            // Integer division truncates, so 90 seconds shows as 1 minute and 59 seconds as 0.
            rightTextView2.setText(String.format("限答疑%d分钟以上可用", (maxUsableSecNum / 60)));
            rightTextView3.setText(String.format("有效期：%s~%s", getDateString(effectBeginTime),
                    getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_BONUS && status == CARD_TYPE_OUT_OF_DATE) {
            unavailableIcon.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar4));
            leftTextView1.setTextColor(getResources().getColor(PayColor.button_bg_unanble_1));
            overdueIcon.setVisibility(VISIBLE);
            // 设置情况
            leftTextView1.setText(String.valueOf(amount));
            leftTextView2.setText("积分");
            rightTextView1.setText("积分增加券");
            rightTextView2.setText(String.format("限答疑%d分钟以上可用", (maxUsableSecNum / 60)));
            rightTextView3.setText(String.format("有效期：%s~%s", getDateString(effectBeginTime),
                    getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_FREE && status == CARD_TYPE_UNUSE) {
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar3));
            unavailableIcon.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);
            leftTextView1.setTextColor(getResources().getColor(PayColor.my_gradient_start2));
            overdueIcon.setVisibility(GONE);
            // 设置情况
            leftTextView1.setText(String.valueOf(amount));
            leftTextView2.setText("张");
            rightTextView1.setText("免费券");
            rightTextView2
                    .setText(String.format("免费答疑%d次（单次时长小于%d分钟）", amount, (maxUsableSecNum / 60)));
            rightTextView3.setText(String.format("有效期：%s~%s", getDateString(effectBeginTime),
                    getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_FREE && status == CARD_TYPE_OUT_OF_DATE) {
            unavailableIcon.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar4));
            leftTextView1.setTextColor(getResources().getColor(PayColor.button_bg_unanble_1));
            overdueIcon.setVisibility(VISIBLE);
            // 设置情况
            leftTextView1.setText(String.valueOf(amount));
            leftTextView2.setText("张");
            rightTextView1.setText("免费券");
            rightTextView2
                    .setText(String.format("免费答疑%d次（单次时长小于%d分钟）", amount, (maxUsableSecNum / 60)));
            rightTextView3.setText(String.format("有效期：%s~%s", getDateString(effectBeginTime),
                    getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_DEDUCTIBLE && status == CARD_TYPE_UNUSE) {
            // 可选并且可用状态
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar5));
            unavailableIcon.setVisibility(GONE);
            overdueIcon.setVisibility(GONE);
            // This is the only branch that can show the selection icon. Its visibility follows
            // showSelectStatus and its selected state follows the coupon's checked flag, which
            // overrides any earlier setCardSelected call.
            selectedIcon.setVisibility(showSelectStatus ? VISIBLE : GONE);
            selectedIcon.setSelected(checked);
            leftTextView1.setTextColor(getResources().getColor(PayColor.card_coupons_top));
            // 设置情况
            float times = (float) amount / 100;
            // 当值为整数时候面额为整数
            int wholeValue = (int) times;
            // Amount is in cents. 1250 gives 12.5, whose fraction is non-zero, so "12.5" is shown.
            // 1200 gives 12.0, which has no fraction, so the int 12 is shown as "12" instead of
            // "12.0".
            if (times - wholeValue > 0) {
                leftTextView1.setText(String.valueOf(times));
            } else {
                leftTextView1.setText(String.valueOf(wholeValue));
            }
            leftTextView2.setText("元");
            rightTextView1.setText("抵扣券");

            // A threshold of 0 means no minimum spend. Otherwise the cents are shown with two
            // decimals, so 5000 becomes "50.00".
            if (maxUsableSecNum == 0) {
                rightTextView2.setText("无限制使用");
            } else {
                rightTextView2.setText(String
                        .format("支持满%.2f元使用", maxUsableSecNum / 100.0F));
            }
            // Deductible cards show only the end date, while bonus and free cards show the
            // begin~end range.
            rightTextView3.setText(String.format("有效期至%s", getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_DEDUCTIBLE && status == CARD_TYPE_USED) {
            // 可选，但不可用状态
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar4));
            // Used deductible coupon: grey styling with the unavailable icon, and the title gets a
            // used suffix. The amount and threshold logic is the same as in the unused branch.
            leftTextView1.setTextColor(getResources().getColor(PayColor.button_bg_unanble_1));
            // The used, expired and unavailable deductible branches hide selectedIcon.
            selectedIcon.setVisibility(GONE);
            unavailableIcon.setVisibility(VISIBLE);
            overdueIcon.setVisibility(GONE);
            // 设置情况
            float times = (float) amount / 100;
            int wholeValue = (int) times;
            if (times - wholeValue > 0) {
                leftTextView1.setText(String.valueOf(times));
            } else {
                leftTextView1.setText(String.valueOf(wholeValue));
            }
            leftTextView2.setText("元");
            rightTextView1.setText("抵扣券（已使用）");
            if (maxUsableSecNum == 0) {
                rightTextView2.setText("无限制使用");
            } else {
                rightTextView2.setText(String
                        .format("支持满%.2f元使用", maxUsableSecNum / 100.0F));
            }
            rightTextView3.setText(String
                    .format("有效期至%s", getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_DEDUCTIBLE && status == CARD_TYPE_OUT_OF_DATE) {
            // Expired deductible coupon: both the unavailable and the overdue icons are shown, and
            // the title is left without a suffix.
            selectedIcon.setVisibility(GONE);
            // 可选，但不可用状态
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar4));
            leftTextView1.setTextColor(getResources().getColor(PayColor.button_bg_unanble_1));
            unavailableIcon.setVisibility(VISIBLE);
            overdueIcon.setVisibility(VISIBLE);
            // 设置情况
            float times = (float) amount / 100;
            int wholeValue = (int) times;
            if (times - wholeValue > 0) {
                leftTextView1.setText(String.valueOf(times));
            } else {
                leftTextView1.setText(String.valueOf(wholeValue));
            }
            leftTextView2.setText("元");
            rightTextView1.setText("抵扣券");
            if (maxUsableSecNum == 0) {
                rightTextView2.setText("无限制使用");
            } else {
                rightTextView2.setText(String
                        .format("支持满%.2f元使用", maxUsableSecNum / 100.0F));
            }
            rightTextView3.setText(String
                    .format("有效期至%s", getDateString(effectEndTime)));
        } else if (type == CARD_TYPE_DEDUCTIBLE && status == CARD_TYPE_UNAVAILABLE) {
            // Unavailable deductible coupon: the unavailable icon is shown without the overdue
            // icon, and the title carries an unavailable suffix.
            selectedIcon.setVisibility(GONE);
            // 不可用状态
            topBar.setBackgroundDrawable(getResources().getDrawable(PayDrawable.pay_card_top_bar4));
            leftTextView1.setTextColor(getResources().getColor(PayColor.button_bg_unanble_1));
            unavailableIcon.setVisibility(VISIBLE);
            overdueIcon.setVisibility(GONE);
            // 设置情况
            float times = (float) amount / 100;
            int wholeValue = (int) times;
            if (times - wholeValue > 0) {
                leftTextView1.setText(String.valueOf(times));
            } else {
                leftTextView1.setText(String.valueOf(wholeValue));
            }
            leftTextView2.setText("元");
            rightTextView1.setText("抵扣券（不可用）");
            if (maxUsableSecNum == 0) {
                rightTextView2.setText("无限制使用");
            } else {
                rightTextView2.setText(String
                        .format("支持满%.2f元使用", maxUsableSecNum / 100.0F));
            }
            rightTextView3.setText(String
                    .format("有效期至%s", getDateString(effectEndTime)));
        }
    }

    /**
     * Only marks the tick as selected; it does not make the icon visible, and the next setCardInfo
     * for an unused deductible coupon resets the state from checked.
     */
    public void setCardSelected() {
        selectedIcon.setSelected(true);
    }

    /**
     * The value is read only when setCardInfo next runs; views that are already filled keep their
     * current icon visibility.
     */
    public void setShowSelectStatus(boolean showSelectStatus) {
        this.showSelectStatus = showSelectStatus;
    }
}
