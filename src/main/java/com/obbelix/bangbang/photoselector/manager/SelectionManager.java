package com.obbelix.bangbang.photoselector.manager;

import java.util.HashSet;
import java.util.Set;

/**
 * The MediaStore ids of the photos checked in the photo selector, kept while the user switches
 * between albums and cleared when the selector closes.
 */
public class SelectionManager {
    private static final SelectionManager INSTANCE = new SelectionManager();

    private final Set<Long> selectedIds = new HashSet<Long>();

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    public synchronized void setSelected(long id, boolean selected) {
        if (selected) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
    }

    public synchronized void clear() {
        selectedIds.clear();
    }
}
