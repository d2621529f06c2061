package com.obbelix.live;

/**
 * Callbacks from sound detection: progress while waiting, a detection for an order, or an error
 * with its Status.
 */
public interface AudioSoundListener {

    /**
     * 等待回调
     */
    void onProgress(final int value);

    /**
     * 检测到声音回调
     *
     * @param orderId 订单号
     */
    void onSoundDetected(final long orderId);

    void onError(long orderId, Status error, int value);

    /**
     * 声音检测状态
     */
    public enum Status {
        STATE_ERROR,//初始化状态错误
        READ_ERROR,//读错误
        INIT_EXCEPTION,//初始化异常
        RECORDING_EXCEPTION,//录音异常
        NO_RECORDING,
        LOOP_EXCEPTION,//循环异常
        NO_SOUND;//没有检测到声音
    }
}
