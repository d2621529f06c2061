package com.obbelix.bangbang.history.ui;

/**
 * The live tab's long press, the same remove menu as the search tab's.
 */
class ItemLongClickListener extends LongClickListener {

    ItemLongClickListener(HIstoryBaseListFragment fragment) {
        super(fragment);
    }
}
