package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CategoryModel;
import com.obbelix.bangbang.comp.model.CompositionCategoryList.CompositionChildCategory;
import com.obbelix.comm.ToastUtils;

import java.util.List;

/**
 * One grid of CategoryLayout's filter panel: the categories as cells, the picked one marked.
 * Type 1 lists grades or English categories, type 2 genres (told apart by name, as they share an
 * id). getItem hands the panel a CategoryModel of the cell's position.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<CompositionChildCategory> categories;
    private int type;
    private int selected = -1;

    public CategoryAdapter(Context context, List<CompositionChildCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Marks the cell of the given category, the way this adapter's type tells categories apart. */
    public void setSelectedCategory(CompositionChildCategory category) {
        selected = -1;
        for (int i = 0; category != null && i < categories.size(); i++) {
            CompositionChildCategory c = categories.get(i);
            String mine = type == 2 ? c.getCatName() : c.getCatId();
            String theirs = type == 2 ? category.getCatName() : category.getCatId();
            if (mine != null && mine.equals(theirs)) {
                selected = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /** Marks the tapped cell: the panel passes the first grid's position, or -1 and the second's. */
    public void setSelection(int firstPosition, int secondPosition) {
        selected = firstPosition >= 0 ? firstPosition : secondPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return new CategoryModel(position);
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
            textView.setSingleLine(true);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dip2px(context, 34f)));
        }
        textView.setText(categories.get(position).getCatName());
        boolean picked = position == selected;
        textView.setTextColor(context.getResources().getColor(
                picked ? R.color.comp_category_selected_text : R.color.comp_category_text));
        textView.setBackgroundResource(picked ? R.color.comp_category_selected_bg
                : R.color.comp_category_bg);
        return textView;
    }
}
