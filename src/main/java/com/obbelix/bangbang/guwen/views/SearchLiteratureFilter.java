/*
 * Turns typed text into suggestions fetched from the server. performFiltering, which Filter runs
 * on its own worker thread, only sends a search request and returns an empty result at once, so
 * publishResults has nothing to show. The request's listener later fills the box's suggestions,
 * the page's id list and the adapter from the answer.
 */
package com.obbelix.bangbang.guwen.views;

import android.widget.Filter;

import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suggests classical texts for what is typed: asks the server for the texts of the box's grade
 * that match, shows their titles and hands their ids to the page. Text set without filtering
 * (setTextNoFilter) asks nothing.
 */
class SearchLiteratureFilter extends Filter {
    private final SearchLiteratureAutoTextView.SuggestionAdapter adapter;

    SearchLiteratureFilter(SearchLiteratureAutoTextView.SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        final SearchLiteratureAutoTextView view = adapter.view();
        // Nothing is sent while filtering is switched off on the box or the text is blank after
        // trimming; the box's grid value scopes the search, and only the first page is asked for.
        if (view.filterEnabled && constraint != null && constraint.toString().trim().length() > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("grade", String.valueOf(view.grid));
            params.put("keywords", constraint.toString().trim());
            params.put("page", String.valueOf(1));
            ApiRequest<LiteratureDataBean> request = new ApiRequest<LiteratureDataBean>(
                    UrlConfig.getUrl("liter_10001"), params, LiteratureDataBean.class,
                    new ApiRequest.Listener<LiteratureDataBean>() {
                        @Override
                        public void onResponse(LiteratureDataBean response) {
                            showSuggestions(view, response);
                        }
                    });
            RequestManager.getInstance(view.getContext()).addRequest(request);
        }
        return new FilterResults();
    }

    /**
     * Titles and ids are built in the same order, so suggestion i matches ids.get(i) at the page.
     * A failed, empty or null answer yields two empty lists, which clears the old suggestions.
     */
    private void showSuggestions(SearchLiteratureAutoTextView view, LiteratureDataBean response) {
        List<String> titles = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        if (response != null && response.isSuccess() && response.getList() != null) {
            for (LiteratureDataBean.LiteratureDataListItem item : response.getList()) {
                titles.add(item.getTitle());
                ids.add(String.valueOf(item.getId()));
            }
        }
        view.suggestions = titles;
        if (view.suggestionDataListener != null) {
            view.suggestionDataListener.onSuggestionData(ids);
        }
        adapter.setItems(titles);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // the suggestions come with the server's answer
    }
}
