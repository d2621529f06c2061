package com.obbelix.bangbang.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The bar between the two parts of a drag container. It shows the given layout and reports each
 * move of a finger dragging it, in screen pixels, so the container can resize its parts.
 */
public class DragHandleView extends FrameLayout {
    private DragListener dragListener;
    private float lastX;
    private float lastY;

    public interface DragListener {
        /** actionUp is true for a move made by the user's finger. */
        void onDragMoved(int distanceX, int distanceY, boolean actionUp);
    }

    public DragHandleView(Context context, int layoutId) {
        super(context);
        if (layoutId != -1) {
            LayoutInflater.from(context).inflate(layoutId, this);
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                // Only whole pixels are handed on; the rest waits for the next move.
                lastX += dx;
                lastY += dy;
                if (dragListener != null && (dx != 0 || dy != 0)) {
                    dragListener.onDragMoved(dx, dy, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
