package com.obbelix.bangbang.activity.composition;

/**
 * Brings CompositionListActivity's grade and subject buttons back, when the list allows.
 */
class PendingTask implements Runnable {
    private final CompositionListActivity activity;

    PendingTask(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showButtons();
    }
}
