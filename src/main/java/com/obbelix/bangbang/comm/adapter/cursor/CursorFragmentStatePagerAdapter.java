/*
 * Feeds a ViewPager of fragments from a database cursor, one page per row, and tracks each live
 * fragment by its row's _id so pages can follow their rows when the cursor changes.
 * instantiateItem records fragment to id in itemIds and destroyItem removes it. swapCursor
 * rebuilds itemPositions (id to row position) and then calls notifyDataSetChanged, after which the
 * pager asks getItemPosition where each fragment now sits. Subclasses build each page in the
 * three-argument getItem, which is called with the cursor already on that row. Any cursor given
 * must have an _id column.
 */
package com.obbelix.bangbang.comm.adapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorFragmentStatePagerAdapter extends
        FragmentStatePagerAdapter {

    protected Context context;
    protected Cursor cursor;
    /**
     * True exactly when a non-null cursor is held; getCount, getItem and instantiateItem check it
     * before touching the cursor.
     */
    protected boolean cursorValid;
    protected int idColumnIndex;
    /**
     * Row _id to row position. It stays null until the first swapCursor, because initCursor does
     * not build it, so getItemPosition reports POSITION_NONE until then.
     */
    protected SparseIntArray itemPositions;
    /**
     * Keyed by the object returned from instantiateItem, so it holds only fragments the pager
     * currently has.
     */
    protected HashMap<Object, Integer> itemIds;

    public CursorFragmentStatePagerAdapter(Context context,
            FragmentManager fm, Cursor cursor) {
        super(fm);
        initCursor(context, cursor);
    }

    void initCursor(Context context, Cursor cursor) {
        // Maps instantiated fragments to their cursor row ids
        itemIds = new HashMap<Object, Integer>();
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        cursorValid = cursorPresent;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when there is no _id column; -1
        // marks that there is no cursor.
        idColumnIndex = cursorPresent ? cursor.getColumnIndexOrThrow("_id")
                : -1;
    }

    /**
     * Unlike swapCursor, this closes the replaced cursor. Passing the current cursor makes
     * swapCursor return null, so nothing is closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        itemIds.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (cursorValid) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Fragment getItem(int position) {
        if (cursorValid) {
            // The subclass reads the row at the cursor's current position, so the move has to come
            // first.
            cursor.moveToPosition(position);
            return getItem(context, cursor, position);
        } else {
            return null;
        }
    }

    public abstract Fragment getItem(Context context, Cursor cursor,
            int position);

    @Override
    public int getItemPosition(Object object) {
        Integer i = itemIds.get(object);
        if (i != null && itemPositions != null) {
            // Example: a fragment made for id 42 at position 3; the new cursor has id 42 at row 1,
            // so the page moves to 1. If id 42 is gone, POSITION_NONE makes the pager drop the
            // page.
            int p = itemPositions.get(i, POSITION_NONE);
            return p;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!cursorValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        // The id is read while the cursor is still on this row, before super.instantiateItem,
        // which may call getItem.
        int id = cursor.getInt(idColumnIndex);
        Object o = super.instantiateItem(container, position);
        this.itemIds.put(o, Integer.valueOf(id));
        return o;
    }

    public void setItemPositions() {
        this.itemPositions = null;
        if (cursorValid) {
            int count = cursor.getCount();
            this.itemPositions = new SparseIntArray(count);
            // Rewinds to before the first row so the moveToNext loop covers row 0 onward, wherever
            // earlier calls left the cursor.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumnIndex);
                int pos = cursor.getPosition();
                // If an id repeats, append falls back to a put, so the later row's position wins.
                itemPositions.append(id, pos);
            }
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null here keeps changeCursor from closing the cursor that is still in use, and
        // skips the refresh.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        this.cursor = newCursor;
        if (newCursor != null) {
            idColumnIndex = newCursor.getColumnIndexOrThrow("_id");
            cursorValid = true;
        } else {
            idColumnIndex = -1;
            cursorValid = false;
        }
        // The map is rebuilt before the notify so getItemPosition already sees the new positions.
        setItemPositions();
        notifyDataSetChanged();
        return oldCursor;
    }
}
