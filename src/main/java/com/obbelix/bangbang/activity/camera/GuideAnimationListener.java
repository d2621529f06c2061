package com.obbelix.bangbang.activity.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Once ImagePublishActivity's crop guide has faded in, it stays for a while and then fades out.
 */
class GuideAnimationListener extends AnimatorListenerAdapter {
    private final ImagePublishActivity activity;

    GuideAnimationListener(ImagePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.hideGuide();
                }
            }
        }, activity.origin_delay);
    }
}
