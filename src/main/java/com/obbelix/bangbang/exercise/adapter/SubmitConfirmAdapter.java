/*
 * Feeds the confirm grid from one of two lists, chosen again on each call by the pass type: the
 * question list for single choice, otherwise the article sub-question list. Count, item and cell
 * all make the same choice, so the list in use must not change while the grid shows it. Cells come
 * from ScoreGridAdapter.gridCell, and each one's letter comes from its item's chosen index.
 */
package com.obbelix.bangbang.exercise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.QuestBean;

import java.util.List;

/**
 * The confirm grid: one cell per question (single choice) or per sub-question (reading, cloze),
 * showing the chosen letter, or "空" when unanswered.
 */
public class SubmitConfirmAdapter extends BaseAdapter {

    private final PassInfo passInfo;
    private final Context context;
    private final List<QuestBean> questBeans;
    private final List<ArticleQuestBean> articleQuests;
    private final int itemWidth;

    public SubmitConfirmAdapter(PassInfo passInfo, Context context, List<QuestBean> questBeans,
                                List<ArticleQuestBean> articleQuests, int itemWidth) {
        this.passInfo = passInfo;
        this.context = context;
        this.questBeans = questBeans;
        this.articleQuests = articleQuests;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // Only the list matching the pass type is read here; the other is never touched.
        return passInfo.type == PassInfo.TYPE_CHOICE ? questBeans.size() : articleQuests.size();
    }

    @Override
    public Object getItem(int position) {
        return passInfo.type == PassInfo.TYPE_CHOICE ? questBeans.get(position) : articleQuests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = ScoreGridAdapter.gridCell(context, convertView, itemWidth);
        int answer = passInfo.type == PassInfo.TYPE_CHOICE ? questBeans.get(position).getUserAnswerIndex()
                : articleQuests.get(position).getUserAnswerIndex();
        // An index of -1 means no option was chosen.
        if (answer == -1) {
            cell.setText("空");
            cell.setBackgroundResource(R.drawable.exercise_grid_blank);
        } else {
            // The index counts from A: 0 shows "A", 2 shows "C".
            cell.setText(String.valueOf((char) ('A' + answer)));
            cell.setBackgroundResource(R.drawable.exercise_grid_answered);
        }
        return cell;
    }
}
