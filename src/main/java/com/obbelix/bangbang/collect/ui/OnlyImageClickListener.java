package com.obbelix.bangbang.collect.ui;

/**
 * Opens the picture of a collect that is only a picture.
 */
class OnlyImageClickListener extends TitleImageClickListener {

    OnlyImageClickListener(CollectDetailPageFragment fragment) {
        super(fragment);
    }
}
