/*
 * Fills a grid of day cells for a sign-in calendar from a list of SignDay entries, and does all of
 * the binding inside the constructor. bindAll maps each list index to a row view and a column
 * slot. bindRow picks the cell view for that slot, and bindDay sets the cell's date or reward
 * text, reward image, today marker and background. The colours are resolved before bindAll runs
 * because bindDay reads them.
 */
package com.obbelix.bangbang.act.points;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.SignDay;
import com.obbelix.bangbang.web.ObbelixImageLoader;

import java.util.List;

public class CalendarViewBinder {
    private int currentMonthColor;
    private Context context;
    private int selectedTextColor;
    private int otherMonthColor;
    private List<SignDay> days;

    public CalendarViewBinder(Context context, List<View> views, List<SignDay> signDays) {
        this.context = context;
        // Days outside the shown month are drawn in this fixed light grey, and days inside it use
        // te_text_segment_1.
        otherMonthColor = Color.parseColor("#CDCDCD");
        days = signDays;
        currentMonthColor = context.getResources().getColor(R.color.te_text_segment_1);
        selectedTextColor = context.getResources().getColor(R.color.white);
        // Binding happens once, here. The grid is filled when construction ends, and nothing in
        // this class binds it again later.
        bindAll(views, days);
    }

    private void bindDay(View dayView, SignDay day) {
        TextView dateText = (TextView) dayView.findViewById(R.id.date_posi);
        ImageView image = (ImageView) dayView.findViewById(R.id.act_jianli);
        // Bold is cleared first so that it only shows in the type-0 reward branch, whatever state
        // the cell was in before.
        dateText.getPaint().setFakeBoldText(false);
        // A reward day replaces the date number. Type 0 shows a "+" amount taken from getMore, and
        // any other type passes getMore to the image loader as the picture to show.
        if (day.hasExtraReward()) {
            if (day.getType() == 0) {
                image.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
                dateText.getPaint().setFakeBoldText(true);
                dateText.setTextColor(selectedTextColor);
                dateText.setText("+" + day.getMore());
                if (day.hasSign()) {
                    dateText.setBackgroundResource(R.mipmap.sign_more_p);
                } else {
                    dateText.setBackgroundResource(R.mipmap.sign_more_n);
                }
            } else {
                image.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
                ObbelixImageLoader.getInstance(context).displayImage(day.getMore(), image);
            }
            // On a reward day the today marker is hidden even if the day is today.
            dayView.findViewById(R.id.act_today).setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(day.getDay());
            dateText.setTextColor(day.isCurrentMonth() ? currentMonthColor : otherMonthColor);
            // Only a getToday value of exactly 1 shows the marker.
            dayView.findViewById(R.id.act_today).setVisibility(day.getToday() == 1 ? View.VISIBLE : View.GONE);
            if (day.hasSign()) {
                dateText.setBackgroundResource(R.mipmap.sign_date);
            } else {
                // An unsigned plain day gets a transparent background so that a signed-day or
                // reward background is not left over from before.
                dateText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * A dayOfWeek outside 0 to 6 matches no case and binds nothing.
     */
    private void bindRow(View row, SignDay day, int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                bindDay(row.findViewById(R.id.sing_hang01), day);
                break;
            case 1:
                bindDay(row.findViewById(R.id.sing_hang02), day);
                break;
            case 2:
                bindDay(row.findViewById(R.id.sing_hang03), day);
                break;
            case 3:
                bindDay(row.findViewById(R.id.sing_hang04), day);
                break;
            case 4:
                bindDay(row.findViewById(R.id.sing_hang05), day);
                break;
            case 5:
                bindDay(row.findViewById(R.id.sing_hang06), day);
                break;
            case 6:
                bindDay(row.findViewById(R.id.sing_hang07), day);
                break;
        }
    }

    /**
     * Index i goes to row i / 7 through the ranges below and to column i % 7. For example, i = 9
     * lands in row 1, column 2 (sing_hang03). Only the first 42 entries are bound, and rows must
     * hold a view for every row reached.
     */
    private void bindAll(List<View> rows, List<SignDay> days) {
        int size = days.size();
        for (int i = 0; i < size; i++) {
            if (i + 1 < 8) {
                bindRow(rows.get(0), days.get(i), i % 7);
            } else if (i + 1 < 15) {
                bindRow(rows.get(1), days.get(i), i % 7);
            } else if (i + 1 < 22) {
                bindRow(rows.get(2), days.get(i), i % 7);
            } else if (i + 1 < 29) {
                bindRow(rows.get(3), days.get(i), i % 7);
            } else if (i + 1 < 36) {
                bindRow(rows.get(4), days.get(i), i % 7);
            } else if (i + 1 < 43) {
                bindRow(rows.get(5), days.get(i), i % 7);
            }
        }
    }
}
