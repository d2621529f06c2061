/*
 * Renders GradeInfo rows, each with an optional stage header and the grade name plus alias. It
 * marks the row whose id equals the selected id and reports taps to a listener. Changing the
 * selected id redraws the list.
 */
package com.obbelix.bangbang.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.user.model.GradeInfo;

import java.util.List;

/**
 * Grade list rows: a stage header above the first grade of each stage, then the grade name and
 * alias. The selected grade is highlighted; a tap reports the grade.
 */
public class GradeAdapter extends ArrayAdapter<GradeInfo> {

    public interface OnGradeSelectListener {
        void onGradeSelect(GradeInfo gradeInfo);
    }

    private OnGradeSelectListener listener;
    private String selectedGradeId;

    public GradeAdapter(Context context, int resource, List<GradeInfo> grades) {
        super(context, resource, grades);
    }

    public void setOnGradeSelectListener(OnGradeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedGradeId(String gradeId) {
        this.selectedGradeId = gradeId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_grade_item, parent, false);
        }
        final GradeInfo grade = getItem(position);
        TextView stageView = (TextView) convertView.findViewById(R.id.user_grade_stage);
        TextView nameView = (TextView) convertView.findViewById(R.id.user_grade_name);
        // GONE rather than INVISIBLE, so a grade without a stage takes no header space.
        stageView.setVisibility(grade.getStage() != null ? View.VISIBLE : View.GONE);
        stageView.setText(grade.getStage());
        // With name "初一" and alias "(七年级)" the row reads "初一 (七年级)"; with no alias it shows only
        // the name.
        nameView.setText(grade.getAlias() != null ? grade.getName() + " " + grade.getAlias() : grade.getName());
        // equals is called on the grade's id, so that id must not be null; a null selected id
        // selects no row.
        nameView.setSelected(grade.getId().equals(selectedGradeId));
        // A new listener on each bind captures this position's grade, so a recycled row reports
        // the grade it now shows; the outer listener is read at click time.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGradeSelect(grade);
                }
            }
        });
        return convertView;
    }
}
