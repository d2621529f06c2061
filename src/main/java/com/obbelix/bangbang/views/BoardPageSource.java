package com.obbelix.bangbang.views;

import android.graphics.Paint;

import java.io.File;

/**
 * Pages of a ScreenDrawView board are kept in the cache as board/&lt;boardId&gt;_&lt;page&gt;.png
 * and drawn with the view's line paint.
 */
class BoardPageSource implements ScreenDrawView.PageHolder.PageSource {
    private final ScreenDrawView view;

    BoardPageSource(ScreenDrawView view) {
        this.view = view;
    }

    @Override
    public File getPageFile(int pageIndex) {
        File dir = new File(view.getContext().getCacheDir(), "board");
        dir.mkdirs();
        return new File(dir, view.boardId + "_" + pageIndex + ".png");
    }

    @Override
    public Paint getPaint() {
        return view.gridPaint;
    }
}
