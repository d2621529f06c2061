/*
 * A generation counter allows one check at a time. start and stop both increment currentCheck, and
 * start gives the new number to a CheckTask on its own thread. The task's read loop and every
 * result it posts to the main looper compare that number with the counter, so an older check goes
 * quiet once the number moves on. The task sets up an AudioRecord for 16-bit mono samples at 8 kHz
 * and releases it on every path after it was built.
 */
package com.obbelix.live;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks that the microphone records before a session: it records for up to CHECK_MS and reports
 * sound at the first sample that is not silent. A device that records only silence (no
 * permission) gives NO_SOUND. One check runs at a time; results reach the listener on the main
 * thread, and a stopped or replaced check reports nothing more.
 */
public class AudioChecker {
    static final int SAMPLE_RATE = 8000;
    static final long CHECK_MS = 5000;
    private static final AudioChecker INSTANCE = new AudioChecker();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the worker's read loop sees a stop made on another thread; it changes only
     * inside the synchronized start and stop.
     */
    private volatile long currentCheck = 0;

    public static AudioChecker getInstance() {
        return INSTANCE;
    }

    public synchronized void start(AudioSoundListener listener) {
        // Example: the first start gets 1 and a stop makes the counter 2, so check 1 leaves its
        // loop and its pending posts are dropped.
        final long checkId = ++currentCheck;
        Thread thread = new Thread(new CheckTask(listener, checkId), "AudioChecker");
        thread.start();
    }

    public synchronized void stop() {
        ++currentCheck;
    }

    final boolean isCurrent(long checkId) {
        return currentCheck == checkId;
    }

    class CheckTask implements Runnable {
        private final AudioSoundListener listener;
        private final long checkId;

        CheckTask(AudioSoundListener listener, long checkId) {
            this.listener = listener;
            this.checkId = checkId;
        }

        private void error(final AudioSoundListener.Status status, final int value) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs on the main thread, so a result posted just
                    // before a stop is still dropped.
                    if (isCurrent(checkId)) {
                        listener.onError(checkId, status, value);
                    }
                }
            });
        }

        private void progress(final int value) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(checkId)) {
                        listener.onProgress(value);
                    }
                }
            });
        }

        private void detected() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(checkId)) {
                        listener.onSoundDetected(checkId);
                    }
                }
            });
        }

        @Override
        public void run() {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code when the format is unsupported; the
            // fallback is 8000 / 5 = 1600 bytes, 800 samples or 100 ms.
            if (bufferSize <= 0) {
                bufferSize = SAMPLE_RATE / 5;
            }
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
                error(AudioSoundListener.Status.INIT_EXCEPTION, 0);
                return;
            }
            // The finally stops and releases the recorder on every path below, early error returns
            // included.
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    error(AudioSoundListener.Status.STATE_ERROR, record.getState());
                    return;
                }
                try {
                    record.startRecording();
                } catch (Exception e) {
                    error(AudioSoundListener.Status.RECORDING_EXCEPTION, 0);
                    return;
                }
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    error(AudioSoundListener.Status.NO_RECORDING, record.getRecordingState());
                    return;
                }
                // bufferSize counts bytes and each 16-bit sample takes two, so 1600 bytes give 800
                // shorts.
                listen(record, new short[bufferSize / 2]);
            } finally {
                try {
                    record.stop();
                } catch (Exception e) {
                    // not recording
                }
                record.release();
            }
        }

        private void listen(AudioRecord record, short[] samples) {
            long start = System.currentTimeMillis();
            try {
                while (isCurrent(checkId)) {
                    int count = record.read(samples, 0, samples.length);
                    if (count < 0) {
                        error(AudioSoundListener.Status.READ_ERROR, count);
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        // Any non-zero sample counts as sound; there is no loudness threshold.
                        if (samples[i] != 0) {
                            detected();
                            return;
                        }
                    }
                    long elapsed = System.currentTimeMillis() - start;
                    // Example: at 2500 ms elapsed, progress is 2500 * 100 / 5000 = 50; from 5000
                    // ms on NO_SOUND is reported, so progress never reaches 100.
                    if (elapsed >= CHECK_MS) {
                        error(AudioSoundListener.Status.NO_SOUND, 0);
                        return;
                    }
                    progress((int) (elapsed * 100 / CHECK_MS));
                    // Sleeps only after an empty read so the loop does not spin; an interrupt here
                    // ends the check as LOOP_EXCEPTION.
                    if (count == 0) {
                        Thread.sleep(20);
                    }
                }
            } catch (Exception e) {
                error(AudioSoundListener.Status.LOOP_EXCEPTION, 0);
            }
        }
    }
}
