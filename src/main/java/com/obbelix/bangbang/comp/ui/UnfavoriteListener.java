/*
 * Built for one un-collect request and holds the clip's favId and the list position it was tapped
 * at. A successful reply removes the clip from the user state and the list. A refused reply or a
 * network failure only shows a toast.
 */
package com.obbelix.bangbang.comp.ui;

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.manager.UserStateManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * The server dropped a clip that the user un-collected on CompClipsListFragment: it leaves the
 * local store and the list.
 */
class UnfavoriteListener extends ApiRequest.Listener<BBObject> {
    private final CompClipsListFragment fragment;
    private final String favId;
    private final int position;

    UnfavoriteListener(CompClipsListFragment fragment, String favId, int position) {
        this.fragment = fragment;
        this.favId = favId;
        this.position = position;
    }

    @Override
    public void onResponse(BBObject response) {
        if (response == null || !fragment.isAdded()) {
            return;
        }
        if (!response.isSuccess()) {
            ToastUtils.showToast(fragment.getActivity(), response.getMsg());
            return;
        }
        UserStateManager.getInstance().removeClip(favId);
        ToastUtils.showToast(fragment.getActivity(), R.string.cancel_collect);
        // The list may have changed while the request was out, so the row is removed by position
        // only if it still holds this favId; otherwise the list is reloaded from the local store.
        if (position >= 0 && position < fragment.clips.size()
                && favId.equals(fragment.clips.get(position).getFavId())) {
            fragment.clips.remove(position);
            fragment.showClipList(fragment.clips);
        } else {
            fragment.loadLocalClips(fragment.mode);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isAdded()) {
            ToastUtils.showToast(fragment.getActivity(), R.string.comm_active_no_network);
        }
    }
}
