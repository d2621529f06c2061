package com.obbelix.bangbang.kefu.ui;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * A tap on a question category signs in to the chat and opens the chat with that category's
 * chat user.
 */
final class QuestionItemClickListener implements AdapterView.OnItemClickListener {

    private final WeakReference<KefuMainFragment> fragmentRef;

    QuestionItemClickListener(KefuMainFragment fragment) {
        fragmentRef = new WeakReference<KefuMainFragment>(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KefuMainFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.categories != null && position < fragment.categories.size()) {
            fragment.loginEmchat(fragment.categories.get(position).getUser());
        }
    }
}
