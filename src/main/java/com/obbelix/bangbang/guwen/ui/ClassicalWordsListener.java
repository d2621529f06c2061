package com.obbelix.bangbang.guwen.ui;

import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.bangbang.guwen.model.ClassicalWordsResponse;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The substantive and function words that GuWenMainFragment asked for: kept for the word pages,
 * then the word list of the type the user tapped opens.
 */
class ClassicalWordsListener extends ApiRequest.Listener<ClassicalWordsResponse> {
    private final GuWenMainFragment fragment;
    private final int wordType;

    ClassicalWordsListener(GuWenMainFragment fragment, int wordType) {
        this.fragment = fragment;
        this.wordType = wordType;
    }

    @Override
    public void onResponse(ClassicalWordsResponse response) {
        if (response == null || !fragment.isAdded()) {
            return;
        }
        if (!response.isSuccess()) {
            ToastUtils.showToast(fragment.getActivity(), response.getMsg());
            return;
        }
        fragment.searchResponse = response;
        fragment.shiWords = response.getSubstantives();
        fragment.xuWords = response.getFunctions();
        WordType.getInstance().setWords(fragment.shiWords, fragment.xuWords);
        if (fragment.shiWords != null && fragment.xuWords != null) {
            fragment.openWordList(wordType);
        }
    }
}
