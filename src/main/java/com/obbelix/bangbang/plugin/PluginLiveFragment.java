/*
 * Live-fragment variant of the plugin base: onCreate resolves the named plugin's context through
 * PluginManager, and the inflater and resource accessors are derived from it. Before onCreate the
 * context is null, so these helpers must not be used earlier. A missing plugin fails creation with
 * a RuntimeException.
 */
package com.obbelix.bangbang.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;

public abstract class PluginLiveFragment extends BaseLiveFragment {

    private Context context;

    protected abstract String getPluginName();

    public Context getPluginContext() {
        return context;
    }

    public LayoutInflater getPluginInflater() {
        return LayoutInflater.from(context);
    }

    public Resources getPluginResources() {
        return context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The lookup runs after the superclass onCreate, so the plugin context is set only
            // from this point onward.
            context = PluginManager.getPluginContext(getPluginName());
        } catch (PluginNotFindException e) {
            throw new RuntimeException(e);
        }
    }
}
