package com.obbelix.bangbang.exercise.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.views.OptionContainer;

import java.util.List;

/**
 * The options of a question being answered, for AnswerListView: a letter head and the option's
 * text, the user's earlier choice shown selected.
 */
public class ClozeAnswerAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<AnswerBean> answers;
    protected final String domain;
    protected final int userAnswerIndex;
    /** Whether option texts are HTML (with pictures on domain) rather than plain words. */
    protected final boolean html;

    /** The text colour of the chosen option. */
    public int highlightColor;

    public ClozeAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex) {
        this(context, answers, domain, userAnswerIndex, true);
    }

    public ClozeAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                              boolean html) {
        this.context = context;
        this.answers = answers;
        this.domain = domain;
        this.userAnswerIndex = userAnswerIndex;
        this.html = html;
        highlightColor = context.getResources().getColor(R.color.exer_text);
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public AnswerBean getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The option's letter: 0 is "A", 2 is "C". */
    protected static String letterOf(int position) {
        return String.valueOf((char) ('A' + position));
    }

    /** Binds the letter and the text; fills the row's own colours. */
    protected OptionContainer bindOption(int position, View convertView) {
        OptionContainer option = convertView instanceof OptionContainer ? (OptionContainer) convertView
                : (OptionContainer) View.inflate(context, R.layout.exercise_option_item, null);
        AnswerBean answer = getItem(position);
        ((TextView) option.findViewById(R.id.exercise_option_name)).setText(letterOf(position));
        TextView content = (TextView) option.findViewById(R.id.exercise_option_content);
        String text = answer.getContent() == null ? "" : answer.getContent();
        content.setText(html ? Html.fromHtml(text) : text);
        option.setDefaultTextColor(context.getResources().getColor(R.color.te_text_segment_1));
        option.setLineColor(context.getResources().getColor(R.color.listview_line_1));
        return option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionContainer option = bindOption(position, convertView);
        option.setPressedTextColor(highlightColor);
        option.setSelected(getItem(position).getIdx() == userAnswerIndex);
        return option;
    }
}
