/*
 * Wraps an AudioTrack and, with each write, also copies the written bytes into fixed-size chunks.
 * It measures each chunk's loudness on a background "RMS Calc" thread and reports it to one static
 * listener on the main thread. write() feeds fillChunk, which posts every full chunk and takes a
 * replacement buffer from a pool; RmsCalcRunnable returns the chunk to that pool when it is done.
 * The listener is shared by all instances, and release() stops the worker thread before releasing
 * the track.
 */
package com.obbelix.live;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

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
    // Bytes in 0.1 s of one 16-bit channel: at 44100 Hz this is 8820 bytes. Only the sample rate
    // is used here.
    this.chunkSize = (sampleRateInHz * 2 / 10);
    // The pool keeps at most 10 spare chunks and allocates new ones when it is empty.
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
    // Copies only what fits in the current chunk; for example, with 8820-byte chunks, 8000 bytes
    // already filled and 2000 written, 820 bytes are copied, the chunk is posted, and the
    // remaining 1180 bytes recurse from offset + 820.
    if (length < this.chunkSize - this.filledBytes)
      copyLength = length;
    else
      copyLength = this.chunkSize - this.filledBytes;
    System.arraycopy(data, offset, this.currentChunk, this.filledBytes, copyLength);
    length -= copyLength;
    this.filledBytes += copyLength;
    if (this.filledBytes == this.chunkSize)
    {
      // The full chunk goes to the worker, and writing moves to a fresh buffer so the worker never
      // reads a buffer that is still being filled.
      postRmsCalc(this.currentChunk);
      this.currentChunk = this.chunkPool.obtain();
      this.filledBytes = 0;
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
    // Replaces any earlier listener; one listener serves every track.
    soundListener = listener;
  }

  public static void unregisterSoundListener(AudioSoundListener listener)
  {
    // Clears the listener only if the one passed in is the current one.
    if (soundListener == listener)
      soundListener = null;
  }

  public void play()
    throws IllegalStateException
  {
    this.audioTrack.play();
  }

  public void release()
  {
    // Quitting the looper discards queued RMS work that has not started yet.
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
    // The level is taken from all the bytes passed in, whatever count AudioTrack reports as
    // written.
    return this.audioTrack.write(audioData, offsetInBytes, sizeInBytes);
  }

  /**
   * Chunk buffers of one size, reused once their RMS is computed; at most capacity are kept.
   */
  static class AudioBufferPool
  {
    private final int size;
    private final int capacity;
    private final java.util.LinkedList<byte[]> free = new java.util.LinkedList<byte[]>();

    AudioBufferPool(int size, int capacity)
    {
      this.size = size;
      this.capacity = capacity;
    }

    synchronized byte[] obtain()
    {
      return free.isEmpty() ? new byte[size] : free.removeFirst();
    }

    synchronized void recycle(byte[] buffer)
    {
      if (buffer.length == size && free.size() < capacity)
        free.add(buffer);
    }
  }

  /**
   * The RMS of one chunk of 16-bit little-endian samples, handed to the sound listener on the
   * main thread as a level from 0 to 100.
   */
  static class RmsCalcRunnable implements Runnable
  {
    private final LiveAudioTrack track;
    private final byte[] chunk;

    RmsCalcRunnable(LiveAudioTrack track, byte[] chunk)
    {
      this.track = track;
      this.chunk = chunk;
    }

    @Override
    public void run()
    {
      double sum = 0;
      int count = chunk.length / 2;
      for (int i = 0; i < count; i++)
      {
        // Combines the low byte (masked to unsigned) with the sign-extended high byte, so the
        // bytes 0x00, 0x80 give -32768.
        short sample = (short) ((chunk[2 * i] & 0xff) | (chunk[2 * i + 1] << 8));
        sum += (double) sample * sample;
      }
      // Scales the RMS to 0..100 of Short.MAX_VALUE and caps it at 100; an RMS of 16384 gives 50.
      // An odd trailing byte is ignored.
      final int level = count == 0 ? 0 : (int) Math.min(100, Math.sqrt(sum / count) * 100 / Short.MAX_VALUE);
      track.chunkPool.recycle(chunk);
      // Reads the static listener once, so a later unregister cannot turn it null between the
      // check and the post.
      final AudioSoundListener listener = soundListener;
      if (listener != null)
      {
        track.mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            listener.onProgress(level);
          }
        });
      }
    }
  }
}
