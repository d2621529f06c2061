package com.obbelix.bangbang.collect.ui;

/**
 * Opens the knowledge point that a subject link in a collected answer names.
 */
class SubjectLinkRunnable implements Runnable {

    private final CollectDetailPageFragment fragment;
    private final String url;

    SubjectLinkRunnable(CollectDetailPageFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        fragment.openSubjectLink(url);
    }
}
