/*
 * Holds two lists of OCR server strings, a preferred fast list and a fallback slow list, plus an
 * int time limit; it only stores them and picks no server.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;
import java.util.List;

/**
 * ocr 服务器列表
 */

public class ImageServerList implements Serializable {

    /**
     * 后备图片识别列表
     */
    private List<String> slow;

    /**
     * 首选图片识别列表
     */
    private List<String> fast;

    /**
     * Time limit for recognition; no unit is fixed here, and it stays 0 until set.
     */
    private int ocrTimeLimit;

    public List<String> getFast() {
        return fast;
    }

    public int getOcrTimeLimit() {
        return ocrTimeLimit;
    }

    public List<String> getSlow() {
        return slow;
    }

    public void setFast(List<String> fast) {
        this.fast = fast;
    }

    public void setOcrTimeLimit(int ocrTimeLimit) {
        this.ocrTimeLimit = ocrTimeLimit;
    }

    public void setSlow(List<String> slow) {
        this.slow = slow;
    }
}
