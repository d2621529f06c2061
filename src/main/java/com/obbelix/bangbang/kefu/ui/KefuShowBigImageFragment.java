/*
 * Shows one image full screen. It prefers a local Uri from the arguments and otherwise loads the
 * remote path through ObbelixImageLoader; with neither, the image is left empty. A tap on the root
 * view pops the page.
 */
package com.obbelix.bangbang.kefu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.web.ObbelixImageLoader;

/**
 * A chat image at full size: the local file ("uri") when there is one, else the remote copy
 * ("remotepath"). A tap closes the page.
 */
public class KefuShowBigImageFragment extends BaseFragment {

    @Override
    protected String getPageCode() {
        // No page code is reported for this page.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kefu_fragment_big_image, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.kefu_big_image);
        Bundle args = getArguments();
        // Missing arguments and a missing "uri" entry both give null, which moves on to the remote
        // path.
        Uri uri = args == null ? null : (Uri) args.getParcelable("uri");
        if (uri != null) {
            imageView.setImageURI(uri);
        } else if (args != null && args.getString("remotepath") != null) {
            ObbelixImageLoader.getInstance(getApplicationContext()).displayImage(args.getString("remotepath"), imageView);
        }
        // The listener sits on the root layout, and a tap there goes back to the previous page.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToBack();
            }
        });
        return rootView;
    }
}
