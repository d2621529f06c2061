/*
 * Lists the question categories given at construction, one inflated row per category showing its
 * name. The list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.obbelix.bangbang.kefu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.kefu.model.KefuQuestionBean;

import java.util.List;

/**
 * The question categories of the customer-service page, one row each with its name.
 */
public class KefuQuestionAdapter extends BaseAdapter {

    private final Context context;
    private final List<KefuQuestionBean.CategoryBean> categories;

    public KefuQuestionAdapter(Context context, List<KefuQuestionBean.CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown instead of the adapter failing.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public KefuQuestionBean.CategoryBean getItem(int position) {
        // No null check here; the list only asks for positions below getCount, which is 0 for a
        // null list.
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its name text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kefu_item_question, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.kefu_question_name)).setText(getItem(position).getName());
        return convertView;
    }
}
