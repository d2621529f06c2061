/*
 * Hosts the cover page: on creation it opens CoverFragment by its simple class name, with no
 * arguments and no animation.
 */
package com.obbelix.bangbang.activity;

import android.os.Bundle;

import com.obbelix.bangbang.boot.CoverFragment;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class CoverActivity extends CorePageActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        openPage(CoverFragment.class.getSimpleName(), null, CoreAnim.none, true);
    }
}
