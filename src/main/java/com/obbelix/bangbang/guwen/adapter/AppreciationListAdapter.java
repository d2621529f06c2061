/*
 * Turns a list of Appreciation items into plain TextViews, one per row, each showing its item's
 * content parsed as HTML. Every row made here closes the given ArcMenu when tapped, so touching
 * the text folds the menu away.
 */
package com.obbelix.bangbang.guwen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.model.Appreciation;
import com.obbelix.bangbang.guwen.views.ArcMenu;
import com.obbelix.comm.ToastUtils;

import java.util.List;

/**
 * The appreciations of a classical text, one HTML passage a row; tapping a row closes the arc menu.
 */
public class AppreciationListAdapter extends ArrayAdapter<Appreciation> {
    /**
     * The one menu that every row's tap closes.
     */
    private final ArcMenu arcMenu;

    public AppreciationListAdapter(Context context, int resource, List<Appreciation> items,
            ArcMenu arcMenu) {
        super(context, resource, items);
        this.arcMenu = arcMenu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // A row is built only when no recycled view is passed in. A recycled one already has its
        // padding, style and click listener, so only its text is reset below.
        if (textView == null) {
            textView = new TextView(getContext());
            // 15 dp converted to pixels for the screen's density.
            int padding = ToastUtils.dip2px(getContext(), 15f);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16f);
            // No extra pixels are added; the line height is 1.3 times the normal height.
            textView.setLineSpacing(0, 1.3f);
            textView.setTextColor(getContext().getResources().getColor(R.color.te_text_segment_1));
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arcMenu.close();
                }
            });
        }
        String content = getItem(position).getContent();
        // Null content shows as an empty row and is not passed to Html.fromHtml.
        textView.setText(content == null ? "" : Html.fromHtml(content));
        return textView;
    }
}
