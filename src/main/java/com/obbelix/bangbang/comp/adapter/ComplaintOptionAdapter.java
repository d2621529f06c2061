/*
 * Lists the report reasons as single-choice rows built in code rather than inflated. The caller
 * sets the click listener before rows are drawn and moves the mark with setSelectedIndex; each row
 * stores its position under a view tag, so a click listener shared by all rows can tell which
 * reason was picked.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.comm.ToastUtils;

import java.util.List;

/**
 * The reasons a comment can be reported for, one to pick. Each row carries its index under
 * R.id.comp_comment_complaint_index for the click listener.
 */
public class ComplaintOptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConfigParam.ConfigContent> options;
    private View.OnClickListener optionClickListener;
    /**
     * -1 means no reason is picked yet, so no row matches and every row shows the unchecked mark.
     */
    private int selectedIndex = -1;

    public ComplaintOptionAdapter(Context context, List<ConfigParam.ConfigContent> options) {
        this.context = context;
        this.options = options;
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        this.optionClickListener = listener;
    }

    /**
     * Does not refresh the list itself; the caller must call notifyDataSetChanged for the mark to
     * move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are always CheckedTextViews created below, since this adapter builds no
        // other row type.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = new CheckedTextView(context);
            int padding = ToastUtils.dip2px(context, 15f);
            row.setPadding(padding, 0, padding, 0);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(15f);
            row.setTextColor(context.getResources().getColor(R.color.te_text_segment_1));
            row.setCheckMarkDrawable(android.R.drawable.radiobutton_off_background);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ToastUtils.dip2px(context, 48f)));
            // Attached only when a row is first built, so the listener must be set before the list
            // draws; a later setOnOptionClickListener does not reach rows that already exist.
            row.setOnClickListener(optionClickListener);
        }
        row.setText(options.get(position).getContent());
        // Reset on every bind because a recycled row may carry the checked mark of another
        // position.
        row.setCheckMarkDrawable(position == selectedIndex ? android.R.drawable.radiobutton_on_background
                : android.R.drawable.radiobutton_off_background);
        // Rewritten on every bind so the shared click listener reads the row's current position,
        // not the one it was built for.
        row.setTag(R.id.comp_comment_complaint_index, position);
        return row;
    }
}
