package com.obbelix.bangbang.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.School;

import java.util.List;

/**
 * School rows of the school picker. Mode 1 starts with two tip rows, "my location" (a tap locates
 * again) and "nearby schools", then the nearby schools. Mode 0 lists search results; a School
 * without a name there means nothing was found and offers the wider search. A school row carries
 * its School as tag.
 */
public class SchoolAdapter extends ArrayAdapter<School> {

    private int mode;
    private View.OnClickListener locateClickListener;
    private View.OnClickListener searchClickListener;
    private View.OnClickListener itemClickListener;

    public SchoolAdapter(Context context, int resource, List<School> schools) {
        super(context, resource, schools);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLocateClickListener(View.OnClickListener listener) {
        this.locateClickListener = listener;
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        this.searchClickListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) View.inflate(getContext(), R.layout.view_item_search_school, null);
        }
        School school = getItem(position);
        String name = school.getSchoolName() == null ? "" : school.getSchoolName();
        row.setTag(null);
        if (school.getTipHead() != null) {
            row.setText(school.getTipHead() + "  " + name);
            row.setOnClickListener(position == 0 ? locateClickListener : null);
        } else if (mode == 0 && school.getSchoolName() == null) {
            row.setText("没有找到学校？点这里搜索更多");
            row.setOnClickListener(searchClickListener);
        } else {
            row.setText(name);
            row.setTag(school);
            row.setOnClickListener(itemClickListener);
        }
        return row;
    }
}
