/*
 * A Dialog whose window content is produced by a ContentViewFactory on every show, with this
 * dialog passed to the factory.
 */
package com.obbelix.bangbang.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class BottomUpDialog extends Dialog {
    
    public static interface ContentViewFactory {
        View createContentView(Dialog dialog);
    }

    private ContentViewFactory contentViewFactory;

    public void setContentViewFactory(ContentViewFactory contentViewFactory) {
        this.contentViewFactory = contentViewFactory;
    }

    @Override
    public void show() {
        // A factory must be set first; each show builds a new view that replaces the previous
        // content.
        View view = contentViewFactory.createContentView(this);
        getWindow().setContentView(view);
        super.show();
    }

    protected BottomUpDialog(Context context) {
        super(context);
    }

}
