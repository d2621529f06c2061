/*
 * Contract for an audio live session: set a config, open a target, log in with three strings,
 * close, and report an AudioStatus.
 */
package com.obbelix.bangbang.live;

public abstract interface IAudioLive
{
  public abstract AudioStatus getStatus();

  public abstract void setConfig(AudioConfig audioConfig);

  public abstract void open(String target);

  public abstract void login(String first, String second, String third);

  public abstract void close();

  public static enum AudioStatus
  {
    DEFAULT, LOGINING, LOGINED, RECONNECTING, DISCONNECT, END;
  }
}
