/*
 * Runs a server-side keyword search for schools in the province and city passed by SchoolActivity
 * and shows the matches in a list. The first search uses the keyword from the intent, and each
 * later edit sends a new request whose response replaces the list. Tapping a result opens the
 * class-submission screen for its level; on success, the grade, class name and school are returned
 * to the caller. The add-school entry opens AddSchoolActivity and, on success, returns OK with no
 * data, which SchoolActivity treats as a newly added school.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.model.SchoolInfo;
import com.obbelix.bangbang.model.SchoolList;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks only for the add-school hint layout; the result list uses its own item listener.
 */
public class SearchSchoolActivity extends BaseActivity3 implements View.OnClickListener {
    ListView resultList;
    SchoolListAdapter schoolAdapter;

    private View actionBarView;
    private EditText searchEdit;
    private LinearLayout addSchoolLayout;
    View hintView;
    BeatLoadingView loadingView;
    private Drawable inputBackground;

    private String province = "";
    private String city = "";
    private String area = "";
    /**
     * The initial search text from the intent; initSearchBar puts it in the field and searches
     * with it.
     */
    private String searchKeyword = "";
    /**
     * Set when a row is tapped and returned with the class data under 10001.
     */
    School selectedSchool;
    /**
     * Starts as SchoolActivity's loaded list and is replaced by each non-empty search response.
     */
    SchoolList schoolList;
    private String gradeId = "";
    private String className = "";

    boolean searching = false; // 标记实际搜索状态
    private int inputTextColor = 0;
    private int segmentTextColor = 0;
    private int dividerColor = 0;

    /**
     * Kept as a ConstantState so every new list row gets its own drawable.
     */
    private Drawable.ConstantState itemBackground = null;

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager manager = SkinManager.getInstance(getApplicationContext());
        List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
        for (ConfigStore.SkinAttr attr : attrs) {
            if ("listview_line_1".equals(attr.name)) {
                dividerColor = manager.getColor(attr.value);
            } else if ("te_text_segment_1".equals(attr.name)) {
                segmentTextColor = manager.getColor(attr.value);
            } else if ("te_text_input".equals(attr.name)) {
                inputTextColor = manager.getColor(attr.value);
            } else if ("list_item_selector".equals(attr.name)) {
                itemBackground = manager.getDrawableState(attr.value);
            } else if ("input_selector".equals(attr.name)) {
                inputBackground = manager.getDrawable(attr.value);
            }
        }
        return true;
    }

    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        // Re-runs the search with the current trimmed text unless the searching flag is set.
        if (!searching) {
            searchSchools(searchEdit.getText().toString().trim());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent i;
        switch (requestCode) {
            // On success, returns grade_id, class_name and the tapped school; SchoolActivity's
            // 10002 case reads these and then its class-data block.
            case 10001: // 完善班级成功
                i = new Intent();
                if (resultCode == Activity.RESULT_OK) {
                    gradeId = data.getStringExtra("grade_id");
                    i.putExtra("grade_id", gradeId);
                    className = data.getStringExtra("class_name");
                    i.putExtra("class_name", className);
                    i.putExtra("extra_school", selectedSchool);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                break;
            case 10002:
                // A school was added: returns OK with no intent so SchoolActivity finishes as
                // well.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_add_school_hint_layout:
                // Passes the current province, city and area so the new school is created for the
                // same place.
                Intent addSchoolIntent = new Intent(this, AddSchoolActivity.class);
                addSchoolIntent.putExtra("province", province);
                addSchoolIntent.putExtra("city", city);
                addSchoolIntent.putExtra("area", area);
                startActivityForResult(addSchoolIntent, 10002);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school);
        // The extras are read before initSearchBar because it searches right away with the
        // keyword, province and city.
        searchKeyword = getIntent().getStringExtra("search_key_word");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");

        loadingView = (BeatLoadingView) findViewById(R.id.school_list_loading);
        addSchoolLayout = (LinearLayout) findViewById(R.id.skin_add_school_hint_layout);
        resultList = (ListView) findViewById(R.id.skin_school_list);
        // Uses whatever dividerColor holds at this point in creation.
        ColorDrawable dr = new ColorDrawable(dividerColor);
        resultList.setDivider(dr);
        resultList.setDividerHeight(1); //单位是PX，这里其实为1PX
        addSchoolLayout.setOnClickListener(this);
        // Used until the first response replaces it; the adapter itself starts with an empty list.
        schoolList = SchoolActivity.getSchoolList();
        schoolAdapter = new SchoolListAdapter();
        resultList.setAdapter(schoolAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stored before dispatch so the 10001 result can return it; routing by level
                // matches SchoolActivity's, with private and virtual kinds getting their own
                // screens and all other levels going to SubmitPublicClassActivity.
                selectedSchool = (School) schoolAdapter.getItem(position);
                Intent intent;
                switch (selectedSchool.getSchoolLevel()) {
                    case School.PRIVATE:
                        intent = new Intent(SearchSchoolActivity.this, SubmitPrivateClassActivity.class);
                        intent.putExtra("grade_list", selectedSchool.getGradeList());
                        intent.putExtra("school_id", selectedSchool.getSchoolId());
                        intent.putExtra("school_name", selectedSchool.getSchoolName());
                        startActivityForResult(intent, 10001);
                        break;
                    case School.PRIVATE_BANDED:
                        intent = new Intent(SearchSchoolActivity.this, SubmitBandedPrivateActivity.class);
                        intent.putExtra("grade_list", selectedSchool.getGradeList());
                        intent.putExtra("school_id", selectedSchool.getSchoolId());
                        intent.putExtra("school_name", selectedSchool.getSchoolName());
                        startActivityForResult(intent, 10001);
                        break;
                    case School.PRIVATE_VIRTUAL:
                        intent = new Intent(SearchSchoolActivity.this, SubmitVirtualActivity.class);
                        intent.putExtra("grade_list", selectedSchool.getGradeList());
                        intent.putExtra("school_id", selectedSchool.getSchoolId());
                        intent.putExtra("school_name", selectedSchool.getSchoolName());
                        startActivityForResult(intent, 10001);
                        break;
                    case School.PLATFORM_VIRTUAL:
                        intent = new Intent(SearchSchoolActivity.this, SubmitVipActivity.class);
                        intent.putExtra("grade_list", selectedSchool.getGradeList());
                        intent.putExtra("school_id", selectedSchool.getSchoolId());
                        intent.putExtra("school_name", selectedSchool.getSchoolName());
                        startActivityForResult(intent, 10001);
                        break;
                    default:
                        SchoolInfo schoolInfo = new SchoolInfo();
                        schoolInfo.setSchoolId(selectedSchool.getSchoolId());
                        schoolInfo.setSchoolName(selectedSchool.getSchoolName());
                        schoolInfo.setSchoolType(selectedSchool.getType());
                        schoolInfo.setSchoolLevel(selectedSchool.getSchoolLevel());
                        schoolInfo.setProvinceCode(selectedSchool.getProvinceCode());
                        schoolInfo.setProvinceName(selectedSchool.getProvinceName());
                        schoolInfo.setCityCode(selectedSchool.getCityCode());
                        schoolInfo.setCityName(selectedSchool.getCityName());
                        Intent intent2 = new Intent(SearchSchoolActivity.this, SubmitPublicClassActivity.class);
                        intent2.putExtra("school_info", schoolInfo);
                        startActivityForResult(intent2, 10001);
                        break;
                }

            }
        });
        initSearchBar();
        // Shows the loading state; a search response hides it and an error shows the error text.
        loadingView.showLoading();
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // Sends a new request on every text change with the trimmed text; empty text sends nothing
        // and the list keeps its previous rows.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString().trim();
            searchSchools(text);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void initSearchBar() {
        actionBarView = getLayoutInflater().inflate(R.layout.view_actionbar_search, null);
        searchEdit = (EditText) actionBarView.findViewById(R.id.edit_search);
        searchEdit.setTextColor(inputTextColor);
        searchEdit.setBackgroundDrawable(inputBackground);
        // The text is set before the watcher is attached, so the initial keyword is searched once
        // by the explicit call below and not a second time through the watcher; the cursor is
        // placed at the end.
        searchEdit.setText(searchKeyword);
        searchEdit.setSelection(searchKeyword.length());
        searchSchools(searchKeyword);
        searchEdit.addTextChangedListener(searchTextWatcher);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 8.0F passed through ToastUtil.dip2px gives equal top and bottom margins in the title
        // bar.
        lp.topMargin = ToastUtil.dip2px(getApplicationContext(), 8.0F);
        lp.bottomMargin = ToastUtil.dip2px(getApplicationContext(), 8.0F);
        titleBar.setCustomContent(actionBarView, lp);
        titleBar.showCustomLayout();
    }

    class SchoolListAdapter extends BaseAdapter {
        /**
         * Holds the list passed to setSchools by reference, without copying it.
         */
        private List<School> schools = new ArrayList<>();

        private SchoolListAdapter() {
        }

        public void setSchools(List<School> s) {
            schools = s;
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int i) {
            return schools.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Skin background and text color are applied only when a row is first inflated;
            // recycled rows keep them, and each row's text comes from School.toString().
            if (convertView == null) {
                view = LayoutInflater.from(SearchSchoolActivity.this).inflate(R.layout.view_item_search_school, null);
                if (itemBackground != null) {
                    view.setBackgroundDrawable(itemBackground.newDrawable());
                }
                TextView tv = (TextView) view.findViewById(R.id.text);
                tv.setTextColor(segmentTextColor);
            } else {
                view = convertView;
            }
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(schools.get(position).toString());
            return view;
        }
    }

    private void searchSchools(String key) {
        // Collapses runs of spaces into one, splits on single spaces and joins up to the first
        // three words with commas: "a    b c d" becomes "a  b", then "a b c d", and finally
        // "a,b,c".
        if (StringUtils.isEmpty(key))
            return;
        String keyWorld = key;
        while (keyWorld.contains("  ")) {
            keyWorld = keyWorld.replaceAll("  ", " ");
        }
        String[] keywords = keyWorld.split(" ");
        int count = keywords.length > 3 ? 3 : keywords.length;
        // 最多取前三个关键词，以逗号连接
        for (int i = 0; i < count; i++) {
            keyWorld = i == 0 ? keywords[i] : keyWorld + "," + keywords[i];
        }

        HashMap<String, String> request = new HashMap<>();
        // Only province, city and the joined keyword are sent; area is not part of this request.
        request.put("province", province);
        request.put("city", city);
        request.put("kw", keyWorld);
        ApiRequest<SchoolList> apiRequest = new ApiRequest<>(
                ApiUrls.getUrl("1000023"), request, SchoolList.class, new ApiRequest.Listener<SchoolList>() {
            @Override
            public void onResponse(SchoolList response) {
                // An empty response clears the previous results and hides the loading view.
                if (response == null || response.getSchool() == null || response.getSchool().size() == 0) {
                    schoolAdapter.setSchools(new ArrayList<School>());
                    schoolAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                // Replaces schoolList with the response, and the adapter shows that same list.
                schoolList = new SchoolList();
                schoolList.setSchool(response.getSchool());
                schoolAdapter.setSchools(schoolList.getSchool());
                schoolAdapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(Exception error) {
                // On failure the loading view shows the error text, and the list keeps its
                // previous rows.
                loadingView.showError("加载失败！");
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        RequestManager.getInstance(getApplicationContext()).add(apiRequest);
    }
}
