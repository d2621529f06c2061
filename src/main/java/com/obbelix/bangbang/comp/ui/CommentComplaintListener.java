package com.obbelix.bangbang.comp.ui;

/**
 * The server took (or refused) a comment report from CompCommentComplaintFragment, handled as an
 * article report is.
 */
class CommentComplaintListener extends ComplaintRequestListener {

    CommentComplaintListener(CompCommentComplaintFragment fragment) {
        super(fragment, fragment.submitButton);
    }
}
