// Replacement for the pull-to-refresh library: a layout around a scrolling view that refreshes when pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance is half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private LoadingLayout dragging;
    private float initialY;
    private int pullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (56 * getResources().getDisplayMetrics().density);
        // The header and footer are single text labels with an arrow character, unlike the
        // library's loading layouts, which show an image and a progress spinner.
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…", "↓ ");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…", "↑ ");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setShowIndicator(boolean showIndicator) {
        header.showIndicator = showIndicator;
        footer.showIndicator = showIndicator;
        header.update();
        footer.update();
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.setPullLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.setRefreshingLabel(label);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.setReleaseLabel(label);
                }
            }

            private LoadingLayout[] selected() {
                if (includeStart && includeEnd) {
                    return new LoadingLayout[] { header, footer };
                }
                return includeStart ? new LoadingLayout[] { header }
                        : includeEnd ? new LoadingLayout[] { footer } : new LoadingLayout[0];
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header as refreshing and calls the listener as a pull from the start would. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored: the header jumps straight to full height, where the library scrolls
        // it into view only when doScroll is true.
        if (!refreshing) {
            startRefreshing(header);
        }
    }

    /**
     * The header and footer drop to height 0 at once, where the library scrolls them back
     * smoothly.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = null;
        header.show(0, LoadingLayout.PULL);
        footer.show(0, LoadingLayout.PULL);
    }

    private boolean readyForPull(float dy) {
        if (dy > 0) {
            return mode.allowsStart() && !refreshableView.canScrollVertically(-1);
        }
        return mode.allowsEnd() && !refreshableView.canScrollVertically(1);
    }

    /** A drag starts once the finger has moved past the slop towards an edge that can be pulled. */
    private void checkDragStart(float dy) {
        if (dragging == null && Math.abs(dy) > touchSlop && readyForPull(dy)) {
            dragging = dy > 0 ? header : footer;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY() - initialY);
                break;
            default:
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return readyForPull(1) || readyForPull(-1);
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                checkDragStart(dy);
                if (dragging != null) {
                    pullDistance = (int) Math.max(0, (dragging == header ? dy : -dy) / FRICTION);
                    dragging.show(pullDistance, pullDistance >= threshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == null) {
                    return false;
                }
                if (pullDistance >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(dragging);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return dragging != null;
        }
    }

    private void startRefreshing(LoadingLayout layout) {
        refreshing = true;
        dragging = null;
        layout.show(threshold, LoadingLayout.REFRESHING);
        if (listener != null) {
            if (layout == header) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    /** The header or footer: one centred label whose height follows the pull. */
    private static final class LoadingLayout extends TextView implements ILoadingLayout {

        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        private final CharSequence[] labels;
        private final String indicator;
        boolean showIndicator = true;
        private int state = PULL;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing,
                      String indicator) {
            super(context);
            this.labels = new CharSequence[] { pull, release, refreshing };
            this.indicator = indicator;
            setGravity(Gravity.CENTER);
            update();
        }

        /**
         * The pull is shown by changing this label's height directly, not by scrolling the whole
         * layout as the library does.
         */
        void show(int height, int state) {
            this.state = state;
            update();
            getLayoutParams().height = height;
            requestLayout();
        }

        void update() {
            boolean arrow = showIndicator && state != REFRESHING;
            setText(arrow ? indicator + labels[state] : labels[state]);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            labels[PULL] = label;
            update();
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            labels[RELEASE] = label;
            update();
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            labels[REFRESHING] = label;
            update();
        }
    }
}
