/*
 * Binds a grade's classes to list rows, followed by one extra row for adding a class. getItem
 * returns null for that extra row. getView uses that null to switch the row's visible parts, tag
 * and click listener between the class layout and the add layout.
 */
package com.obbelix.bangbang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.user.model.ClassBean;

import java.util.List;

/**
 * The classes of a grade, then one more row for adding a class. A class row carries its
 * ClassBean as tag and goes to the update listener; the last row goes to the add listener.
 */
public class ClassAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ClassBean> classes;
    private final String selectedClassName;
    private View.OnClickListener addClassListener;
    private View.OnClickListener updateClassListener;

    public ClassAdapter(Context context, List<ClassBean> classes, String selectedClassName) {
        this.inflater = LayoutInflater.from(context);
        this.classes = classes;
        this.selectedClassName = selectedClassName;
    }

    public void setAddClassListener(View.OnClickListener listener) {
        this.addClassListener = listener;
    }

    public void setUpdateClassListener(View.OnClickListener listener) {
        this.updateClassListener = listener;
    }

    @Override
    public int getCount() {
        // The count is one more than the number of classes: with 3 classes it is 4, and position 3
        // is the add row.
        return classes.size() + 1;
    }

    @Override
    public ClassBean getItem(int position) {
        return position < classes.size() ? classes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_user_class_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.class_name);
        TextView countView = (TextView) convertView.findViewById(R.id.student_count);
        View addView = convertView.findViewById(R.id.btn_add_class);
        ClassBean bean = getItem(position);
        // A recycled row may have been either kind, so every visibility is set both ways on each
        // bind; the add row keeps its stale text but hides it.
        boolean isAddRow = bean == null;
        nameView.setVisibility(isAddRow ? View.INVISIBLE : View.VISIBLE);
        countView.setVisibility(isAddRow ? View.INVISIBLE : View.VISIBLE);
        addView.setVisibility(isAddRow ? View.VISIBLE : View.INVISIBLE);
        if (!isAddRow) {
            nameView.setText(bean.getName());
            countView.setText(bean.getNum() + "人");
        }
        // Matching is by name, so a class with a null name is never selected.
        convertView.setSelected(!isAddRow && bean.getName() != null && bean.getName().equals(selectedClassName));
        convertView.setTag(bean);
        // Listeners are read when the row is bound, so they must be set before rows are drawn; the
        // add row's tag is null.
        convertView.setOnClickListener(isAddRow ? addClassListener : updateClassListener);
        return convertView;
    }
}
