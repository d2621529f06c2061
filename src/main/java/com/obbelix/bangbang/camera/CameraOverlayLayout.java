/*
 * Frame layout that hands its own touch handling to the child at index 0 and returns true whatever
 * that child does.
 */
package com.obbelix.bangbang.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CameraOverlayLayout extends FrameLayout
{
  public CameraOverlayLayout(Context context)
  {
    super(context);
  }

  public CameraOverlayLayout(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
  }

  // Forwards every touch to the first child, translated into its coordinates.
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent)
  {
    View childAt = getChildAt(0);
    float x = motionEvent.getX();
    float y = motionEvent.getY();
    // Adds the scroll offset and subtracts the child's edges. A touch at x 100 with scrollX 0 and
    // child left 20 reaches the child at x 80. The event object itself is changed before dispatch.
    motionEvent.setLocation((x + getScrollX()) - childAt.getLeft(), (y + getScrollY()) - childAt.getTop());
    childAt.dispatchTouchEvent(motionEvent);
    return true;
  }
}
