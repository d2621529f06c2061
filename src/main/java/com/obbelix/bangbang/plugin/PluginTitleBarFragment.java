/*
 * Title-bar fragment base that, after its superclass's onCreate, loads the plugin context named by
 * getPluginName from PluginManager. It then serves the inflater and resources from that context.
 * Calls made before onCreate see a null context, and an unknown plugin turns into a
 * RuntimeException.
 */
package com.obbelix.bangbang.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.pluginbase.exception.PluginNotFindException;
import com.obbelix.pluginbase.manager.PluginManager;

public abstract class PluginTitleBarFragment extends BaseTitleBarFragment {
	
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
			// A subclass's getPluginName must already return a usable name here, because it is
			// first called during onCreate.
			context = PluginManager.getPluginContext(getPluginName());
		} catch (PluginNotFindException e) {
			throw new RuntimeException(e);
		}
	}
}
