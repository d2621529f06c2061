package com.obbelix.bangbang.kefu.widget.row;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obbelix.bangbang.R;

/**
 * The service's invitation to rate the chat: one line per rating, from the best (5) down to the
 * worst (1); a tap sends that rating.
 */
public class EvaluationChatRow extends KefuChatRow {

    public EvaluationChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        String[] levels = getResources().getStringArray(R.array.kefu_evaluation_levels);
        for (int i = 0; i < levels.length; i++) {
            final int level = levels.length - i;
            addExtraItem(levels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onEvaluationClick(message, level);
                    }
                }
            });
        }
    }
}
