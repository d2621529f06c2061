/*
 * Shows paged search results of compositions for a keyword handed in through the intent extra
 * "keyword", and finishes at once when that extra is empty. Each page request combines the keyword
 * with optional grade and subject tags and is queued on RequestManager, with
 * CompositionResponseListener holding this activity for the reply. One grid and adapter serve both
 * the grade list and the subject list, switched by two toggle buttons and slid in and out with
 * animations. The search box has an editing mode, marked by the search button being visible, that
 * back presses leave first. Otherwise back returns the keyword as the result, and the last viewed
 * list position is reported as a statistics event when a new first page loads or the activity
 * finishes.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.adapter.CompositionAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.Composition;
import com.obbelix.bangbang.model.CompositionList;
import com.obbelix.bangbang.views.AutoTextView;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.GridViewWithDivider;
import com.obbelix.bangbang.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener {
    /**
     * Each request asks for 10 items; pageNo is the page requested next, and search resets it to 1
     * so loadCompositions takes its first-page reporting branch.
     */
    private final int pageSize = 10;
    /**
     * Backing list for item clicks; onItemClick subtracts one for the header row before indexing
     * into it.
     */
    List<Composition> compositions = new ArrayList<Composition>();
    /**
     * While true, showButtons returns without starting the show animation.
     */
    boolean buttonsAnimating = false;
    int pageNo = 1;

    // 下面是UI组件
    LoadMoreListView listView;
    AutoTextView searchBox;
    GridViewWithDivider gradeSubjectGrid;
    View spareView;
    View mask;
    View buttonsLayout;
    TextView gradeButton;
    TextView subjectButton;

    /**
     * Current search term; onCreate finishes when it is empty, so loadCompositions can call
     * keyword.equals without a null check.
     */
    private String keyword;

    @Override
    public void onLoadMore() {
        // Loads with whatever pageNo currently holds.
        loadCompositions();
    }

    /**
     * While above zero, onItemClick ignores taps on list items.
     */
    int busyCount = 0;
    // 拉统计用的字段
    private int reportedCount = 0;

    // 报告作文结果
    private void reportResults(int count) {
        // Only a positive count is sent; a zero count leaves needsReport set, so the report is
        // retried later. Example: last viewed position 4 gives count 5 from the caller and v1 "6".
        if (count > 0) {
            needsReport = false;
            reportedCount = 0;
            Map<String, String> v = new HashMap<String, String>();
            v.put("v1", String.valueOf(count + 1));
            StatisticsUtil.onEvent(getApplicationContext(), "100125", v);
        }
    }

    CompositionAdapter adapter;
    BeatLoadingView loadingView;
    int lastVisibleItem = 0;
    boolean needsReport = false;

    @Override
    public void finish() {
        // Reports after super.finish, and only when a report is pending and the adapter exists;
        // resetViewedPosition makes the next report count from scratch.
        super.finish();
        if (needsReport) {
            if (adapter != null) {
                reportedCount = adapter.getLastViewedPosition() + 1;
                reportResults(reportedCount);
                adapter.resetViewedPosition();
            }
        }
    }

    @Override
    public boolean applySkin() {
        // Skin values are read only when the base class applied a skin. Three text colors and the
        // card selector go into skinValues, the map given to the composition adapter. The other
        // four names set the fields used by the grade/subject grid, and unmatched names are
        // ignored.
        if (super.applySkin()) {
            SkinManager sm = SkinManager.getInstance(getApplicationContext());
            for (ConfigStore.SkinAttr skin : getSkinAttrs()) {
                if ("te_text_note_1".equals(skin.name)) {
                    skinValues.put(skin.name, sm.getColor(skin.value));
                } else if ("te_text_section_1".equals(skin.name)) {
                    skinValues.put(skin.name, sm.getColor(skin.value));
                } else if ("te_text_segment_1".equals(skin.name)) {
                    skinValues.put(skin.name, sm.getColor(skin.value));
                } else if ("item_card_deep_selector".equals(skin.name)) {
                    skinValues.put(skin.name, sm.getDrawableState(skin.value));
                } else if ("subjectTextColor".equals(skin.name)) {
                    textColor = sm.getColor(skin.value);
                } else if ("subjectBgSelector".equals(skin.name)) {
                    subjectBgState = sm.getDrawableState(skin.value);
                } else if ("selectedItemBg".equals(skin.name)) {
                    selectedBgColor = sm.getColor(skin.value);
                } else if ("gridDividerColor".equals(skin.name)) {
                    dividerColor = sm.getColor(skin.value);
                }
            }
            return true;
        }
        return false;
    }

    Animation showButtonsAnimation;
    Animation hideButtonsAnimation;
    private Animation hideGridAnimation, showGridAnimation;

    /**
     * Loaded from resources in onCreate; entry 0 is shown on a button but stands for no filter,
     * because index 0 maps to an empty selectedGrade.
     */
    String[] grades;
    String[] subjects;
    String selectedGrade;
    String selectedSubject;

    /**
     * A first-page load flushes any pending viewed-position report before the list is replaced.
     */
    public void loadCompositions() {
        if (pageNo == 1) {
            if (needsReport) {
                reportedCount = adapter.getLastViewedPosition() + 1;
                reportResults(reportedCount);
                adapter.resetViewedPosition();
            }
        }
        String time = String.valueOf(TimeUtils.now());
        // Tags by case: grade only gives "grade", subject only gives "subject", both give
        // "grade,subject" (for example "X" and "Y" give "X,Y"), and neither gives "".
        String tags = "";
        if (StringUtils.isBlank(selectedGrade)) {
            if (StringUtils.notBlank(selectedSubject))
                tags = selectedSubject;
        } else {
            if (StringUtils.notBlank(selectedSubject))
                tags = selectedGrade + "," + selectedSubject;
            else
                tags = selectedGrade;
        }
        String lastTag = AccountUtil.getLastTags();
        String lastKeyword = AccountUtil.getLastKeywords();
        // A changed keyword or tag set clears the session id, so paging within one query keeps its
        // session while a new query starts another.
        if (!keyword.equals(lastKeyword) || !tags.equals(lastTag))
            AccountUtil.setSessionId("");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keywords", keyword);
        params.put("tags", tags);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // The previous query time and keywords are read into params before the setters below
        // overwrite them; swapping this order would send the current values as the last ones.
        params.put("lastQueryTime", AccountUtil.getLastQueryTime());
        params.put("queryTime", time);
        params.put("lastKeywords", lastKeyword);
        params.put("sessionId", AccountUtil.getSessionId());
        AccountUtil.setLastKeywords(keyword);
        AccountUtil.setLastQueryTime(time);
        AccountUtil.setLastTags(tags);
        String url = ApiUrls.getUrl("1000067");
        ApiRequest request = new ApiRequest(url, params, CompositionList.class,
                new CompositionResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * The box always leaves editing mode, but an empty keyword or one equal to the current keyword
     * triggers no new search. A new search clears the subject filter, keeps the grade filter,
     * records the keyword in history and reloads from page 1.
     */
    void search(String keyword) {
        resetSearchBox();
        if (!StringUtils.isEmpty(keyword) && !keyword.equals(this.keyword)) {
            StatisticsUtil.onEvent(getApplicationContext(), "100130", null);
            this.keyword = keyword;
            searchBox.setTextNoFilter(this.keyword);
            searchBox.dismissDropDown();
            saveSearchHistory(this.keyword);
            selectedSubject = "";
            if (subjects != null && subjects.length > 0)
                subjectButton.setText(subjects[0]);
            pageNo = 1;
            loadCompositions();
        }
    }

    /**
     * Button and grid animations slide between one own height above and the rest position over 300
     * ms, with fillAfter keeping the end position. The enter animation rises from one height below
     * over 500 ms with a decelerate factor of 2. This must run before showButtons or any grid
     * toggle, because those start these objects.
     */
    private void initAnimations() {
        showButtonsAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        showButtonsAnimation.setFillAfter(true);
        showButtonsAnimation.setDuration(300);
        showButtonsAnimation.setAnimationListener(showButtonsListener);

        hideButtonsAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        hideButtonsAnimation.setFillAfter(true);
        hideButtonsAnimation.setDuration(300);
        hideButtonsAnimation.setAnimationListener(hideButtonsListener);

        // 下面是进入动画
        DecelerateInterpolator di = new DecelerateInterpolator(2);
        enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        enterAnimation.setDuration(500);
        enterAnimation.setInterpolator(di);

        // 下面是选年级的grid
        showGridAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        showGridAnimation.setFillAfter(true);
        showGridAnimation.setDuration(300);
        showGridAnimation.setInterpolator(new DecelerateInterpolator());
        showGridAnimation.setAnimationListener(new ShowGridAnimationListener(this));

        hideGridAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideGridAnimation.setFillAfter(true);
        hideGridAnimation.setDuration(300);
        hideGridAnimation.setInterpolator(new AccelerateInterpolator());
        hideGridAnimation.setAnimationListener(new HideGridAnimationListener(this));
    }

    /**
     * History is a JSON object in prefs "setting"/"essay_search_history", mapping each user id to
     * an array of at most four keywords, oldest first. Example: [a,b,c,d] plus e gives [b,c,d,e];
     * [a,b,c,d] plus b gives [a,c,d,b]. A JSON error skips saving entirely.
     */
    private void saveSearchHistory(String keyword) {
        // 存储搜索记录
        String history = PrefsUtil.getString("setting",
                "essay_search_history", "{}");

        try {
            JSONObject obj = new JSONObject(history);
            JSONArray arr = new JSONArray(obj.optString(UserSession.getUserId(),
                    "[]"));
            List<String> list = new LinkedList<String>();
            for (int i = 0; i < arr.length(); ++i) {
                list.add(arr.getString(i));
            }
            if (list.contains(keyword)) {
                // A repeated keyword is moved to the end instead of added twice, so it counts as
                // newest.
                list.add(list.remove(list.lastIndexOf(keyword)));
            } else {
                list.add(keyword);
            }

            while (list.size() > 4) {
                list.remove(0);
            }
            arr = new JSONArray();
            for (int i = 0; i < list.size(); ++i) {
                arr.put(list.get(i));
            }

            obj.put(UserSession.getUserId(), arr);
            history = obj.toString();
            PrefsUtil.putString("setting",
                    "essay_search_history", history);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Grade and subject buttons toggle their grid. Back leaves editing mode when the search
        // button is visible, or else returns the keyword. The mask hides the keyboard and both
        // grids; each hide call acts only on the grid whose button is selected.
        switch (v.getId()) {
            case com.obbelix.bangbang.R.id.skin_button_subject:
                if (subjectButton.isSelected())
                    hideSubjectGrid();
                else
                    showSubjectGrid();
                break;
            case com.obbelix.bangbang.R.id.skin_button_grade:
                if (gradeButton.isSelected())
                    hideGradeGrid();
                else
                    showGradeGrid();
                break;
            case com.obbelix.bangbang.R.id.skin_btn_back:
                if (findViewById(com.obbelix.bangbang.R.id.skin_btn_search).getVisibility() == View.VISIBLE)
                    resetSearchBox();
                else
                    returnKeyword();
                break;
            case com.obbelix.bangbang.R.id.skin_btn_search:
                search(searchBox.getText().toString());
                break;
            case com.obbelix.bangbang.R.id.skin_btn_clear:
                searchBox.setText("");
                break;
            case com.obbelix.bangbang.R.id.mask:
                hideKeyboard();
                hideSubjectGrid();
                hideGradeGrid();
                break;
            default:
                break;
        }
    }

    // 年级科目的显示样式
    private int textColor = 0;
    private Drawable.ConstantState subjectBgState;
    private int selectedBgColor = 0;
    private int dividerColor = 0;
    private HashMap<String, Object> skinValues = new HashMap<String, Object>();

    /**
     * One adapter serves both lists, with selectedTab choosing the array and the highlighted
     * index. getItem and getItemId carry no data, so click handling must work from the position
     * alone.
     */
    private class GradeSubjectAdapter extends BaseAdapter {
        // 0 for grades, 1 for subjects
        private int selectedTab = 0;

        /**
         * Any tab other than 0 or 1 yields an empty array and a count of zero.
         */
        private String[] getItems() {
            if (selectedTab == 0)
                return grades;
            else if (selectedTab == 1)
                return subjects;
            return new String[0];
        }

        private int getSelectedIndex() {
            return selectedTab == 0 ? gradeIndex : subjectIndex;
        }

        public void setTab(int tab) {
            selectedTab = tab;
        }

        @Override
        public int getCount() {
            return getItems().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;
            // New cells are 44 dp tall with centered 14 sp text in the textColor current at
            // creation; recycled cells are reused unchanged.
            if (convertView == null) {
                view = new TextView(CompositionListActivity.this);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(14);
                view.setTextColor(textColor);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ToastUtil.dipToPx(
                        CompositionListActivity.this, 44.0F)));
            } else
                view = (TextView) convertView;
            String[] items = getItems();
            if (position < items.length) {
                view.setText(items[position]);
                // The selected cell gets a flat color; other cells get a fresh drawable from the
                // shared state, since one Drawable instance should not back several views.
                if (position == getSelectedIndex())
                    view.setBackgroundColor(selectedBgColor);
                else if (subjectBgState != null)
                    view.setBackgroundDrawable(subjectBgState.newDrawable());
            } else
                view.setText("");
            return view;
        }
    }

    private GradeSubjectAdapter gradeSubjectAdapter;

    /**
     * Acts only while the subject button is selected, so repeated calls start no second hide
     * animation.
     */
    final void hideSubjectGrid() {
        if (subjectButton.isSelected()) {
            subjectButton.setSelected(false);
            gradeSubjectGrid.startAnimation(hideGridAnimation);
        }
    }

    /**
     * The grade button is deselected without its own hide animation, because both lists share this
     * grid. The tab is set and the data refreshed before the show animation, so the grid slides in
     * with the subject list.
     */
    private void showSubjectGrid() {
        if (!subjectButton.isSelected()) {
            subjectButton.setSelected(true);
            gradeButton.setSelected(false);
            gradeSubjectGrid.setVisibility(View.VISIBLE);
            if (gradeSubjectAdapter == null) {
                gradeSubjectAdapter = new GradeSubjectAdapter();
                gradeSubjectGrid.setAdapter(gradeSubjectAdapter);
            }
            gradeSubjectAdapter.setTab(1);
            gradeSubjectAdapter.notifyDataSetChanged();
            gradeSubjectGrid.startAnimation(showGridAnimation);
        }
    }

    final void hideGradeGrid() {
        if (gradeButton.isSelected()) {
            gradeButton.setSelected(false);
            gradeSubjectGrid.startAnimation(hideGridAnimation);
        }
    }

    private void showGradeGrid() {
        if (!gradeButton.isSelected()) {
            subjectButton.setSelected(false);
            gradeButton.setSelected(true);
            gradeSubjectGrid.setVisibility(View.VISIBLE);
            if (gradeSubjectAdapter == null) {
                gradeSubjectAdapter = new GradeSubjectAdapter();
                gradeSubjectGrid.setAdapter(gradeSubjectAdapter);
            }
            gradeSubjectAdapter.setTab(0);
            gradeSubjectAdapter.notifyDataSetChanged();
            gradeSubjectGrid.startAnimation(showGridAnimation);
        }
    }

    private AdapterView.OnItemClickListener gradeItemClickListener = new GridItemClickListener(this);
    /**
     * Indexes into grades and subjects of the highlighted cells; gradeIndex starts from
     * AccountUtil in onCreate.
     */
    int gradeIndex = 0;
    int subjectIndex = 0;
    LinearLayout headerLayout;
    Animation enterAnimation;

    /**
     * Leaves editing mode by restoring the current keyword without filtering, hiding the cursor
     * and the search and clear buttons, and showing the spacer. onClick and onKeyUp test the
     * search button's visibility to tell which mode is active. Always returns true.
     */
    final boolean resetSearchBox() {
        searchBox.setTextNoFilter(keyword);
        searchBox.setCursorVisible(false);
        findViewById(com.obbelix.bangbang.R.id.space_view).setVisibility(View.VISIBLE);
        findViewById(com.obbelix.bangbang.R.id.skin_btn_search).setVisibility(View.GONE);
        findViewById(com.obbelix.bangbang.R.id.skin_btn_clear).setVisibility(View.GONE);
        hideKeyboard();
        searchBox.dismissDropDown();
        return true;
    }

    // 显示按钮挂件
    final void showButtons() {
        // The buttons are shown only while the header row is a laid-out child of the list, and not
        // while animating or already visible.
        if (listView.indexOfChild(headerLayout) < 0) {
            return;
        }
        if (buttonsAnimating
                || buttonsLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        buttonsLayout.startAnimation(showButtonsAnimation);
    }

    /**
     * Uses the focused view's window token; with no focused view nothing is hidden.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            View v = getCurrentFocus();
            if (v != null)
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
        }
    }

    private void returnKeyword() {
        Intent data = new Intent();
        data.putExtra("search_keyword", keyword);
        // Result code 1 carries the current keyword under "search_keyword"; finish then also sends
        // any pending report.
        setResult(1, data);
        finish();
    }

    /**
     * These listeners are built at field initialization, before onCreate, so they exist when
     * onCreate registers them.
     */
    private Runnable pendingRunnable = new PendingTask(this);

    private View.OnTouchListener touchListener = new ListTouchListener(this);

    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

    private Animation.AnimationListener showButtonsListener = new ShowButtonsAnimationListener(this);

    private Animation.AnimationListener hideButtonsListener = new HideButtonsAnimationListener(this);

    /**
     * 初始化各种框框控件bleh!
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are bound first, then the keyword is read from the extras. An empty
        // keyword finishes before animations, resource arrays or loading are set up, so later code
        // can rely on all three.
        super.onCreate(savedInstanceState);
        setContentView(com.obbelix.bangbang.R.layout.activity_composition_list);
        listView = (LoadMoreListView) findViewById(com.obbelix.bangbang.R.id.skin_composition_listview);
        loadingView = (BeatLoadingView) findViewById(com.obbelix.bangbang.R.id.composition_loading);
        buttonsLayout = findViewById(com.obbelix.bangbang.R.id.skin_buttons_layout);
        // 下面设置选科的网格
        gradeSubjectGrid = (GridViewWithDivider) findViewById(com.obbelix.bangbang.R.id.skin_grade_and_subject_grid);
        // Uses the divider color held at this moment.
        gradeSubjectGrid.setDividerColor(dividerColor);
        gradeButton = (TextView) findViewById(com.obbelix.bangbang.R.id.skin_button_grade);
        subjectButton = (TextView) findViewById(com.obbelix.bangbang.R.id.skin_button_subject);
        gradeSubjectGrid.setOnItemClickListener(gradeItemClickListener);
        // 这是那个灰色蒙版
        mask = findViewById(com.obbelix.bangbang.R.id.mask);
        mask.setOnClickListener(this);

        gradeButton.setOnClickListener(this);
        subjectButton.setOnClickListener(this);
        findViewById(com.obbelix.bangbang.R.id.skin_btn_back).setOnClickListener(this);
        findViewById(com.obbelix.bangbang.R.id.skin_btn_clear).setOnClickListener(this);
        findViewById(com.obbelix.bangbang.R.id.skin_btn_search).setOnClickListener(this);

        adapter = new CompositionAdapter(getApplicationContext());
        adapter.setSkinValues(skinValues);
        // 这里需要为作文的holder提供默认样式信息
        // 这里listView注册了几个事件
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        // 这里定义searchBox
        searchBox = (AutoTextView) findViewById(com.obbelix.bangbang.R.id.skin_auto_text);

        searchBox.setDropDownAnchor(com.obbelix.bangbang.R.id.skin_essay_search_box);
        // Semi-transparent black (alpha 0x99) behind the suggestion drop-down.
        searchBox.setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));
        searchBox.setDropDownVerticalOffset(0);
        searchBox.setOnItemClickListener(new AutoTextItemClickListener(this));
        searchBox.setSearchListener(new SearchListener(this));
        searchBox.setSuggestionStateChangeListener(new SuggestionStateListener(this));
        searchBox.addTextChangedListener(new KeywordTextWatcher(this));
        searchBox.setOnAutoTextClickListener(new AutoTextClickListener(this));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String keywordString = extras.getString("keyword");
            if (StringUtils.notEmpty(keywordString)) {
                keyword = keywordString;
            }
        }
        if (StringUtils.isEmpty(keyword)) {
            finish();
            return;
        }
        searchBox.setTextNoFilter(keyword);
        // Placing the selection at the text length puts the cursor after the keyword.
        searchBox.setSelection(keyword.length());
        resetSearchBox();

        initAnimations();

        StatisticsUtil.onEvent(getApplicationContext(), "100130", null);
        grades = getResources().getStringArray(com.obbelix.bangbang.R.array.composition_grade_list);
        subjects = getResources().getStringArray(com.obbelix.bangbang.R.array.composition_subject_list);

        // A stored index of 0 means no grade tag; any other index picks the grade string sent as a
        // tag.
        gradeIndex = AccountUtil.getGradeIndex();
        if (gradeIndex == 0)
            selectedGrade = "";
        else
            selectedGrade = grades[gradeIndex];

        gradeButton.setText(grades[gradeIndex]);

        // Loads page 1 with the grade filter and an empty subject filter.
        loadCompositions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Rapid repeat taps are dropped before any work.
        if (ToastUtil.isFastClick())
            return;
        // 因为有个header，所以这里要减去1
        --position;
        // Header taps (position -1), out-of-range rows and taps while busy are ignored. Example:
        // tapping list row 3 opens composition index 2 and sends clicked_item 3.
        if (position < 0 || position >= compositions.size() || busyCount > 0)
            return;
        Composition composition = compositions.get(position);
        String articalId = composition.getArticleId();
        String articalTitle = composition.getTitle();
        String articalSummary = composition.getSummary();
        Intent intent = new Intent(this, EssayDetailActivity.class);
        intent.putExtra("articalId", articalId);
        intent.putExtra("articalTitle", articalTitle);
        intent.putExtra("articalSummary", articalSummary);
        intent.putExtra("keyword", keyword);
        intent.putExtra("clicked_item", position + 1);
        // Both positions are passed 1-based, matching the "v1" value of the click event below.
        intent.putExtra("last_visible_item", lastVisibleItem + 1);

        startActivity(intent);
        Map<String, String> event = new HashMap<String, String>();
        event.put("v1", String.valueOf(position + 1));
        StatisticsUtil.onEvent(CompositionListActivity.this, "100119", event);
    }

    // 处理返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here, with the same two-way choice as the on-screen back button;
        // other keys go to the base class.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            if (findViewById(com.obbelix.bangbang.R.id.skin_btn_search).getVisibility() == View.VISIBLE) {
                resetSearchBox();
            } else {
                returnKeyword();
            }
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    /**
     * The keyboard is requested only when the view accepts focus; SHOW_IMPLICIT asks for it
     * without forcing it.
     */
    public void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        boolean focused = view.requestFocus();
        if (!focused)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
