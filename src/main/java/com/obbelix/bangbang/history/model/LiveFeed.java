/*
 * Models one live teacher-answer session as a history feed on top of BaseFeed. It holds the
 * student's images, the drawn pages, a status and an end reason. The status text is computed from
 * reason, so setStatusText stores nothing. Subject name and color come from ImageArgUtils, using
 * the inherited subject field.
 */
package com.obbelix.bangbang.history.model;

import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.live.model.LiveImage;

import java.util.ArrayList;
import java.util.List;

public class LiveFeed extends BaseFeed {
    /**
     * 未解决
     */
    public static final int STATUS_NO_SOLVE = 0;
    /**
     * 已解决
     */
    public static final int STATUS_SOLVED = 1;
    /**
     * Student images. getImagePath reads the first entry and setImagePath appends to the list.
     */
    private List<LiveImage> imageList;
    private List<String> drawPages;
    /**
     * 状态 0未解决 1解决
     */
    private int status;
    /**
     * 结束原因
     */
    private int reason;

    public List<String> getDrawPages() {
        return drawPages;
    }

    public List<LiveImage> getImageList() {
        return imageList;
    }

    @Override
    public String getImagePath() {
        // Returns the first image's path, or null when the list is null or empty, so callers must
        // handle null.
        return (imageList != null && imageList.size() > 0) ? imageList.get(0).getImgPath() : null;
    }

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getStatusText() {
        String result;
        // Only reason 211 reads as completed. Every other value, including the default 0, reads as
        // interrupted.
        switch (reason) {
            case 211:
                result = "答疑完成";
                break;
            default:
                result = "答疑中断";
                break;
        }
        return result;
    }

    @Override
    public int getSubjectColor() {
        return ImageArgUtils.getSubjectColor(subject, true);
    }

    @Override
    public String getSubjectName() {
        return ImageArgUtils.getSubjectName(subject, true);
    }

    @Override
    public int getType() {
        return 1;
    }

    public void setDrawPages(List<String> drawPages) {
        this.drawPages = drawPages;
    }

    public void setImageList(List<LiveImage> imageList) {
        this.imageList = imageList;
    }

    @Override
    public void setImagePath(String imagePath) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        // The new image takes the current fid, so setFid should run before this call. Each call
        // appends rather than replacing, so two calls give two images.
        LiveImage liveImage = new LiveImage(getFid(), imagePath, 0);
        imageList.add(liveImage);
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setStatusText(String statusText) {
        // The text follows from the end reason, so there is nothing to store.
    }
}
