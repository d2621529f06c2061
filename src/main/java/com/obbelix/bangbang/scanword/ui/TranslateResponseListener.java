package com.obbelix.bangbang.scanword.ui;

import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.camera.model.ScanWordTranslateBean;

/**
 * Puts the server's translation of the word (pronunciations and example sentences) under the
 * dictionary meaning that ScanwordInputWordFragment already shows.
 */
class TranslateResponseListener extends ApiRequest.Listener<ScanWordTranslateBean> {
    private final ScanwordInputWordFragment fragment;

    TranslateResponseListener(ScanwordInputWordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ScanWordTranslateBean response) {
        if (response == null || !fragment.isAdded()) {
            return;
        }
        fragment.showSymbols(response.getSymbols());
        fragment.showExamples(response.getResult());
    }
}
