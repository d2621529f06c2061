package com.obbelix.live;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Wraps AudioTrack and copies every written byte into fixed-size chunks; each full chunk goes to a
 * background thread for RMS.
 */
public class LiveAudioTrack
{
  static AudioSoundListener soundListener;
  private AudioTrack audioTrack;
  private int filledBytes = 0;
  Handler mainHandler;
  private AudioBufferPool chunkPool;
  private byte[] currentChunk;
  private int chunkSize;
  private Handler rmsHandler;

  public LiveAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
  {
    this.audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    // A tenth of a second at 2 bytes per frame: 44100 Hz gives 8820 bytes.
    this.chunkSize = (sampleRateInHz * 2 / 10);
    this.chunkPool = new AudioBufferPool(this.chunkSize, 10);
    this.currentChunk = new byte[this.chunkSize];
    this.mainHandler = new Handler(Looper.getMainLooper());
    HandlerThread rmsThread = new HandlerThread("RMS Calc");
    rmsThread.start();
    this.rmsHandler = new Handler(rmsThread.getLooper());
  }

  private void postRmsCalc(byte[] chunk)
  {
    this.rmsHandler.post(new RmsCalcRunnable(this, chunk));
  }

  private void fillChunk(byte[] data, int offset, int length)
  {
    int copyLength;
    if (length < this.chunkSize - this.filledBytes)
      copyLength = length;
    else
      copyLength = this.chunkSize - this.filledBytes;
    System.arraycopy(data, offset, this.currentChunk, this.filledBytes, copyLength);
    length -= copyLength;
    this.filledBytes += copyLength;
    if (this.filledBytes == this.chunkSize)
    {
      postRmsCalc(this.currentChunk);
      // The full chunk now belongs to the RMS thread, so a pooled buffer replaces it instead of
      // being overwritten.
      this.currentChunk = this.chunkPool.obtain();
      this.filledBytes = 0;
      // Writes longer than the free space recurse, each level taking at most chunkSize bytes.
      if (length != 0)
        fillChunk(data, offset + copyLength, length);
    }
  }

  public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat)
  {
    return AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
  }

  public static void registerSoundListener(AudioSoundListener listener)
  {
    if (soundListener != null);
    soundListener = listener;
  }

  public static void unregisterSoundListener(AudioSoundListener listener)
  {
    if (soundListener != listener);
    soundListener = null;
  }

  public void play()
    throws IllegalStateException
  {
    this.audioTrack.play();
  }

  public void release()
  {
    // Quitting the looper ends the RMS thread and drops calculations still queued.
    this.rmsHandler.getLooper().quit();
    this.audioTrack.release();
  }

  public void stop()
    throws IllegalStateException
  {
    this.audioTrack.stop();
  }

  public int write(byte[] audioData, int offsetInBytes, int sizeInBytes)
  {
    fillChunk(audioData, offsetInBytes, sizeInBytes);
    // Bytes are chunked before the write, whatever the write returns.
    return this.audioTrack.write(audioData, offsetInBytes, sizeInBytes);
  }
}
