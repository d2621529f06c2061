package com.obbelix.bangbang.activity.composition;

import android.os.Handler;
import android.os.Message;

import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.model.Clip;

/**
 * ClipsListFragment's list updates: 2 reads both kinds of clips from the store again and shows
 * them; 3 (no articles), 4 (no paragraphs) and 5 (no clips at all) show the empty page of a list
 * that has nothing.
 */
class ClipsHandler extends Handler {
    private final ClipsListFragment fragment;

    ClipsHandler(ClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 2:
                fragment.articleClips.clear();
                fragment.articleClips.addAll(BeanCopier.copyAll(ClipManager.getInstance().getArticles(), Clip.class));
                fragment.paragraphClips.clear();
                fragment.paragraphClips.addAll(BeanCopier.copyAll(ClipManager.getInstance().getParagraphs(), Clip.class));
                fragment.reloadClips();
                break;
            case 3:
                if (fragment.fragmentType == 1) {
                    fragment.refreshClipList();
                }
                break;
            case 4:
                if (fragment.fragmentType == 2) {
                    fragment.refreshClipList();
                }
                break;
            case 5:
                fragment.refreshClipList();
                break;
            default:
                break;
        }
    }
}
