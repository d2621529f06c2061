package com.obbelix.bangbang.comp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The clips changed elsewhere (a composition or paragraph collected or dropped on its detail
 * page): CompClipsListFragment shows its list again from the local store.
 */
class ClipsChangedReceiver extends BroadcastReceiver {
    private final CompClipsListFragment fragment;

    ClipsChangedReceiver(CompClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            fragment.loadLocalClips(fragment.mode);
        }
    }
}
