package com.obbelix.bangbang.data.cache;

import com.obbelix.bangbang.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture comments the user has written and not yet got to the server, kept while the app
 * runs: the share detail screen shows them above the server's and sends them again.
 */
public class CommentCacheManager {
    private static final CommentCacheManager instance = new CommentCacheManager();

    private final List<Comment> comments = new ArrayList<Comment>();

    public static CommentCacheManager getInstance() {
        return instance;
    }

    /** The unsent comments of a share, newest first. */
    public synchronized List<Comment> getComments(String sid) {
        List<Comment> result = new ArrayList<Comment>();
        for (Comment comment : comments) {
            if (sid != null && sid.equals(comment.getSid())) {
                result.add(comment);
            }
        }
        return result;
    }

    /** Keeps the comment, in place of the one with its aid. */
    public synchronized void save(Comment comment) {
        remove(comment.getAid());
        comments.add(0, comment);
    }

    /** The comment with this aid has reached the server. */
    public synchronized void remove(String aid) {
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getAid().equals(aid)) {
                comments.remove(i);
            }
        }
    }
}
