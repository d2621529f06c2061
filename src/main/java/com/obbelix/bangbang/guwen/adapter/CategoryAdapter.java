/*
 * Shows the grade names as centered cells 40 dp tall, coloring the one whose grade equals the
 * stored grade. getGrade is the only link from a position to a grade. setGrade moves the mark by
 * redrawing the cells.
 */
package com.obbelix.bangbang.guwen.adapter;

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
 * The grade segments of the classical texts' picker. The names come highest first, so the cell at
 * position p stands for grade (count - p): with three names, position 0 is grade 3 and position 2
 * grade 1. The current grade's cell is marked.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> gradeNames;
    /**
     * The grade shown as picked; when it matches no cell, no cell is marked.
     */
    private int grade;

    public CategoryAdapter(Context context, List<String> gradeNames, int grade) {
        this.context = context;
        this.gradeNames = gradeNames;
        this.grade = grade;
    }

    /**
     * Positions 0 to size-1 map to grades size down to 1; with five names, position 1 gives 5 - 1
     * = 4.
     */
    public int getGrade(int position) {
        return gradeNames.size() - position;
    }

    public void setGrade(int grade) {
        this.grade = grade;
        // Redraws the visible cells so the old mark clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gradeNames.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeNames.get(position);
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
            textView.setTextSize(15f);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dip2px(context, 40f)));
        }
        textView.setText(gradeNames.get(position));
        // A recycled cell may still carry the previous mark, so color and background are set on
        // every call, not only when the cell is made.
        boolean picked = getGrade(position) == grade;
        textView.setTextColor(context.getResources().getColor(
                picked ? R.color.comp_category_selected_text : R.color.comp_category_text));
        textView.setBackgroundResource(picked ? R.color.comp_category_selected_bg
                : R.color.comp_category_bg);
        return textView;
    }
}
