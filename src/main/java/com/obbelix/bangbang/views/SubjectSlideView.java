/*
 * Vertical strip of nine subject items, each a short label plus a hidden colored panel showing the
 * first two characters of the full name. initViews builds one item per SUBJECTS row, paired by
 * index with SUBJECT_COLORS. dispatchTouchEvent hit-tests each touch or drag against the children
 * and calls setFocus, which records focusedIndex, slides the focused panel in and slides the
 * others out. applyRotation re-rotates all texts through TextRotationHelper and, for some angles,
 * swaps the order of the two detail characters. getFocusedSubject returns the third column of the
 * focused row.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.utils.TextRotationHelper;

/**
 * Description: 侧滑学科选择界面
 */
public class SubjectSlideView extends LinearLayout
{
    /**
     * Each row holds a label, a full name whose first two characters fill the detail panel (so it
     * needs at least two), and the value that getFocusedSubject returns.
     */
    private static final String[][] SUBJECTS = new String[][] {
            {
                    "数", "数学", "10"
            }, {
                    "语", "语文", "1"
            }, {
                    "英", "英语", "2"
            }, {
                    "物", "物理", "9"
            }, {
                    "化", "化学", "8"
            }, {
                    "政", "政治", "3"
            }, {
                    "历", "历史", "4"
            }, {
                    "生", "生物", "7"
            }, {
                    "地", "地理", "5"
            }
    };

    /**
     * Matched to SUBJECTS by index, so the two arrays must stay in the same order.
     */
    private static final int[] SUBJECT_COLORS = {
            R.color.subject_math, R.color.subject_chinese,
            R.color.subject_english, R.color.subject_physics,
            R.color.subject_chemistry, R.color.subject_political,
            R.color.subject_history, R.color.subject_biology,
            R.color.subject_geography
    };

    /**
     * -1 means nothing is focused; otherwise it is a child index.
     */
    private int focusedIndex = -1;
    /**
     * Pixel allowance subtracted from x before the frame hit test; it stays 0 in the layout
     * editor.
     */
    private int itemPadding = 0;

    public SubjectSlideView(Context context)
    {
        super(context);
        initViews();
    }

    public SubjectSlideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     * The detail panel starts INVISIBLE and becomes visible only through showDetail.
     */
    private View createItem(String mainTxt, String detailTxt, int bgColor)
    {
        View view = View.inflate(getContext(), R.layout.subject_item, null);
        TextView mainTv = (TextView) view.findViewById(R.id.sub_brev);
        mainTv.setText(mainTxt);
        View detailView = view.findViewById(R.id.sub_detail_container);
        detailView.setBackgroundColor(getResources().getColor(bgColor));
        detailView.setVisibility(View.INVISIBLE);
        TextView detail = (TextView) view.findViewById(R.id.sub_detail1);
        detail.setText(String.valueOf(detailTxt.charAt(0)));
        detail = (TextView) view.findViewById(R.id.sub_detail2);
        detail.setText(String.valueOf(detailTxt.charAt(1)));

        return view;
    }

    private void initViews()
    {
        setOrientation(VERTICAL);
        setGravity(Gravity.RIGHT);
        // Bounded by both arrays, so a length mismatch builds fewer items instead of indexing past
        // either array.
        for (int i = 0; i < SUBJECTS.length && i < SUBJECT_COLORS.length; i++)
        {
            View itemv = createItem(SUBJECTS[i][0], SUBJECTS[i][1],
                    SUBJECT_COLORS[i]);
            LinearLayout.LayoutParams plp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 on every item splits any leftover height equally.
            plp.weight = 1;
            addView(itemv, plp);
        }
        // ToastUtil is skipped in the layout editor preview.
        if (!this.isInEditMode())
        {
            itemPadding = ToastUtil.dpToPx(getContext(), 5f);
        }
    }

    private void showDetail(View itemView)
    {
        View detailView = itemView.findViewById(R.id.sub_detail_container);
        // The visibility check keeps repeated focus on the same panel from restarting its
        // animation.
        if (detailView.getVisibility() != View.VISIBLE)
        {
            detailView.setVisibility(View.VISIBLE);
            detailView.startAnimation(getFocusAnimation());
        }
    }

    private void hideDetail(View itemView)
    {
        View detailView = itemView.findViewById(R.id.sub_detail_container);
        if (detailView.getVisibility() != View.INVISIBLE)
        {
            detailView.setVisibility(View.INVISIBLE);
            detailView.startAnimation(getFadeAnimation());
        }
    }

    private Animation getFadeAnimation()
    {
        // Moves from the panel's own position to one panel-width to the right over 150 ms.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        a.setDuration(150);
        return a;
    }

    private Animation getFocusAnimation()
    {
        // Moves from one panel-width to the right back into place over 150 ms.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        a.setDuration(150);
        return a;
    }

    private void setFocus(int index)
    {
        // Accepts -1 to hide every panel; other out-of-range indexes are ignored, and refocusing
        // the current index does nothing.
        if (index < -1 || index >= getChildCount())
        {
            return;
        }

        if (index == focusedIndex)
        {
            return;
        }

        focusedIndex = index;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (i == index)
            {
                showDetail(child);
            }
            else
            {
                hideDetail(child);
            }
        }
    }

    public void applyRotation(int direction, int degree, int scaleMode)
    {
        // normalized angle only decides the order of the two detail characters
        int normalizedDegree = degree;
        // For example, -90 becomes 270 and keeps the normal order, while -180 becomes 180 and
        // swaps it. TextRotationHelper still receives the raw degree.
        if (normalizedDegree < 0)
        {
            normalizedDegree += 360;
        }
        for (int i = 0; i < getChildCount(); i++)
        {
            View item = getChildAt(i);
            TextRotationHelper.apply(direction, degree, scaleMode,
                    (TextView) item.findViewById(R.id.sub_brev),
                    null);

            TextView detail1 = (TextView) item.findViewById(R.id.sub_detail1);
            TextView detail2 = (TextView) item.findViewById(R.id.sub_detail2);
            // Relies on the children being in SUBJECTS order, as initViews builds them.
            String fullName = SUBJECTS[i][1];
            switch (normalizedDegree)
            {
                case 90:
                case 180:
                {
                    detail1.setText(String.valueOf(fullName.charAt(1)));
                    detail2.setText(String.valueOf(fullName.charAt(0)));
                    break;
                }
                default:
                {
                    detail1.setText(String.valueOf(fullName.charAt(0)));
                    detail2.setText(String.valueOf(fullName.charAt(1)));
                    break;
                }
            }

            TextRotationHelper.apply(direction, degree, scaleMode,
                    detail1, null);
            TextRotationHelper.apply(direction, degree, scaleMode,
                    detail2, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only DOWN and MOVE can focus an item, and all other actions return false.
        // super.dispatchTouchEvent is never called, so children get no touch events from here.
        boolean consumed = false;
        float ox = ev.getX();
        float oy = ev.getY();
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
                int touchx = (int) ev.getX();
                int touchy = (int) ev.getY();
                // Adds the scroll offset to convert the touch into the coordinate space used by
                // the children's hit rects.
                int x = getScrollX() + touchx;
                int y = getScrollY() + touchy;

                Rect hitRec = new Rect();
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    child.getHitRect(hitRec);
                    if (hitRec.contains(x, y))
                    {
                        float nx = x - child.getLeft();
                        float ny = y - child.getTop();
                        // The event is moved into item-local coordinates. For example, an item at
                        // left 40 turns a touch at x 100 into 60, then tests 60 minus itemPadding
                        // against the hit rect of subject_frame.
                        ev.setLocation(nx, ny);
                        child.findViewById(R.id.subject_frame).getHitRect(hitRec);
                        if (hitRec.contains((int) ev.getX() - itemPadding, (int) ev.getY()))
                        {
                            setFocus(i);
                            consumed = true;
                            break;
                        }
                    }
                }
            }
        }

        // Restores the original coordinates when nothing was hit; a consumed event keeps its
        // item-local coordinates.
        if (!consumed)
        {
            ev.setLocation(ox, oy);
        }
        return consumed;
    }

    public String getFocusedSubject()
    {
        // Returns null when nothing is focused.
        return (focusedIndex >= 0 && focusedIndex < SUBJECTS.length) ? SUBJECTS[focusedIndex][2]
                : null;
    }
}
