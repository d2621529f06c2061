/*
 * Lets the user pick a school and class for a location, then hands the choice back to the calling
 * screen. The location comes from the account's stored location or, failing that, from
 * CityActivity. loadSchools then fetches that area's schools, sorts them into primary, junior and
 * senior lists and binds one ViewPager page to each. A title-bar search mode filters the loaded
 * list locally, and the menu action sends the keyword to SearchSchoolActivity instead. Tapping a
 * school opens a class-submission screen chosen by school level, and its result is returned with
 * the chosen school through setResult.
 */
package com.obbelix.bangbang.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.adapter.SchoolResultAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.model.SchoolInfo;
import com.obbelix.bangbang.model.SchoolList;
import com.obbelix.bangbang.views.AlphabetIndexBar;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Request code 10003 is the city picker, 10002 is the keyword search or add-school screen, and
 * 10001 is the class-submission screens; onActivityResult dispatches on these three.
 */
public class SchoolActivity extends BaseActivity3 {
    PageAdapter pageAdapter;
    /**
     * The three list adapters are rebuilt on every successful load, and the per-page item
     * listeners read these fields when a row is tapped, so they always use the newest adapter.
     */
    SchoolResultAdapter primaryAdapter;
    SchoolResultAdapter juniorAdapter;
    SchoolResultAdapter seniorAdapter;
    int pageCount = 3;
    /**
     * Set at the end of onCreate and read by the static getSchoolList, which is how
     * SearchSchoolActivity reaches this screen's loaded list; it points at the most recently
     * created instance.
     */
    private static SchoolActivity instance = null;
    /**
     * The three segment TextViews, in page order; onCreate fills this before initPager so
     * highlightSegment has buttons to clear when the pager first selects a page.
     */
    private ArrayList<TextView> segmentButtons = new ArrayList<>();
    /**
     * Skin colors start at 0 and are filled by applySkin; the search field and search-result rows
     * read them when they are built.
     */
    private int inputTextColor = 0;
    private int segmentTextColor = 0;
    private int dividerColor = 0;
    private int linkColor = 0;
    private Drawable inputBackground;
    /**
     * Kept as a ConstantState rather than a Drawable so each search-result row can get its own
     * drawable from newDrawable instead of sharing one instance between views.
     */
    private Drawable.ConstantState searchItemBackground = null;
    /**
     * Collects some skin colors and the list item selector state, keyed by skin attribute name.
     */
    HashMap<String, Object> skinValues = new HashMap<>();

    private View actionBarSearchView;
    private LinearLayout searchTipLayout;
    private TextView searchSchoolText;
    private TextView indexBubble;
    private LinearLayout searchResultLayout;
    private AlphabetIndexBar alphabetIndexBar;
    private LinearLayout locationLayout;
    private TextView locationText;
    private ImageView locationIcon;
    private View maskView;
    ViewPager viewPager;
    /**
     * True while the title bar shows the search field; backListener, onKeyUp and menuListener all
     * branch on it, and enter/exitSearchMode are no-ops when it already has the target value.
     */
    private boolean searching = false;
    private View spacePrimary;
    EditText searchEdit;
    TextView primaryButton;
    TextView juniorButton;
    TextView seniorButton;
    private boolean showPrimarySchools = true;
    /**
     * Province, city and area start empty and are set from the stored location or the city picker;
     * they are sent to the search and add-school screens and compared with a new pick to decide
     * whether to reload.
     */
    String province = "";
    String city = "";
    String area = "";
    private String gradeId = "";
    private String className = "";
    /**
     * Set just before a class-submission screen is started so onActivityResult can return it with
     * the class data; it also survives recreation through onSaveInstanceState.
     */
    School selectedSchool;

    /**
     * Filled by loadSchools, which clears them first; the three adapters hold these same list
     * objects.
     */
    ArrayList<School> primarySchools = new ArrayList<>();
    ArrayList<School> juniorSchools = new ArrayList<>();
    ArrayList<School> seniorSchools = new ArrayList<>();
    /**
     * The full response from the last successful load, unsorted and including levels that are in
     * no tab; null until then, used by local search and by getSchoolList.
     */
    SchoolList schoolList;
    BeatLoadingView loadingView;

    /**
     * Only valid after a SchoolActivity has run onCreate, since it dereferences the static
     * instance.
     */
    public static SchoolList getSchoolList() {
        return instance.schoolList;
    }

    /**
     * Clears the selected state on all three segment buttons, then selects the given one; the
     * argument must be a TextView because it is cast. Both loops use the same text color, so only
     * the selected state marks the choice.
     */
    private void highlightSegment(View selectedView) {
        for (TextView tv : segmentButtons) {
            tv.setSelected(false);
            tv.setTextColor(getResources().getColor(R.color.font_content));
        }
        ((TextView) selectedView).setSelected(true);
        ((TextView) selectedView).setTextColor(getResources().getColor(R.color.font_content));
    }

    /**
     * One listener shared by the location bar, the search prompt, the three segment buttons and
     * the search mask, dispatched on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.skin_location_layout:
                    // The picked location comes back through onActivityResult under 10003, which
                    // reloads only when it differs or nothing is loaded yet.
                    Intent cityIntent = new Intent(SchoolActivity.this, CityActivity.class);
                    startActivityForResult(cityIntent, 10003);
                    break;
                case R.id.skin_text_search_school:
                    enterSearchMode();
                    break;
                case R.id.skin_btn_primary:
                    highlightSegment(view);
                    // Scrolling the pager also fires onPageSelected, which highlights the same
                    // button again.
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.skin_btn_junior:
                    highlightSegment(view);
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.skin_btn_senior:
                    highlightSegment(view);
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.mask_view:
                    // Tapping the dimmed overlay behind the search results leaves search mode.
                    exitSearchMode();
                    break;
            }
        }
    };

    /**
     * Does nothing before the location TextView is bound; a null province is treated as empty.
     */
    private void showLocation(String provice, String city, String area) {
        if (locationText == null) {
            return;
        }

        String province = provice != null ? provice : "";
        // For these four province names the city gets the 市 suffix: with city "C" and area "A" the
        // label reads "C市 A", otherwise "C A".
        if ("北京".equals(province) || "上海".equals(province) || "天津".equals(province) || "重庆".equals(province)) {
            locationText.setText(city + "市 " + area);
        } else {
            locationText.setText(city + " " + area);
        }
    }

    @Override
    public void backListener(View view) {
        // While searching, the title-bar back button only leaves search mode instead of closing
        // the screen.
        if (searching) {
            exitSearchMode();
        } else {
            super.backListener(view);
        }
    }

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager manager = SkinManager.getInstance(getApplicationContext());
        List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
        for (ConfigStore.SkinAttr attr : attrs) {
            if ("view_border_2".equals(attr.name)) {
                int border2Color = manager.getColor(attr.value);
                skinValues.put("view_border_2", border2Color);
            } else if ("view_border_1".equals(attr.name)) {
                int border1Color = manager.getColor(attr.value);
                skinValues.put("view_border_1", border1Color);
            } else if ("te_text_segment_1".equals(attr.name)) {
                segmentTextColor = manager.getColor(attr.value);
                skinValues.put("te_text_segment_1", segmentTextColor);
            } else if ("te_text_title_1".equals(attr.name)) {
                int titleColor = manager.getColor(attr.value);
                skinValues.put("te_text_title_1", titleColor);
            } else if ("te_text_input".equals(attr.name)) {
                inputTextColor = manager.getColor(attr.value);
            } else if ("listview_line_1".equals(attr.name)) {
                dividerColor = manager.getColor(attr.value);
            } else if ("colorTeTextLink".equals(attr.name)) {
                linkColor = manager.getColor(attr.value);
            } else if ("list_item_selector".equals(attr.name)) {
                // Stored as a ConstantState under its attribute name, like the colors above it.
                Drawable.ConstantState state = manager.getDrawableState(attr.value);
                skinValues.put("list_item_selector", state);
            } else if ("input_selector".equals(attr.name)) {
                inputBackground = manager.getDrawable(attr.value);
            } else if ("search_item_selector".equals(attr.name)) {
                searchItemBackground = manager.getDrawableState(attr.value);
            }
        }
        return true;
    }

    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        if (searching) {
            String key = searchEdit.getText().toString().trim();
            if (!"".equals(key)) {
                Intent searchIntent = new Intent(this, SearchSchoolActivity.class);
                searchIntent.putExtra("search_key_word", searchEdit.getText().toString().trim());
                searchIntent.putExtra("province", province);
                searchIntent.putExtra("city", city);
                searchIntent.putExtra("area", area);
                // Leaving search mode first clears the field, result rows and keyboard, so this
                // screen is back in browsing state when the search screen returns.
                exitSearchMode();
                startActivityForResult(searchIntent, 10002);
            }
        } else {
            enterSearchMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        School extraSchool;
        Intent schoolIntent;
        switch (requestCode) {
            case 10003:
                // Cancelled picks are ignored and the current location and lists stay as they are.
                if (resultCode == Activity.RESULT_OK) {
                    String selectProvince = data.getStringExtra("province");
                    String selectCity = data.getStringExtra("city");
                    String selectArea = data.getStringExtra("area");
                    // 当前省市和本次选中不同或者没学校数据，发请求
                    if (!selectProvince.equals(province) || !selectCity.equals(city) || !selectArea.equals(area) || schoolList == null || schoolList.getSchool() == null || schoolList.getSchool().size() == 0) {
                        province = selectProvince;
                        city = selectCity;
                        area = selectArea;
                        showLocation(province, city, area);
                        loadSchools(province, city, area);
                    }
                }
                break;
            case 10002:  // 搜索结果或者加新的学校
                if (resultCode == Activity.RESULT_OK) {
                    // 表示添加了新学校成功
                    if (data == null) {
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                    // 表示选择搜索结果
                    extraSchool = (School) data.getSerializableExtra("extra_school");
                    // A search result replaces selectedSchool; when the extra is absent, the
                    // school chosen earlier on this screen is kept.
                    if (extraSchool != null) {
                        selectedSchool = extraSchool;
                    }
                }
                // 搜索结果同样带回班级信息，继续按选完学校处理
            case 10001: // 选择完学校
                // Builds the caller's result from the submission screen's grade_id, class_name and
                // class_mate_num plus the school stored when the row was tapped; a non-OK result
                // leaves this screen open.
                if (resultCode == Activity.RESULT_OK) {
                    gradeId = data.getStringExtra("grade_id");
                    className = data.getStringExtra("class_name");
                    String classMateNum = data.getStringExtra("class_mate_num");
                    schoolIntent = new Intent();
                    schoolIntent.putExtra("grade_id", gradeId);
                    schoolIntent.putExtra("class_mate_num", classMateNum);
                    schoolIntent.putExtra("class_name", className);
                    schoolIntent.putExtra("extra_school", selectedSchool);
                    setResult(Activity.RESULT_OK, schoolIntent);
                    finish();
                }
                break;
        }
    }

    public void showSoftKeyboard(View view) {
        // A null view is ignored, and the keyboard is requested only if the view actually took
        // focus.
        if (view != null) {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        maskView = findViewById(R.id.mask_view);
        primaryButton = (TextView) findViewById(R.id.skin_btn_primary);
        juniorButton = (TextView) findViewById(R.id.skin_btn_junior);
        seniorButton = (TextView) findViewById(R.id.skin_btn_senior);
        spacePrimary = findViewById(R.id.space_primary);
        indexBubble = (TextView) findViewById(R.id.index_bubble);
        searchTipLayout = (LinearLayout) findViewById(R.id.search_tip_layout);
        searchSchoolText = (TextView) findViewById(R.id.skin_text_search_school);

        alphabetIndexBar = (AlphabetIndexBar) findViewById(R.id.alphabet_index_bar);
        searchResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        loadingView = (BeatLoadingView) findViewById(R.id.school_list_loading);

        locationText = (TextView) findViewById(R.id.skin_text_location);
        locationIcon = (ImageView) findViewById(R.id.skin_icon_location);
        locationLayout = (LinearLayout) findViewById(R.id.skin_location_layout);
        viewPager = (ViewPager) findViewById(R.id.school_viewpager);
        locationLayout.setOnClickListener(clickListener);
        primaryButton.setOnClickListener(clickListener);

        juniorButton.setOnClickListener(clickListener);
        seniorButton.setOnClickListener(clickListener);
        maskView.setOnClickListener(clickListener);
        searchSchoolText.setOnClickListener(clickListener);
        alphabetIndexBar.setIndexBubble(indexBubble);

        segmentButtons.add(primaryButton);
        segmentButtons.add(juniorButton);
        segmentButtons.add(seniorButton);

        // Defaults to true when the caller passes no extra.
        showPrimarySchools = getIntent().getBooleanExtra("show_primary_schools", true);
        // 不显示小学时默认选中初中
        if (!showPrimarySchools) {
            // Only the button and its spacer are hidden; the primary page is still built by
            // initPager and can be reached by swiping.
            primaryButton.setVisibility(View.GONE);
            spacePrimary.setVisibility(View.GONE);
            juniorButton.setSelected(true);
        } else {
            primaryButton.setSelected(true);
        }
        initPager();

        // Jumps the current page's list to the first school in the touched letter's section; the
        // letter is upper-cased first, so "b" looks up "B", and a result of -1 leaves the list
        // where it is.
        alphabetIndexBar.setOnTouchingLetterChangedListener(new AlphabetIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null && adapter instanceof PageAdapter) {
                    PageAdapter pageAdapter = (PageAdapter) adapter;
                    View currentView = pageAdapter.getPage(viewPager.getCurrentItem());
                    if (currentView != null) {
                        ListView currentList = (ListView) currentView.findViewById(R.id.school_list);
                        if (currentList != null) {
                            SchoolResultAdapter currentAdapter = (SchoolResultAdapter) currentList.getAdapter();
                            if (currentAdapter != null) {
                                int position = currentAdapter.getPositionForSection(letter.toUpperCase(Locale.ENGLISH));
                                if (position != -1) {
                                    currentList.setSelection(position);//ListView中item的索引值
                                }
                            }
                        }
                    }
                }
            }
        });
        // From here on getSchoolList resolves to this activity.
        instance = this;

        BBLocation bbLocation = AccountUtil.getLocation(getApplicationContext());
        // The stored location is used only when province, city and district are all non-empty;
        // otherwise the failure state is shown and the city picker opens immediately.
        if (bbLocation != null && StringUtils.isNotEmpty(bbLocation.getProvince()) && StringUtils.isNotEmpty(bbLocation.getCityName()) && StringUtils.isNotEmpty(bbLocation.getDistrict())) {
            showLocation(bbLocation.getProvince(), bbLocation.getCityName(), bbLocation.getDistrict());
            province = bbLocation.getProvince();
            city = bbLocation.getCityName();
            area = bbLocation.getDistrict();
            loadSchools(province, city, area);
        } else {
            showLocateFailed();
            Intent intent = new Intent(this, CityActivity.class);
            startActivityForResult(intent, 10003);
        }

        if (savedInstanceState != null) {
            // Restores the tapped school after recreation, so a class-submission result that
            // arrives afterwards can still return it.
            selectedSchool = (School) savedInstanceState.getSerializable("selected_school");
        }
    }

    /**
     * Shared by the no-location start, an empty school response and a failed request: it hides the
     * pager, search prompt and index bar and shows the failure hint in the loading view.
     */
    final void showLocateFailed() {
        locationIcon.setImageResource(R.drawable.skin_school_icon_locate_failed);
        locationText.setText("点我选择学校省市");
        viewPager.setVisibility(View.INVISIBLE);
        searchTipLayout.setVisibility(View.GONE);
        loadingView.showBackgroundHint(R.drawable.location_fail, "定位失败，请点击底栏手动选择！");
        alphabetIndexBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes showLocateFailed once schools have loaded.
     */
    final void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        searchTipLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        alphabetIndexBar.setVisibility(View.VISIBLE);
    }

    /**
     * Orders by first letters, then by school name for equal letters, both with String.compareTo;
     * letters "AB" sort before "AC", and two schools with "AB" are ordered by name.
     */
    Comparator<School> schoolComparator = new Comparator<School>() {
        @Override
        public int compare(School lhs, School rhs) {
            if (lhs.getFirstLetters().equals(rhs.getFirstLetters())) {
                return lhs.getSchoolName().compareTo(rhs.getSchoolName());
            }
            return lhs.getFirstLetters().compareTo(rhs.getFirstLetters());
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes a back-key release while searching so it only closes search mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
            exitSearchMode();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @SuppressLint("InflateParams")
    private void showSearchResults(String key) {
        searchResultLayout.removeAllViews();
        if (key.isEmpty() || schoolList == null || schoolList.getSchool() == null || schoolList.getSchool().size() == 0) {
            return;
        }
        // enterSearchMode disabled the menu; it is enabled again once there is a key to send to
        // the server search.
        titleBar.setMenuEnabled(true);
        int count = 0;
        // 常规搜索结果
        Iterator<School> it = schoolList.getSchool().iterator();
        while (it.hasNext()) {
            School school = it.next();
            // Case-insensitive substring match on either the name or the first letters,
            // upper-cased with Locale.ENGLISH; key "bj" matches first letters "BJX".
            if (school.getSchoolName().toUpperCase(Locale.ENGLISH).contains(key.toUpperCase(Locale.ENGLISH)) || school.getFirstLetters().toUpperCase(Locale.ENGLISH).contains(key.toUpperCase(Locale.ENGLISH))) {
                count++;
                View view = LayoutInflater.from(this).inflate(R.layout.view_school_search_result, null);
                view.findViewById(R.id.divider).setBackgroundColor(dividerColor);
                TextView text = (TextView) view.findViewById(R.id.content);
                if (searchItemBackground != null) {
                    // Each row gets a fresh drawable from the shared constant state.
                    text.setBackgroundDrawable(searchItemBackground.newDrawable());
                }
                text.setTextColor(segmentTextColor);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                searchResultLayout.addView(view, lp);
                text.setOnClickListener(resultClickListener);
                text.setText(school.getSchoolName());
                // The School tag is what resultClickListener uses to tell a school row from the
                // add-school row.
                text.setTag(school);
            }
        }
        // 你的学校不存在
        View view = LayoutInflater.from(this).inflate(R.layout.view_school_search_result, null);
        view.findViewById(R.id.divider).setVisibility(View.GONE);
        TextView text = (TextView) view.findViewById(R.id.content);
        if (searchItemBackground != null) {
            text.setBackgroundDrawable(searchItemBackground.newDrawable());
        }
        text.setTextColor(linkColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchResultLayout.addView(view, lp);
        text.setOnClickListener(resultClickListener);
        text.setText("没有你的学校？点这里试试看");
        // This later call sets the color the row finally shows.
        text.setTextColor(getResources().getColor(R.color.theme));
    }

    private View.OnClickListener resultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // School-tagged rows go to the class screen for their level; the untagged last row
            // opens AddSchoolActivity with the current location under 10002.
            if (view.getTag() instanceof School) {
                School school = (School) view.getTag();
                Intent schoolIntent;
                // The four private and virtual levels each open their own screen with grade_list,
                // school_id and school_name; every other level goes to SubmitPublicClassActivity
                // with a SchoolInfo.
                switch (school.getSchoolLevel()) {
                    case School.PRIVATE:
                        schoolIntent = new Intent(SchoolActivity.this, SubmitPrivateClassActivity.class);
                        schoolIntent.putExtra("grade_list", school.getGradeList());
                        schoolIntent.putExtra("school_id", school.getSchoolId());
                        schoolIntent.putExtra("school_name", school.getSchoolName());
                        // Stored before starting the screen so the 10001 result can return this
                        // school.
                        selectedSchool = school;
                        startActivityForResult(schoolIntent, 10001);
                        break;
                    case School.PRIVATE_BANDED:
                        schoolIntent = new Intent(SchoolActivity.this, SubmitBandedPrivateActivity.class);
                        schoolIntent.putExtra("grade_list", school.getGradeList());
                        schoolIntent.putExtra("school_id", school.getSchoolId());
                        schoolIntent.putExtra("school_name", school.getSchoolName());
                        selectedSchool = school;
                        startActivityForResult(schoolIntent, 10001);
                        break;
                    case School.PRIVATE_VIRTUAL:
                        schoolIntent = new Intent(SchoolActivity.this, SubmitVirtualActivity.class);
                        schoolIntent.putExtra("grade_list", school.getGradeList());
                        schoolIntent.putExtra("school_id", school.getSchoolId());
                        schoolIntent.putExtra("school_name", school.getSchoolName());
                        selectedSchool = school;
                        startActivityForResult(schoolIntent, 10001);
                        break;
                    case School.PLATFORM_VIRTUAL:
                        schoolIntent = new Intent(SchoolActivity.this, SubmitVipActivity.class);
                        schoolIntent.putExtra("grade_list", school.getGradeList());
                        schoolIntent.putExtra("school_id", school.getSchoolId());
                        schoolIntent.putExtra("school_name", school.getSchoolName());
                        selectedSchool = school;
                        startActivityForResult(schoolIntent, 10001);
                        break;
                    default:
                        // SchoolInfo copies id, name, type, level and the province and city code
                        // and name from the tapped school.
                        SchoolInfo schoolInfo = new SchoolInfo();
                        schoolInfo.setSchoolId(school.getSchoolId());
                        schoolInfo.setSchoolName(school.getSchoolName());
                        schoolInfo.setSchoolType(school.getType());
                        schoolInfo.setSchoolLevel(school.getSchoolLevel());
                        schoolInfo.setProvinceCode(school.getProvinceCode());
                        schoolInfo.setProvinceName(school.getProvinceName());
                        schoolInfo.setCityCode(school.getCityCode());
                        schoolInfo.setCityName(school.getCityName());
                        selectedSchool = school;
                        Intent intent = new Intent(SchoolActivity.this, SubmitPublicClassActivity.class);
                        intent.putExtra("school_info", schoolInfo);
                        startActivityForResult(intent, 10001);
                        break;
                }
            } else {
                Intent intent = new Intent(SchoolActivity.this, AddSchoolActivity.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("area", area);
                startActivityForResult(intent, 10002);
            }
        }
    };

    final void enterSearchMode() {
        // Builds the search bar the first time, or when the title bar has no custom view, and
        // otherwise only shows it again.
        if (!searching) {
            searching = true;
            if (searchEdit == null || titleBar.getCustomView() == null) {
                initSearchBar();
            } else {
                titleBar.showCustomLayout();
            }
            // The menu stays disabled until showSearchResults sees a non-empty key.
            titleBar.setMenuEnabled(false);
            // Fades the mask in over 300 ms; the index bar is hidden because it would sit over the
            // results.
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(300);
            maskView.setAnimation(alpha);
            maskView.setVisibility(View.VISIBLE);
            alphabetIndexBar.setVisibility(View.INVISIBLE);
            showSoftKeyboard(searchEdit);
        }
    }

    private void hideKeyboard() {
        // Uses the window token of whatever view has focus; with no focused view the keyboard is
        // left alone.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View v = this.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    final void exitSearchMode() {
        if (searching) {
            searching = false;
            // Clearing the text also fires the watcher, which calls showSearchResults with an
            // empty key.
            searchEdit.setText("");
            titleBar.setMenuEnabled(true);
            titleBar.hideCustomLayout();
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(300);
            maskView.setAnimation(alpha);
            maskView.setVisibility(View.GONE);
            searchResultLayout.removeAllViews();
            // Shows the index bar again only when schools are loaded, so it stays hidden in the
            // failure state.
            if (schoolList != null && schoolList.getSchool() != null && schoolList.getSchool().size() != 0) {
                alphabetIndexBar.setVisibility(View.VISIBLE);
            }
            hideKeyboard();
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Filters the loaded list locally on every edit using the trimmed text; no request is
            // sent from here.
            showSearchResults(editable.toString().trim());
        }
    };

    @SuppressLint("InflateParams")
    private void initSearchBar() {
        actionBarSearchView = getLayoutInflater().inflate(R.layout.view_actionbar_search, null);
        searchEdit = (EditText) actionBarSearchView.findViewById(R.id.edit_search);
        searchEdit.setTextColor(inputTextColor);
        searchEdit.setBackgroundDrawable(inputBackground);
        searchEdit.addTextChangedListener(searchTextWatcher);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 8.0F passed through ToastUtil.dip2px sets equal top and bottom margins inside the title
        // bar.
        lp.topMargin = ToastUtil.dip2px(getApplicationContext(), 8.0F);
        lp.bottomMargin = ToastUtil.dip2px(getApplicationContext(), 8.0F);
        titleBar.setCustomContent(actionBarSearchView, lp);
        titleBar.showCustomLayout();
    }

    /**
     * Pages are pre-inflated list views, one for each level (primary, junior, senior), also when
     * the primary button is hidden. It opens the junior page. This can fire onPageSelected, which
     * uses segmentButtons, so onCreate fills that list first.
     */
    @SuppressLint("InflateParams")
    private void initPager() {
        // Always three pages whatever showPrimarySchools says, so pager positions 0, 1 and 2 map
        // to primary, junior and senior in every method that indexes pages.
        ArrayList<View> pagerViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pagerViews.add(LayoutInflater.from(this).inflate(R.layout.view_school_listview, null));
        }
        pageAdapter = new PageAdapter();
        pageAdapter.setPages(pagerViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Keeps the segment highlight in step with swipes; positions outside 0 to 2 change nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    highlightSegment(primaryButton);
                    break;
                case 1:
                    highlightSegment(juniorButton);
                    break;
                case 2:
                    highlightSegment(seniorButton);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Saves the tapped school as a Serializable under the key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_school", selectedSchool);
    }

    /**
     * Serves a fixed list of pre-built views: instantiateItem adds the stored view to the pager
     * and returns the view itself as the key, isViewFromObject compares by identity, and
     * destroyItem removes it so it can be added again later.
     */
    class PageAdapter extends PagerAdapter {
        private ArrayList<View> views = new ArrayList<>();

        private PageAdapter() {
        }

        /**
         * The index must be below getCount or ArrayList.get throws.
         */
        public View getPage(int index) {
            return views.get(index);
        }

        public void setPages(ArrayList<View> pages) {
            this.views = pages;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    /**
     * Null location parts are sent as empty strings, and the district goes under the key "dist";
     * the request is handed to RequestManager and the UI is updated only in the callbacks.
     */
    private void loadSchools(String selectProvince, String selectCity, String selectArea) {
        HashMap<String, String> request = new HashMap<>();
        request.put("province", selectProvince == null ? "" : selectProvince);
        request.put("city", selectCity == null ? "" : selectCity);
        request.put("dist", selectArea == null ? "" : selectArea);
        ApiRequest<SchoolList> apiRequest = new ApiRequest<>(ApiUrls.getUrl("1000022"), request, SchoolList.class, new ApiRequest.Listener<SchoolList>() {
            @Override
            public void onResponse(SchoolList response) {
                // An empty or missing list is treated like a failed location, and the previous
                // lists and adapters are left untouched.
                if (response == null || response.getSchool() == null || response.getSchool().size() == 0) {
                    showLocateFailed();
                    return;
                }
                showContent();
                loadingView.setVisibility(View.GONE);
                // Cleared first so a reload for a new location replaces the tabs instead of
                // appending to them.
                primarySchools.clear();
                juniorSchools.clear();
                seniorSchools.clear();
                Iterator<School> it = response.getSchool().iterator();
                while (it.hasNext()) {
                    School school = it.next();
                    // Primary and primary-banded schools and all four private and virtual kinds go
                    // to the primary tab, junior levels to the junior tab, and SENIOR to the
                    // senior tab; other levels appear in no tab but stay in schoolList for search.
                    switch (school.getSchoolLevel()) {
                        case School.PRIMARY:
                            primarySchools.add(school);
                            break;
                        case School.PRIMARY_BANDED:
                            primarySchools.add(school);
                            break;
                        case School.JUNIOR:
                            juniorSchools.add(school);
                            break;
                        case School.JUNIOR_BANDED:
                            juniorSchools.add(school);
                            break;
                        case School.SENIOR:
                            seniorSchools.add(school);
                            break;
                        case School.PRIVATE:
                            primarySchools.add(school);
                            break;
                        case School.PRIVATE_BANDED:
                            primarySchools.add(school);
                            break;
                        case School.PRIVATE_VIRTUAL:
                            primarySchools.add(school);
                            break;
                        case School.PLATFORM_VIRTUAL:
                            primarySchools.add(school);
                            break;
                    }
                }
                Collections.sort(primarySchools, schoolComparator);
                Collections.sort(juniorSchools, schoolComparator);
                Collections.sort(seniorSchools, schoolComparator);
                // The unsorted full response is kept for local search and getSchoolList.
                schoolList = new SchoolList();
                schoolList.setSchool(response.getSchool());

                // initPager builds three pages, so this block and the two below all run.
                if (pageAdapter.getCount() > 0) {
                    View v = pageAdapter.getPage(0);
                    primaryAdapter = new SchoolResultAdapter(SchoolActivity.this);
                    primaryAdapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    primaryAdapter.setSchools(primarySchools);
                    ((ListView) v.findViewById(R.id.school_list)).setAdapter(primaryAdapter);
                    ((ListView) v.findViewById(R.id.school_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The primary list holds the private and virtual kinds, so this
                            // listener dispatches by level with the same routing as
                            // resultClickListener.
                            School school = primaryAdapter.getItem(position);
                            Intent intent;
                            switch (school.getSchoolLevel()) {
                                case School.PRIVATE:
                                    intent = new Intent(SchoolActivity.this, SubmitPrivateClassActivity.class);
                                    intent.putExtra("grade_list", school.getGradeList());
                                    intent.putExtra("school_id", school.getSchoolId());
                                    intent.putExtra("school_name", school.getSchoolName());
                                    selectedSchool = school;
                                    startActivityForResult(intent, 10001);
                                    break;
                                case School.PRIVATE_BANDED:
                                    intent = new Intent(SchoolActivity.this, SubmitBandedPrivateActivity.class);
                                    intent.putExtra("grade_list", school.getGradeList());
                                    intent.putExtra("school_id", school.getSchoolId());
                                    intent.putExtra("school_name", school.getSchoolName());
                                    selectedSchool = school;
                                    startActivityForResult(intent, 10001);
                                    break;
                                case School.PRIVATE_VIRTUAL:
                                    intent = new Intent(SchoolActivity.this, SubmitVirtualActivity.class);
                                    intent.putExtra("grade_list", school.getGradeList());
                                    intent.putExtra("school_id", school.getSchoolId());
                                    intent.putExtra("school_name", school.getSchoolName());
                                    selectedSchool = school;
                                    startActivityForResult(intent, 10001);
                                    break;
                                case School.PLATFORM_VIRTUAL:
                                    intent = new Intent(SchoolActivity.this, SubmitVipActivity.class);
                                    intent.putExtra("grade_list", school.getGradeList());
                                    intent.putExtra("school_id", school.getSchoolId());
                                    intent.putExtra("school_name", school.getSchoolName());
                                    selectedSchool = school;
                                    startActivityForResult(intent, 10001);
                                    break;
                                default:
                                    SchoolInfo schoolInfo = new SchoolInfo();
                                    schoolInfo.setSchoolId(school.getSchoolId());
                                    schoolInfo.setSchoolName(school.getSchoolName());
                                    schoolInfo.setSchoolType(school.getType());
                                    schoolInfo.setSchoolLevel(school.getSchoolLevel());
                                    schoolInfo.setProvinceCode(school.getProvinceCode());
                                    schoolInfo.setProvinceName(school.getProvinceName());
                                    schoolInfo.setCityCode(school.getCityCode());
                                    schoolInfo.setCityName(school.getCityName());
                                    selectedSchool = school;
                                    intent = new Intent(SchoolActivity.this, SubmitPublicClassActivity.class);
                                    intent.putExtra("school_info", schoolInfo);
                                    startActivityForResult(intent, 10001);
                                    break;
                            }
                        }
                    });
                }

                if (pageAdapter.getCount() > 1) {
                    View v2 = pageAdapter.getPage(1);
                    juniorAdapter = new SchoolResultAdapter(SchoolActivity.this);
                    juniorAdapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    juniorAdapter.setSchools(juniorSchools);
                    ((ListView) v2.findViewById(R.id.school_list)).setAdapter(juniorAdapter);
                    ((ListView) v2.findViewById(R.id.school_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The junior list holds only public levels, so every tap goes to
                            // SubmitPublicClassActivity.
                            School school = juniorAdapter.getItem(position);
                            SchoolInfo schoolInfo = new SchoolInfo();
                            schoolInfo.setSchoolId(school.getSchoolId());
                            schoolInfo.setSchoolName(school.getSchoolName());
                            schoolInfo.setSchoolType(school.getType());
                            schoolInfo.setSchoolLevel(school.getSchoolLevel());
                            schoolInfo.setProvinceCode(school.getProvinceCode());
                            schoolInfo.setProvinceName(school.getProvinceName());
                            schoolInfo.setCityCode(school.getCityCode());
                            schoolInfo.setCityName(school.getCityName());
                            Intent intent = new Intent(SchoolActivity.this, SubmitPublicClassActivity.class);
                            intent.putExtra("school_info", schoolInfo);
                            selectedSchool = school;
                            startActivityForResult(intent, 10001);
                        }
                    });
                }

                if (pageAdapter.getCount() > 2) {
                    View v3 = pageAdapter.getPage(2);
                    seniorAdapter = new SchoolResultAdapter(SchoolActivity.this);
                    seniorAdapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    seniorAdapter.setSchools(seniorSchools);
                    ((ListView) v3.findViewById(R.id.school_list)).setAdapter(seniorAdapter);
                    ((ListView) v3.findViewById(R.id.school_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Same as the junior page: senior rows are only public schools.
                            School school = seniorAdapter.getItem(position);
                            SchoolInfo schoolInfo = new SchoolInfo();
                            schoolInfo.setSchoolId(school.getSchoolId());
                            schoolInfo.setSchoolName(school.getSchoolName());
                            schoolInfo.setSchoolType(school.getType());
                            schoolInfo.setSchoolLevel(school.getSchoolLevel());
                            schoolInfo.setProvinceCode(school.getProvinceCode());
                            schoolInfo.setProvinceName(school.getProvinceName());
                            schoolInfo.setCityCode(school.getCityCode());
                            schoolInfo.setCityName(school.getCityName());
                            Intent intent = new Intent(SchoolActivity.this, SubmitPublicClassActivity.class);
                            intent.putExtra("school_info", schoolInfo);
                            selectedSchool = school;
                            startActivityForResult(intent, 10001);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                // A network failure shows the same failure state; the user can reopen the city
                // picker, and 10003 reloads even for the same location because nothing is loaded.
                showLocateFailed();
            }
        });
        RequestManager.getInstance(getApplicationContext()).add(apiRequest);
    }
}
