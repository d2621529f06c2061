/*
 * Lists either the substantive or the function words, as chosen by the word_type argument, grouped
 * under their pinyin initials, with a search header row and a letter side bar. onActivityCreated
 * reads the type and calls setupList, which picks the title, the search hint and the word source.
 * addGroupedWords then builds the flat list, in which each group starts with a marker bean of id
 * -1. Tapping the search header opens the search page with the same type, tapping a word opens its
 * detail page, and touching a side-bar letter scrolls to that group. Because the search header
 * takes list position 0, each list position is one greater than the matching index in words.
 */
package com.obbelix.bangbang.guwen.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.guwen.adapter.WordListAdapter;
import com.obbelix.bangbang.guwen.manager.WordType;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;
import com.obbelix.bangbang.guwen.views.ClassicalWordSideBar;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuWenWordListFragment extends BaseTitleBarFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ClassicalWordSideBar.OnTouchingLetterChangedListener {
    ListView listView;
    private WordListAdapter adapter;
    private ClassicalWordSideBar sideBar;
    private View searchHeader;
    private TextView searchTitle;
    private TextView tipText;
    /**
     * Flat list backing the adapter: marker beans (id -1, with name and pinyin both set to the
     * initial letter) interleaved with real words; the shown code only appends to it.
     */
    private List<ClassicalWordBean> words = new ArrayList<>();
    private int wordType;
    /**
     * Bundle key for the word type; the search page reads the same key.
     */
    public static String WORD_TYPE_KEY = "word_type";

    private void setupList() {
        searchHeader.setBackgroundColor(getResources().getColor(R.color.view_bg_3));
        // The side bar shows the letter being touched in tipText.
        this.sideBar.setTextView(this.tipText);
        List<ClassicalWordBean> data;
        if (this.wordType == WordType.SUBSTANTIVE_WORD) {
            setBarTitle(getString(R.string.guwen_substantive_word));
            this.searchTitle.setText(getString(R.string.guwen_search_substantive_word));
            data = WordType.getInstance().getSubstantiveWords();
        } else {
            setBarTitle(getString(R.string.guwen_function_word));
            this.searchTitle.setText(getString(R.string.guwen_search_function_word));
            data = WordType.getInstance().getFunctionWords();
        }
        // Grouping fills words before the adapter is created over that list.
        addGroupedWords(data);
        this.adapter = new WordListAdapter(getPageContext(), this.words);
        this.listView.setAdapter(this.adapter);
        this.sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * 按每个词的拼音的首字母排序，并在每组前插入首字母分组项
     */
    private void addGroupedWords(List<ClassicalWordBean> dataSource) {
        if (dataSource != null && dataSource.size() != 0) {
            int listSize = dataSource.size();
            // Sorts the passed list in place by the first code point of the pinyin only; words
            // with the same initial keep their relative order, because Collections.sort is stable.
            Collections.sort(dataSource, new Comparator<ClassicalWordBean>() {
                @Override
                public int compare(ClassicalWordBean lhs, ClassicalWordBean rhs) {
                    int lres = lhs.getPinyin().codePointAt(0);
                    int rres = rhs.getPinyin().codePointAt(0);
                    return lres < rres ? -1 : (lres == rres ? 0 : 1);
                }
            });
            String previousInitial = null;
            for (int i = 0; i < listSize; i++) {
                String first = dataSource.get(i).getPinyin().substring(0, 1);
                // A marker goes before the first word and again whenever the initial rises. For
                // example, pinyin an, ba, bei gives [a, an, b, ba, bei].
                if (previousInitial == null || previousInitial.compareTo(first) < 0) {
                    this.words.add(new ClassicalWordBean(-1, first, first));
                }
                this.words.add(dataSource.get(i));
                previousInitial = first;
            }
        }
    }

    private void openSearch() {
        if (!ClickUtils.isFastDoubleClick()) {
            if (this.wordType == WordType.SUBSTANTIVE_WORD) {
                EventTracker.addEvent(new UserEvent("classical_word_list_search_click"));
            }
            Bundle args = new Bundle();
            args.putInt(WORD_TYPE_KEY, this.wordType);
            openPage(GuWenWordSearchFragment.class.getSimpleName(), args, CoreAnim.slide, true);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter's position for the letter is reduced by one before use, and a result of -1
        // (an adapter value of 0) leaves the list where it is.
        int position = this.adapter.getLetterPosition(s.charAt(0)) - 1;
        if (position != -1) {
            this.listView.setSelection(position);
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
            // Falls back to substantive words when the key is missing.
            this.wordType = getArguments().getInt(WORD_TYPE_KEY, WordType.SUBSTANTIVE_WORD);
            setupList();
        } else {
            // Without arguments there is no type to show, so the page closes.
            goBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_word_main_search_llayout:
                openSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.guwen_word_list_fragment, null);
        initTitleBar();
        this.listView = (ListView) this.rootView.findViewById(R.id.guwen_word_listview);
        // The header is inflated with the list as parent but not attached, then added as a header
        // view, which makes it position 0.
        this.searchHeader = LayoutInflater.from(getPageContext()).inflate(R.layout.guwen_list_item_search, this.listView, false);
        this.searchTitle = (TextView) this.searchHeader.findViewById(R.id.guwen_word_main_search_title_txt);
        this.listView.addHeaderView(this.searchHeader);
        this.sideBar = (ClassicalWordSideBar) this.rootView.findViewById(R.id.guwen_word_list_sidebar);
        this.tipText = (TextView) this.rootView.findViewById(R.id.guwen_word_list_tip_txt);
        this.searchHeader.findViewById(R.id.guwen_word_main_search_llayout).setOnClickListener(this);
        this.sideBar.setOnTouchingLetterChangedListener(this);
        this.listView.setOnItemClickListener(this);
        return this.rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the search header, whose inner layout has its own click handler, so it is
        // ignored here; the double-click guard drops rapid repeat taps.
        if (!ClickUtils.isFastDoubleClick() && position != 0) {
            // While offline, a toast is shown and nothing is opened or tracked.
            if (!NetworkUtil.isNetworkAvailable(getPageContext())) {
                ToastUtils.showToast(getPageContext(), getString(R.string.convert_centre_no_network_toast));
                return;
            }
            // Subtracting one for the header row turns the list position into an index in words.
            ClassicalWordBean word = this.words.get(position - 1);
            // Marker rows carry id -1 and open nothing.
            if (word.getId() != -1) {
                Bundle args = new Bundle();
                args.putInt("word", word.getId());
                openPage(GuWenWordDetailFragment.class.getSimpleName(), args, CoreAnim.slide, true);
            }
            // The tracking event is sent for any row past the header, marker rows included.
            if (this.wordType == WordType.SUBSTANTIVE_WORD) {
                EventTracker.addEvent(new UserEvent("classical_wordshi_detail_click"));
            } else if (this.wordType == WordType.FUNCTION_WORD) {
                EventTracker.addEvent(new UserEvent("classical_wordxu_detail_click"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For function words, once layout has run (posted on the header), the list jumps to
        // position 1, the first row after the search header, so the header starts off screen.
        if (this.wordType == WordType.FUNCTION_WORD) {
            this.listView.setSelected(true);
            this.searchHeader.post(new Runnable() {
                @Override
                public void run() {
                    GuWenWordListFragment.this.listView.setSelection(1);
                }
            });
        }
    }
}
