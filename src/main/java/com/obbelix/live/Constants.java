/*
 * Each notification type has its own code, 1 through 12, which callers compare with the type
 * reported, so the values must stay distinct and match the codes the library sends.
 */
package com.obbelix.live;

/**
 * Notification types that the live media library reports through LiveMedia.JNI_notify.
 */
public class Constants {
    public static final int TT_STATUS_PLAYER_CONNECTED = 1;
    public static final int TT_STATUS_LIVE_NETWORK_INIT = 2;
    public static final int TT_STATUS_LIVE_NETWORK_GOOD = 3;
    public static final int TT_STATUS_LIVE_NETWORK_NONE = 4;
    public static final int TT_STATUS_LIVE_NETWORK_VIDEO_AUDIO = 5;
    public static final int TT_STATUS_LIVE_MPTSP_TIMEOUT = 6;
    public static final int TT_STATUS_LIVE_HTTP_CLOSE = 7;
    public static final int TT_STATUS_LIVE_ERR_SERVER_CLOSE = 8;
    public static final int TT_STATUS_LIVE_ERR_CHANNEL_OFF = 9;
    public static final int TT_LIVE_ERR_PLAYER = 10;
    public static final int TT_LIVE_EVENT_TEST_NET_RET = 11;
    public static final int TT_LIVE_EVENT_HOST_UPLOAD_AUDIO_SUCCESS = 12;
}
