package com.obbelix.utils;

import com.obbelix.comm.ThreadUtil;

/**
 * ThreadUtil's serial worker under the name the older live manager uses.
 */
public class ThreadUtils extends ThreadUtil {
}
