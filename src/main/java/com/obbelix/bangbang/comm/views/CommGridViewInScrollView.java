package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CommGridViewInScrollView
  extends GridView
{
  public CommGridViewInScrollView(Context context)
  {
    super(context);
  }
  
  public CommGridViewInScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public CommGridViewInScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  // Measure with an AT_MOST spec of the largest size so all rows are shown inside a scroll view
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
  }
}
