/*
 * Shows a list of ExercisePass items as grid cells built by PassAdapter.bindPass, deciding for
 * each cell whether it is locked from the star counts of all passes. A skin map may override the
 * pass number colour and the background; locked and open cells read different skin keys.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.adapter.PassAdapter;
import com.obbelix.bangbang.model.ExercisePass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The passes of a section, in the skin's colours and backgrounds when it gives them: each pass's
 * number and stars. Passes open in order: each one with stars, and the first without.
 */
public class PassGridAdapter extends BaseAdapter {

    private final Context context;
    private List<ExercisePass> passes = new ArrayList<ExercisePass>();
    /**
     * Starts empty, so without a skin every lookup misses and cells keep PassAdapter's look.
     */
    private HashMap<String, Object> skin = new HashMap<String, Object>();

    public PassGridAdapter(Context context) {
        this.context = context;
    }

    public void setSkinResources(HashMap<String, Object> skinResources) {
        skin = skinResources;
    }

    public void setPassList(List<ExercisePass> passes) {
        // Null becomes an empty list, so getCount returns 0.
        this.passes = passes == null ? new ArrayList<ExercisePass>() : passes;
        notifyDataSetChanged();
    }

    /** The position of the last pass that can be played; -1 with no passes. */
    public int getLastUnlockedPosition() {
        // The first pass without stars is the last one open; for stars 3, 1, 0, 0 that is position
        // 2. If every pass has stars, the last position is returned, and an empty list gives -1.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExercisePass pass = getItem(position);
        // With the stars above, positions 3 and later are locked.
        boolean locked = position > getLastUnlockedPosition();
        View item = PassAdapter.bindPass(context, convertView, pass.getPassId(), pass.getStarNum(), locked);
        if (skin.get("button_text_normal_1") instanceof Integer) {
            ((TextView) item.findViewById(R.id.exercise_pass_name)).setTextColor((Integer) skin.get("button_text_normal_1"));
        }
        Object background = skin.get(locked ? "list_item_bg_locked" : "list_item_selector");
        // A ConstantState yields a new drawable for each cell; a plain Drawable is set as is, so
        // every cell using it shares that one instance.
        if (background instanceof Drawable.ConstantState) {
            item.setBackgroundDrawable(((Drawable.ConstantState) background).newDrawable());
        } else if (background instanceof Drawable) {
            item.setBackgroundDrawable((Drawable) background);
        }
        return item;
    }
}
