package com.obbelix.bangbang.live.common;

import com.obbelix.bangbang.live.model.ToastTipModel;

/**
 * Shows the session's short tips; a negative duration keeps the tip until the next one.
 */
public interface LiveTipListener {
    void onTip(ToastTipModel tip, long duration);
}
