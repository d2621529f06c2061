package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.views.BeatLoadingView;

/**
 * The loading view of the CorePage screens: loading, no network with a tap to reload, and empty
 * states. The boolean that the end-of-loading methods take is setLoadingVisible's: true hides the
 * view, false leaves it shown and clickable for a reload.
 */
public class CommBeatLoadingView extends BeatLoadingView {

    public CommBeatLoadingView(Context context) {
        super(context);
    }

    public CommBeatLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommBeatLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startLoading() {
        showLoading();
    }

    public void endLoading(boolean gone) {
        setLoadingVisible(gone);
    }

    public void stopLoading(boolean gone) {
        setLoadingVisible(gone);
    }

    public void hideLoading(boolean gone) {
        setLoadingVisible(gone);
    }

    public void finishLoading(boolean gone) {
        setLoadingVisible(gone);
    }

    public void setLoaded(boolean gone) {
        setLoadingVisible(gone);
    }

    public void hideLoading() {
        hideAll();
    }

    public void hideAllLoading() {
        hideAll();
    }

    /** Shown with the bouncing image and not waiting for a tap. */
    public boolean isLoading() {
        return isLoadingVisible() && !isClickable()
                && findViewById(R.id.beat_loading_img).getVisibility() == VISIBLE;
    }

    public boolean isVisibility() {
        return isLoadingVisible();
    }

    public void showReload() {
        showNoNetwork();
    }

    public void showReloadView() {
        showNoNetwork();
    }

    public void showSignDateErrorClick(String message) {
        showError(message);
    }

    /** An image and a text (an empty result or an error) that reloads when tapped. */
    public void setZeroStaticBackgroundClickAble(int backgroundId, String text) {
        showBackgroundText(backgroundId, text);
        setClickable(true);
    }

    /** An image and a text that stay: a tap doesn't reload. */
    public void setZeroStaticBackground(int backgroundId, String text) {
        showBackgroundText(backgroundId, text);
        setClickable(false);
    }

    public void showEmpty(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showError(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showEmptyView(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showFail(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showFailView(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showFailure(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showMessage(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }

    public void showReloadError(int backgroundId, String text) {
        setZeroStaticBackgroundClickAble(backgroundId, text);
    }
}
