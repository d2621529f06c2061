package com.obbelix.bangbang.message.ui;

/**
 * The answer to a reply sent from the comment list's own reply box.
 */
final class MessageCommentReplyListener extends MessageReplyListener {

    MessageCommentReplyListener(MessageCommentFragment fragment) {
        super(fragment);
    }
}
