/*
 * Lays out a GridView with full-width header and footer rows around the adapter's items, and draws
 * divider lines between cells. Headers are kept as HeaderItems, and when any exist, setAdapter
 * wraps the caller's adapter in HeaderGridAdapter. That adapter maps each grid position to header
 * rows, then the wrapped items padded to a whole row, then footer rows. Each header or footer row
 * is one real view in its first column plus invisible fillers, so onMeasure and setNumColumns push
 * the column count and a measured row height into the adapter. Click listeners are wrapped so
 * callers receive positions counted from the first wrapped item.
 */
package com.obbelix.bangbang.collect.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class HeaderGridView extends GridView {

    public static boolean DEBUG = false;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Last value passed to setNumColumns; the fallback when the column count cannot be read by
     * reflection.
     */
    private int numColumns = -1;
    private Paint dividerPaint;
    /**
     * Scratch view passed as convertView when measuring row height; cleared on detach.
     */
    private View measureView = null;
    /**
     * Height of one item row, -1 until measured; once positive it is returned on every later call.
     */
    private int cachedRowHeight = -1;
    private ArrayList<HeaderItem> headerViews = new ArrayList<HeaderItem>();
    private ArrayList<HeaderItem> footerViews = new ArrayList<HeaderItem>();
    private ItemClickDispatcher itemClickHandler;
    /**
     * Adapter as the caller passed it, before any header wrapping.
     */
    private ListAdapter originalAdapter;

    public HeaderGridView(Context context) {
        super(context);
        initPaint();
        doNothing();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        doNothing();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
        doNothing();
    }

    private void doNothing() {

    }

    private void initPaint() {
        dividerPaint = new Paint();
        // 1 px stroke; the color comes from setDividerColor, otherwise Paint's default black.
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setStyle(Paint.Style.STROKE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNumColumnsCompatible() {
        if (Build.VERSION.SDK_INT >= 11) {
            return super.getNumColumns();
        } else {
            try {
                Field numColumnsField = GridView.class.getDeclaredField("mNumColumns");
                numColumnsField.setAccessible(true);
                return numColumnsField.getInt(this);
            } catch (Exception e) {
                if (numColumns != -1) {
                    return numColumns;
                }
                throw new RuntimeException("Can not determine the mNumColumns for this API platform, please call setNumColumns to set it.");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getColumnWidthCompatible() {
        if (Build.VERSION.SDK_INT >= 16) {
            return super.getColumnWidth();
        } else {
            try{
                Field columnWidthField = GridView.class.getDeclaredField("mColumnWidth");
                columnWidthField.setAccessible(true);
                return columnWidthField.getInt(this);
            }catch(final NoSuchFieldException e){
                throw new RuntimeException(e);
            }catch (final IllegalAccessException e){
                throw new RuntimeException(e);
            }
        }
    }

    private ItemClickDispatcher getItemClickHandler() {
        if (itemClickHandler == null) {
            itemClickHandler = new ItemClickDispatcher();
        }
        return itemClickHandler;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = getChildAt(1);
        if (view != null) {
            int columnsCounts = getWidth() / view.getWidth();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                view = getChildAt(i);
                if ((i + 1) % columnsCounts == 0) {
                    canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), dividerPaint);
                } else if ((i + 1) > (childCount - (childCount % columnsCounts))) {
                    canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), dividerPaint);
                } else {
                    if (i > 2) {
                        canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), dividerPaint);
                    }
                    canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), dividerPaint);
                }

            }
        }
    }

    public int getFooterViewCount() {
        return this.footerViews.size();
    }

    public int getHeaderViewCount() {
        return this.headerViews.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int getHorizontalSpacing() {
        // Below API 16 reads private mHorizontalSpacing by reflection; any failure leaves 0.
        int spacing = 0;
        try {
            if (Build.VERSION.SDK_INT < 16) {
                Field horizontalSpacingField = GridView.class.getDeclaredField("mHorizontalSpacing");
                horizontalSpacingField.setAccessible(true);
                return horizontalSpacingField.getInt(this);
            } else {
                spacing = super.getHorizontalSpacing();
            }
        } catch (Exception e) {

        }
        return spacing;
    }

    public ListAdapter getOriginalAdapter() {
        return this.originalAdapter;
    }

    /**
     * Measures the first wrapped item, at position columns × headers in the installed adapter, at
     * the exact column width and unbounded height. Returns -1 when the adapter holds nothing
     * beyond header and footer cells; with 3 columns and 1 header, a count of 3 means no items.
     * setAdapter calls this before super.setAdapter, so it measures against whatever adapter is
     * already installed; onMeasure passes the value again later.
     */
    public int getRowHeight() {
        if (this.cachedRowHeight > 0) {
            return this.cachedRowHeight;
        }
        ListAdapter adapter = getAdapter();
        int columnsCounts = getNumColumnsCompatible();
        if (adapter != null && adapter.getCount() > (headerViews.size() + footerViews.size()) * columnsCounts) {
            int columnWidth = getColumnWidthCompatible();
            int position = columnsCounts * headerViews.size();
            // Reusing measureView as convertView lets repeated measuring recycle one view.
            View childView = getAdapter().getView(position, measureView, this);
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) childView.getLayoutParams();
            if (lp == null) {
                // Items without params get AbsListView ones so lp.width and lp.height can be read
                // for the measure specs.
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                childView.setLayoutParams(lp);
            }
            int rowHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
            childView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), 0, lp.width),rowHeightSpec);
            measureView = childView;
            int rowHeight = childView.getMeasuredHeight();
            cachedRowHeight = rowHeight;
            return rowHeight;
        } else {
            return -1;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int getVerticalSpacing() {
        // Same pattern as getHorizontalSpacing, for mVerticalSpacing.
        int spacing = 0;
        try {
            if (Build.VERSION.SDK_INT < 16) {
                Field verticalSpacingField = GridView.class.getDeclaredField("mVerticalSpacing");
                verticalSpacingField.setAccessible(true);
                return verticalSpacingField.getInt(this);
            } else {
                spacing = super.getVerticalSpacing();
            }
        } catch (Exception e) {
        }
        return spacing;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the scratch view so it is not reused as convertView after detach.
        this.measureView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        // After the grid measures itself, the wrapper gets the current column count and row height
        // so filler and padding cells match; setColumnCount notifies observers only on a change.
        if (adapter != null && adapter instanceof HeaderGridAdapter) {
            ((HeaderGridAdapter) adapter).setColumnCount(getNumColumnsCompatible());
            ((HeaderGridAdapter) adapter).setRowHeight(getRowHeight());
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.originalAdapter = adapter;
        // With no header or footer rows at this moment, the adapter is installed unwrapped.
        if ((this.headerViews.size() > 0) || (this.footerViews.size() > 0)) {
            HeaderGridAdapter headerGridAdapter = new HeaderGridAdapter(this.headerViews, this.footerViews, adapter);
            int numColumns = getNumColumnsCompatible();
            // A count of 1 or less keeps the wrapper's default of 1.
            if (numColumns > 1) {
                headerGridAdapter.setColumnCount(numColumns);
            }
            headerGridAdapter.setRowHeight(getRowHeight());
            super.setAdapter(headerGridAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
    }

    public void setClipChildrenSupper(boolean clipChildren) {
        super.setClipChildren(false);
    }

    /**
     * Adds v as a row above the items, neither selectable nor carrying data. Call it before
     * setAdapter, which wraps the adapter only when there are header rows.
     */
    public void addHeaderView(View v) {
        HeaderItem item = new HeaderItem();
        // The frame gives HeaderItem the ViewGroup its view field needs; selectable stays false
        // and data null.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(v);
        item.view = frame;
        headerViews.add(item);
    }

    public void setDividerColor(int color) {
        this.dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Cached as the fallback for getNumColumnsCompatible and pushed to a wrapper so its
        // position mapping follows the new count.
        this.numColumns = numColumns;
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof HeaderGridAdapter) {
            ((HeaderGridAdapter) adapter).setColumnCount(numColumns);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // GridView gets the shared dispatcher, which forwards to this listener with positions
        // shifted past the header cells.
        super.setOnItemClickListener(getItemClickHandler());
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
        super.setOnItemLongClickListener(getItemClickHandler());
    }

    private class ItemClickDispatcher implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (itemClickListener != null) {
                // With 3 columns and 1 header row, grid position 5 becomes item 2; header cells
                // give negative positions and are dropped.
                position = position - (getHeaderViewCount() * getNumColumnsCompatible());
                if (position >= 0) {
                    itemClickListener.onItemClick(adapterView, view, position, id);
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (itemLongClickListener != null) {
                position = position - (getHeaderViewCount() * getNumColumnsCompatible());
                if (position >= 0) {
                    itemLongClickListener.onItemLongClick(adapterView, view, position, id);
                }
            }
            // Reports the long click as handled in every case, including with no listener or on a
            // header cell.
            return true;
        }
    }
    /**
     * With 2 headers, 3 columns, 7 items and no footers, positions 0–5 are header cells, 6–12
     * items and 13–14 padding, so getCount is 15.
     */
    private static class HeaderGridAdapter implements Filterable, WrapperListAdapter {
        /**
         * Notified when the column count changes; grid observers also hear wrapped data changes
         * through registerDataSetObserver.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        ArrayList<HeaderItem> footerItems;
        ArrayList<HeaderItem> headerItems;
        private int columnCount = 1;
        private final ListAdapter wrappedAdapter;
        /**
         * Used when a null header or footer list is passed.
         */
        static final ArrayList<HeaderItem> EMPTY_LIST = new ArrayList<HeaderItem>();
        boolean allItemsEnabled;
        private final boolean wrappedFilterable;
        private int rowHeight = -1;
        private boolean headerFooterEnabled = true;
        private boolean hasTopSpacer = false;

        public HeaderGridAdapter(ArrayList<HeaderItem> headerItems,
                                 ArrayList<HeaderItem> footerItems, ListAdapter adapter) {
            this.wrappedAdapter = adapter;
            this.wrappedFilterable = adapter instanceof Filterable;
            this.headerItems = headerItems == null ? EMPTY_LIST : headerItems;
            this.footerItems = footerItems == null ? EMPTY_LIST : footerItems;
            // Computed once here from the header and footer flags.
            this.allItemsEnabled = (areAllSelectable(this.headerItems))
                    && (areAllSelectable(this.footerItems));
        }

        private boolean areAllSelectable(ArrayList<HeaderItem> itemArray) {
            if (itemArray != null) {
                Iterator<HeaderItem> iterator = itemArray.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().selectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        // Wrapped item count rounded up to a full row
        private int getPaddedWrappedCount() {
            // 7 items in 3 columns: ceil(7 / 3) = 3 rows, so 9; needs a non-null wrapped adapter.
            return (int) (Math.ceil(1.0f * this.wrappedAdapter.getCount() / this.columnCount) * this.columnCount);
        }

        public int getHeaderCount() {
            return headerItems.size();
        }

        public void setColumnCount(int columnCount) {
            // Ignores counts below 1 and unchanged values, so observers are notified only on a
            // real change.
            if ((columnCount >= 1) && (this.columnCount != columnCount)) {
                this.columnCount = columnCount;
                notifyItemsChanged();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            if (this.wrappedAdapter != null) {
                // Headers from addHeaderView are not selectable, so with any header this is false.
                return (this.allItemsEnabled) && (this.wrappedAdapter.areAllItemsEnabled());
            }
            return true;
        }

        public int getFooterCount() {
            return this.footerItems.size();
        }

        public void setRowHeight(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        public void notifyItemsChanged() {
            this.dataSetObservable.notifyChanged();
        }

        @Override
        public int getCount() {
            if (this.wrappedAdapter != null) {
                return (getFooterCount() + getHeaderCount()) * this.columnCount + getPaddedWrappedCount();
            }
            return (getFooterCount() + getHeaderCount()) * this.columnCount;
        }

        @Override
        public Filter getFilter() {
            return this.wrappedFilterable ? ((Filterable) this.wrappedAdapter).getFilter() : null;
        }

        @Override
        public Object getItem(int position) {
            int headerCount = getHeaderCount() * this.columnCount;
            if (position < headerCount) {
                // Only the first cell of a header row carries the row's data; filler cells return
                // null.
                return position % this.columnCount == 0 ? this.headerItems.get(position / this.columnCount).data
                        : null;
            } else {
                int dataPosition = position - headerCount;
                int paddedCount = 0;
                if (this.wrappedAdapter != null) {
                    paddedCount = getPaddedWrappedCount();
                    if (dataPosition < paddedCount) {
                        // Padding cells past the wrapped count return null.
                        return dataPosition < this.wrappedAdapter.getCount() ? this.wrappedAdapter
                                .getItem(dataPosition) : null;
                    }
                }
                dataPosition = dataPosition - paddedCount;
                return dataPosition % this.columnCount == 0 ? this.footerItems.get(dataPosition / this.columnCount).data
                        : null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Only real wrapped items have ids; headers, padding and footers give -1.
            int headerCount = getHeaderCount() * this.columnCount;
            if ((this.wrappedAdapter != null) && (position >= headerCount)) {
                int dataPosition = position - headerCount;
                if (dataPosition < this.wrappedAdapter.getCount()) {
                    return this.wrappedAdapter.getItemId(dataPosition);
                }
            }
            return -1L;
        }

        @Override
        public int getItemViewType(int position) {
            // -2 is AdapterView's header-or-footer type, which AbsListView does not recycle, and
            // it stays for the first cell of each header and footer row. Fillers in header row r
            // get baseOffset + 1 + r, and padding cells baseOffset + headers + 1. With one wrapped
            // type, 2 headers and 3 columns, header fillers are types 1 and 2 and padding type 3,
            // within getViewTypeCount of 4.
            int headerCount = getHeaderCount() * this.columnCount;
            // Wrapped types occupy 0 to their count minus 1; the extra types start above that.
            int baseOffset = this.wrappedAdapter == null ? 0 : this.wrappedAdapter.getViewTypeCount() - 1;
            int viewType = -2;
            if ((this.headerFooterEnabled) && (position < headerCount)) {
                if ((position == 0) && (this.hasTopSpacer)) {
                    viewType = baseOffset + this.headerItems.size() + this.footerItems.size() + 1 + 1;
                }
                if (position % this.columnCount != 0) {
                    viewType = baseOffset + 1 + position / this.columnCount;
                }
            }
            int dataPosition = position - headerCount;
            int paddedCount = 0;
            if (this.wrappedAdapter != null) {
                paddedCount = getPaddedWrappedCount();
                if ((dataPosition >= 0) && (dataPosition < paddedCount)) {
                    if (dataPosition < this.wrappedAdapter.getCount()) {
                        viewType = this.wrappedAdapter.getItemViewType(dataPosition);
                    } else if (this.headerFooterEnabled) {
                        viewType = baseOffset + this.headerItems.size() + 1;
                    }
                }
            }
            if (this.headerFooterEnabled) {
                dataPosition = dataPosition - paddedCount;
                // Fillers in footer row r get baseOffset + headers + 2 + r, after the padding
                // type.
                if ((dataPosition >= 0) && (dataPosition < getCount()) && (dataPosition % this.columnCount != 0)) {
                    viewType = baseOffset + 1 + this.headerItems.size();
                    viewType += (1 + dataPosition / this.columnCount);
                }

            }
            if (DEBUG) {
            }

            return viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (DEBUG) {
            }
            int headerCount = getHeaderCount() * this.columnCount;
            if (position < headerCount) {
                View headerView = this.headerItems.get(position / this.columnCount).view;
                if (position % this.columnCount == 0) {
                    convertView = headerView;
                } else {
                    if (convertView == null) {
                        convertView = new View(parent.getContext());
                    }
                    convertView.setVisibility(View.INVISIBLE);
                    convertView.setMinimumHeight(headerView.getHeight());
                }
                return convertView;
            } else {
                int dataPosition = position - headerCount;
                int paddedCount = 0;
                if (this.wrappedAdapter != null) {
                    paddedCount = getPaddedWrappedCount();
                    if (dataPosition < paddedCount) {
                        if (dataPosition < this.wrappedAdapter.getCount()) {
                            convertView = this.wrappedAdapter.getView(dataPosition, convertView, parent);
                            return convertView;
                        }

                        if (convertView == null) {
                            convertView = new View(parent.getContext());
                        }
                        convertView.setVisibility(View.INVISIBLE);
                        // Padding cells take the measured rowHeight so the last partial row
                        // matches the others.
                        convertView.setMinimumHeight(this.rowHeight);

                        return convertView;
                    }
                }

                dataPosition = dataPosition - paddedCount;
                if (dataPosition < getCount()) {
                    View footerView = this.footerItems.get(dataPosition / this.columnCount).view;

                    if (position % this.columnCount == 0) {
                        convertView = footerView;
                    } else {
                        if (convertView == null) {
                            convertView = new View(parent.getContext());
                        }
                        convertView.setVisibility(View.INVISIBLE);
                        convertView.setMinimumHeight(footerView.getHeight());
                    }
                    return convertView;
                }
                throw new ArrayIndexOutOfBoundsException(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            // One type per header row and footer row for its fillers, plus one for padding, on top
            // of the wrapped adapter's types.
            int baseCount = this.wrappedAdapter == null ? 1 : this.wrappedAdapter.getViewTypeCount();
            if (this.headerFooterEnabled) {
                baseCount += this.headerItems.size() + 1 + this.footerItems.size();
                if (this.hasTopSpacer) {
                    baseCount++;
                }
            }
            if (DEBUG) {
            }
            return baseCount;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return this.wrappedAdapter;
        }

        @Override
        public boolean hasStableIds() {
            return (this.wrappedAdapter != null) && (this.wrappedAdapter.hasStableIds());
        }

        @Override
        public boolean isEmpty() {
            // Reflects only the wrapped items; header rows do not make the grid count as
            // non-empty.
            return (this.wrappedAdapter == null) || (this.wrappedAdapter.isEmpty());
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCount = getHeaderCount() * this.columnCount;
            if (position < headerCount) {
                // Filler cells are disabled; the first cell follows the header's selectable flag,
                // false for addHeaderView.
                return position % this.columnCount == 0 && this.headerItems.get(position / this.columnCount).selectable;
            } else {
                int dataPosition = position - headerCount;
                int paddedCount = 0;
                if (this.wrappedAdapter != null) {
                    paddedCount = getPaddedWrappedCount();
                    if (dataPosition < paddedCount) {
                        // Padding cells are disabled.
                        return dataPosition < this.wrappedAdapter.getCount()
                                && this.wrappedAdapter.isEnabled(dataPosition);
                    }
                }
                dataPosition -= paddedCount;
                return dataPosition % this.columnCount == 0 && this.footerItems.get(dataPosition / this.columnCount).selectable;
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering with both means the grid refreshes on the wrapper's column-count change
            // as well as on wrapped data changes.
            this.dataSetObservable.registerObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.unregisterObserver(observer);
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * One header or footer row: its frame, the data getItem returns, and whether the row is
     * enabled.
     */
    private static class HeaderItem {
        public ViewGroup view;
        public Object data;
        public boolean selectable;
    }
}
