/*
 * Developer file browser that shows one directory path and lists the entries inside it. It starts
 * at the plugin root unless a "directory" argument is given. Listing runs in DirectoryLoadTask off
 * the main thread behind a loading dialog, and the result goes to showFiles, which installs a
 * FileListAdapter. Tapping a subdirectory opens a new instance of this same fragment for that
 * path, so going deeper stacks pages.
 */
package com.obbelix.bangbang.setting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.setting.adapter.FileListAdapter;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.manager.PluginDirectories;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;

/**
 * 文件目录
 */

public class DeveloperDirectoryFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {
    /**
     * Starts as the plugin root set in the constructor and is replaced in onActivityCreated by the
     * "directory" argument when one is present.
     */
    private String directory;
    private TextView directoryView;
    private ListView fileList;
    /**
     * The last listing shown; onItemClick indexes into it by position, so it must be the same
     * array the adapter holds.
     */
    private File[] files;

    public DeveloperDirectoryFragment() {
        super();
        directory = PluginDirectories.getPluginRoot(getApplicationContext());
    }

    public void showFiles(File[] files) {
        // File.listFiles returns null when the path is not a readable directory. In that case the
        // list keeps no adapter and no click listener.
        if (files != null) {
            this.files = files;
            FileListAdapter adapter = new FileListAdapter(this.files);
            fileList.setAdapter(adapter);
            fileList.setOnItemClickListener(this);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // getString with a default keeps the plugin root when the bundle lacks the key.
            directory = getArguments().getString("directory", directory);
        }
        directoryView.setText(directory);
        // Loading starts here, after onCreateView has bound directoryView and fileList, because
        // showFiles writes to fileList.
        new DirectoryLoadTask(this).execute(directory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.developer_directory_fragment, container, false);
        directoryView = (TextView) rootView.findViewById(R.id.developer_file_directory);
        fileList = (ListView) rootView.findViewById(R.id.developer_file_list);
        initTitleBar();
        return rootView;
    }

    private static class DirectoryLoadTask extends MultiThreadAsyncTask<String, Void, File[]> {
        /**
         * A weak reference keeps a pending task from holding the fragment; showResult drops the
         * result if the fragment has been collected.
         */
        private WeakReference<DeveloperDirectoryFragment> fragmentRef;

        public DirectoryLoadTask(DeveloperDirectoryFragment fragment) {
            fragmentRef = new WeakReference<DeveloperDirectoryFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            fragmentRef.get().showLoadingDialog();
        }

        protected void showResult(File[] result) {
            DeveloperDirectoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.cancelLoadingDialog();
            fragment.showFiles(result);
        }

        protected File[] loadFiles(final String... directories) {
            File targetDir = new File(directories[0]);
            // The filter accepts every file, so all entries come back in the order listFiles gives
            // them, with no sorting.
            return targetDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return true;
                }

            });
        }

        @Override
        protected File[] doInBackground(String... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(File[] files) {
            showResult(files);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only directories navigate; taps on plain files do nothing.
        if (files != null && files[position] != null && files[position].isDirectory()) {
            Bundle bundle = new Bundle();
            bundle.putString("directory", files[position].getAbsolutePath());
            // Opens this same fragment class with the chosen absolute path and CoreAnim.none; the
            // two true flags are passed through to openPage.
            openPage(DeveloperDirectoryFragment.class.getSimpleName(), bundle, CoreAnim.none, true, true);
        }
    }
}
