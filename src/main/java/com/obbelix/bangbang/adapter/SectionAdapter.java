/*
 * Builds chapter rows in code rather than from a layout: a horizontal LinearLayout holding a name
 * text and a star count text, with the star icon on the left of the count. Rows are reused through
 * convertView, which must be such a row, because the children are read back by index. Colours, the
 * star icon and the row background come from a theme map and are applied on each bind when their
 * keys hold the expected types.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.model.Section;

import java.util.HashMap;
import java.util.List;

/**
 * Chapter rows of the exercise page: the chapter name and the stars earned in it, in the skin's
 * colours and icons.
 */
public class SectionAdapter extends BaseAdapter {

    private final Context context;
    private List<Section> sections;
    private HashMap<String, Object> themeValues = new HashMap<String, Object>();

    public SectionAdapter(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the new chapters to
     * appear.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * The new values are read on the next bind only; nothing is refreshed here.
     */
    public void setThemeValues(HashMap<String, Object> themeValues) {
        this.themeValues = themeValues;
    }

    @Override
    public int getCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are in dp and converted by dp(); for example, the 50 dp row height is 100 px
            // at density 2.
            int padding = dp(15);
            row.setPadding(padding, 0, padding, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(50)));
            TextView name = new TextView(context);
            name.setTextSize(16);
            name.setSingleLine(true);
            // Width 0 with weight 1 gives the name all the space the star count leaves, so the
            // stars keep their full width.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView stars = new TextView(context);
            stars.setTextSize(14);
            stars.setCompoundDrawablePadding(dp(4));
            row.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Children are fetched by position, 0 for the name and 1 for the star count, matching the
        // order they were added.
        TextView name = (TextView) row.getChildAt(0);
        TextView stars = (TextView) row.getChildAt(1);
        Section section = sections.get(position);
        name.setText(section.getName());
        // A total of 12 stars reads "×12".
        stars.setText("×" + section.getTotalStarNum());

        if (themeValues.get("te_text_title_1") instanceof Integer) {
            name.setTextColor((Integer) themeValues.get("te_text_title_1"));
        }
        if (themeValues.get("te_text_segment_1") instanceof Integer) {
            stars.setTextColor((Integer) themeValues.get("te_text_segment_1"));
        }
        if (themeValues.get("icon_star") instanceof Drawable) {
            // The same Drawable instance is set on every row's star text.
            Drawable star = (Drawable) themeValues.get("icon_star");
            stars.setCompoundDrawablesWithIntrinsicBounds(star, null, null, null);
        }
        if (themeValues.get("list_item_selector") instanceof Drawable.ConstantState) {
            row.setBackgroundDrawable(((Drawable.ConstantState) themeValues.get("list_item_selector")).newDrawable());
        }
        return row;
    }

    private int dp(int value) {
        // The result is truncated to int: 15 dp at density 1.5 is 22.5 px and becomes 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
