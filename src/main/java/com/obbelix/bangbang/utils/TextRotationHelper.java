package com.obbelix.bangbang.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns and fades views with property animations, e.g. the controls of a camera page when the
 * phone turns.
 */
public class TextRotationHelper {

    /** Turns view from fromDegrees to toDegrees in duration ms; listener may be null. */
    public static void rotate(int fromDegrees, int toDegrees, int duration, View view,
            Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void rotateView(int fromDegrees, int toDegrees, int duration, View view,
            Animator.AnimatorListener listener) {
        rotate(fromDegrees, toDegrees, duration, view, listener);
    }

    public static void apply(int fromDegrees, int toDegrees, int duration, View view,
            Animator.AnimatorListener listener) {
        rotate(fromDegrees, toDegrees, duration, view, listener);
    }

    /** Fades view from alpha from to alpha to in duration ms, after delay ms. */
    public static void animateAlpha(float from, float to, int duration, long delay, View view,
            Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
