/*
 * Builds the result grid's cells from a string array read by index: the cell at position n shows
 * n+1 and takes its background from the string at n. gridCell is shared with SubmitConfirmAdapter,
 * which sets its own text and background on the same kind of cell. A reused view therefore keeps
 * only its size, color and gravity from when it was made.
 */
package com.obbelix.bangbang.exercise.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;

/**
 * The result grid: one square cell per question, numbered from 1, green for a right answer ("1")
 * and red for a wrong one ("0").
 */
public class ScoreGridAdapter extends BaseAdapter {

    private final String[] scores;
    private final Context context;
    /**
     * Width and height of every cell, passed to AbsListView.LayoutParams, so each cell is square.
     */
    private final int itemWidth;

    public ScoreGridAdapter(String[] scores, Context context, int itemWidth) {
        this.scores = scores;
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return scores.length;
    }

    @Override
    public String getItem(int position) {
        return scores[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A square numbered cell of the given width, as the result and confirm grids show. */
    static TextView gridCell(Context context, View convertView, int itemWidth) {
        // A reused cell comes back as it is, still holding the last position's text and
        // background, so every caller must set both again.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(17);
        cell.setTextColor(context.getResources().getColor(R.color.white));
        cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        return cell;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = gridCell(context, convertView, itemWidth);
        cell.setText(String.valueOf(position + 1));
        // Only the exact string "0" shows as wrong; any other value, null included, shows as
        // right.
        cell.setBackgroundResource("0".equals(scores[position]) ? R.drawable.exercise_option_wrong
                : R.drawable.exercise_option_right);
        return cell;
    }
}
