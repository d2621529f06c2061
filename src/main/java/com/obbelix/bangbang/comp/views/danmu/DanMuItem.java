package com.obbelix.bangbang.comp.views.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obbelix.bangbang.common.imageloader.ImageLoadListener;
import com.obbelix.bangbang.net.ImageLoader;

import java.util.Map;

/**
 * One danmu: a pill in its level colour with the sender's round avatar and the comment, flying
 * from the right edge to the left one on its row in DanMuView.scrollDuration.
 */
public class DanMuItem {
    private static final int ROWS = 4;

    private String avatar;
    private String content = "";
    private Paint erasePaint;
    private Paint textPaint;
    private Paint circlePaint;
    private Paint levelPaint;
    private Paint highlightPaint;
    private int row;
    private int viewWidth;
    private int positionY;
    private long startTime = -1;
    private boolean avatarRequested;
    private final RectF bounds = new RectF();

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public void setErasePaint(Paint erasePaint) {
        this.erasePaint = erasePaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public void setCirclePaint(Paint circlePaint) {
        this.circlePaint = circlePaint;
    }

    public void setLevelPaint(Paint levelPaint) {
        this.levelPaint = levelPaint;
    }

    /** The paint the pill takes once the user taps it. */
    public void setHighlightPaint(Paint highlightPaint) {
        this.highlightPaint = highlightPaint;
    }

    /** Puts the item on row (0 to 3, 0 for the user's own) of a view of the given size. */
    public void setPosition(int row, int viewWidth, int viewHeight) {
        this.row = row;
        this.viewWidth = viewWidth;
        int rowHeight = viewHeight / ROWS;
        positionY = row * rowHeight + Math.max(0, (rowHeight - (int) height()) / 2);
    }

    public int getPositionY() {
        return positionY;
    }

    int getRow() {
        return row;
    }

    private float height() {
        return DanMuView.bitmapRadius * 2 + DanMuView.baseSize * 0.4f;
    }

    private float width() {
        float textWidth = textPaint == null ? 0 : textPaint.measureText(content);
        return height() + textWidth + DanMuView.baseSize;
    }

    void launch(long now) {
        startTime = now;
    }

    /** Left edge at the given time: the view's right edge at launch, off the left side at the end. */
    float leftAt(long now) {
        float progress = (now - startTime) / DanMuView.scrollDuration;
        return viewWidth - progress * (viewWidth + width());
    }

    /** Whether the item has wholly entered the view, leaving room for the next one on its row. */
    boolean hasEntered(long now) {
        return leftAt(now) + width() + DanMuView.baseSize < viewWidth;
    }

    boolean isFinished(long now) {
        return leftAt(now) + width() < 0;
    }

    public boolean isHit(float x, float y) {
        return bounds.contains(x, y);
    }

    void draw(Canvas canvas, Map<String, Bitmap> bitmapCache, ImageLoadListener imageCallback,
            Bitmap defaultHead, Context context) {
        float h = height();
        float left = leftAt(android.os.SystemClock.uptimeMillis());
        bounds.set(left, positionY, left + width(), positionY + h);
        Paint pill = highlightPaint != null ? highlightPaint : levelPaint;
        if (pill != null) {
            canvas.drawRoundRect(bounds, h / 2, h / 2, pill);
        }
        if (circlePaint != null) {
            canvas.drawRoundRect(bounds, h / 2, h / 2, circlePaint);
        }
        Bitmap head = avatar == null ? null : bitmapCache.get(avatar);
        if (head == null || head.isRecycled()) {
            head = defaultHead;
            if (avatar != null && !avatarRequested) {
                avatarRequested = true;
                ImageLoader.getInstance(context).loadImage(avatar, imageCallback);
            }
        }
        float inset = (h - DanMuView.bitmapRadius * 2) / 2;
        canvas.drawBitmap(head, left + inset, positionY + inset, null);
        if (textPaint != null) {
            float textCenter = left + h + (width() - h) / 2 - DanMuView.baseSize / 2;
            float baseline = positionY + (h - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(content, textCenter, baseline, textPaint);
        }
    }
}
