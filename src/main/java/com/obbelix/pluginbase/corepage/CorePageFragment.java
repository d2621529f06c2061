/*
 * Provides a base fragment whose navigation calls are carried out by a CorePageManager, found
 * lazily from the host activity or, failing that, from the top CorePageActivity. Most of the open,
 * start, goto and back variants fill in defaults and end in one of the manager's openPage,
 * openPageForResult, gotoPage or popPage calls. Results travel two ways. setFragmentResult stores
 * a code and intent in package-visible fields for when this page closes, and deliverResult reports
 * to a registered OnResultListener, tagged with this page's requestCode. Fields marked
 * SaveWithFragment are written to the saved-state Bundle by onSaveInstanceState, but are read back
 * only when a subclass calls restoreAnnotatedFields.
 */
package com.obbelix.pluginbase.corepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CorePage;
import com.obbelix.pluginbase.corepage.core.CorePageManager;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Base fragment for pages driven by a CorePageManager. Every navigation call goes through
 * getPageManager(). When no manager is found, the call does nothing, or returns null or false.
 */
public class CorePageFragment extends Fragment {
    /**
     * Holds the simple name of CorePage, not of this class.
     */
    private static final String TAG = CorePage.class.getSimpleName();
    /**
     * Cached by getPageManager; stays null until a lookup succeeds.
     */
    private CorePageManager pageManager;
    private String pageKey;
    /**
     * Defaults to 0 and is set only through setRequestCode; deliverResult reports it to the
     * listener.
     */
    private int requestCode;
    /**
     * A single listener; setResultListener replaces any earlier one, and null turns reporting off.
     */
    private OnResultListener resultListener;
    // The result set by setFragmentResult, handed on when this page closes.
    int resultCode = Activity.RESULT_CANCELED;
    /**
     * Package-visible, like resultCode and resultSet, so other classes in this package can read
     * the stored result directly.
     */
    Intent resultData;
    /**
     * Marks that setFragmentResult was called, which tells an explicit RESULT_CANCELED apart from
     * the default.
     */
    boolean resultSet;

    /**
     * A public no-argument constructor is needed because the fragment framework re-creates
     * fragments by reflection when it restores state.
     */
    public CorePageFragment() {
    }

    /**
     * Reads back each SaveWithFragment field under its own field name, which is the key
     * onSaveInstanceState wrote it under. The bundle must not be null, since a
     * NullPointerException from a getter is not caught here. Only fields declared on the runtime
     * subclass itself are scanned; fields inherited from a superclass are skipped.
     */
    protected void restoreAnnotatedFields(Bundle savedInstanceState) {
        Field[] fields = this.getClass().getDeclaredFields();
        // Needed so private annotated fields can be written.
        Field.setAccessible(fields, true);
        Field[] fieldArray = fields;
        int fieldCount = fields.length;

        for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
            Field field = fieldArray[fieldIndex];
            Annotation[] annotations = field.getDeclaredAnnotations();
            Annotation[] annotationArray = annotations;
            int annotationCount = annotations.length;

            for (int annotationIndex = 0; annotationIndex < annotationCount; ++annotationIndex) {
                Annotation annotation = annotationArray[annotationIndex];
                // A field with no SaveWithFragment annotation is left untouched, as is one whose
                // type matches none of the branches below.
                if (annotation instanceof SaveWithFragment) {
                    try {
                        String name = field.getName();
                        Class fieldClazz = field.getType();
                        // For an absent key, primitive getters return 0 or false and object
                        // getters return null. So a missing entry resets the field instead of
                        // leaving its current value.
                        if (fieldClazz != Integer.TYPE && fieldClazz != Integer.class) {
                            // String is tested before Serializable because String is itself
                            // Serializable. Moving it down would read strings through
                            // getSerializable.
                            if (String.class.isAssignableFrom(fieldClazz)) {
                                field.set(this, savedInstanceState.getString(name));
                            } else if (Serializable.class.isAssignableFrom(fieldClazz)) {
                                field.set(this, savedInstanceState.getSerializable(name));
                            } else if (fieldClazz != Long.TYPE && fieldClazz != Long.class) {
                                if (fieldClazz != Short.TYPE && fieldClazz != Short.class) {
                                    if (fieldClazz != Boolean.TYPE && fieldClazz != Boolean.class) {
                                        if (fieldClazz != Byte.TYPE && fieldClazz != Byte.class) {
                                            if (fieldClazz != Character.TYPE && fieldClazz != Character.class) {
                                                if (CharSequence.class.isAssignableFrom(fieldClazz)) {
                                                    field.set(this, savedInstanceState.getCharSequence(name));
                                                } else if (fieldClazz != Float.TYPE && fieldClazz != Float.class) {
                                                    if (fieldClazz != Double.TYPE && fieldClazz != Double.class) {
                                                        if (String[].class.isAssignableFrom(fieldClazz)) {
                                                            field.set(this, savedInstanceState.getStringArray(name));
                                                        } else if (Parcelable.class.isAssignableFrom(fieldClazz)) {
                                                            field.set(this, savedInstanceState.getParcelable(name));
                                                        } else if (Bundle.class.isAssignableFrom(fieldClazz)) {
                                                            field.set(this, savedInstanceState.getBundle(name));
                                                        }
                                                    } else {
                                                        field.setDouble(this, savedInstanceState.getDouble(name));
                                                    }
                                                } else {
                                                    field.setFloat(this, savedInstanceState.getFloat(name));
                                                }
                                            } else {
                                                field.setChar(this, savedInstanceState.getChar(name));
                                            }
                                        } else {
                                            field.setByte(this, savedInstanceState.getByte(name));
                                        }
                                    } else {
                                        field.setBoolean(this, savedInstanceState.getBoolean(name));
                                    }
                                } else {
                                    field.setShort(this, savedInstanceState.getShort(name));
                                }
                            } else {
                                field.setLong(this, savedInstanceState.getLong(name));
                            }
                        } else {
                            // Checked first, so both int and Integer fields are restored through
                            // getInt, which gives 0 for a missing key.
                            field.set(this, savedInstanceState.getInt(name));
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Ignored when no manager is found.
     */
    protected final void setGestureEnabled(boolean enabled) {
        // Delegates the gesture switch to the manager.
        CorePageManager manager = this.getPageManager();
        if (manager != null) {
            manager.setGestureEnabled(enabled);
        }

    }

    public int getRequestCode() {
        return this.requestCode;
    }

    /**
     * Always added to the back stack and opened in this activity.
     */
    public final Fragment startPage(String pageName, Bundle bundle, CoreAnim anim) {
        return this.startPageWithAnimIds(pageName, bundle, CoreSwitchBean.convertAnimations(anim), true);
    }

    /**
     * Never opens a new activity; only the back-stack choice is left to the caller.
     */
    public final Fragment startPageWithBackStack(String pageName, Bundle bundle, CoreAnim anim, boolean addToBackStack) {
        return this.startPageWithAnimIdsFull(pageName, bundle, CoreSwitchBean.convertAnimations(anim), addToBackStack, false);
    }

    /**
     * Converts the CoreAnim to animation ids, then takes the same path as the other start calls.
     */
    public final Fragment startPageFull(String pageName, Bundle bundle, CoreAnim anim, boolean addToBackStack, boolean newActivity) {
        return this.startPageWithAnimIdsFull(pageName, bundle, CoreSwitchBean.convertAnimations(anim), addToBackStack, newActivity);
    }

    /**
     * Opened in this activity and added to the back stack. This fragment is handed to the manager
     * as the requester.
     */
    public final Fragment startPageForResult(String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.startPageForResultFlag(false, pageName, bundle, anim, requestCode);
    }

    /**
     * Always adds the page to the back stack; only the choice of a new activity is exposed.
     */
    public final Fragment startPageForResultFlag(boolean newActivity, String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.startPageForResultFlagFull(newActivity, pageName, bundle, anim, requestCode, true);
    }

    /**
     * Unlike startPageWithAnimIdsFull, pageName is not checked for null here and goes to the
     * manager as given. The CoreAnim is passed whole rather than converted to ids first.
     */
    public final Fragment startPageForResultFlagFull(boolean newActivity, String pageName, Bundle bundle, CoreAnim anim, int requestCode, boolean addToBackStack) {
        CorePageManager manager = this.getPageManager();
        Fragment fragment = null;
        if (manager != null) {
            CoreSwitchBean p = new CoreSwitchBean(pageName, bundle, anim, addToBackStack, newActivity);
            // Set before opening so the code travels with the request.
            p.setRequestCode(requestCode);
            fragment = manager.openPageForResult(p, this);
        }

        // Null when no manager is available.
        return fragment;
    }

    /**
     * Hook run first by onFragmentResult, before onPageResult, with the same three values.
     */
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reports with this page's own requestCode, which is 0 unless setRequestCode was called. With
     * no listener, the result is dropped.
     */
    public void deliverResult(int resultCode, Intent intent) {
        // The code reported is this page's own, not the resultCode argument. For example, after
        // setRequestCode(7), deliverResult(RESULT_OK, data) calls onPageResult(7, RESULT_OK,
        // data).
        if (this.resultListener != null) {
            this.resultListener.onPageResult(this.requestCode, resultCode, intent);
        }

    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void onPageReady(Bundle bundle) {
    }

    public void setResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Takes ready-made animation ids and never opens a new activity.
     */
    public final Fragment startPageWithAnimIds(String pageName, Bundle bundle, int[] animIds, boolean addToBackStack) {
        return this.startPageWithAnimIdsFull(pageName, bundle, animIds, addToBackStack, false);
    }

    /**
     * A null pageName returns null without asking the manager.
     */
    public final Fragment startPageWithAnimIdsFull(String pageName, Bundle bundle, int[] animIds, boolean addToBackStack, boolean newActivity) {
        Fragment fragment = null;
        if (pageName != null) {
            CorePageManager manager = this.getPageManager();
            if (manager != null) {
                // The ids are handed over as given, so the array passed in here is the one the
                // manager sees.
                CoreSwitchBean pageNode = new CoreSwitchBean(pageName, bundle, animIds, addToBackStack, newActivity);
                fragment = manager.openPage(pageNode);
            }
        }

        return fragment;
    }

    /**
     * A null name pops the current page. A name already in the stack jumps back to it. A name not
     * in the stack also just pops, so an unknown target is never opened fresh here.
     */
    public final void navigateTo(String pageName, Bundle params) {
        // For example, if "detail" is in the stack, navigateTo("detail", b) calls gotoPage with a
        // CoreSwitchBean that carries b. If it is not, the same call only pops the current page.
        CorePageManager manager = this.getPageManager();
        if (manager != null) {
            if (pageName == null) {
                manager.popPage();
            } else if (this.isPageInStack(pageName)) {
                manager.gotoPage(new CoreSwitchBean(pageName, params));
            } else {
                manager.popPage();
            }
        }

    }

    /**
     * Delegates to the manager; this class does not itself choose which pages are finished.
     */
    public final void finishPages() {
        CorePageManager manager = this.getPageManager();
        if (manager != null) {
            manager.finishPages();
        }

    }

    /**
     * Default returns false so the key is not consumed. Subclasses override it, and onKeyDown
     * forwards to it.
     */
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * False for a null key or when no manager is found.
     */
    public boolean isPageInStack(String pageKey) {
        boolean isPageInStack = false;
        if (pageKey != null) {
            CorePageManager manager = this.getPageManager();
            if (manager != null) {
                isPageInStack = manager.isPageInStack(pageKey);
            }
        }

        return isPageInStack;
    }

    /**
     * Slide with a back stack is the default for the two-argument openPage and for startFragment.
     */
    public final Fragment startPageSlide(String pageName, Bundle bundle) {
        return this.startPageWithAnimIds(pageName, bundle, CoreSwitchBean.convertAnimations(CoreAnim.slide), true);
    }

    /**
     * Goes through gotoPage, not openPage, and never to a new activity.
     */
    public Fragment startPageAnimated(String pageName, Bundle bundle, CoreAnim anim) {
        return this.replacePage(pageName, bundle, anim, false);
    }

    /**
     * False when no manager is found.
     */
    public boolean popToPage(String pageKey) {
        // pageKey goes to the manager without a null check, unlike isPageInStack.
        boolean result = false;
        CorePageManager manager = this.getPageManager();
        if (manager != null) {
            result = manager.popToPage(pageKey);
        }

        return result;
    }

    /**
     * The back-stack flag is always true here; only the activity choice varies, so every gotoPage
     * call on this class takes this path.
     */
    public Fragment replacePage(String pageName, Bundle bundle, CoreAnim anim, boolean newActivity) {
        CorePageManager manager = this.getPageManager();
        return manager != null ? manager.gotoPage(new CoreSwitchBean(pageName, bundle, anim, true, newActivity)) : null;
    }

    /**
     * Only deliverResult reads this value; the code passed to startPageForResultFlagFull goes on
     * the CoreSwitchBean instead.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageKey() {
        return this.pageKey;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Annotated fields are not restored here; a subclass must call restoreAnnotatedFields itself
     * with a non-null bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getPageKey() != null) {
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Writes each non-null SaveWithFragment field under its field name, so a field holding null is
     * left out and reads back through the restore defaults. As with restore, inherited fields are
     * not scanned.
     */
    public void onSaveInstanceState(Bundle outState) {
        Field[] fields = this.getClass().getDeclaredFields();
        Field.setAccessible(fields, true);
        Field[] fieldArray = fields;
        int fieldCount = fields.length;

        for (int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
            Field field = fieldArray[fieldIndex];
            Annotation[] annotations = field.getDeclaredAnnotations();
            Annotation[] annotationArray = annotations;
            int annotationCount = annotations.length;

            for (int annotationIndex = 0; annotationIndex < annotationCount; ++annotationIndex) {
                Annotation annotation = annotationArray[annotationIndex];
                if (annotation instanceof SaveWithFragment) {
                    try {
                        Object value = field.get(this);
                        // field.get returns primitive fields boxed, so the instanceof tests below
                        // also match int, long and the other primitives.
                        if (value != null) {
                            String name = field.getName();
                            // The order decides the put method. Integer comes first, so an int
                            // field is stored with putInt, which matches getInt in
                            // restoreAnnotatedFields.
                            if (value instanceof Integer) {
                                outState.putInt(name, (Integer) value);
                            } else if (value instanceof String) {
                                outState.putString(name, (String) field.get(this));
                            } else if (value instanceof Long) {
                                outState.putLong(name, (Long) value);
                            } else if (value instanceof Short) {
                                outState.putShort(name, (Short) value);
                            } else if (value instanceof Boolean) {
                                outState.putBoolean(name, (Boolean) value);
                            } else if (value instanceof Byte) {
                                outState.putByte(name, (Byte) value);
                            } else if (value instanceof Character) {
                                outState.putChar(name, (Character) value);
                            } else if (value instanceof CharSequence) {
                                outState.putCharSequence(name, (CharSequence) field.get(this));
                            } else if (value instanceof Float) {
                                outState.putFloat(name, (Float) value);
                            } else if (value instanceof Double) {
                                outState.putDouble(name, (Double) value);
                            } else if (value instanceof String[]) {
                                outState.putStringArray(name, (String[]) ((String[]) field.get(this)));
                            } else if (value instanceof Parcelable) {
                                outState.putParcelable(name, (Parcelable) field.get(this));
                            } else if (value instanceof Serializable) {
                                outState.putSerializable(name, (Serializable) field.get(this));
                            } else if (value instanceof Bundle) {
                                outState.putBundle(name, (Bundle) field.get(this));
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Called after the custom keys are written, so the base state is saved into the same
        // bundle.
        super.onSaveInstanceState(outState);
    }

    public void popPage() {
        // Always pops, because navigateTo treats a null name as a pop.
        this.navigateTo(null, null);
    }

    /**
     * Resolved lazily and cached. The host activity is tried first if it implements
     * CorePageManager, then the top CorePageActivity. Once found, the manager is never looked up
     * again. A null result is retried on the next call. Synchronized so concurrent first calls
     * share one lookup.
     */
    public CorePageManager getPageManager() {
        synchronized (this) {
            if (this.pageManager == null) {
                FragmentActivity activity = this.getActivity();
                if (activity != null && activity instanceof CorePageManager) {
                    this.pageManager = (CorePageManager) activity;
                }

                if (this.pageManager == null) {
                    // getActivity is null before onAttach and after onDetach, so this static
                    // fallback lets calls made then still reach a manager.
                    CorePageActivity topActivity = CorePageActivity.getTopActivity();
                    if (topActivity != null && topActivity instanceof CorePageManager) {
                        this.pageManager = (CorePageManager) topActivity;
                    }
                }
            }

            return this.pageManager;
        }
    }

    /**
     * Defaults to a slide animation with a back stack, by way of startPageSlide.
     */
    public final Fragment openPage(String pageName, Bundle bundle) {
        return this.startPageSlide(pageName, bundle);
    }

    /**
     * Always added to the back stack and opened in this activity.
     */
    public final Fragment openPage(String pageName, Bundle bundle, CoreAnim anim) {
        return this.startPage(pageName, bundle, anim);
    }

    /**
     * Never opens a new activity.
     */
    public final Fragment openPage(String pageName, Bundle bundle, CoreAnim anim, boolean addToBackStack) {
        return this.startPageWithBackStack(pageName, bundle, anim, addToBackStack);
    }

    public final Fragment openPage(String pageName, Bundle bundle, CoreAnim anim, boolean addToBackStack, boolean newActivity) {
        return this.startPageFull(pageName, bundle, anim, addToBackStack, newActivity);
    }

    /**
     * Opens in this activity and adds to the back stack.
     */
    public final Fragment openPageForResult(String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.startPageForResult(pageName, bundle, anim, requestCode);
    }

    /**
     * Always adds to the back stack.
     */
    public final Fragment openPageForResult(boolean newActivity, String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.startPageForResultFlag(newActivity, pageName, bundle, anim, requestCode);
    }

    public final Fragment openPageForResult(boolean newActivity, String pageName, Bundle bundle, CoreAnim anim, int requestCode, boolean addToBackStack) {
        return this.startPageForResultFlagFull(newActivity, pageName, bundle, anim, requestCode, addToBackStack);
    }

    /**
     * Back to the page when it is in the stack, with the new arguments handed to its
     * onFragmentDataReset; else it is opened.
     */
    public final Fragment gotoPage(String pageName, Bundle bundle, CoreAnim anim) {
        return this.startPageAnimated(pageName, bundle, anim);
    }

    /**
     * Same as the three-argument gotoPage, but with the new-activity choice exposed.
     */
    public final Fragment gotoPage(String pageName, Bundle bundle, CoreAnim anim, boolean newActivity) {
        return this.replacePage(pageName, bundle, anim, newActivity);
    }

    /**
     * Closes this page; the back key comes here too.
     */
    public void popToBack() {
        this.popPage();
    }

    /**
     * Defaults to finishing with the normal exit animation.
     */
    public void finishActivity() {
        this.finishActivity(true);
    }

    public void finishActivity(boolean withAnimation) {
        Activity activity = this.getActivity();
        if (activity != null) {
            // A null activity, such as after detach, makes this call do nothing.
            activity.finish();
            if (!withAnimation) {
                // Passing 0 for both animations right after finish suppresses the exit transition,
                // so finishActivity(false) closes without animation.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The result that the opener gets when this page closes.
     */
    public void setFragmentResult(int resultCode, Intent data) {
        // Calling it again overwrites the earlier code and intent, so the last call wins.
        this.resultCode = resultCode;
        this.resultData = data;
        this.resultSet = true;
    }

    /**
     * The result of a page that this one opened for a result.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Both hooks get the same values: onResultReceived first, then onPageResult.
        this.onResultReceived(requestCode, resultCode, data);
        this.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Second result hook, run after onResultReceived; empty by default.
     */
    public void onPageResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * gotoPage came back to this page with new arguments.
     */
    public void onFragmentDataReset(Bundle bundle) {
    }

    /**
     * True when the key is used up; else a back key closes the page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Everything goes to onPageKeyDown, so subclasses override that rather than this method.
        return this.onPageKeyDown(keyCode, event);
    }

    public boolean isCurrentPage(String pageName) {
        // Answered by a static check on CorePageActivity, not from this fragment's own state, so
        // any page name can be tested.
        return CorePageActivity.isTopPage(pageName);
    }

    public boolean isPageFinishing() {
        Activity activity = this.getActivity();
        // True if the fragment is detached, its activity is finishing, or the fragment itself is
        // being removed; any one is enough.
        return activity == null || activity.isFinishing() || this.isRemoving();
    }

    // Other names that callers use for the calls above.
    public final void finishPage() {
        this.popToBack();
    }

    public final void finishFragment() {
        this.popToBack();
    }

    public final void goBack() {
        this.popToBack();
    }

    public final void popBack() {
        this.popToBack();
    }

    public final void setPageResult(int resultCode, Intent data) {
        // Same as setFragmentResult; setResult and setActivityResult below forward there too.
        this.setFragmentResult(resultCode, data);
    }

    public final void setResult(int resultCode, Intent data) {
        this.setFragmentResult(resultCode, data);
    }

    public final void setActivityResult(int resultCode, Intent data) {
        this.setFragmentResult(resultCode, data);
    }

    public final Fragment backTo(String pageName, Bundle bundle, CoreAnim anim) {
        // Same as the three-argument gotoPage, so it goes back to the page in the stack or opens
        // it.
        return this.gotoPage(pageName, bundle, anim);
    }

    /**
     * Same as the four-argument openPageForResult, as is showFragment.
     */
    public final Fragment navigateForResult(String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.openPageForResult(pageName, bundle, anim, requestCode);
    }

    public final Fragment showFragment(String pageName, Bundle bundle, CoreAnim anim, int requestCode) {
        return this.openPageForResult(pageName, bundle, anim, requestCode);
    }

    public final Fragment openNewPage(String pageName, Bundle bundle, CoreAnim anim, boolean addToBackStack, boolean newActivity) {
        // Passes every flag through to the five-argument openPage.
        return this.openPage(pageName, bundle, anim, addToBackStack, newActivity);
    }

    public final Fragment startFragment(String pageName, Bundle bundle) {
        // Uses the slide default of the two-argument openPage.
        return this.openPage(pageName, bundle);
    }

    public final Fragment switchPage(String pageName, Bundle bundle, CoreAnim anim) {
        return this.gotoPage(pageName, bundle, anim);
    }

    public final boolean isFragmentTop(String pageName) {
        // Delegates to isCurrentPage, so it reflects the top page, not this fragment.
        return this.isCurrentPage(pageName);
    }

    /**
     * Gives the runtime subclass's name, not "CorePageFragment".
     */
    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * RUNTIME retention is required, since save and restore find fields by reading annotations
     * through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface SaveWithFragment {
    }

    /**
     * sourceRequestCode is the code the reporting page was given through setRequestCode.
     */
    public interface OnResultListener {
        void onPageResult(int sourceRequestCode, int resultCode, Intent data);
    }
}
