/*
 * Shows one coupon card inflated from a layout and fills its top bar, images and texts for one of
 * four type and status pairs. updateTheme reads skin attributes into the drawable and color
 * fields, running at construction outside edit mode and again whenever the window becomes visible.
 * setCardInfo only reads those fields, so a theme load changes nothing on screen until setCardInfo
 * is called again.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardCouponsView extends RelativeLayout {

    private Context context;
    private View topBar;
    private TextView leftText1, leftText2, rightText1, rightText2, rightText3;
    private ImageView overdueImage;

    /**
     * Skin backgrounds for the top bar: 1 for the points card, 3 for the free card, 4 shared by
     * both expired states; while null, setCardInfo keeps the bar's current background.
     */
    private Drawable topBarDrawable1, topBarDrawable3, topBarDrawable4;

    /**
     * Matching text colors from the same skin attributes; until updateTheme finds the attribute
     * they stay 0, and setCardInfo still applies them to leftText1.
     */
    private int topBarColor1, topBarColor3, topBarColor4;

    public CardCouponsView(Context context) {
        super(context);
        initView(context, null);
    }

    public CardCouponsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CardCouponsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * The second argument is never read. Inflating with this as root adds the layout's children to
     * this view, so the lookups below search this view's own tree.
     */
    private void initView(Context context, Object object) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.view_card_coupons_item, this);
        topBar = layout.findViewById(R.id.card_top_bar);
        leftText1 = (TextView) layout.findViewById(R.id.card_left_text_1);
        leftText2 = (TextView) layout.findViewById(R.id.card_left_text_2);
        rightText1 = (TextView) layout.findViewById(R.id.card_right_text_1);
        rightText2 = (TextView) layout.findViewById(R.id.card_right_text_2);
        rightText3 = (TextView) layout.findViewById(R.id.card_right_text_3);
        overdueImage = (ImageView) layout.findViewById(R.id.skin_is_overdue);
        // Skin lookup is skipped in the layout editor preview, leaving drawables null and colors 0
        // there.
        if (!isInEditMode()) {
            updateTheme();
        }
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
        // Reloads skin values each time the window turns visible so changes made while hidden are
        // picked up; the new values reach the views only on the next setCardInfo call.
        if (visibility == VISIBLE) {
            updateTheme();
        }
    }


    /**
     * 将时间格式化为 yyyy.MM.dd 形式的日期字符串
     *
     * @param context    Context
     * @param timeMillis timeMillis
     * @return String
     */
    public static String getDateString(Context context, long timeMillis) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // 今天
        c.setTimeInMillis(TimeUtils.getCurrentTime());
        // 某一天
        c.setTimeInMillis(timeMillis);
        // Formats in the default locale and time zone, giving a four-digit year with zero-padded
        // month and day joined by dots, so the same millis can show a different day on devices in
        // other zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return sdf.format(new Date(timeMillis));
    }

    /**
     * 是否应用主题
     *
     * @return boolean
     */
    public boolean applyTheme() {
        return true;
    }

    /**
     * Only the pairs (1,0), (1,2), (2,0) and (2,2) change content; any other pair, such as status
     * 1, updates only the text sizes and leaves earlier texts, images and colors in place. The
     * validity line is built as start date, "~", end date.
     */
    public void setCardInfo(int type, int status, int coupons, long startTime, long endTime,
                            int duration) {
        // Screens at or below 480 in ScreenUtil's width get 9sp for the two lower right lines;
        // wider ones get 13sp.
        if (ScreenUtil.getScreenWidth(getContext()) <= 480) {
            rightText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            rightText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            rightText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            rightText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        if (type == 1 && status == 0) { // 积分
            if (topBarDrawable1 != null) {
                topBar.setBackgroundDrawable(topBarDrawable1);
            }
            overdueImage.setVisibility(GONE);
            leftText1.setTextColor(topBarColor1);
            leftText1.setText(String.valueOf(coupons));
            leftText2.setText("积分");
            rightText1.setText("积分增加券");
            rightText2.setText("限答疑" + duration + "分钟以上可用");
            rightText3.setText("有效期：" + getDateString(context, startTime) + "~"
                    + getDateString(context, endTime));
        } else if (type == 1 && status == 2) { // 积分过期
            if (topBarDrawable4 != null) {
                topBar.setBackgroundDrawable(topBarDrawable4);
            }
            leftText1.setTextColor(topBarColor4);
            overdueImage.setVisibility(VISIBLE);
            leftText1.setTextColor(topBarColor4);
            leftText1.setText(String.valueOf(coupons));
            leftText2.setText("积分");
            rightText1.setText("积分增加券");
            rightText2.setText("限答疑" + duration + "分钟以上可用");
            rightText3.setText("有效期：" + getDateString(context, startTime) + "~"
                    + getDateString(context, endTime));
        } else if (type == 2 && status == 0) { // 免费券
            if (topBarDrawable3 != null) {
                topBar.setBackgroundDrawable(topBarDrawable3);
            }
            leftText1.setTextColor(topBarColor3);
            overdueImage.setVisibility(GONE);
            leftText1.setTextColor(topBarColor3);
            leftText1.setText(String.valueOf(coupons));
            leftText2.setText("张");
            rightText1.setText("免费券");
            rightText2.setText("免费答疑" + coupons + "次（单次时长小于" + duration + "分钟）");
            rightText3.setText("有效期：" + getDateString(context, startTime) + "~"
                    + getDateString(context, endTime));
        } else if (type == 2 && status == 2) { // 免费券过期
            if (topBarDrawable4 != null) {
                topBar.setBackgroundDrawable(topBarDrawable4);
            }
            leftText1.setTextColor(topBarColor4);
            overdueImage.setVisibility(VISIBLE);
            leftText1.setTextColor(topBarColor4);
            leftText1.setText(String.valueOf(coupons));
            leftText2.setText("张");
            rightText1.setText("免费券");
            rightText2.setText("免费答疑" + coupons + "次（单次时长小于" + duration + "分钟）");
            rightText3.setText("有效期：" + getDateString(context, startTime) + "~"
                    + getDateString(context, endTime));
        }
    }


    /**
     * Returns false only when applyTheme declines; otherwise it loads whatever attributes exist
     * and returns true, even if none matched.
     */
    public boolean updateTheme() {
        if (!applyTheme()) {
            return false;
        }
        // Attributes are looked up under the runtime simple class name, so a subclass reads its
        // own entries, not this class's.
        @SuppressWarnings("unchecked") List<ConfigStore.SkinAttr> attrs = ConfigStore.getSkinAttrs(getContext(),
                getClass().getSimpleName(), this);

        // A null list leaves every field as it was; unknown names are ignored, and a repeated name
        // keeps the last value seen.
        if (attrs != null) {
            SkinManager manager = SkinManager.getInstance(getContext());
            for (ConfigStore.SkinAttr mAttr : attrs) {
                if ("skin_card_top_bar1".equals(mAttr.name)) { // 积分
                    topBarDrawable1 = manager.getDrawable(mAttr.value);
                } else if ("skin_card_top_bar3".equals(mAttr.name)) { // 免费券
                    topBarDrawable3 = manager.getDrawable(mAttr.value);
                } else if ("skin_card_top_bar4".equals(mAttr.name)) { // 过期
                    topBarDrawable4 = manager.getDrawable(mAttr.value);
                } else if ("skin_card_top_bar_color1".equals(mAttr.name)) { // 积分
                    topBarColor1 = manager.getColor(mAttr.value);
                } else if ("skin_card_top_bar_color3".equals(mAttr.name)) { // 免费券
                    topBarColor3 = manager.getColor(mAttr.value);
                } else if ("skin_card_top_bar_color4".equals(mAttr.name)) { // 过期
                    topBarColor4 = manager.getColor(mAttr.value);
                }
            }
        }

        return true;
    }

}
