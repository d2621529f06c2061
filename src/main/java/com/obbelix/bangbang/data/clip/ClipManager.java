package com.obbelix.bangbang.data.clip;

import com.obbelix.bangbang.comm.model.Clip;
import com.obbelix.bangbang.comm.model.Clips;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.ClipsDBHelper;

import java.util.List;

/**
 * The user's collected compositions (type 1) and paragraphs (type 2), kept by
 * {@link ClipsDBHelper}. The screens hold a clip as their own Clip class, which has the same
 * fields; {@link BeanCopier} carries it across.
 */
public class ClipManager {
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_PARAGRAPH = 2;
    private static final ClipManager instance = new ClipManager();

    public static ClipManager getInstance() {
        return instance;
    }

    private ClipsDBHelper store() {
        return ClipsDBHelper.getInstance();
    }

    /** Stores a clip of any of the screens' clip classes. */
    public void addClip(Object clip) {
        store().save(BeanCopier.copy(clip, Clip.class));
    }

    public void removeClip(String favId) {
        store().delete(favId);
    }

    public void deleteClip(String favId) {
        store().delete(favId);
    }

    public int getArticleCount() {
        return store().getArticleCount();
    }

    public int getParagraphCount() {
        return store().getParagraphCount();
    }

    /** The favourite id of the collected composition; null when it isn't collected. */
    public String getArticleFavId(String articleId) {
        return store().findArticle(articleId);
    }

    public List<com.obbelix.bangbang.model.Clip> getClips(String articleId) {
        return BeanCopier.copyAll(store().findByArticleId(articleId), com.obbelix.bangbang.model.Clip.class);
    }

    /** The collected paragraph of the composition at the position; null when there is none. */
    public com.obbelix.bangbang.model.Clip getClip(String articleId, int pid) {
        for (com.obbelix.bangbang.model.Clip clip : getClips(articleId)) {
            if (clip.getPid() == pid && clip.getType() == TYPE_PARAGRAPH) {
                return clip;
            }
        }
        return null;
    }

    /** The clips of an earlier version, stored without a favourite id, still to be uploaded. */
    public List<Clips> getPendingClips() {
        return store().getAllOldData();
    }

    public List<Clip> getArticles() {
        return store().getAllArticles();
    }

    public List<Clip> getParagraphs() {
        return store().getAllParagraphs();
    }

    /** The highest favourite id among the clips, from which the next page is asked; 0 if none. */
    public static int getLastFavId(List<Clip> clips) {
        int last = 0;
        for (Clip clip : clips) {
            try {
                last = Math.max(last, Integer.parseInt(clip.getFavId()));
            } catch (NumberFormatException e) {
                // not a server id: skipped
            }
        }
        return last;
    }
}
