/*
 * QZone target built on the QQ flow. execute stores the request in ShareManager's current slot,
 * the same slot QQ uses, and launch opens QQShareFragment with a flag set. The content passed to
 * launch is ignored.
 */
package com.obbelix.bangbang.share.platform;

import android.os.Bundle;

import com.obbelix.bangbang.share.QQShareFragment;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class QZoneShareAction extends ShareAction {

    public QZoneShareAction(CorePageActivity c) {
        super(c);
    }

    @Override
    public int getShareType() {
        return ShareType.QZONE;
    }

    @Override
    public void execute(ShareRequest request) {
        // Overwrites any request that a QQ share left in the current slot.
        ShareManager.getInstance().setCurrentRequest(request);
    }

    @Override
    public void launch(ShareContent content) {
        CorePageActivity activity = (CorePageActivity) context;

        Bundle data = new Bundle();
        // This boolean is the only thing that sets this launch apart from QQShareAction's, which
        // passes no Bundle.
        data.putBoolean("share_to_qzone", true);
        activity.openPage(QQShareFragment.class.getSimpleName(), data, CoreAnim.none, true, true);
    }
}
