/*
 * Adapts an array of PluginInfo2 to a list view. Each plugin gets a numbered name line and a
 * multi-line summary of its package name, version code, loaded flag, minimum host version and
 * signature. Rows are recycled through a holder kept in the view tag. DeveloperSummaryFragment
 * builds the array and installs this adapter.
 */
package com.obbelix.bangbang.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.setting.model.PluginInfo2;
import com.obbelix.comm.ObbelixApplication;

/**
 * 插件列表适配器
 */
public class PluginListAdapter extends BaseAdapter {
    /**
     * Held as given; getCount reads its length, so the caller passes a non-null array.
     */
    private PluginInfo2[] plugins;

    public PluginListAdapter(PluginInfo2[] plugins) {
        this.plugins = plugins;
    }

    @Override
    public int getCount() {
        return plugins.length;
    }

    @Override
    public Object getItem(int position) {
        return plugins[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PluginViewHolder {
        TextView nameView, summaryView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        PluginViewHolder holder;
        if (contentView == null) {
            holder = new PluginViewHolder();
            contentView = LayoutInflater.from(ObbelixApplication.getInstance()).inflate(R.layout.developer_plugin_summary, parent, false);
            holder.nameView = (TextView) contentView.findViewById(R.id.setting_plugin_name);
            holder.summaryView = (TextView) contentView.findViewById(R.id.setting_plugin_summary);
            contentView.setTag(holder);
        } else {
            holder = (PluginViewHolder) contentView.getTag();
        }
        PluginInfo2 info = plugins[position];
        StringBuilder infoBuilder = new StringBuilder();
        // Values are appended as they are, so an unset package name or signature prints as "null",
        // and an unset version number prints as -1, its PluginInfo2 default.
        infoBuilder.append("packageName:").append(info.getPackageName())
                .append("\nversionCode:").append(info.getVersionCode())
                .append("\nisLoaded:").append(info.isLoaded())
                .append("\nminVersionOfMainApp:").append(info.getMinVersionOfMainApp())
                .append("\nsignature:").append(info.getSignature());
        // Example: position 2 with the name "foo" gives "3.foo".
        holder.nameView.setText(String.format("%d.%s", position + 1, info.getName()));
        holder.summaryView.setText(infoBuilder.toString());
        return contentView;
    }
}
