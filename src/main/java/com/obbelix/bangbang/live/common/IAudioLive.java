/*
 * Declares the operations of an audio live connection: an event listener, login to a room with a
 * user and token, logout, joining a channel by path, starting and stopping a heartbeat, release,
 * extra data and the current connection state.
 */
package com.obbelix.bangbang.live.common;

import com.obbelix.rtc.RtcStatusListener;

import java.util.HashMap;

public interface IAudioLive {
    enum AudioStatus {
        DEFAULT, //默认状态.
        LOGINING, //正在登陆服务器.
        LOGINED, //已登录服务器.
        RECONNECTING, //正在重连.
        DISCONNECT, //连接断开
        END,
    }

    void setEventListener(RtcStatusListener listener);

    void login(String roomId, String userId, String token);

    void logout();

    void joinChannel(String path);

    void startHeartbeat();

    void stopHeartbeat();

    void release();

    /**
     * @return 扩展数据.
     */
    HashMap<String, String> getExtraInfo();

    /***
     * 当前的音频服务器连接状态。
     */
    AudioStatus getStatus();
}
