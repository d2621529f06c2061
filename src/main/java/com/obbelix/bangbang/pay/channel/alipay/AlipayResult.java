/*
 * Pulls resultStatus and memo out of an Alipay SDK result string; a null or empty string leaves
 * both null.
 */
package com.obbelix.bangbang.pay.channel.alipay;

import android.text.TextUtils;

/**
 * The answer of the Alipay SDK's PayTask.pay, in its form
 * resultStatus={..};memo={..};result={..}.
 */
public class AlipayResult {

    private String resultStatus;
    private String memo;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        memo = valueOf(rawResult, "memo");
    }

    /**
     * A key that is not at the start must follow ';'. For memo in resultStatus={A};memo={B},
     * ";memo={" sits at 16, start becomes 17+6=23, and the value ends at the next '}', giving B.
     * When the key is missing, indexOf's -1 plus one gives 0, which means absent.
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = 0;
        if (!raw.startsWith(prefix)) {
            start = raw.indexOf(";" + prefix) + 1;
            if (start == 0) {
                return null;
            }
        }
        start += prefix.length();
        int end = raw.indexOf('}', start);
        return end < 0 ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getErrorMessage() {
        return memo;
    }
}
