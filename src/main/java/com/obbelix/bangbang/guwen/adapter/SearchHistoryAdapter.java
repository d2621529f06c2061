package com.obbelix.bangbang.guwen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A search history list. For the classical texts (made with a grade) an entry reads "title&id":
 * the title shows, and a tap looks the text up by its id (page 0); a plain entry is searched for
 * as typed. The word search hands in its own list and listens to the list view itself.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    /** A history entry tapped: search keywords at page (0: keywords is a text's id) for title. */
    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(int grade, String keywords, int page, String scrollTitle);
    }

    private final Context context;
    private final List<String> items;
    private final int grade;
    private OnHistoryItemClickListener listener;

    public SearchHistoryAdapter(Context context, int grade) {
        this.context = context;
        this.grade = grade;
        this.items = new ArrayList<String>();
    }

    public SearchHistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.grade = 0;
        this.items = items;
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            int padding = ToastUtils.dip2px(context, 15f);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
            textView.setTextSize(15f);
            textView.setTextColor(context.getResources().getColor(R.color.te_text_segment_1));
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ToastUtils.dip2px(context, 45f)));
        }
        final String entry = items.get(position);
        final int split = entry.lastIndexOf('&');
        textView.setText(split >= 0 ? entry.substring(0, split) : entry);
        if (listener != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (split >= 0) {
                        listener.onHistoryItemClick(grade, entry.substring(split + 1), 0,
                                entry.substring(0, split));
                    } else {
                        listener.onHistoryItemClick(grade, entry, 1, entry);
                    }
                }
            });
        }
        return textView;
    }
}
