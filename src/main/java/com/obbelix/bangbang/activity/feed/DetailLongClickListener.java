package com.obbelix.bangbang.activity.feed;

/**
 * Swallows long presses on the knowledge point detail.
 */
class DetailLongClickListener extends HtmlLongClickListener {

    DetailLongClickListener(TestCenterDetailActivity activity) {
        super(activity);
    }
}
