/*
 * Pages form a stack of PageRecord entries with the top page last, and each entry names its
 * fragment tag so the stack survives recreation through saved state. addPage and removePages
 * change that list and the fragment manager together in one transaction. A static list of weak
 * references holds every live instance in creation order; getTopActivity, isTopPage and gotoPage
 * walk it from newest to oldest. Within one activity a result travels through a listener set on
 * the opened page. Across activities, startPageActivity records the requester in resultRequesters
 * by request code and onActivityResult looks it up.
 */
package com.obbelix.pluginbase.corepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CorePageManager;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts CorePage fragments. Pages are opened by their registered name, stacked in the content
 * view of this activity and popped with their animations. A page opened for a result hands its
 * result to the page that opened it when it is popped; one opened in a new activity hands it back
 * through the activity result. Keys and touches go to the top page.
 */
public class CorePageActivity extends FragmentActivity implements CorePageManager {
    private static final String TAG = "CorePageActivity";
    private static final String SWITCH_PAGE = "switch_page";
    private static final String STATE_PAGES = "core_pages";
    private static final String STATE_REQUEST_CODES = "core_request_codes";
    private static final String STATE_REQUESTER_TAGS = "core_requester_tags";
    /**
     * Weak references, so this list does not keep a destroyed activity alive; every access locks
     * on the list itself.
     */
    private static final List<WeakReference<CorePageActivity>> activities = new ArrayList<WeakReference<CorePageActivity>>();

    /**
     * Index 0 is the bottom page; keys, back presses and getTopFragment use the last entry.
     */
    private ArrayList<PageRecord> pages = new ArrayList<PageRecord>();
    /**
     * Maps a request code to the fragment waiting for a page opened in a new activity; a second
     * request with the same code replaces the first.
     */
    private final SparseArray<Fragment> resultRequesters = new SparseArray<Fragment>();
    private final List<OnTouchEventListener> touchEventListeners = new ArrayList<OnTouchEventListener>();
    private final List<PageTouchListener> pageTouchListeners = new ArrayList<PageTouchListener>();
    private boolean gestureEnabled = true;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(new WeakReference<CorePageActivity>(this));
        }
        // On recreation the fragment manager restores the fragments itself, so only the records
        // and the requester map are rebuilt and no page is added again.
        if (savedInstanceState != null) {
            ArrayList<PageRecord> saved = (ArrayList<PageRecord>) savedInstanceState.getSerializable(STATE_PAGES);
            if (saved != null) {
                pages = saved;
            }
            int[] codes = savedInstanceState.getIntArray(STATE_REQUEST_CODES);
            String[] tags = savedInstanceState.getStringArray(STATE_REQUESTER_TAGS);
            // codes and tags were saved as parallel arrays of equal length; a requester no longer
            // found by its tag is dropped, and its result then reaches no one.
            for (int i = 0; codes != null && i < codes.length; i++) {
                Fragment requester = getSupportFragmentManager().findFragmentByTag(tags[i]);
                if (requester != null) {
                    resultRequesters.put(codes[i], requester);
                }
            }
        } else {
            CoreSwitchBean page = getIntent().getParcelableExtra(SWITCH_PAGE);
            if (page != null) {
                // This is the new activity the page asked for, so it opens here.
                addPage(page);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment field of PageRecord is transient, so after a restore findPage looks each
        // page up by its tag.
        outState.putSerializable(STATE_PAGES, pages);
        int[] codes = new int[resultRequesters.size()];
        String[] tags = new String[resultRequesters.size()];
        for (int i = 0; i < resultRequesters.size(); i++) {
            codes[i] = resultRequesters.keyAt(i);
            // Only the tag survives a restore, so requesters are saved by tag and onCreate maps
            // them back to fragments.
            tags[i] = resultRequesters.valueAt(i).getTag();
        }
        outState.putIntArray(STATE_REQUEST_CODES, codes);
        outState.putStringArray(STATE_REQUESTER_TAGS, tags);
    }

    @Override
    protected void onDestroy() {
        synchronized (activities) {
            // Walks backwards so removing by index skips no entry; cleared references are pruned
            // on the same pass.
            for (int i = activities.size() - 1; i >= 0; i--) {
                CorePageActivity activity = activities.get(i).get();
                if (activity == null || activity == this) {
                    activities.remove(i);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * The most recently created CorePageActivity that is still alive, or null.
     */
    public static CorePageActivity getTopActivity() {
        synchronized (activities) {
            // Newest first, skipping activities already finishing, so during a finish the activity
            // below counts as top.
            for (int i = activities.size() - 1; i >= 0; i--) {
                CorePageActivity activity = activities.get(i).get();
                if (activity != null && !activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * True when the top page of the top CorePageActivity has this name.
     */
    public static boolean isTopPage(String pageName) {
        CorePageActivity activity = getTopActivity();
        if (activity == null || activity.pages.isEmpty()) {
            return false;
        }
        return activity.pages.get(activity.pages.size() - 1).name.equals(pageName);
    }

    public Fragment openPage(String pageName, Bundle bundle, CoreAnim coreAnim, boolean addToBackStack) {
        return openPage(pageName, bundle, coreAnim, addToBackStack, false);
    }

    public Fragment openPage(String pageName, Bundle bundle, CoreAnim coreAnim, boolean addToBackStack,
                             boolean newActivity) {
        return openPage(new CoreSwitchBean(pageName, bundle, coreAnim, addToBackStack, newActivity));
    }

    /**
     * Null when the page opens in a new activity or can't be made.
     */
    @Override
    public Fragment openPage(CoreSwitchBean page) {
        // The page is not added here; the new activity adds it in its onCreate, so there is no
        // fragment to return.
        if (page.isNewActivity()) {
            startPageActivity(page, null);
            return null;
        }
        return addPage(page);
    }

    @Override
    public Fragment openPageForResult(CoreSwitchBean page, Fragment requester) {
        if (page.isNewActivity()) {
            startPageActivity(page, requester);
            return null;
        }
        Fragment fragment = addPage(page);
        // A result link is made only when both sides are CorePageFragment; otherwise the opened
        // page's result reaches no one. The listener passes the result, with the stored request
        // code, to the requester's onFragmentResult.
        if (fragment instanceof CorePageFragment && requester instanceof CorePageFragment) {
            final CorePageFragment target = (CorePageFragment) requester;
            CorePageFragment opened = (CorePageFragment) fragment;
            opened.setRequestCode(page.getRequestCode());
            opened.setResultListener(new CorePageFragment.OnResultListener() {
                @Override
                public void onPageResult(int sourceRequestCode, int resultCode, Intent data) {
                    target.onFragmentResult(sourceRequestCode, resultCode, data);
                }
            });
        }
        return fragment;
    }

    /**
     * Back to the page when this activity or one below it holds it, closing what is above it and
     * handing it the new arguments; else the page is opened.
     */
    @Override
    public Fragment gotoPage(CoreSwitchBean page) {
        List<CorePageActivity> above = new ArrayList<CorePageActivity>();
        synchronized (activities) {
            // Activities passed without the page are collected; once one holding it is found they
            // are all finished. Example: A, B, C created in that order with the page only in A
            // finishes C and B and pops A back to the page.
            for (int i = activities.size() - 1; i >= 0; i--) {
                CorePageActivity activity = activities.get(i).get();
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                if (activity.isPageInStack(page.getPageName())) {
                    for (CorePageActivity upper : above) {
                        upper.finish();
                    }
                    // Called on the activity that holds the page, which need not be this one; its
                    // new top fragment is returned.
                    activity.popToPage(page.getPageName());
                    Fragment fragment = activity.getTopFragment();
                    // onFragmentDataReset always gets a Bundle, an empty one when the page was
                    // given none.
                    if (fragment instanceof CorePageFragment) {
                        ((CorePageFragment) fragment).onFragmentDataReset(
                                page.getBundle() != null ? page.getBundle() : new Bundle());
                    }
                    return fragment;
                }
                above.add(activity);
            }
        }
        // No live activity holds the page, so it opens by its own newActivity flag.
        return openPage(page);
    }

    /**
     * The last page closes the activity.
     */
    @Override
    public void popPage() {
        // With one page or none left, a pop would leave the activity empty, so it finishes
        // instead; finish then passes the top page's result back.
        if (pages.size() <= 1) {
            finish();
            return;
        }
        removePages(pages.size() - 1);
    }

    @Override
    public boolean popToPage(String pageName) {
        // Searching from the top picks the nearest page of that name; if it is already on top,
        // nothing is removed and true is still returned.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).name.equals(pageName)) {
                if (i < pages.size() - 1) {
                    removePages(i + 1);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPageInStack(String pageName) {
        for (PageRecord record : pages) {
            if (record.name.equals(pageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finishPages() {
        finish();
    }

    /**
     * While disabled, touches are not handed to the touch listeners of the pages.
     */
    @Override
    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /**
     * A result that the top page set goes back to the activity that opened this one.
     */
    @Override
    public void finish() {
        Fragment top = getTopFragment();
        // Without resultSet, setResult is not called and the opener gets the activity's default
        // result.
        if (top instanceof CorePageFragment && ((CorePageFragment) top).resultSet) {
            CorePageFragment page = (CorePageFragment) top;
            setResult(page.resultCode, page.resultData);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The entry is removed before delivery, so each request code yields one result; codes not
        // in the map are ignored here.
        Fragment requester = resultRequesters.get(requestCode);
        if (requester != null) {
            resultRequesters.remove(requestCode);
            if (requester instanceof CorePageFragment) {
                ((CorePageFragment) requester).onFragmentResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = getTopFragment();
        // The top page may consume the key; only when it returns false does the activity handle
        // it.
        if (top instanceof CorePageFragment && ((CorePageFragment) top).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        // A CorePageFragment decides through popToBack how to go back; any other fragment is just
        // popped.
        if (top instanceof CorePageFragment) {
            ((CorePageFragment) top).popToBack();
        } else {
            popPage();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (gestureEnabled) {
            // Iterating over copies lets a listener remove itself during dispatch, and the
            // non-short-circuit |= lets every listener see the touch even after one has handled
            // it.
            for (OnTouchEventListener listener : new ArrayList<OnTouchEventListener>(touchEventListeners)) {
                handled |= listener.onTouchEvent(ev);
            }
            for (PageTouchListener listener : new ArrayList<PageTouchListener>(pageTouchListeners)) {
                handled |= listener.onPageTouch(ev);
            }
        }
        // The views of the page always get the touch as well.
        return super.dispatchTouchEvent(ev) || handled;
    }

    public void addTouchEventListener(OnTouchEventListener listener) {
        // A listener added twice is still called once per touch.
        if (!touchEventListeners.contains(listener)) {
            touchEventListeners.add(listener);
        }
    }

    public void removeTouchEventListener(OnTouchEventListener listener) {
        touchEventListeners.remove(listener);
    }

    public void registerPageTouchListener(PageTouchListener listener) {
        if (!pageTouchListeners.contains(listener)) {
            pageTouchListeners.add(listener);
        }
    }

    public void unregisterPageTouchListener(PageTouchListener listener) {
        pageTouchListeners.remove(listener);
    }

    /**
     * The top page of this activity, or null.
     */
    public Fragment getTopFragment() {
        return pages.isEmpty() ? null : findPage(pages.get(pages.size() - 1));
    }

    private Fragment findPage(PageRecord record) {
        // After a restore the transient fragment is null, and the tag finds the fragment that the
        // fragment manager recreated.
        return record.fragment != null ? record.fragment
                : getSupportFragmentManager().findFragmentByTag(record.tag);
    }

    private void startPageActivity(CoreSwitchBean page, Fragment requester) {
        // The copy is marked for the back stack and not for a new activity, so the receiving
        // onCreate adds it to its own stack instead of starting another activity.
        CoreSwitchBean first = new CoreSwitchBean(page.getPageName(), page.getBundle(), page.getAnim(),
                true, false);
        first.setRequestCode(page.getRequestCode());
        Intent intent = new Intent(this, CorePageActivity.class);
        intent.putExtra(SWITCH_PAGE, first);
        if (requester != null) {
            // Stored under the same code that startActivityForResult uses, so onActivityResult can
            // find the requester.
            resultRequesters.put(page.getRequestCode(), requester);
            startActivityForResult(intent, page.getRequestCode());
        } else {
            startActivity(intent);
        }
        int[] anim = page.getAnim();
        if (anim != null) {
            // anim[0] and anim[1] animate the opening; removePages reads anim[2] and anim[3] for
            // the pop, so an array used for both needs four entries.
            overridePendingTransition(anim[0], anim[1]);
        }
    }

    /**
     * Adds the page on top of the others, which are hidden; without back stack it takes the place
     * of the top page.
     */
    private Fragment addPage(CoreSwitchBean page) {
        // Fully qualified, because this class implements an interface with the same simple name
        // from the core package.
        Fragment fragment = com.obbelix.pluginbase.manager.CorePageManager.createPage(this,
                page.getPageName(), page.getBundle());
        // When the page can't be made, neither the stack nor the fragments change.
        if (fragment == null) {
            Log.e(TAG, "page can't be opened: " + page.getPageName());
            return null;
        }
        if (fragment instanceof CorePageFragment) {
            ((CorePageFragment) fragment).setPageKey(page.getPageName());
        }
        // The tag joins the name and the fragment's identity hash, e.g. "home:12345678", so
        // findFragmentByTag can tell apart two copies of one page name.
        PageRecord record = new PageRecord(page.getPageName(), page.getPageName() + ":" + System.identityHashCode(fragment),
                page.getAnim());
        record.fragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (record.anim != null) {
            transaction.setCustomAnimations(record.anim[0], record.anim[1]);
        }
        // Read before the new record is appended, so this is the page being covered or replaced.
        Fragment top = getTopFragment();
        if (top != null) {
            if (page.isAddToBackStack()) {
                transaction.hide(top);
            } else {
                // A replaced page leaves the stack without delivering a result, unlike pages
                // removed by removePages.
                transaction.remove(top);
                pages.remove(pages.size() - 1);
            }
        }
        transaction.add(android.R.id.content, fragment, record.tag);
        // commitAllowingStateLoss opens the page even after the state was saved; such a change may
        // be lost if the activity is restored later.
        transaction.commitAllowingStateLoss();
        pages.add(record);
        return fragment;
    }

    /**
     * Removes the pages from index on, shows the one below them and hands each removed page's
     * result to the page that asked for it.
     */
    private void removePages(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The pop animation comes from the current top page, the first to leave, using its entries
        // 2 and 3.
        int[] anim = pages.get(pages.size() - 1).anim;
        if (anim != null) {
            transaction.setCustomAnimations(anim[2], anim[3]);
        }
        List<Fragment> removed = new ArrayList<Fragment>();
        // Example: pages A, B, C with index 1 remove C, then B, and show A; a record whose
        // fragment is not found still leaves the stack.
        while (pages.size() > index) {
            Fragment fragment = findPage(pages.remove(pages.size() - 1));
            if (fragment != null) {
                transaction.remove(fragment);
                removed.add(fragment);
            }
        }
        Fragment top = getTopFragment();
        if (top != null) {
            transaction.show(top);
        }
        transaction.commitAllowingStateLoss();
        // Results go out in removal order, the top page first, so C delivers before B.
        for (Fragment fragment : removed) {
            if (fragment instanceof CorePageFragment) {
                CorePageFragment page = (CorePageFragment) fragment;
                page.deliverResult(page.resultCode, page.resultData);
            }
        }
    }

    /**
     * A page in the stack: its name, its unique fragment tag and its animations.
     */
    private static class PageRecord implements Serializable {
        final String name;
        final String tag;
        final int[] anim;
        /**
         * Not serialised: set when this instance added the fragment, null after a restore.
         */
        transient Fragment fragment;

        PageRecord(String name, String tag, int[] anim) {
            this.name = name;
            this.tag = tag;
            this.anim = anim;
        }
    }

    /**
     * Gets each touch on the activity, before its views do.
     */
    public interface OnTouchEventListener {
        /**
         * Called in the order added and only while gestures are enabled; returning true marks the
         * touch handled without stopping the other listeners.
         */
        boolean onTouchEvent(MotionEvent event);
    }

    public interface PageTouchListener {
        /**
         * Called after every OnTouchEventListener, under the same rules.
         */
        boolean onPageTouch(MotionEvent event);
    }
}
