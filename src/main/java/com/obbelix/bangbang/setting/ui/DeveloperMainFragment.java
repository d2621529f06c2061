/*
 * Developer options menu: a numbered list of three entries, each opening another developer page by
 * its class simple name. The entries table pairs a display title with a page name.
 * onActivityCreated copies the titles into a FocusListAdapter, and a click opens the page at the
 * same index.
 */
package com.obbelix.bangbang.setting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.setting.adapter.FocusListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 开发者选项页
 */
public class DeveloperMainFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {

    private ListView list;
    /**
     * Each row is {title, page name}. The order here is both the order on screen and the index
     * onItemClick uses, so adding a page means adding one row. Titles are read from string
     * resources when the fragment instance is created.
     */
    private String[][] entries = {{getApplicationContext().getResources().getString(R.string.developer_option_summary), DeveloperSummaryFragment.class.getSimpleName()}
            , {getApplicationContext().getResources().getString(R.string.developer_option_directory), DeveloperDirectoryFragment.class.getSimpleName()},
            {getApplicationContext().getResources().getString(R.string.developer_device), DeveloperDeviceFragment.class.getSimpleName()}};

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> items = new ArrayList<>();
        for (String[] names : entries) {
            items.add(names[0]);
        }
        FocusListAdapter adapter = new FocusListAdapter(items);
        // Runs after onCreateView has bound list.
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.developer_main_fragment, container, false);
        list = (ListView) rootView.findViewById(R.id.developer_focus_list);
        initTitleBar();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into entries. For example, tapping the second row opens
        // DeveloperDirectoryFragment with no arguments, and that page then lists the plugin root.
        openPage(entries[position][1], null);
    }
}
