/*
 * Search page for one word type. The user can type a word, pick a suggestion from the drop-down,
 * or tap an entry in the search history, and each of these paths calls onSearchText. onSearchText
 * looks in the type's word list for names equal to the trimmed text. Exactly one match is saved to
 * history and opens the detail page; otherwise, a no-result message appears when the drop-down has
 * no suggestions. The text watcher enables the clear and search buttons only while there is text,
 * and an empty box brings the history list back. onCreateView wires views and listeners,
 * onActivityCreated picks the word list and the history adapter, and onResume shows the keyboard
 * and reloads history.
 */
package com.obbelix.bangbang.guwen.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.guwen.adapter.SearchHistoryAdapter;
import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;
import com.obbelix.bangbang.guwen.views.WordSearchTextView;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GuWenWordSearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, WordSearchTextView.SearchListener {

    /**
     * Words of the selected type, set in bindAdapter and searched by exact name.
     */
    private List<ClassicalWordBean> allWords;
    private CommBeatLoadingView loadingView;
    private TextView searchButton;
    private ListView historyList;
    private View noResultLayout;
    private ImageView clearButton;
    /**
     * Reused buffer of exact-name matches, cleared at the start of every non-empty search.
     */
    private List<ClassicalWordBean> matchedWords = new ArrayList<>();
    private int wordType;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. A non-empty box enables clear and search, and emptying it drops
            // the suggestions and shows history. While offline, each edit that leaves text behind
            // shows a toast.
            int len = GuWenWordSearchFragment.this.searchText.getText().length();
            GuWenWordSearchFragment.this.setClearAndSearchEnabled(len > 0);
            if (len == 0) {
                GuWenWordSearchFragment.this.searchText.clearSuggestions();
                GuWenWordSearchFragment.this.loadHistory();
            } else if (!NetworkUtil.isNetworkAvailable(GuWenWordSearchFragment.this.getPageContext())) {
                ToastUtils.showToast(GuWenWordSearchFragment.this.getPageContext(), GuWenWordSearchFragment.this.getString(R.string.convert_centre_no_network_toast));
            }
        }
    };
    WordSearchTextView searchText;
    View historyLayout;
    /**
     * Backing list for the history adapter; when shown, it holds the saved entries followed by the
     * clear-all label as its last row.
     */
    List<String> historyItems = new ArrayList<>();
    private SearchHistoryAdapter historyAdapter;

    private void bindAdapter() {
        // Tells the text view which word type to suggest from.
        this.searchText.setWordType(this.wordType);
        if (this.wordType == WordType.SUBSTANTIVE_WORD) {
            this.searchText.setHint(getString(R.string.guwen_search_substantive_word));
            this.allWords = WordType.getInstance().getSubstantiveWords();
        } else if (this.wordType == WordType.FUNCTION_WORD) {
            this.searchText.setHint(getString(R.string.guwen_search_function_word));
            this.allWords = WordType.getInstance().getFunctionWords();
        }
        this.historyAdapter = new SearchHistoryAdapter(getPageContext(), this.historyItems);
        this.historyList.setAdapter(this.historyAdapter);
    }

    private void loadHistory() {
        // Reloads saved searches. A non-empty result replaces historyItems, hides the no-result
        // view, and appends the clear label that the click listener below treats as the last row.
        List<String> history = WordType.getInstance().getSearchHistory();
        // With no history the list is hidden, and historyItems is left unchanged.
        if (history == null || history.size() <= 0) {
            this.historyLayout.setVisibility(View.GONE);
            return;
        }
        this.noResultLayout.setVisibility(View.GONE);
        this.historyItems.clear();
        this.historyItems.addAll(history);
        this.historyItems.add(getString(R.string.guwen_clear_data));
        this.historyLayout.setVisibility(View.VISIBLE);
        this.historyAdapter.notifyDataSetChanged();
        // The listener is set again on every reload and relies on the clear label being the final
        // item.
        this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 最后一项为清空记录
                if (position == adapterView.getCount() - 1) {
                    // Clears the stored history and hides the list; historyItems keeps its rows
                    // until the next reload.
                    WordType.getInstance().clearSearchHistory();
                    GuWenWordSearchFragment.this.historyLayout.setVisibility(View.GONE);
                    return;
                }
                GuWenWordSearchFragment.this.searchText.hideKeyboard();
                // Any other row is searched as if it had been typed, after the keyboard is hidden.
                GuWenWordSearchFragment.this.onSearchText((String) adapterView.getItemAtPosition(position));
            }
        });
    }

    final void setClearAndSearchEnabled(boolean enabled) {
        // INVISIBLE hides the clear button but keeps its space.
        this.clearButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        this.searchButton.setEnabled(enabled);
    }

    protected void showKeyboard(View view) {
        // The keyboard is requested only if the view actually takes focus.
        if (getActivity() != null && view != null && view.requestFocus()) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onSearchText(String input) {
        // Leading and trailing spaces are ignored, and blank input does nothing.
        String text = input.trim();
        if (text.length() != 0) {
            this.matchedWords.clear();
            for (int i = 0; i < this.allWords.size(); i++) {
                ClassicalWordBean word = this.allWords.get(i);
                // Only an exact name match counts. For example, if two words share the typed name,
                // matchedWords has size 2 and no page opens.
                if (word.getName().equals(text)) {
                    this.matchedWords.add(word);
                }
            }
            if (this.matchedWords.size() == 1) {
                this.noResultLayout.setVisibility(View.GONE);
                // History is recorded before the network check, so an offline search is still
                // saved.
                WordType.getInstance().addSearchHistory(text);
                ClassicalWordBean matchedWord = this.matchedWords.get(0);
                if (!NetworkUtil.isNetworkAvailable(getPageContext())) {
                    ToastUtils.showToast(getPageContext(), getString(R.string.convert_centre_no_network_toast));
                    return;
                }
                // The drop-down is hidden before the detail page opens over this page.
                this.searchText.hideDropDown();
                Bundle args = new Bundle();
                args.putInt("word", matchedWord.getId());
                openPage(GuWenWordDetailFragment.class.getSimpleName(), args, CoreAnim.slide, true);
                return;
            }
            // With zero or several matches, the no-result view appears only when the drop-down has
            // no suggestions; otherwise the suggestions stay up for the user to choose from.
            List<String> suggestStrings = this.searchText.getSuggestStrings();
            if (suggestStrings == null || suggestStrings.size() == 0) {
                this.searchText.dismissDropDown();
                this.historyLayout.setVisibility(View.GONE);
                this.noResultLayout.setVisibility(View.VISIBLE);
                this.loadingView.showMessage(R.drawable.comm_location_fail, getString(R.string.guwen_title_no_search));
            }
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Same key and default as the list page that opens this one.
            this.wordType = getArguments().getInt(GuWenWordListFragment.WORD_TYPE_KEY, WordType.SUBSTANTIVE_WORD);
            bindAdapter();
            return;
        }
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_word_search_back_img:
                goBack();
                return;
            case R.id.guwen_word_search_txt:
                // Rapid repeat taps are ignored, and the keyboard is hidden before the typed text
                // is searched.
                if (!ClickUtils.isFastDoubleClick()) {
                    this.searchText.hideKeyboard();
                    onSearchText(this.searchText.getText().toString());
                    return;
                }
                return;
            case R.id.guwen_word_clear_img:
                // Emptying the text disables the buttons through the watcher, and the history list
                // is shown again.
                this.searchText.setText("");
                loadHistory();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.guwen_word_search_fragment, null);
        this.searchText = (WordSearchTextView) this.rootView.findViewById(R.id.guwen_word_auto_text);
        // The suggestion drop-down is anchored to the search bar layout rather than to the text
        // view alone.
        this.searchText.setDropDownAnchor(R.id.guwen_word_search_llayout);
        this.historyLayout = this.rootView.findViewById(R.id.guwen_word_search_history_llayout);
        this.historyList = (ListView) this.rootView.findViewById(R.id.guwen_word_search_history_listview);
        this.noResultLayout = this.rootView.findViewById(R.id.guwen_word_search_no_result_rlayout);
        this.loadingView = (CommBeatLoadingView) this.rootView.findViewById(R.id.guwen_beat_loading);
        this.clearButton = (ImageView) this.rootView.findViewById(R.id.guwen_word_clear_img);
        this.searchButton = (TextView) this.rootView.findViewById(R.id.guwen_word_search_txt);
        this.searchText.setSearchListener(this);
        this.searchText.setOnItemClickListener(this);
        this.rootView.findViewById(R.id.guwen_word_search_back_img).setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        // The watcher is added last, after every view it touches has been assigned.
        this.searchText.addTextChangedListener(this.textWatcher);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // After the base teardown, the drop-down is hidden and the field is nulled.
        super.onDestroy();
        if (this.searchText != null) {
            this.searchText.hideDropDown();
            this.searchText = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Suggestions are cleared whenever the page is hidden or shown again.
        this.searchText.clearSuggestions();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A drop-down suggestion is searched like typed text, so a single exact match opens its
        // detail page.
        this.searchText.hideKeyboard();
        onSearchText((String) adapterView.getItemAtPosition(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume focuses the box, requests the keyboard and refreshes the history list.
        showKeyboard(this.searchText);
        loadHistory();
    }
}
