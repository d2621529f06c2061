package com.obbelix.bangbang.comp.ui;

import android.os.Bundle;

import com.obbelix.bangbang.comp.views.MaterialView;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

/**
 * A material circle tapped on CompMaterialFragment: opens the materials of that category (its tag
 * is the category id) in the composition list.
 */
class MaterialClickListener implements MaterialView.OnMaterialClickListener {
    private final CompMaterialFragment fragment;

    MaterialClickListener(CompMaterialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMaterialClick(String tag, String content) {
        if (content == null || fragment.item == null) {
            return;
        }
        fragment.selectMaterialType(content);
        Bundle para = new Bundle();
        para.putParcelable("content", fragment.item);
        para.putString("EXTRA_MATERIAL_ID", tag);
        para.putString("EXTRA_MATERIAL_NAME", content);
        para.putInt("artical_source_from", 1);
        fragment.openPage(CompListFragment.class.getSimpleName(), para, CoreAnim.slide);
    }
}
