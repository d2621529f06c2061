package com.obbelix.bangbang.kefu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with the service phone number that the page shows, then closes the dialog.
 */
final class ConfirmClickListener extends CancelClickListener {

    ConfirmClickListener(KefuMainFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        KefuMainFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.getActivity() != null) {
            fragment.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + fragment.bottomPhoneView.getText().toString().trim())));
        }
        super.onClick(dialog, which);
    }
}
