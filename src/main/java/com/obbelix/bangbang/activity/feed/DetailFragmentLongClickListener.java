package com.obbelix.bangbang.activity.feed;

/**
 * Swallows long presses on a knowledge point page of the pager.
 */
class DetailFragmentLongClickListener extends HtmlLongClickListener {

    DetailFragmentLongClickListener(TestCenterDetailFragment fragment) {
        super(fragment);
    }
}
