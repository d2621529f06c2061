/*
 * Shows the list of composition categories fetched from a server request, with a loading view
 * whose reload action repeats the fetch. Tapping a row opens the category list screen with the
 * chosen category passed as an extra. Skin attributes supply the row selector, line colour and
 * text colour, which rows take when they are first inflated. Each row's title also gets a dot
 * icon, tinted with a colour chosen by its position from the subject_colors array.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.CompositionCategoryList;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcellentCompositionActivity extends BaseActivity3 implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        BeatLoadingView.OnReloadListener {

    BeatLoadingView loadingView;
    ListView categoryList;
    CategoryAdapter categoryAdapter;
    List<CompositionCategoryList.CompositionCategory> categories = new ArrayList<CompositionCategoryList.CompositionCategory>();

    private int[] subjectColors;
    private Drawable dotIcon;

    private Drawable.ConstantState listSelector;
    private int lineColor;
    private int itemTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_composition);
        loadingView = (BeatLoadingView) findViewById(R.id.loading_view);
        categoryList = (ListView) findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(this);
        // Loaded once here. getView cycles through these by position to tint the dot icon.
        subjectColors = getResources().getIntArray(R.array.subject_colors);
        dotIcon = getResources().getDrawable(
                R.drawable.excellent_composition_dot_icon);
        loadingView.setOnReloadListener(this);
        loadData();
    }

    private void loadData() {
        fetchCategories();
    }

    private void fetchCategories() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map. The parsed CompositionCategoryList goes to
        // CategoryResponseListener.
        ApiRequest req = new ApiRequest<CompositionCategoryList>(
                ApiUrls.getUrl("1000095"),
                params, CompositionCategoryList.class,
                new CategoryResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(req);
    }

    @Override
    public void onReload() {
        fetchCategories();
    }

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager sm = SkinManager.getInstance(getApplicationContext());
        // Only the three row attributes are read here. They take effect on rows inflated
        // afterwards, because getView styles a row only when it is created.
        for (ConfigStore.SkinAttr attr : getSkinAttrs()) {
            String name = attr.name;
            String value = attr.value;
            if ("listSelector".equals(name)) {
                listSelector = sm.getDrawableState(value);
            } else if ("lineColor".equals(name)) {
                lineColor = sm.getColor(value);
            } else if ("itemTextColor".equals(name)) {
                itemTextColor = sm.getColor(value);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Ignores rapid repeat taps, and positions past the end of the category list.
        if (ToastUtil.isFastDoubleClick() || position >= categories.size()) {
            return;
        }
        Intent intent = new Intent(this, ExcellentCompositionListActivity.class);
        intent.putExtra("params_category", categories.get(position));
        startActivity(intent);
    }

    private static class CategoryHolder {
        TextView title;
        View topLine;
        View bottomLine;
    }

    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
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
            CategoryHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(
                        ExcellentCompositionActivity.this).inflate(
                        R.layout.view_excellent_composition_list_item, null);
                holder = new CategoryHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.skin_title);
                holder.topLine = convertView.findViewById(R.id.skin_top_line);
                holder.bottomLine = convertView
                        .findViewById(R.id.skin_bottom_line);
                convertView.setTag(holder);
                // Styling happens only at inflation, so a recycled row keeps the colours it was
                // created with, even after a skin change.
                if (null != listSelector)
                    convertView.setBackgroundDrawable(listSelector.newDrawable());
                holder.title.setTextColor(itemTextColor);
                holder.topLine.setBackgroundColor(lineColor);
                holder.bottomLine.setBackgroundColor(lineColor);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            // Every row draws its bottom line, and only the first also draws a top line, so
            // adjacent rows share a single divider.
            if (position == 0) {
                holder.topLine.setVisibility(View.VISIBLE);
            } else {
                holder.topLine.setVisibility(View.GONE);
            }
            CompositionCategoryList.CompositionCategory category = categories
                    .get(position);
            holder.title.setText(category.getCatName());
            int num = subjectColors.length;
            if (num > 0 && null != dotIcon) {
                // Colours repeat by position modulo the array length; with 5 colours, position 7
                // uses index 2.
                int color = subjectColors[position % num];
                // The shared dot drawable is re-tinted in place, then copied through its
                // ConstantState so this row gets its own drawable with the colour set for it.
                GradientDrawable newDrawable = (GradientDrawable) dotIcon;
                newDrawable.setColor(color);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(
                        newDrawable.getConstantState().newDrawable(), null,
                        null, null);
            }
            return convertView;
        }
    }
}
