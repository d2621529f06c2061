package com.obbelix.bangbang.kefu.widget;

/**
 * What the chat input bar hands to its page: a typed text, or the path of a picked image, to send.
 */
public interface IKefuInputListener {

    void sendText(String content);

    void sendImage(String pic);
}
