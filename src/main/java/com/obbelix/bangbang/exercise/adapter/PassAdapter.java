package com.obbelix.bangbang.exercise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.model.ExercisePass;

import java.util.ArrayList;
import java.util.List;

/**
 * The passes of a section: its number and stars. Passes open in order: each one with stars, and
 * the first without; the later ones are locked.
 */
public class PassAdapter extends BaseAdapter {

    private final Context context;
    private List<ExercisePass> passes = new ArrayList<ExercisePass>();

    public PassAdapter(Context context) {
        this.context = context;
    }

    public void setPassList(List<ExercisePass> passes) {
        this.passes = passes == null ? new ArrayList<ExercisePass>() : passes;
        notifyDataSetChanged();
    }

    /** The position of the last pass that can be played; -1 with no passes. */
    public int getMaxUnlockedPosition() {
        for (int i = 0; i < passes.size(); i++) {
            if (passes.get(i).getStarNum() == 0) {
                return i;
            }
        }
        return passes.size() - 1;
    }

    @Override
    public int getCount() {
        return passes.size();
    }

    @Override
    public ExercisePass getItem(int position) {
        return passes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A pass's cell: "第3关" over "★★☆" for 2 of 3 stars, or "未解锁" when locked. */
    public static View bindPass(Context context, View convertView, int passId, int starNum, boolean locked) {
        View item = convertView != null ? convertView : View.inflate(context, R.layout.exercise_pass_item, null);
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            stars.append(i < starNum ? '★' : '☆');
        }
        ((TextView) item.findViewById(R.id.exercise_pass_name)).setText("第" + passId + "关");
        ((TextView) item.findViewById(R.id.exercise_pass_stars)).setText(locked ? "未解锁" : stars);
        item.setEnabled(!locked);
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExercisePass pass = getItem(position);
        return bindPass(context, convertView, pass.getPassId(), pass.getStarNum(),
                position > getMaxUnlockedPosition());
    }
}
