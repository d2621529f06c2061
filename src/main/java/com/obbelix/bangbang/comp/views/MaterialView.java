/*
 * Lays out eight round text views at fixed points, each with its own size, text size and colour
 * pair, and reports taps with the tapped circle's key and text. setCircleInfo drives everything:
 * it builds one MaterialItem per key from "11" to "18", with sizes and positions passed through
 * the screen converter. It then rebuilds the children from those items, wires their clicks and
 * requests layout. onLayout places each child as a square centred on its item's point, and onClick
 * maps the view's tag back to the text in the supplied map.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.comm.util.ScreenSizeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaterialView extends ViewGroup implements View.OnClickListener {

	private OnMaterialClickListener clickListener;
	/**
	 * Holds the view and placement data for each circle. List order is the order children are
	 * added, so later items draw above earlier ones.
	 */
	private List<MaterialItem> items;
	private MaterialTextView circle11;
	private MaterialTextView circle12;
	private MaterialTextView circle13;
	private MaterialTextView circle14;
	private MaterialTextView circle15;
	private MaterialTextView circle16;
	private MaterialTextView circle17;
	private MaterialTextView circle18;
	/**
	 * Key-to-text map kept for onClick, so the listener gets the text without the line breaks that
	 * insertLineBreaks adds.
	 */
	private Map<String, String> texts;
	private ScreenSizeConverter converter; // 根据屏幕大小,转换大小工具

	public MaterialView(Context context) {
		this(context, null);
	}

	public MaterialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		converter = new ScreenSizeConverter(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (null != items) {
			for (MaterialItem item : items) {
				MaterialTextView view = item.getView();
				int size = item.getSize();
				// size acts as a half-width. An item centred at (300, 400) with size 90 gets
				// bounds 210..390 across and 310..490 down, in this view's coordinates.
				view.layout(item.getX() - size, item.getY() - size, item.getX() + size, item.getY() + size);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure applies the default ViewGroup sizing from the specs; measureChildren
		// then gives each child a measured size before onLayout sets its bounds.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 给所有文本内容插入换行回车
	 */
	private String insertLineBreaks(String target) {
		if (null != target) {
			StringBuilder sb = new StringBuilder(target);
			// A break goes after every two characters. For "ABCDE", a break is inserted at 2, then
			// at 5, giving "AB\nCD\nE"; text of two characters or fewer is unchanged, and no
			// trailing break is added.
			int i = 2;
			while (i < sb.length()) {
				sb.insert(i, "\n");
				// lastIndexOf finds the break just inserted only when the input has no line breaks
				// of its own. The step is two characters plus the break.
				i = sb.lastIndexOf("\n") + 3;
			}
			return sb.toString();
		}
		// A null text, such as a key missing from the map, yields an empty label.
		return "";
	}

	/**
	 * 重新构建视图
	 */
	private void rebuildViews() {
		if (items != null) {
			// Old children are removed first, so repeated setCircleInfo calls do not stack
			// circles.
			removeAllViews();
			for (MaterialItem item : items) {
				MaterialTextView view = item.getView();
				// The tag carries the key that onClick uses to look up the text.
				view.setTag(item.getTag());
				view.setText(insertLineBreaks(item.getText()));
				// COMPLEX_UNIT_PX applies the item's value as pixels, with no further density
				// scaling.
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
				view.setSize(item.getSize());
				view.setColors(item.getBackgroundColor(), item.getTextColor());
				view.setTextColor(item.getTextColor());
				view.setGravity(Gravity.CENTER);
				addView(view);
			}
		}
	}

	/**
	 * 绑定事件监听
	 */
	private void bindClicks() {
		// Reads the circle fields, so it works only after setCircleInfo has assigned them.
		circle11.setOnClickListener(this);
		circle12.setOnClickListener(this);
		circle13.setOnClickListener(this);
		circle14.setOnClickListener(this);
		circle15.setOnClickListener(this);
		circle16.setOnClickListener(this);
		circle17.setOnClickListener(this);
		circle18.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (null != clickListener) {
			// The tag is the key string set in rebuildViews. texts.get returns the text as
			// supplied, or null if the key was absent.
			String tag = (String) v.getTag();
			clickListener.onMaterialClick(tag, texts.get(tag));
		}
	}

	public void setCircleInfo(Map<String, String> texts) {
		this.texts = texts;
		// The list is reused across calls, but every call creates new MaterialTextView instances;
		// rebuildViews then removes the earlier ones.
		if (items == null) {
			items = new ArrayList<MaterialItem>();
		} else {
			items.clear();
		}
		circle11 = new MaterialTextView(getContext());
		// Arguments are view, key, text, text size, size (half-width), background colour, text
		// colour, then centre x and centre y. Every size and position goes through the converter.
		items.add(new MaterialItem(circle11, "11", texts.get("11"), converter.scaleSize(66f), converter.scaleSize(193f), 0xffedf9ff, 0xff33bbff, converter.scaleX(576f), converter
				.scaleY(858f)));

		circle12 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle12, "12", texts.get("12"), converter.scaleSize(52f), converter.scaleSize(140f), 0xfffaf5ff, 0xffbf9de6, converter.scaleX(860f), converter
				.scaleY(620f)));

		circle13 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle13, "13", texts.get("13"), converter.scaleSize(48f), converter.scaleSize(140f), 0xfffff9f7, 0xffff764f, converter.scaleX(214f), converter
				.scaleY(1050f)));

		circle14 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle14, "14", texts.get("14"), converter.scaleSize(46f), converter.scaleSize(129f), 0xfff1ffff, 0xff69cdcb, converter.scaleX(254f), converter
				.scaleY(730f)));

		circle15 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle15, "15", texts.get("15"), converter.scaleSize(44f), converter.scaleSize(117f), 0xffFFFBF6, 0xffffa316, converter.scaleX(862f), converter
				.scaleY(1073f)));

		circle16 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle16, "16", texts.get("16"), converter.scaleSize(38f), converter.scaleSize(100f), 0xfff8faff, 0xff8da3f2, converter.scaleX(494f), converter
				.scaleY(544f)));

		circle17 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle17, "17", texts.get("17"), converter.scaleSize(42f), converter.scaleSize(111f), 0xfff8fff1, 0xff7ed321, converter.scaleX(716f), converter
				.scaleY(1368f)));

		circle18 = new MaterialTextView(getContext());
		items.add(new MaterialItem(circle18, "18", texts.get("18"), converter.scaleSize(36f), converter.scaleSize(90f), 0xfffff3FA, 0xfff279bc, converter.scaleX(512f), converter
				.scaleY(1182f)));

		// rebuildViews swaps in the new children, bindClicks makes this view their click handler,
		// and requestLayout gets onLayout to place them.
		rebuildViews();
		bindClicks();

		requestLayout();
	}

	public void setOnClickMaterialListener(OnMaterialClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 材料项
	 */
	private class MaterialItem {
		private String tag;
		private int textSize;
		private String text;
		private int size;
		private int backgroundColor;
		private int textColor;
		private int x;
		private int y;
		private MaterialTextView view;

		public MaterialItem(MaterialTextView view, String tag, String text, int textSize, int size, int backgroundColor, int textColor, int x, int y) {
			this.tag = tag;
			this.text = text;
			this.textSize = textSize;
			this.size = size;
			this.backgroundColor = backgroundColor;
			this.textColor = textColor;
			this.x = x;
			this.y = y;
			this.view = view;
		}

		public int getTextSize() {
			return textSize;
		}

		public String getTag() {
			return tag;
		}

		public String getText() {
			return text;
		}

		public int getSize() {
			return size;
		}

		public int getBackgroundColor() {
			return backgroundColor;
		}

		public int getTextColor() {
			return textColor;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public MaterialTextView getView() {
			return view;
		}

	}

	/**
	 * Receives the circle's key and its text from the map passed to setCircleInfo.
	 */
	public interface OnMaterialClickListener {
		public void onMaterialClick(String tag, String content);
	}
}
