/*
 * Serves one filter grid that switches between the grade list and the subject list. listType picks
 * which list every count, item and row comes from, and selectedIndex marks one position in it with
 * the selected colours. Both setters leave refreshing to the caller.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;

import java.util.List;

/**
 * The filter grid of the essay search results: the grades (list type 0) or the subjects (type 1),
 * the picked one marked.
 */
public class GradeSubjectAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> grades;
    private final List<String> subjects;
    /**
     * 0 selects grades; any other value selects subjects.
     */
    private int listType;
    /**
     * Starts at 0, so the first entry is marked until the caller picks another.
     */
    private int selectedIndex;

    public GradeSubjectAdapter(Context context, List<String> grades, List<String> subjects) {
        this.context = context;
        this.grades = grades;
        this.subjects = subjects;
    }

    /**
     * Switches the list that getCount and getView read; the caller must call notifyDataSetChanged,
     * and should reset selectedIndex if the new list is shorter.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private List<String> items() {
        return listType == 0 ? grades : subjects;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14f);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dip2px(context, 34f)));
        }
        textView.setText(items().get(position));
        // Colours are set on every bind so a recycled cell drops the marking of its old position.
        boolean picked = position == selectedIndex;
        textView.setTextColor(context.getResources().getColor(
                picked ? R.color.comp_category_selected_text : R.color.comp_category_text));
        textView.setBackgroundResource(picked ? R.color.comp_category_selected_bg
                : R.color.comp_category_bg);
        return textView;
    }
}
