package com.obbelix.bangbang.activity.feed;

/**
 * Month headers of the knowledge point list are consumed, so every month stays open.
 */
class TestCenterGroupClickListener extends GroupClickListener {

    TestCenterGroupClickListener(TestCenterFragment fragment) {
        super(null);
    }
}
