package com.obbelix.bangbang.live.common;

import com.obbelix.bangbang.live.model.LiveNotifyModel;

/**
 * Hears the audio call of a session (IAudioLive): code 1 is success for login and call.
 */
public interface LiveEventListener {

    void onAudioLogin(int code, String reason);

    void onAudioCall(int code, String reason);

    void onAudioConnected();

    /**
     * 1001 disconnected, 1002 kicked out, 1003 no audio flows, 1004 the engine failed.
     */
    void onAudioError(int code, String reason);

    void onTeacherGrab(LiveNotifyModel model);
}
