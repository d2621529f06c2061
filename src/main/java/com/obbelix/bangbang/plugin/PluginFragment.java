/*
 * Base fragment whose onCreate asks PluginManager for the context of the plugin named by
 * getPluginName. The context, an inflater and the resources built from it are then exposed. These
 * accessors rely on onCreate having run first. A lookup failure is rethrown unchecked, which
 * aborts fragment creation.
 */
package com.obbelix.bangbang.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;

public abstract class PluginFragment extends BaseFragment {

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
            // The superclass onCreate runs before this lookup, so base-class setup in it cannot
            // use the plugin context yet.
            context = PluginManager.getPluginContext(getPluginName());
        } catch (PluginNotFindException e) {
            throw new RuntimeException(e);
        }
    }
}
