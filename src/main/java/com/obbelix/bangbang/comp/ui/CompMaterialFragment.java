/*
 * Shows the writing-material page for one recommend item passed in the arguments, feeding its
 * categories to a MaterialView as an id-to-name map. A click listener built with this fragment
 * handles taps, and selectMaterialType maps eight fixed type titles to indexes 0 to 7 and reports
 * the index to both analytics trackers.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.CatTag;
import com.obbelix.bangbang.comp.model.CompositionItemBean;
import com.obbelix.bangbang.comp.views.MaterialView;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;

import java.util.HashMap;
import java.util.Map;

public class CompMaterialFragment extends CompBaseFragment {

    private MaterialView materialView;

    /**
     * Set from the "extra_bean" argument in onActivityCreated; it is package-private, so other
     * classes in this package can reach it.
     */
    CompositionItemBean item;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_material, null);
        materialView = (MaterialView) rootView.findViewById(R.id.comp_mv);
        // The listener is wired before the item is read; category data arrives later, in
        // onActivityCreated.
        materialView.setOnClickMaterialListener(new MaterialClickListener(this));
        initTitleBar();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        item = getArguments().getParcelable("extra_bean");
        materialView.setCircleInfo(buildCatMap(item));
    }

    /**
     * Maps each category id to its name; a null category list gives an empty map, and for a
     * duplicate id the later name wins.
     */
    private Map<String, String> buildCatMap(CompositionItemBean item) {
        Map<String, String> catMap = new HashMap<String, String>();
        if (item.getCatList() != null) {
            for (CatTag tag : item.getCatList()) {
                catMap.put(tag.getId(), tag.getName());
            }
        }
        return catMap;
    }

    @Override
    protected void onThumbUploaded(String tag) {
        // 不需要实现
    }

    /**
     * Compares the title with the eight fixed labels ignoring case; a title that matches none
     * sends no event.
     */
    void selectMaterialType(String title) {
        if (title.equalsIgnoreCase("优美段落")) {
            trackMaterialType(0);
        } else if (title.equalsIgnoreCase("好词好句")) {
            trackMaterialType(1);
        } else if (title.equalsIgnoreCase("名人故事")) {
            trackMaterialType(2);
        } else if (title.equalsIgnoreCase("名言警句")) {
            trackMaterialType(3);
        } else if (title.equalsIgnoreCase("时事论据")) {
            trackMaterialType(4);
        } else if (title.equalsIgnoreCase("历史典故")) {
            trackMaterialType(5);
        } else if (title.equalsIgnoreCase("成语故事")) {
            trackMaterialType(6);
        } else if (title.equalsIgnoreCase("开头结尾")) {
            trackMaterialType(7);
        }
    }

    /**
     * Sends the same index as argument v1 to both trackers, under the event name
     * "article_material_click" in one and "article_material_type_click" in the other.
     */
    private void trackMaterialType(int i) {
        Map<String, String> para = new HashMap<String, String>();
        para.put("v1", String.valueOf(i));
        MobclickAgent.onEvent(getHostContext(), "article_material_click", para);
        UserEvent event = new UserEvent("article_material_type_click");
        event.addEventArgs("v1", String.valueOf(i));
        EventTracker.track(event);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

}
