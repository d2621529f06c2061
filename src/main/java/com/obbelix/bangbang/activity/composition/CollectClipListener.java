package com.obbelix.bangbang.activity.composition;

import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * The server dropped a clip that ClipsListFragment asked it to: the clip leaves the store and the
 * list too.
 */
class CollectClipListener extends ApiRequest.Listener<BBObject> {
    private final ClipsListFragment fragment;
    private final String clipId;

    CollectClipListener(ClipsListFragment fragment, String clipId) {
        this.fragment = fragment;
        this.clipId = clipId;
    }

    @Override
    public void onResponse(BBObject response) {
        if (!fragment.isAdded()) {
            return;
        }
        if (response != null && response.isSuccess()) {
            fragment.removeClip(clipId);
        } else if (response != null) {
            ToastUtil.showToast(fragment.getActivity(), response.getMsg());
        }
    }
}
