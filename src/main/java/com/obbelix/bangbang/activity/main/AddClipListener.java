package com.obbelix.bangbang.activity.main;

import com.android.volley.Response;
import com.obbelix.bangbang.comm.model.Clip;
import com.obbelix.bangbang.comm.model.Clips;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.db.ClipsDBHelper;
import com.obbelix.bangbang.model.AddClipResponse;

/**
 * A clip of an earlier version reached the server: its pending copy gives way to a clip under
 * the favourite id the server gave it.
 */
class AddClipListener implements Response.Listener<AddClipResponse> {

    private final Clips clips;

    AddClipListener(ObbelixMainActivity activity, Clips clips) {
        this.clips = clips;
    }

    @Override
    public void onResponse(AddClipResponse response) {
        if (response == null || !response.isSuccess()) {
            return;
        }
        ClipsDBHelper.getInstance().delete(UserManager.getCurUserId(), clips.getArticleId(),
                clips.getArticleIndex());
        Clip clip = new Clip(clips);
        clip.setFavId(response.getFavIds());
        ClipManager.getInstance().addClip(clip);
    }
}
