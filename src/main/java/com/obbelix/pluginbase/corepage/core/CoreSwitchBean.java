package com.obbelix.pluginbase.corepage.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.bangbang.R;

/**
 * A request to open a page: its registered name, arguments, the four animation ids of the
 * transaction (enter, exit, pop enter, pop exit), whether it goes on the back stack, whether it
 * opens in a new CorePageActivity, and the request code of a page opened for a result. Parcelable,
 * so it travels in the "switch_page" extra of the intent that starts a CorePageActivity.
 */
public class CoreSwitchBean implements Parcelable {

    private String pageName;
    private Bundle bundle;
    private int[] anim;
    private boolean addToBackStack = true;
    private boolean newActivity;
    private int requestCode = -1;

    public CoreSwitchBean(String pageName, Bundle bundle) {
        this(pageName, bundle, CoreAnim.slide);
    }

    public CoreSwitchBean(String pageName, Bundle bundle, CoreAnim coreAnim) {
        this(pageName, bundle, convertAnimations(coreAnim), true, false);
    }

    public CoreSwitchBean(String pageName, Bundle bundle, CoreAnim coreAnim, boolean addToBackStack,
                          boolean newActivity) {
        this(pageName, bundle, convertAnimations(coreAnim), addToBackStack, newActivity);
    }

    public CoreSwitchBean(String pageName, Bundle bundle, int[] anim, boolean addToBackStack,
                          boolean newActivity) {
        this.pageName = pageName;
        this.bundle = bundle;
        this.anim = anim;
        this.addToBackStack = addToBackStack;
        this.newActivity = newActivity;
    }

    protected CoreSwitchBean(Parcel in) {
        pageName = in.readString();
        bundle = in.readBundle(getClass().getClassLoader());
        anim = in.createIntArray();
        addToBackStack = in.readInt() == 1;
        newActivity = in.readInt() == 1;
        requestCode = in.readInt();
    }

    /**
     * The enter, exit, pop enter and pop exit animations of a transition; null for none.
     */
    public static int[] convertAnimations(CoreAnim coreAnim) {
        if (coreAnim == CoreAnim.present) {
            return new int[]{R.anim.push_up_in, 0, 0, R.anim.push_down_out};
        } else if (coreAnim == CoreAnim.fade) {
            return new int[]{R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out};
        } else if (coreAnim == CoreAnim.slide) {
            return new int[]{R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
                    R.anim.slide_right_out};
        } else if (coreAnim == CoreAnim.zoom) {
            return new int[]{R.anim.zoom_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.zoom_out};
        }
        return null;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int[] getAnim() {
        return anim;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public boolean isNewActivity() {
        return newActivity;
    }

    public void setNewActivity(boolean newActivity) {
        this.newActivity = newActivity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeBundle(bundle);
        dest.writeIntArray(anim);
        dest.writeInt(addToBackStack ? 1 : 0);
        dest.writeInt(newActivity ? 1 : 0);
        dest.writeInt(requestCode);
    }

    public static final Creator<CoreSwitchBean> CREATOR = new Creator<CoreSwitchBean>() {
        @Override
        public CoreSwitchBean createFromParcel(Parcel in) {
            return new CoreSwitchBean(in);
        }

        @Override
        public CoreSwitchBean[] newArray(int size) {
            return new CoreSwitchBean[size];
        }
    };
}
