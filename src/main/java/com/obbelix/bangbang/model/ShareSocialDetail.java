/*
 * A share as shown in the community detail view, adding its list of comments to the Share fields.
 */
package com.obbelix.bangbang.model;

import java.util.List;

/**
 * 社群列表详情
 * 
 */

public class ShareSocialDetail extends Share {

    private static final long serialVersionUID = 291994252414489257L;
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
