/*
 * Shows a list of School names, one per row, and maps an index letter to the first row whose first
 * letters begin with it, so a side index can jump the list there. A LayoutInflater may be
 * supplied; otherwise one is taken from the context.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One page of the school picker: schools sorted by their first letters, one name per row.
 */
public class SchoolResultAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows before setSchools is called.
     */
    private List<School> schools = new ArrayList<School>();

    public SchoolResultAdapter(Context context) {
        this.context = context;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSchools(List<School> schools) {
        this.schools = schools;
        notifyDataSetChanged();
    }

    /**
     * Position of the first school whose first letters start with the given letter, -1 if none.
     */
    public int getPositionForSection(String letter) {
        // Scans in list order. The letters are upper-cased in the English locale, so the argument
        // must be upper case: "bjsz" matches "B" but not "b". Schools without first letters are
        // skipped.
        for (int i = 0; i < schools.size(); i++) {
            String letters = schools.get(i).getFirstLetters();
            if (letters != null && letters.toUpperCase(Locale.ENGLISH).startsWith(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public School getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = inflater != null ? inflater : LayoutInflater.from(context);
            convertView = li.inflate(R.layout.view_item_search_school, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position).getSchoolName());
        return convertView;
    }
}
