package com.obbelix.bangbang.manager;

import com.obbelix.bangbang.comp.model.Clip;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.data.clip.ClipManager;

import java.util.List;

/**
 * The compositions and paragraphs that the user collected, for the composition screens; the
 * clips are kept by {@link ClipManager}.
 */
public class UserStateManager {
    private static final UserStateManager instance = new UserStateManager();

    public static UserStateManager getInstance() {
        return instance;
    }

    public void saveClip(Clip clip) {
        ClipManager.getInstance().addClip(clip);
    }

    public void removeClip(String favId) {
        ClipManager.getInstance().removeClip(favId);
    }

    /** The favourite id of the collected composition; null when it isn't collected. */
    public String getFavId(String articleId) {
        return ClipManager.getInstance().getArticleFavId(articleId);
    }

    public void cancelCollect(String articleId) {
        String favId = getFavId(articleId);
        if (favId != null) {
            removeClip(favId);
        }
    }

    /** The collected compositions. */
    public List<Clip> getClipList() {
        return BeanCopier.copyAll(ClipManager.getInstance().getArticles(), Clip.class);
    }

    /** The collected paragraphs. */
    public List<Clip> getBrowseList() {
        return BeanCopier.copyAll(ClipManager.getInstance().getParagraphs(), Clip.class);
    }

    public int getClipOffset() {
        return ClipManager.getLastFavId(ClipManager.getInstance().getArticles());
    }

    public int getBrowseOffset() {
        return ClipManager.getLastFavId(ClipManager.getInstance().getParagraphs());
    }

    /** 0 when no composition is collected. */
    public int getLastCompositionId() {
        return getClipOffset();
    }

    /** 0 when no paragraph is collected. */
    public int getLastParagraphId() {
        return getBrowseOffset();
    }
}
