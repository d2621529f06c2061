/*
 * Supplies the device id saved in private preferences, and builds request tokens from sorted
 * parameters plus the current time in seconds through native code.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.comm.DateUtil;

import java.util.Arrays;
import java.util.HashMap;

public class DNAUitl {

    private static String mDNA = null;

    public static String getDNA(Context context) {
        // A missing stored id leaves mDNA null, so the next call reads preferences again.
        if (mDNA == null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName() + "_dna", Context.MODE_PRIVATE);
            mDNA = prefs.getString("device_id", null);
            return mDNA;
        } else {
            return mDNA;
        }
    }

    public static String getObbelixToken(HashMap<String, String> params) {
        Object[] nameArray = params.keySet().toArray();
        // Sorting the keys makes the string independent of map order: {b=2, a=1} becomes
        // "a=1&b=2", and an empty map gives "".
        Arrays.sort(nameArray);
        StringBuffer sb = new StringBuffer();
        int max = nameArray.length -1;
        for (int i =0; i<nameArray.length; i++) {
            sb.append(nameArray[i]).append("=").append(params.get(nameArray[i]));
            if (i < max) {
                sb.append("&");
            }
        }

        return SoUtil.getNativeToken(DateUtil.getCurObbelixTime() / 1000, sb.toString());
    }

}
