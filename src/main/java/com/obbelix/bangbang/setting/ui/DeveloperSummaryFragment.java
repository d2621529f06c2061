/*
 * Developer page summarising the host app and its plugins. The host's package name, version name,
 * version code and first signing certificate are read from PackageManager and shown at once in a
 * text view. Plugins are found by SummaryLoadTask off the main thread: each subfolder of the
 * plugin root that holds apk/base-1.apk becomes one PluginInfo2, filled from its package info and
 * from PluginManager's loaded flag. The resulting array goes to showPlugins, which installs a
 * PluginListAdapter.
 */
package com.obbelix.bangbang.setting.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.setting.adapter.PluginListAdapter;
import com.obbelix.bangbang.setting.model.PluginInfo2;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.pluginbase.manager.PluginDirectories;
import com.obbelix.pluginbase.manager.PluginManager;
import com.obbelix.pluginbase.manager.PluginPackageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

/**
 * 插件信息包括，插件加载成功情况、插件具体的信息
 * 展示插件、最小宿主版本、签名信息
 * 插件、宿主
 */

public class DeveloperSummaryFragment extends BaseTitleBarFragment {

    private TextView hostSummaryView;
    private ListView pluginList;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host summary is filled synchronously before the plugin scan is started, and the
        // views are already bound by onCreateView.
        hideSoftInput();
        SummaryLoadTask task = new SummaryLoadTask(this);
        task.execute();

    }

    /**
     * 显示宿主的包名、版本和签名
     */
    private void hideSoftInput() {
        // These are the values shown when a lookup fails: an empty version name, version code 0
        // and a null signature, which prints as "null".
        PackageInfo packageInfo = null;
        String packageName = getContext().getPackageName();
        String versionName = "";
        int versionCode = 0;
        String signature = null;
        try {
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled; only the first
            // signature is converted to text.
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            Signature[] signs = packageInfo.signatures;
            if (signs != null && signs.length > 0 && signs[0] != null) {
                signature = PluginPackageUtil.getSignatureString(signs[0].toByteArray());
            }
        } catch (Exception e) {
        }
        // Example after a failed lookup: the package name from getPackageName still shows,
        // followed by "versionName:" with nothing after it, "versionCode:0" and "signature:null".
        hostSummaryView.setText(new StringBuffer().append("packageName:").append(packageName)
                .append("\nversionName:").append(versionName)
                .append("\nversionCode:").append(versionCode)
                .append("\nsignature:").append(signature).toString());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.developer_summary_fragment, container, false);
        hostSummaryView = (TextView) rootView.findViewById(R.id.developer_host_sumamry);
        pluginList = (ListView) rootView.findViewById(R.id.developer_plugin_summaries);
        initTitleBar();
        return rootView;
    }

    public void showPlugins(PluginInfo2[] plugins) {
        // A null array, meaning no plugin folder matched, leaves the list without an adapter.
        if (plugins != null) {
            PluginListAdapter adapter = new PluginListAdapter(plugins);
            pluginList.setAdapter(adapter);
        }
    }

    private static class SummaryLoadTask extends MultiThreadAsyncTask<Void, Void, PluginInfo2[]> {
        /**
         * A weak reference so the running scan does not hold the fragment; each callback checks it
         * for null before use.
         */
        WeakReference<DeveloperSummaryFragment> fragmentRef;

        public SummaryLoadTask(DeveloperSummaryFragment fragment) {
            fragmentRef = new WeakReference<DeveloperSummaryFragment>(fragment);
        }

        /**
         * Builds one PluginInfo2 from a plugin folder name. The name and the loaded flag are
         * always set; the other fields are set only when PluginPackageUtil returns package info.
         */
        private PluginInfo2 loadPluginInfo(String name) {
            PackageInfo packageInfo = PluginPackageUtil.getPackageInfo(ObbelixApplication.getInstance(), name,
                    PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES
                            | PackageManager.GET_ACTIVITIES);

            PluginInfo2 pluginInfo = new PluginInfo2();
            pluginInfo.setName(name);
            pluginInfo.setLoaded(PluginManager.isPluginLoad(name));

            if (packageInfo != null) {
                pluginInfo.setPackageName(packageInfo.packageName);
                pluginInfo.setVersionCode(packageInfo.versionCode);
                // With no metadata, minVersionOfMainApp stays -1; with metadata but no hostMinVer
                // key, it becomes 0.
                if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                    // minimum host version required by the plugin
                    int minVerMainApp = packageInfo.applicationInfo.metaData.getInt("hostMinVer", 0);
                    pluginInfo.setMinVersionOfMainApp(minVerMainApp);
                }

                Signature[] signs = packageInfo.signatures;
                // As in the host summary, only the first signature is converted to text.
                if (signs != null && signs.length > 0 && signs[0] != null)
                    pluginInfo.setSignature(PluginPackageUtil.getSignatureString(signs[0].toByteArray()));
            }

            return pluginInfo;
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null)
                fragmentRef.get().showLoadingDialog();
        }

        protected void showResult(PluginInfo2[] result) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().cancelLoadingDialog();
                fragmentRef.get().showPlugins(result);
            }
        }

        protected PluginInfo2[] loadPlugins(Void... param) {
            File pluginBaseDir = new File(PluginDirectories.getPluginRoot(ObbelixApplication.getInstance()));
            PluginInfo2[] result = null;

            // A child counts as a plugin only if <child>/apk/base-1.apk exists. Example: if
            // root/foo/apk/base-1.apk is present, foo is accepted and its name "foo" is what
            // loadPluginInfo receives.
            File[] childrenDirs = pluginBaseDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    File pluginApk = new File(dir, name + "/apk/base-1.apk");
                    return pluginApk.exists();
                }
            });

            // The result stays null when the root is missing or unreadable or has no matching
            // child. Otherwise the array is sized to the matches, so every index is filled.
            if (childrenDirs != null && childrenDirs.length > 0) {
                result = new PluginInfo2[childrenDirs.length];
                for (int i = 0, len = result.length; i < len; i++) {
                    result[i] = loadPluginInfo(childrenDirs[i].getName());
                }
            }

            return result;
        }

        @Override
        protected PluginInfo2[] doInBackground(Void... params) {
            // loadPlugins ignores its parameters.
            return loadPlugins(params);
        }

        @Override
        protected void onPostExecute(PluginInfo2[] result) {
            showResult(result);
        }
    }
}
