package com.obbelix.bangbang.activity;

/**
 * BaseActivity of a page that publishes a picture: it knows whether the picture was published and
 * starts over for a new one.
 */
public class BaseImageActivity extends BaseActivity {
    private boolean published;

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void showLoading(boolean show) {
        if (show) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * Closes what the last picture left open.
     */
    public void refreshPage() {
        hideLoadingDialog();
        dismissDialog(false);
    }
}
