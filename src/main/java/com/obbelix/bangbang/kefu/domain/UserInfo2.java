package com.obbelix.bangbang.kefu.domain;

/**
 * A chat user as the chat rows show it: the chat id and the name to show for it.
 */
public class UserInfo2 {

    private final String username;
    private final String nick;

    public UserInfo2(String username, String nick) {
        this.username = username;
        this.nick = nick;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }
}
