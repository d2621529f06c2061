package com.obbelix.bangbang.live.common;

import com.obbelix.bangbang.live.model.LiveImage;
import com.obbelix.bangbang.live.views.ScreenDrawView;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a session keeps while its screen is rebuilt: the question images by position, the next
 * position, whether the balance prompt shows, and the pages of the teacher's board.
 */
public class LiveImageCache {
    public static final Map<Integer, LiveImage> images = new HashMap<Integer, LiveImage>();
    public static int imageIndex = 0;
    public static boolean promptShown = false;
    public static final List<ScreenDrawView.PenTrackHolder> pageHolders = new ArrayList<ScreenDrawView.PenTrackHolder>();

    /** The file that keeps a board page while it is off screen. */
    public static File getCacheFile(String boardId, int page) {
        File dir = new File(ObbelixApplication.getInstance().getCacheDir(), "live_board");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(dir, boardId + "_" + page + ".png");
    }
}
