package com.obbelix.bangbang.comp.ui;

import android.view.View;

import com.obbelix.bangbang.comp.model.Clip;

/**
 * "取消收藏" in the popup over a long-pressed clip of CompClipsListFragment: asks the server to
 * drop that clip (found by its article and paragraph).
 */
class ClipMenuClickListener implements View.OnClickListener {
    private final CompClipsListFragment fragment;
    private final int mode;
    private final CompClipsListFragment.ClipTarget target;

    ClipMenuClickListener(CompClipsListFragment fragment, int mode, CompClipsListFragment.ClipTarget target) {
        this.fragment = fragment;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissPopup();
        for (int i = 0; i < fragment.clips.size(); i++) {
            Clip clip = fragment.clips.get(i);
            if (target.articleId != null && target.articleId.equals(clip.getArticleId())
                    && target.pid == clip.getPid()) {
                fragment.requestUnfavorite(i, clip.getFavId(), mode);
                return;
            }
        }
    }
}
