/*
 * Renders each subject code as a centered TextView built in code, full width and 40 dp high,
 * labeled through FeedUtils.getSubjectName, with the selected one in its own text and background
 * colors. The owner changes the selection with setSelectedSubject and may restyle with
 * applySkinAttributes; both call notifyDataSetChanged so the visible cells repaint.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.common.FeedUtils;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * The subjects of a share, by subject code, one cell each; the chosen one is highlighted. The
 * skin may give subjectTextColor, subjectSelectedTextColor and subjectBg.
 */
public class SubjectAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> subjects;
    /**
     * Compared with each code by equals; null, or a code not in the list, highlights no cell.
     */
    private String selectedSubject;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.WHITE;
    private int selectedBgColor = Color.rgb(0x33, 0x99, 0xee);
    /**
     * Kept as a ConstantState so each unselected cell gets its own Drawable instance from
     * newDrawable; null means a transparent background.
     */
    private Drawable.ConstantState itemBg;

    public SubjectAdapter(Context context, List<String> subjects, String selectedSubject) {
        this.context = context;
        this.subjects = subjects;
        this.selectedSubject = selectedSubject;
    }

    public void applySkinAttributes(List<ConfigStore.SkinAttr> attrs) {
        // Null leaves the current colors; names other than the four checked are ignored, and a
        // later attribute with the same name overrides an earlier one.
        if (attrs == null) {
            return;
        }
        SkinManager skinManager = SkinManager.getInstance(context);
        for (ConfigStore.SkinAttr attr : attrs) {
            if ("subjectTextColor".equals(attr.name)) {
                textColor = skinManager.getColor(attr.value);
            } else if ("subjectSelectedTextColor".equals(attr.name)) {
                selectedTextColor = skinManager.getColor(attr.value);
            } else if ("subjectSelectedBgColor".equals(attr.name)) {
                selectedBgColor = skinManager.getColor(attr.value);
            } else if ("subjectBg".equals(attr.name)) {
                itemBg = skinManager.getDrawableState(attr.value);
            }
        }
        // Redraws the visible cells with the new colors and background.
        notifyDataSetChanged();
    }

    public String getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(String subject) {
        selectedSubject = subject;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public String getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; every branch below sets its text, text color and
        // background, so nothing from the previous subject stays.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ToastUtil.dip2px(context, 40)));
        }
        String subject = subjects.get(position);
        view.setText(FeedUtils.getSubjectName(subject, false));
        // Selected cells take a plain background color and never the skin's item background.
        if (subject.equals(selectedSubject)) {
            view.setTextColor(selectedTextColor);
            view.setBackgroundColor(selectedBgColor);
        } else {
            view.setTextColor(textColor);
            if (itemBg != null) {
                view.setBackgroundDrawable(itemBg.newDrawable());
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return view;
    }
}
