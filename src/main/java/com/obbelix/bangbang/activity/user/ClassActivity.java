/*
 * Shows the classes of one school grade in a grid with an extra cell for adding a class, and
 * highlights the class the user already has. onCreate reads school_id, grade_id and class_name
 * from the intent, binds a ClassAdapter over the classes list, hides the grid and calls
 * loadClasses. That request names ClassListBean as its response type and ClassListCallback as its
 * handler, and ClassItemClickListener handles taps. Skin values read in applySkin are used when
 * the adapter inflates a cell.
 */
package com.obbelix.bangbang.activity.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ClassBean;
import com.obbelix.bangbang.model.ClassListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户选择班级的界面
 * 
 */
public class ClassActivity extends BaseActivity3 {
	GridView gridView;
	ClassAdapter adapter;
	/**
	 * The adapter keeps this same list object, so entries added here show in the grid once the
	 * adapter is notified.
	 */
	List<ClassBean> classes = new ArrayList<ClassBean>();

	private String schoolId;
	private String gradeId = "";

	// skin
	private int segmentTextColor = 0;
	private int titleTextColor = 0;
	int inputTextColor = 0;
	private Drawable.ConstantState itemBackground = null;
	private Drawable addIcon = null;
	Drawable inputLineDrawable;

	@Override
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}
		SkinManager sm = SkinManager.getInstance(getApplicationContext());
		// Six named attributes are picked out; the text colours, background and add icon go to
		// grid cells as they are inflated.
		for (ConfigStore.SkinAttr sk : getSkinAttrs()) {
			if ("te_text_title_1".equals(sk.name)) {
				titleTextColor = sm.getColor(sk.value);
			} else if ("te_text_segment_1".equals(sk.name)) {
				segmentTextColor = sm.getColor(sk.value);
			} else if ("te_text_input".equals(sk.name)) {
				inputTextColor = sm.getColor(sk.value);
			} else if ("class_item_selector".equals(sk.name)) {
				itemBackground = sm.getConstantState(sk.value);
			} else if ("icon_add".equals(sk.name)) {
				addIcon = sm.getDrawable(sk.value);
			} else if ("input_line_selector".equals(sk.name)) {
				inputLineDrawable = sm.getDrawable(sk.value);
			}
		}
		return true;
	}

	private void loadClasses(String schoolId, String gradeId) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolId", schoolId);
		// The grade id goes under the key grade; with no grade_id extra it is null, not the empty
		// default.
		params.put("grade", gradeId);

		ApiRequest apiRequest = new ApiRequest(ApiUrls
				.getUrl("1000025"), params, ClassListBean.class,
				new ClassListCallback(this));

		RequestManager.getInstance(getApplicationContext()).addRequest(
				apiRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);

		schoolId = this.getIntent().getStringExtra("school_id");

		gradeId = this.getIntent().getStringExtra("grade_id");
		String className = this.getIntent().getStringExtra("class_name");
		gridView = (GridView) this.findViewById(R.id.class_list);

		adapter = new ClassAdapter(getApplicationContext(), classes, className);
		gridView.setAdapter(adapter);

		// The grid starts hidden while loadClasses runs.
		gridView.setVisibility(View.GONE);
		gridView.setOnItemClickListener(new ClassItemClickListener(this));

		loadClasses(schoolId, gradeId);

	}

	public class ClassAdapter extends BaseAdapter {

		private String selectedClassName;
		private List<ClassBean> classes;
		private LayoutInflater inflater;

		public ClassAdapter(Context context, List<ClassBean> classes,
				String selectedClassName) {
			inflater = LayoutInflater.from(context);
			this.classes = classes;
			this.selectedClassName = selectedClassName;
		}

		@Override
		public int getCount() {
			// One cell more than there are classes: with 3 classes the count is 4, positions 0 to
			// 2 are classes and 3 is the add cell. A null list gives no cells at all, not even the
			// add cell.
			return classes != null ? classes.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			return classes != null ? classes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Skin colours, icon and background are set only when a cell is inflated; the holder
			// saved as the tag lets a recycled cell skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.view_user_class_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.class_name);
				holder.countView = (TextView) convertView
						.findViewById(R.id.student_count);
				holder.addView = (ImageView) convertView
						.findViewById(R.id.btn_add_class);

				// skin

				holder.nameView.setTextColor(segmentTextColor);
				holder.countView.setTextColor(titleTextColor);
				holder.addView.setImageDrawable(addIcon);
				if (itemBackground != null) {
					convertView.setBackgroundDrawable(itemBackground
							.newDrawable());
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last position is the add cell, so both cell kinds set all three visibilities,
			// because a recycled view may arrive from the other kind.
			if (position == this.getCount() - 1) {
				// 增加班级
				holder.nameView.setVisibility(View.INVISIBLE);
				holder.countView.setVisibility(View.INVISIBLE);
				holder.addView.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.countView.setVisibility(View.VISIBLE);
				holder.addView.setVisibility(View.INVISIBLE);

				ClassBean sb = classes.get(position);
				holder.nameView.setText(sb.getName());
				holder.countView.setText(sb.getNum() + "人");

				// A cell is highlighted when its name equals the class_name passed in; a null name
				// highlights nothing, and duplicate names would all be highlighted.
				if (selectedClassName != null
						&& selectedClassName.equals(sb.getName())) {
					convertView.setSelected(true);
				} else {
					convertView.setSelected(false);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			TextView countView;
			ImageView addView;
		}

	}

}
