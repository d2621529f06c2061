/*
 * Category filter panel: it inflates a layout holding a grid and installs a
 * CategoryGridItemClickListener built with this layout as the grid's item click handler. It hands
 * the grid its CategoryAdapter when setCategoryGrid is called.
 */
package com.obbelix.bangbang.guwen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.guwen.adapter.CategoryAdapter;

/**
 * @description: 分类筛选控件
 */
public class GuWenCategoryLayout extends FrameLayout {

    private GridView gridView;
    /**
     * Package-visible, like categoryClickListener, so classes in this package can reach them.
     */
    CategoryAdapter categoryAdapter;

    public GuWenCategoryLayout(Context context) {
        super(context);
        init(context, null);
    }

    public GuWenCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GuWenCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.guwen_title_filter, this);
        gridView = (GridView) findViewById(R.id.guwen_tag_grid);
        gridView.setOnItemClickListener(new CategoryGridItemClickListener(this));
    }

    /**
     * The grid shows no rows until this supplies the adapter.
     */
    public void setCategoryGrid(CategoryAdapter adapter) {
        categoryAdapter = adapter;
        gridView.setAdapter(adapter);
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position);
    }

    CategoryClickListener categoryClickListener;

    /**
     * Stores the callback that receives a clicked category position.
     */
    public void setOnItemClick(CategoryClickListener listener) {
        categoryClickListener = listener;
    }
}
