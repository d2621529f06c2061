package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.comp.model.Clip;
import com.obbelix.bangbang.comp.model.ClipList;
import com.obbelix.bangbang.manager.UserStateManager;
import com.obbelix.bangbang.net.ApiRequest;

/**
 * The clips of one type that the server holds past the local ones (the offset): kept in the local
 * store, then CompClipsListFragment shows the store. Offline, the store alone shows.
 */
class ClipsListListener extends ApiRequest.Listener<ClipList> {
    private final CompClipsListFragment fragment;
    private final int type;
    private final int offset;

    ClipsListListener(CompClipsListFragment fragment, int type, int offset) {
        this.fragment = fragment;
        this.type = type;
        this.offset = offset;
    }

    @Override
    public void onResponse(ClipList response) {
        if (response != null && response.isSuccess() && response.getList() != null) {
            for (Clip clip : response.getList()) {
                UserStateManager.getInstance().saveClip(clip);
            }
        }
        if (fragment.isAdded()) {
            fragment.loadLocalClips(type);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            fragment.loadLocalClips(type);
        }
    }
}
