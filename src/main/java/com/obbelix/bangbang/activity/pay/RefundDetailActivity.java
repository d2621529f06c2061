/*
 * Displays a refund breakdown passed in through an intent extra as one flat list, with
 * non-refundable entries first and refundable entries second, and a header row before each group.
 * onCreate reads the extra and binds the views, then populateList builds the row list and attaches
 * RefundItemAdapter. The adapter's getView reuses one row layout and switches between its header
 * and entry sections through ViewHolder. Colors and the empty-state icon live in fields that
 * applySkin fills from the skin attributes. Rows read those fields each time they are drawn, and
 * the empty view shows when no rows were built.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.model.RefundDetail;
import com.obbelix.bangbang.model.RefundItem;
import com.obbelix.bangbang.comm.utils.PayUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RefundDetailActivity extends BaseActivity3 {
    /**
     * Intent extra key under which onCreate expects a serialized RefundDetail; callers must put
     * the extra under this same key.
     */
    static public String refundDetailExtra = "refunddetail";
    private RefundDetail refundDetail;

    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;

    private View bottomLine;
    private ListView refundList;
    private RefundItemAdapter adapter;

    /**
     * Flat row list shared with the adapter: header rows and entry rows in display order, filled
     * once by populateList.
     */
    private List<RefundItem> items = new ArrayList<RefundItem>();

    /**
     * Skin colors read by getView and applySkin; they stay 0 until applySkin assigns them from
     * matching skin attributes.
     */
    private int textTitle;
    private int textHint;
    private int itemColor;
    private int itemBg;
    private int lineColor;
    private int groupSpanBg;
    private int viewBg;
    /**
     * Starts as a built-in drawable set in onCreate and is replaced when the skin defines an
     * emptyicon attribute.
     */
    private Drawable emptyIcon;

    /**
     * Renders both header and entry rows from one layout; the item's isgroup flag decides which
     * section of the row is visible.
     */
    class RefundItemAdapter extends ArrayAdapter<RefundItem> {
        Calendar dateCalendar = Calendar.getInstance();
        /**
         * One instance is reused for every entry row, so each use depends on getView setting its
         * time just before formatting.
         */
        Calendar calendar = Calendar.getInstance();
        /**
         * Month, day and hour carry no zero padding and the hour is 24-hour, so a time of five
         * past nine in the morning prints as 9:05.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-M-d", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm",
                Locale.getDefault());

        LayoutInflater inflater;

        /**
         * Caches the row's sub-views. A row shows either the header parts (top separators, group
         * layout, its bottom line) or the entry parts (child layout, closing line), never both at
         * once.
         */
        class ViewHolder {
            View childLayout;
            TextView todayDate;
            TextView todayTime;
            TextView jifenScore;
            TextView scoreReason;

            View lineTop;
            View lineMiddle;
            View lineBottom;

            View groupLayout;
            TextView groupScore;
            TextView groupType;

            View groupBottomLine;
            View lineLast;

            /**
             * Hides every header part and shows the entry part; isgroupLast controls the line
             * under the entry. getView passes true for every entry, so each entry row shows that
             * line.
             */
            void showChildLayout(boolean isgroupLast) {
                lineTop.setVisibility(View.GONE);
                lineMiddle.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);

                groupLayout.setVisibility(View.GONE);
                groupBottomLine.setVisibility(View.GONE);

                childLayout.setVisibility(View.VISIBLE);
                childLayout.setBackgroundColor(itemBg);

                if (isgroupLast) {
                    lineLast.setVisibility(View.VISIBLE);
                    lineLast.setBackgroundColor(lineColor);
                } else {
                    lineLast.setVisibility(View.GONE);
                }
            }

            // The top separator lines are only shown above groups that are not the first one
            void showGroupLayout(boolean showTopLines) {
                if (showTopLines) {
                    lineTop.setVisibility(View.VISIBLE);
                    lineMiddle.setVisibility(View.VISIBLE);
                    lineTop.setBackgroundColor(lineColor);
                    lineMiddle.setBackgroundColor(groupSpanBg);
                } else {
                    lineTop.setVisibility(View.GONE);
                    lineMiddle.setVisibility(View.GONE);
                }
                // The line under the header and the header's own bottom line appear on every
                // header, first or not.
                lineBottom.setVisibility(View.VISIBLE);
                lineBottom.setBackgroundColor(lineColor);

                groupLayout.setVisibility(View.VISIBLE);
                groupLayout.setBackgroundColor(itemBg);
                groupBottomLine.setVisibility(View.VISIBLE);
                groupBottomLine.setBackgroundColor(lineColor);
                // The entry part and its closing line are hidden because a recycled view may last
                // have shown an entry.
                childLayout.setVisibility(View.GONE);

                lineLast.setVisibility(View.GONE);
            }

        }

        public RefundItemAdapter(Context context, int textViewResourceId,
                                 List<RefundItem> objects) {
            super(context, textViewResourceId, objects);

            inflater = LayoutInflater.from(context);
        }

        /**
         * The score text is always a plus sign followed by the amount formatted by
         * PayUtil.getShowAmount. The reason label comes from the status value: codes 1, 2, 3, 4
         * and 7 map to fixed labels, and any other code leaves the reason empty.
         */
        private void bindScore(RefundItem item, TextView scoreText,
                               TextView reasonText) {
            StringBuffer score = new StringBuffer();
            StringBuffer reason = new StringBuffer();

            score.append("+ "
                    + PayUtil.getShowAmount(item.getSecNum()));
            scoreText.setText(score.toString());

            switch (item.getStatusValue()) {
                case 1:
                    reason.append("支付宝充值");
                    break;
                case 2:
                    reason.append("微信充值");
                    break;
                case 3:
                    reason.append("活动赠送");
                    break;
                case 4:
                    reason.append("充值卡兑换");
                    break;
                case 7:
                    reason.append("积分兑课时");
            }

            reasonText.setText(reason.toString());
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // With no recycled view, inflate the row and cache its sub-views in the tag, so later
            // calls with recycled views skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.activity_refund_detail_item, null);

                holder = new ViewHolder();

                holder.childLayout = convertView.findViewById(R.id.child_layout);
                holder.todayDate = (TextView) convertView
                        .findViewById(R.id.today_date);
                holder.scoreReason = (TextView) convertView
                        .findViewById(R.id.score_reason);
                holder.jifenScore = (TextView) convertView
                        .findViewById(R.id.jifen_score);
                holder.todayTime = (TextView) convertView
                        .findViewById(R.id.today_time);

                holder.groupLayout = convertView.findViewById(R.id.group_layout);
                holder.groupScore = (TextView) convertView
                        .findViewById(R.id.group_score);
                holder.groupBottomLine = convertView.findViewById(R.id.line_bottom1);
                holder.groupType = (TextView) convertView
                        .findViewById(R.id.group_type);
                holder.lineLast = convertView.findViewById(R.id.line_last);

                holder.lineBottom = convertView.findViewById(R.id.line_bottom);
                holder.lineTop = convertView.findViewById(R.id.line_top);
                holder.lineMiddle = convertView.findViewById(R.id.line_middle);

                convertView.setTag(holder);
            } else {
                // A recycled view's tag holds the ViewHolder stored when that view was inflated in
                // the branch above.
                holder = (ViewHolder) convertView.getTag();
            }

            final RefundItem item = getItem(position);

            // Headers: only the first header omits the top separator lines. A refundable header's
            // total uses textHint and a non-refundable one uses textTitle.
            if (item.isgroup) {
                if (item.isfirstGroup) {
                    holder.showGroupLayout(false);
                    holder.groupType.setText(item.grouptitle);
                } else {
                    holder.showGroupLayout(true);
                    holder.groupType.setText(item.grouptitle);
                }

                if (item.canRefund) {
                    holder.groupScore.setTextColor(textHint);
                } else {
                    holder.groupScore.setTextColor(textTitle);
                }
                holder.groupType.setTextColor(itemColor);
                holder.groupScore.setText(PayUtil.getShowAmount(item
                        .getSecNum()));
            } else {
                // Entries: non-refundable ones are drawn entirely in textTitle; refundable ones
                // use itemColor for the date and textHint for the amount.
                holder.showChildLayout(true);
                if (!item.canRefund) {
                    holder.todayDate.setTextColor(textTitle);
                    holder.todayTime.setTextColor(textTitle);
                    holder.jifenScore.setTextColor(textTitle);
                    holder.scoreReason.setTextColor(textTitle);
                } else {
                    holder.todayDate.setTextColor(itemColor);
                    holder.todayTime.setTextColor(textTitle);
                    holder.jifenScore.setTextColor(textHint);
                    holder.scoreReason.setTextColor(textTitle);
                }
                // The creation time is treated as seconds and multiplied into milliseconds, for
                // example 90 becomes 90000. The long literal keeps the product in long arithmetic.
                calendar.setTimeInMillis(item.getCreateTime() * 1000L);

                holder.todayDate.setText(dateFormat.format(calendar.getTime()));
                holder.todayTime.setText(timeFormat.format(calendar.getTime()));

                bindScore(item, holder.jifenScore, holder.scoreReason);
            }

            return convertView;
        }

    }

    /**
     * Builds the rows in this order: a header for the non-refundable list when it has entries,
     * then a header for the refundable list when it has entries, each header followed by its
     * entries. Whichever header comes first is flagged isfirstGroup. For example, two
     * non-refundable entries and one refundable entry give five rows: header, entry, entry,
     * header, entry. The loops also set canRefund in place on the RefundDetail's entries, and
     * getView uses that flag to pick colors.
     */
    private void populateList() {
        if (refundDetail != null) {
            if (refundDetail.unrefundList.size() > 0) {
                RefundItem group = new RefundItem();

                group.isfirstGroup = true;
                group.isgroup = true;
                group.grouptitle = "不可退课时";
                group.canRefund = false;
                group.secNum = refundDetail.unrefundTotalNum;

                items.add(group);

                for (RefundItem item : refundDetail.unrefundList) {
                    item.canRefund = false;
                    items.add(item);
                }

                if (refundDetail.refundableList.size() > 0) {
                    group = new RefundItem();

                    group.isfirstGroup = false;
                    group.isgroup = true;
                    group.grouptitle = "可退课时";
                    group.canRefund = true;
                    group.secNum = refundDetail.refundableTotalNum;

                    items.add(group);

                    for (RefundItem item : refundDetail.refundableList) {
                        item.canRefund = true;
                        items.add(item);
                    }
                }
            } else if (refundDetail.refundableList.size() > 0) {
                RefundItem group = new RefundItem();

                group.isfirstGroup = true;
                group.isgroup = true;
                group.grouptitle = "可退课时";
                group.canRefund = true;
                group.secNum = refundDetail.refundableTotalNum;

                items.add(group);

                for (RefundItem item : refundDetail.refundableList) {
                    item.canRefund = true;
                    items.add(item);
                }
            }

        }

        // With no rows (no extra, or both lists empty), the bottom line is hidden but keeps its
        // space, and the list shows emptyView.
        if (items.size() > 0) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        // The resource id 0 is never inflated, because getView is overridden and inflates its own
        // layout.
        adapter = new RefundItemAdapter(this, 0, items);

        refundList.setEmptyView(emptyView);
        refundList.setAdapter(adapter);
    }

    @SuppressLint("InflateParams")
    private void bindViews() {
        // Looks up views in the content view set in onCreate, so this must run after
        // setContentView; emptyText and emptyImage are searched within emptyView.
        emptyView = (View) findViewById(R.id.no_record_layout);
        emptyText = (TextView) emptyView.findViewById(R.id.no_record_tv);
        emptyImage = (ImageView) emptyView.findViewById(R.id.no_record_img);

        bottomLine = (View) findViewById(R.id.line_bottom);
        refundList = (ListView) findViewById(R.id.refund_list);
    }

    @Override
    public boolean applySkin() {
        // When the base skinning fails, the local colors are left untouched and false is returned.
        if (!super.applySkin()) {
            return false;
        }

        List<SkinAttr> attrs = getSkinAttrs();

        if (attrs != null) {
            SkinManager skinManager = SkinManager.getInstance(getApplicationContext());

            // Attribute names are compared exactly and case-sensitively. Unmatched names are
            // ignored, and a later attribute with the same name overwrites an earlier one.
            for (SkinAttr attr : attrs) {
                if ("itemcolor".equals(attr.attrName)) {
                    itemColor = skinManager.getColor(attr.attrValue);
                } else if ("groupspanbg".equals(attr.attrName)) {
                    groupSpanBg = skinManager.getColor(attr.attrValue);
                } else if ("lineColor".equals(attr.attrName)) {
                    lineColor = skinManager.getColor(attr.attrValue);
                } else if ("texthint".equals(attr.attrName)) {
                    textHint = skinManager.getColor(attr.attrValue);
                } else if ("texttitle".equals(attr.attrName)) {
                    textTitle = skinManager.getColor(attr.attrValue);
                } else if ("itembg".equals(attr.attrName)) {
                    itemBg = skinManager.getColor(attr.attrValue);
                } else if ("viewbg".equals(attr.attrName)) {
                    viewBg = skinManager.getColor(attr.attrValue);
                } else if ("emptyicon".equals(attr.attrName)) {
                    emptyIcon = skinManager.getDrawable(attr.attrValue);
                }
            }
        }

        // The empty view is null until bindViews runs, so it is styled only once views exist. List
        // rows pick up new colors the next time getView draws them.
        if (emptyView != null) {
            emptyView.setBackgroundColor(viewBg);
            emptyText.setTextColor(textTitle);
            emptyImage.setImageDrawable(emptyIcon);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);

        Intent intent = getIntent();
        Serializable seria = intent
                .getSerializableExtra(refundDetailExtra);

        // Default empty-state icon; applySkin replaces it when the skin has an emptyicon
        // attribute.
        emptyIcon = getResources().getDrawable(R.drawable.skin_shop_cart);

        // Without the extra, refundDetail stays null and populateList builds no rows, which leaves
        // the empty view shown.
        if (seria != null) {
            refundDetail = (RefundDetail) seria;
        }

        // bindViews must run before populateList, which uses bottomLine, refundList and emptyView.
        bindViews();
        populateList();
    }

}
