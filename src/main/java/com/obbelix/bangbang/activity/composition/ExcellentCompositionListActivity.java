/*
 * Shows a paged list of compositions for one parent category chosen by the caller, with a
 * slide-down grid of its child categories for narrowing the list. onCreate reads the category from
 * the launching intent and finishes at once when it has no children. Otherwise it prepends an
 * all-children entry, wires the grid, list, mask and loading view, and requests the first page for
 * that entry. loadCompositions is the one request path, reused for first load, load-more and
 * reload. The category button's selected state records whether the grid is open.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.adapter.CompositionAdapter;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.Composition;
import com.obbelix.bangbang.model.CompositionCategoryList;
import com.obbelix.bangbang.model.CompositionList;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.GridViewWithDivider;
import com.obbelix.bangbang.views.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Activity:作文列表。
 */
public class ExcellentCompositionListActivity extends BaseActivity3 implements View.OnClickListener, AdapterView.OnItemClickListener, BeatLoadingView.OnReloadListener, LoadMoreListView.LoadMoreListener {
    /**
     * Sent as the request's limit, so each page asks for up to 10 compositions.
     */
    private final int pageSize = 10;
    /**
     * Child categories shown in the grid; after onCreate it is the category's own child list with
     * an extra entry at index 0.
     */
    List<CompositionCategoryList.CompositionChildCategory> childCategories = new ArrayList();
    BeatLoadingView loadingView;
    /**
     * Page number sent with each request; it starts at 1, and loadCompositions only reads it.
     */
    int page = 1;
    List<Composition> compositions = new ArrayList();
    CompositionAdapter compositionAdapter;
    LoadMoreListView listView;
    /**
     * These skin colours stay 0 until applySkin sets them; onCreate and CategoryAdapter read
     * whatever value is present when they run.
     */
    private int categoryTextColor = 0;
    private int selectedItemColor = 0;
    private int gridDividerColor = 0;
    /**
     * Skin values keyed by attribute name, holding colours as integers and one drawable constant
     * state; the same map object is handed to the composition adapter in onCreate.
     */
    private HashMap<String, Object> skinResources = new HashMap();
    GridViewWithDivider categoryGrid;
    Animation entranceAnimation;
    private AdapterView.OnItemClickListener categoryClickListener = new CategoryClickListener(this);
    private Animation showCategoryAnimation;
    private Animation hideCategoryAnimation;
    CompositionCategoryList.CompositionCategory category;
    TextView categoryButton;
    View maskView;
    /**
     * Id of the selected child category; the grid cell with the matching id gets the highlight
     * colour, and each request sends it as catId.
     */
    String categoryId;
    /**
     * Kept as constant states rather than drawables, so each use calls newDrawable and every view
     * gets its own drawable instance instead of sharing one.
     */
    private Drawable.ConstantState arrowDrawableState;
    private Drawable.ConstantState categoryBgDrawableState;

    /**
     * Grid adapter over childCategories; it builds plain TextViews and marks the cell whose id
     * equals categoryId.
     */
    class CategoryAdapter extends BaseAdapter {
        private CategoryAdapter() {
        }

        public int getCount() {
            return ExcellentCompositionListActivity.this.childCategories.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, so text size, gravity, colour and layout are set
         * only on first creation. Text and background are set again on every bind because a
         * recycled cell may have shown a different category.
         */
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(ExcellentCompositionListActivity.this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15.0f);
                textView.setTextColor(ExcellentCompositionListActivity.this.categoryTextColor);
                // Each cell fills the column width at a fixed height of 45dp.
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ToastUtil.dp2px(ExcellentCompositionListActivity.this, 45.0f)));
            } else {
                textView = (TextView) convertView;
            }
            // getCount equals the list size, so this guard matters only for a position outside the
            // list; such a cell is left blank.
            if (position < ExcellentCompositionListActivity.this.childCategories.size()) {
                CompositionCategoryList.CompositionChildCategory category = ExcellentCompositionListActivity.this.childCategories.get(position);
                textView.setText(category.getCatName());
                // The selected colour takes precedence over the skin background; with categoryId
                // "12", only the cell whose catId is "12" is filled with selectedItemColor.
                if (ExcellentCompositionListActivity.this.categoryId != null && ExcellentCompositionListActivity.this.categoryId.equals(category.getCatId())) {
                    textView.setBackgroundColor(ExcellentCompositionListActivity.this.selectedItemColor);
                } else if (ExcellentCompositionListActivity.this.categoryBgDrawableState != null) {
                    textView.setBackgroundDrawable(ExcellentCompositionListActivity.this.categoryBgDrawableState.newDrawable());
                }
            } else {
                textView.setText("");
            }
            return textView;
        }
    }

    /**
     * Reads the category from the params_category extra and reports whether it has at least one
     * child. A null extra leaves the field unchanged, and a null or empty child list gives false,
     * which makes onCreate finish.
     */
    private boolean hasCategory() {
        Serializable serializable = getIntent().getSerializableExtra("params_category");
        if (serializable != null) {
            this.category = (CompositionCategoryList.CompositionCategory) serializable;
        }
        return !(this.category == null || this.category.getChildren() == null || this.category.getChildren().size() == 0);
    }

    private void initAnimations() {
        // With RELATIVE_TO_SELF, 1.0 means one full height of the view. The
        // entrance slides up from one height below into place.
        this.entranceAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.entranceAnimation.setDuration(500);
        this.entranceAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        // Show slides the grid from one full height above its place down to rest, so a 300px grid
        // starts at offset -300 and ends at 0; fillAfter keeps it at the end position.
        this.showCategoryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.showCategoryAnimation.setFillAfter(true);
        this.showCategoryAnimation.setDuration(300);
        this.showCategoryAnimation.setInterpolator(new DecelerateInterpolator());
        this.showCategoryAnimation.setAnimationListener(new ShowAnimationListener(this));
        // Hide runs the reverse path, from 0 to -1 height, and speeds up instead of slowing down;
        // fillAfter keeps the grid drawn at its end offset after the animation stops.
        this.hideCategoryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        this.hideCategoryAnimation.setFillAfter(true);
        this.hideCategoryAnimation.setDuration(300);
        this.hideCategoryAnimation.setInterpolator(new AccelerateInterpolator());
        this.hideCategoryAnimation.setAnimationListener(new HideAnimationListener(this));
    }

    private void showCategoryList() {
        if (!this.categoryButton.isSelected()) {
            this.categoryButton.setSelected(true);
            // The grid is made visible before the animation starts, since a hidden view would not
            // draw the slide.
            this.categoryGrid.setVisibility(View.VISIBLE);
            this.categoryGrid.startAnimation(this.showCategoryAnimation);
        }
    }

    final void hideCategoryList() {
        if (this.categoryButton.isSelected()) {
            this.categoryButton.setSelected(false);
            // Visibility is not changed here; the grid stays at its final offset through
            // fillAfter, and HideAnimationListener receives the animation's events.
            this.categoryGrid.startAnimation(this.hideCategoryAnimation);
        }
    }

    /**
     * Builds the list request from current state; with page 1 the params are catId set to
     * categoryId, page "1" and limit "10". The reply goes to CompositionListListener, which is
     * given this activity, and the request is queued on the shared RequestManager.
     */
    final void loadCompositions() {
        Map<String, String> params = new HashMap();
        params.put("catId", this.categoryId);
        params.put("page", String.valueOf(this.page));
        params.put("limit", String.valueOf(this.pageSize));
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000096"), params, CompositionList.class, new CompositionListListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Load-more and reload both send the same request again; the page sent is whatever page holds
     * at that moment.
     */
    public void onLoadMore() {
        loadCompositions();
    }

    public void onReload() {
        loadCompositions();
    }

    /**
     * Returns false without reading anything when the base skin step fails. Otherwise it matches
     * each skin attribute by name: five fill dedicated fields for the grid and button, four go
     * into skinResources for the composition adapter, and other names are ignored.
     */
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
        for (SkinAttr item : getSkinAttrs()) {
            if ("iconArrowSelector".equals(item.name)) {
                this.arrowDrawableState = skinManager.getDrawableState(item.value);
            } else if ("selectedItemBg".equals(item.name)) {
                this.selectedItemColor = skinManager.getColor(item.value);
            } else if ("gridDividerColor".equals(item.name)) {
                this.gridDividerColor = skinManager.getColor(item.value);
            } else if ("categoryTextColor".equals(item.name)) {
                this.categoryTextColor = skinManager.getColor(item.value);
            } else if ("categoryBgSelector".equals(item.name)) {
                this.categoryBgDrawableState = skinManager.getDrawableState(item.value);
            } else if ("te_text_note_1".equals(item.name)) {
                this.skinResources.put(item.name, skinManager.getColor(item.value));
            } else if ("te_text_section_1".equals(item.name)) {
                this.skinResources.put(item.name, skinManager.getColor(item.value));
            } else if ("te_text_segment_1".equals(item.name)) {
                this.skinResources.put(item.name, skinManager.getColor(item.value));
            } else if ("item_card_deep_selector".equals(item.name)) {
                this.skinResources.put(item.name, skinManager.getDrawableState(item.value));
            }
        }
        return true;
    }

    /**
     * Tapping the mask closes the grid; the category button toggles it, using its selected state
     * as the open flag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mask_view:
                hideCategoryList();
                break;
            case R.id.skin_btn_category:
                if (this.categoryButton.isSelected()) {
                    hideCategoryList();
                } else {
                    showCategoryList();
                }
                break;
            default:
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_composition_list);
        this.categoryGrid = (GridViewWithDivider) findViewById(R.id.skin_category_grid);
        this.listView = (LoadMoreListView) findViewById(R.id.skin_composition_listview);
        this.categoryButton = (TextView) findViewById(R.id.skin_btn_category);
        this.maskView = findViewById(R.id.mask_view);
        // Without a category that has children there is nothing to list, so the activity finishes
        // without wiring any views.
        if (hasCategory()) {
            this.childCategories = this.category.getChildren();
            // Inserts an "all" entry carrying the parent's own id at index 0. This writes into the
            // list that getChildren returned, so the category object gains the entry too.
            this.childCategories.add(0, new CompositionCategoryList.CompositionChildCategory(this.category.getCatId(), "全部"));
            this.categoryGrid.setAdapter(new CategoryAdapter());
            this.categoryGrid.setOnItemClickListener(this.categoryClickListener);
            // gridDividerColor and arrowDrawableState hold only what applySkin set before this
            // point, otherwise 0 and null.
            this.categoryGrid.setDividerColor(this.gridDividerColor);
            initAnimations();
            this.categoryButton.setOnClickListener(this);
            this.maskView.setOnClickListener(this);
            this.listView.setOnLoadMoreListener(this);
            this.listView.setOnItemClickListener(this);
            if (this.arrowDrawableState != null) {
                this.categoryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDrawableState.newDrawable(), null);
            }
            this.loadingView = (BeatLoadingView) findViewById(R.id.loading_view);
            this.loadingView.setOnReloadListener(this);
            this.compositionAdapter = new CompositionAdapter(getApplicationContext());
            this.compositionAdapter.setSkinResources(this.skinResources);
            // The all entry at index 0 is the first selection, so the first request asks for the
            // parent category's id and the button shows that entry's name.
            CompositionCategoryList.CompositionChildCategory category = this.childCategories.get(0);
            this.categoryId = category.getCatId();
            this.categoryButton.setText(category.getCatName());
            loadCompositions();
            return;
        }
        finish();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores rapid repeat taps and any position outside compositions; with 10 items loaded,
        // only positions 0 to 9 open.
        if (!ToastUtil.isFastClick() && position >= 0 && position <= this.compositions.size() - 1) {
            Composition composition = this.compositions.get(position);
            String articleId = composition.getArticleId();
            String title = composition.getTitle();
            String summary = composition.getSummary();
            Map<String, String> map = new HashMap();
            map.put("v1", articleId);
            // Records the tap as a statistics event, with the article id under key v1, before
            // opening the detail screen.
            StatisticsUtil.onEvent(this, "100259", map);
            Intent intent = new Intent(this, EssayDetailActivity.class);
            intent.putExtra("articalId", articleId);
            intent.putExtra("articalTitle", title);
            intent.putExtra("articalSummary", summary);
            startActivity(intent);
        }
    }
}
