/*
 * Web-fragment base that, in onCreate, fetches the named plugin's context from PluginManager and
 * serves it as the inflater and resource source. It also overrides getContext, so every getContext
 * caller on this fragment gets the plugin context instead. Until onCreate finishes that is null,
 * and a missing plugin throws a RuntimeException.
 */
package com.obbelix.bangbang.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;

public abstract class PluginWebFragment extends BaseWebFragment {

    private Context context;

    /**
     * Returns the plugin context rather than the host's, so any code here that calls getContext
     * before the assignment in onCreate receives null.
     */
    @Override
    public Context getContext() {
        return context;
    }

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
            context = PluginManager.getPluginContext(getPluginName());
        } catch (PluginNotFindException e) {
            throw new RuntimeException(e);
        }
    }
}
