/*
 * Hosts a plugin-provided page inside a tab. It asks PluginManager for a class from the p_exercise
 * plugin and, as the load observer, shows a loading overlay with an animated icon and a percentage
 * while it waits. On success the class is instantiated by reflection and placed into
 * default_fragment_frame through the child fragment manager; on failure the overlay turns into a
 * tap-to-retry panel. The from_tab argument decides whether back opens the base exit dialog or
 * pops this page.
 */
package com.obbelix.bangbang.home.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.pluginbase.PluginLoadClassObserver;
import com.obbelix.pluginbase.manager.PluginManager;
import com.obbelix.pluginbase.util.ReflectUtil;

import java.lang.reflect.InvocationTargetException;

public class DefaultTabFragment extends BaseMainFragment implements PluginLoadClassObserver {

    public static final String TAG = DefaultTabFragment.class.getSimpleName();
    private View loadingView;
    private TextView progressText;
    private TextView reasonText;
    private ImageView statusIcon;
    /**
     * Stays true when there are no arguments or no from_tab key; false makes back pop this page
     * and passes back=true to the loaded fragment.
     */
    private boolean fromTab = true;

    /**
     * Passes this fragment as the observer, so the onLoad callbacks below drive the UI; a retry
     * calls this method again.
     */
    private void loadPlugin() {
        PluginManager.getPluginClass(getApplicationContext(), "p_exercise", "com.obbelix.bangbang.exercise.ui.ExerciseFragment",
                this);
    }

    @Override
    public void onLoadStart() {
        // A fresh overlay is inflated on each start, so a retry never reuses the one removed after
        // a failure. It covers the frame at full size, and the reason text is cleared so an
        // earlier failure reason does not linger.
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_base_plugin, null);
        progressText = (TextView) loadingView.findViewById(R.id.plugin_tv);
        reasonText = (TextView) loadingView.findViewById(R.id.plugin_reason_tv);
        statusIcon = (ImageView) loadingView.findViewById(R.id.plugin_status_iv);
        reasonText.setText("");
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.default_fragment_frame);
        viewGroup.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        statusIcon.setImageResource(R.drawable.comm_loading_dialog_b_anim);
        AnimationDrawable drawable = (AnimationDrawable) statusIcon.getDrawable();
        drawable.start();

    }

    @Override
    public void onLoadProgress(int progress) {
        // The text view is null until onLoadStart and again after onDestroyView, so progress that
        // arrives at those times is dropped.
        if (progressText != null) {
            progressText.setText(String.format(getString(R.string.plugin_loading), progress));
        }
    }

    @Override
    public void onLoadClassSuccess(Class<?> loadClass) {
        if (isPageDestroyed())
            return;
        PluginManager.unregisterPluginLoadClassObserve(this);
        Fragment mExerciseFragment = null;
        try {
            // The loaded class is built with its no-argument constructor and cast to the support
            // Fragment type.
            mExerciseFragment = (Fragment) ReflectUtil.newInstance(loadClass, new Object[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Any of the four reflection failures leaves the fragment null and turns the overlay into
        // the retry panel with the load-failed text.
        if (mExerciseFragment == null) {
            onLoadFailed(getString(R.string.plugin_load_faile));
        } else {
            if (loadingView != null) {
                ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.default_fragment_frame);
                viewGroup.removeView(loadingView);
            }
            // For example, when opened with from_tab=false the plugin page receives back=true in
            // its arguments; when opened from a tab it gets no arguments at all.
            if (!fromTab) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("back", true);
                mExerciseFragment.setArguments(bundle);
            }
            FragmentManager fm = getChildFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();
            // Replacing swaps out any earlier child, and the back-stack entry lets the child
            // manager pop it. commitAllowingStateLoss avoids the exception a plain commit throws
            // if this callback lands after the state was saved.
            transaction.replace(R.id.default_fragment_frame, mExerciseFragment, ExerciseFragment.class.getSimpleName());
            transaction.addToBackStack(ExerciseFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();

        }
    }

    @Override
    public void onLoadFailed(String failedReason) {
        PluginManager.unregisterPluginLoadClassObserve(this);
        // The overlay exists only if onLoadStart ran and the view was not destroyed; otherwise a
        // failure makes no visible change.
        if (loadingView != null && statusIcon != null && progressText != null) {
            if (statusIcon.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) statusIcon.getDrawable()).stop();
            }
            statusIcon.setImageResource(R.mipmap.comm_plugin_refresh);
            progressText.setText(getString(R.string.plugin_faile));
            reasonText.setText(String.format(getString(R.string.plugin_faile_reason), failedReason));
            // Tapping anywhere on the failed overlay removes it and calls loadPlugin again.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.default_fragment_frame);
                    viewGroup.removeView(loadingView);
                    loadPlugin();
                }
            });

        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onPageReady() {

    }

    /**
     * Arguments are read before loading starts, so fromTab is set by the time onLoadClassSuccess
     * checks it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromTab = bundle.getBoolean("from_tab", true);
        }
        // Loading runs only when the frame has no child yet, so a recreated fragment whose child
        // manager restored the plugin page does not load it twice.
        if (getChildFragmentManager().findFragmentById(R.id.default_fragment_frame) == null) {
            loadPlugin();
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
        // Unregistering and clearing the view fields means late plugin callbacks hit the null
        // checks in onLoadProgress and onLoadFailed instead of touching a dead layout.
        PluginManager.unregisterPluginLoadClassObserve(this);
        loadingView = null;
        progressText = null;
        reasonText = null;
        statusIcon = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // From a tab, back shows the base exit dialog; otherwise it pops this page and always
        // reports the key as handled.
        if (fromTab) {
            result = super.onKeyDown(keyCode, event);
        } else {
            popToBack();
            result = true;
        }

        return result;
    }

}
