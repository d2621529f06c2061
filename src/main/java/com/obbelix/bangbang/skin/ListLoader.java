package com.obbelix.bangbang.skin;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Loads the skin attributes of one name on demand, applying them under root, or under view where
 * no root is given.
 */
public class ListLoader {
    private final Context context;
    private final String name;
    private final View root;

    public ListLoader(Context context, String name, View root, View view) {
        this.context = context;
        this.name = name;
        this.root = root != null ? root : view;
    }

    public List<ConfigStore.SkinAttr> load() {
        return ConfigStore.getSkinAttrs(context, name, root);
    }
}
