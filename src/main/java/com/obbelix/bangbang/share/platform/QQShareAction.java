/*
 * QQ friend target. execute stores the request in ShareManager's current slot, and launch opens
 * the QQShareFragment page without passing the content. That slot is the only link between the two
 * calls.
 */
package com.obbelix.bangbang.share.platform;

import com.obbelix.bangbang.share.QQShareFragment;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class QQShareAction extends ShareAction {

    public QQShareAction(CorePageActivity c) {
        super(c);
    }

    @Override
    public int getShareType() {
        return ShareType.Q_Q;
    }

    @Override
    public void execute(ShareRequest request) {
        // Must be called before launch; this is the only place a QQ request is recorded.
        ShareManager.getInstance().setCurrentRequest(request);
    }

    /**
     * Ignores content and passes no arguments; the cast holds because the constructor takes a
     * CorePageActivity.
     */
    @Override
    public void launch(ShareContent content) {
        ((CorePageActivity) context).openPage(QQShareFragment.class.getSimpleName(), null, CoreAnim.none,
                                                  true,
                                                  true);
    }

}
