/*
 * Chooses what fills the tab's frame. When the exercise setting is on, it shows
 * DefaultTabFragment, which loads the plugin page; otherwise it builds a TabWebFragment from tab
 * data saved as JSON in preferences. The choice is made once, and only while the frame is still
 * empty after the activity is created.
 */
package com.obbelix.bangbang.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.home.model.TabListBean;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;

public class ExerciseFragment extends BaseMainFragment {

    public static final String TAG = ExerciseFragment.class.getSimpleName();

    private void loadTab() {
        if (ObbelixSetting.getTabIsExercise()) {
            // The fragment is created without arguments, so that page keeps its fromTab default of
            // true.
            showChildFragment(new DefaultTabFragment());
        } else {
            TabListBean.ListBean.TableBean tableBean = null;
            String tabLoadData = PrefsMgr.getString("common_prefs", "tab_load_data", null);
            // If no tab data was saved, or the JSON fails to parse, tableBean stays null and the
            // method returns with the frame left empty.
            if (StringUtil.isNotEmpty(tabLoadData)) {
                try {
                    tableBean = JSONToBeanHandler.fromJsonString(tabLoadData, TabListBean.ListBean.TableBean.class);
                } catch (JSONFormatExcetion JSONFormatExcetion) {
                    JSONFormatExcetion.printStackTrace();
                }
            }
            if (tableBean == null) {
                return;
            }

            String webTitle = tableBean.getContent();
            String webUrl = tableBean.getLink();
            int showNavBar = tableBean.getShow_navbar();
            Bundle bundle = new Bundle();
            bundle.putString("web_title", webTitle);
            bundle.putString("web_url", webUrl);
            // The title bar is hidden only when show_navbar is 0; for example, show_navbar=1 gives
            // web_hide_title=false.
            bundle.putBoolean("web_hide_title", showNavBar == 0);

            Fragment webFragment = new TabWebFragment();
            webFragment.setArguments(bundle);
            showChildFragment(webFragment);
        }
    }

    public void showChildFragment(Fragment ChildFragment) {
        FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // Every child is tagged and stacked under the name ExerciseFragment, and
        // commitAllowingStateLoss lets the swap go through even after the state has been saved.
        transaction.replace(R.id.default_fragment_frame, ChildFragment, ExerciseFragment.class.getSimpleName());
        transaction.addToBackStack(ExerciseFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is skipped when the child manager has already restored a child, for example after
        // recreation, so the page is not built twice.
        if (getChildFragmentManager().findFragmentById(R.id.default_fragment_frame) == null) {
            loadTab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.default_tab_fragment, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
