/*
 * Base for feed list fragments: it holds the feed adapter, a Handler, and skin values shared by
 * subclasses, and it shows a small popup with a remove action over a feed item. showPopup tags the
 * remove button with the feed, and onClick passes that feed's fid to the subclass's removeFeed
 * before closing the popup. refreshItems reads the cached skin attributes into fields, forwards
 * them to the adapter, and then tells the OnLoadedListener.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.adapter.FeedsAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.model.BaseFeed;

import java.util.Comparator;
import java.util.List;

public abstract class BaseFeedListFragment extends BaseFragment implements View.OnClickListener {
    public FeedsAdapter feedsAdapter;
    protected Handler feedHandler;
    /**
     * Drawables are kept as ConstantState so every popup or view gets its own instance through
     * newDrawable instead of sharing one Drawable object.
     */
    protected Drawable.ConstantState popBackground = null;
    protected Drawable.ConstantState groupArrow = null;
    protected int popTextColor = Color.WHITE;
    protected int groupTitleColor = 0;
    protected int groupBgColor = 0;
    protected int lineColor = 0;
    protected Comparator<BaseFeed> feedComparator = new FeedComparator(this);
    private PopupWindow popupWindow;
    private OnLoadedListener listener;

    public void setHandler(Handler handler) {
        this.feedHandler = handler;
    }

    /**
     * Defaults to no popup support; subclasses can override this to opt in.
     */
    protected boolean supportsPopup() {
        return false;
    }

    public void showPopup(View parentView, BaseFeed feed) {
        // Any popup already open is closed first, so at most one is open at a time.
        dismissPopup();
        View contentView = LayoutInflater.from(getAppContext()).inflate(R.layout.view_feed_item_popup, null);
        if (popBackground != null) {
            contentView.setBackgroundDrawable(popBackground.newDrawable());
        }
        TextView removeView = (TextView) contentView.findViewById(R.id.skin_feed_item_popup_remove);
        removeView.setTextColor(popTextColor);
        removeView.setTag(feed);
        removeView.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Measuring with UNSPECIFIED gives the content's natural size, which the PopupWindow then
        // takes as its exact width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

        int[] location = new int[2];
        location[0] = (parentView.getLeft() + parentView.getRight()) / 2;
        location[1] = parentView.getTop();
        parentView.getLocationInWindow(location);

        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // The popup's bottom sits just above the item, overlapping it by 8 dp; for example, an
        // item at y=500 with a 120 px popup and density 2 gives 500 - 120 + 16 = 396.
        int yPos = (int) (location[1] - contentView.getMeasuredHeight() + 8 * dm.density);
        Rect rect = new Rect();
        View rootView = getActivity().getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(rect);
        int minY = rect.top;
        // The position is clamped to the top of the visible window frame, so a popup over an item
        // near the top, say at -10 with frame top 50, is shown at 50 instead of under the status
        // bar.
        yPos = yPos < minY ? minY : yPos;
        // The popup is centred across the screen width rather than over the item; for example, a
        // 1080 px screen and a 200 px popup give x = 440.
        popupWindow.showAtLocation(parentView.getRootView(), Gravity.NO_GRAVITY, dm.widthPixels / 2
                        - contentView.getMeasuredWidth() / 2,
                yPos);
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    protected abstract void removeFeed(String fid);

    @Override
    public boolean refreshItems() {
        // When the base skin step fails, nothing is applied and the listener is not notified.
        if (!super.refreshItems()) {
            return false;
        }

        List<ConfigStore.SkinAttr> attrs = getCachedItems();
        if (attrs != null) {
            SkinManager skinManager = SkinManager.getInstance(getAppContext());
            for (ConfigStore.SkinAttr attr : attrs) {
                String key = attr.name;
                String value = attr.value;
                // Unknown keys are ignored; if a key repeats, its last value wins.
                if ("popBackground".equals(key)) {
                    popBackground = skinManager.getConstantState(value);
                } else if ("popTextColor".equals(key)) {
                    popTextColor = skinManager.getColor(value);
                } else if ("groupArrow".equals(key)) {
                    groupArrow = skinManager.getConstantState(value);
                } else if ("groupTitle".equals(key)) {
                    groupTitleColor = skinManager.getColor(value);
                } else if ("groupBg".equals(key)) {
                    groupBgColor = skinManager.getColor(value);
                } else if ("lineColor".equals(key)) {
                    lineColor = skinManager.getColor(value);
                }
            }
            // The adapter gets the same attribute list so item views follow the same skin.
            if (feedsAdapter != null) {
                feedsAdapter.applySkin(attrs);
            }
        }

        if (listener != null) {
            listener.onLoaded();
        }
        return true;
    }

    public Handler getHandler() {
        if (feedHandler == null && getActivity() != null) {
            // The handler is fetched from the hosting activity on first use, which requires that
            // activity to be a FeedListActivity; without an attached activity this returns
            // whatever was set through setHandler, possibly null.
            feedHandler = ((FeedListActivity) getActivity()).getHandler();
        }
        return feedHandler;
    }

    public boolean dismissPopup() {
        // Returns true only if a visible popup was actually closed; clearing the field lets the
        // next showPopup start clean.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    public abstract void loadData();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_feed_item_popup_remove:
                // The tag holds the BaseFeed set in showPopup.
                removeFeed(((BaseFeed) view.getTag()).getFid());
                dismissPopup();
                break;
        }
    }

    public abstract boolean hasContent();

    public interface OnLoadedListener {
        public void onLoaded();
    }
}
