/*
 * Walks the user from province to city to district in one list and returns the three chosen names
 * to the caller. onCreate reads any names passed in, labels the tabs and sets level so that
 * showLevel opens at the deepest given list. showProvinces, showCities and showDistricts fill the
 * list from RegionData and advance level; onItemClick uses level to decide what a tap chose,
 * updates the tab labels and opens the next list. A district tap sets the result and finishes, and
 * the skin values read in applySkin style each row as CityAdapter inflates it.
 */
package com.obbelix.bangbang.activity.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.RegionData;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

/**
 * 选择省 市 区， 其中包含一个外部传入和自身查找的逻辑
 * 
 */
public class CityActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

	/** layout views */
	private ListView listView;
	private CityAdapter adapter;

	private TextView provinceView;
	private TextView cityView;
	private TextView districtView;
	private View selectedView;

	/* 当前选择的省份和市 */
	String province = "";
	String city = "";
	private String district = "";

	/** 为true时不响应列表点击 */
	private boolean loading = false;
	/** 0 show province, 1 show city, 2 show districts */
	int level = 0;

	/**
	 * Positions in the list currently shown, with -1 for none; CityAdapter uses them to highlight
	 * the chosen row.
	 */
	private int selectedProvince = -1;
	private int selectedCity = -1;
	private int selectedDistrict = -1;

	/* skin res */
	private int textColor = 0;
	private int dividerColor = 0;
	private Drawable.ConstantState itemBackground = null;

	private View.OnClickListener tabClickListener = new CityTabClickListener(this);

	@Override
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}
		SkinManager sm = SkinManager.getInstance(getApplicationContext());
		// Picks three named attributes out of the skin; rows inflated afterwards use these values,
		// while rows created earlier keep the old ones.
		for (ConfigStore.SkinAttr sa : getSkinAttrs()) {
			if ("te_text_segment_1".equals(sa.name)) {
				textColor = sm.getColor(sa.value);
			} else if ("listview_line_1".equals(sa.name)) {
				dividerColor = sm.getColor(sa.value);
			} else if ("list_item_selector".equals(sa.name)) {
				itemBackground = sm.getConstantState(sa.value);
			}

		}
		return true;
	}

	/**
	 * Each show method calls this with +1 after filling the list, so level ends one past the list
	 * shown: showLevel at 0 builds provinces and leaves 1, and onItemClick then reads 1 as a
	 * province tap.
	 */
	protected void changeLevel(int value) {
		level += value;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		this.listView = ((ListView) this.findViewById(R.id.list));
		this.listView.setOnItemClickListener(this);
		this.provinceView = ((TextView) this
				.findViewById(R.id.skin_btn_province));
		this.cityView = ((TextView) this.findViewById(R.id.skin_btn_city));
		this.districtView = ((TextView) this
				.findViewById(R.id.skin_btn_district));
		this.provinceView.setOnClickListener(this.tabClickListener);
		this.cityView.setOnClickListener(this.tabClickListener);
		this.districtView.setOnClickListener(this.tabClickListener);
		final Intent intent = this.getIntent();
		// With a province and a city passed in, level becomes 2 and showLevel opens the district
		// list; with only a province it opens the city list. The district extra only sets the tab
		// label.
		if (intent.getExtras() != null) {
			this.province = intent.getStringExtra("province");
			this.city = intent.getStringExtra("city");
			this.district = intent.getStringExtra("area");
			if (StringUtils.isNotEmpty(this.province)) {
				this.provinceView.setText(this.province);
				this.level = 1;
				if (StringUtils.isNotEmpty(this.city)) {
					this.cityView.setText(this.city);
					this.level = 2;
					if (StringUtils.isNotEmpty(this.district)) {
						this.districtView.setText(this.district);
					}
				}
			}
		}
		// Always passes fromUser as true, so a province without cities goes straight to its
		// districts.
		this.showLevel(this.province, this.city, this.district, true);
	}

	/**
	 * 显示区
	 */
	protected void showDistricts(String province, String city) {
		List<String> districts = null;
		this.province = province;
		this.city = city;
		districts = RegionData.getDistricts(this, province, city);
		this.adapter = new CityAdapter(districts);
		this.listView.setAdapter(this.adapter);
		setTitleText("选择地区");
		this.changeLevel(1);
	}

	protected void showLevel(String province, String city, String area,
			boolean fromUser) {
		// Only cases 0 to 2 clear loading again; for any other level it stays true and every later
		// tap is ignored.
		this.loading = true;
		switch (this.level) {
		case 0:
			showProvinces();
			this.loading = false;
			break;
		case 1:
			showCities(province, fromUser);
			this.loading = false;
			break;
		case 2:
			showDistricts(province, city);
			this.loading = false;
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	/**
	 * 显示市
	 */
	protected void showCities(String province, boolean fromUser) {
		List<String> cities = null;
		this.province = province;
		cities = RegionData.getCities(this, province);
		// With no cities, a user-driven call skips to districts with an empty city name, moving
		// level two steps (1 to 3); otherwise level steps back and the province list is rebuilt,
		// ending at 1 again.
		if (cities == null || cities.size() == 0) {
			if (fromUser) {
				this.changeLevel(1);
				this.showDistricts(province, "");
			} else {
				// 显示省
				this.changeLevel(-1);
				this.showProvinces();
			}
			return;
		}
		this.adapter = new CityAdapter(cities);
		this.listView.setAdapter(this.adapter);
		setTitleText("选择城市");
		this.changeLevel(1);
	}

	protected void showProvinces() {
		List<String> provinces = null;
		provinces = RegionData.getProvinces(this);
		this.adapter = new CityAdapter(provinces);
		this.listView.setAdapter(this.adapter);
		setTitleText("选择省份");
		this.changeLevel(1);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (this.loading) {
			return;
		}
		Object item = this.adapter.getItem(position);

		switch (this.level) {
		case 1:
			// Choosing a different province row clears the city and district highlights, and a
			// different province name resets the city and district tabs to their placeholder
			// labels.
			if (this.selectedProvince != position) {
				this.selectedCity = -1;
				this.selectedDistrict = -1;
			}
			this.selectedProvince = position;
			if (this.province != null
					&& !this.province.equals(item.toString())) {
				this.cityView.setText("市");
				this.districtView.setText("区");
			}
			this.province = item.toString();
			this.provinceView.setText(this.province);
			this.showCities(this.province, true);
			break;
		case 2:
			// The same reset one level down: a new city clears the district highlight and label.
			if (this.selectedCity != position) {
				this.selectedDistrict = -1;
			}
			if (this.city != null && !this.city.equals(item.toString())) {
				this.districtView.setText("区");
			}
			this.selectedCity = position;
			this.city = item.toString();
			this.cityView.setText(this.city);
			this.showDistricts(this.province, this.city);
			break;
		case 3:
			// Moves the highlight from the previously selected row to the tapped one.
			if (this.selectedView != null) {
				this.selectedView.setSelected(false);
			}
			this.selectedView = view.findViewById(R.id.text);
			this.selectedView.setSelected(true);
			this.selectedDistrict = position;
			this.district = item.toString();
			Intent result = new Intent();
			result.putExtra("province", this.province);
			result.putExtra("city", this.city);
			result.putExtra("area", this.district);
			// The extras use the same keys that onCreate reads, so the
			// result can be passed back in to reopen at this place.
			this.setResult(RESULT_OK, result);
			this.finish();
			break;
		default:
			break;
		}
	}

	private class CityAdapter extends BaseAdapter {
		private List<String> items;

		public CityAdapter(List<String> items) {
			this.items = items;
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Colours and background are applied only when a row is inflated; recycled rows keep
			// them, and only the text and selection are rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(CityActivity.this).inflate(
						R.layout.view_item_city, null);
				// Each row gets its own Drawable from the shared ConstantState, because one
				// Drawable instance tracks state and bounds for only one view.
				if (itemBackground != null) {
					// 每次都要new一个新的drawable
					convertView.setBackgroundDrawable(itemBackground
							.newDrawable());
				}
				((TextView) convertView.findViewById(R.id.text))
						.setTextColor(textColor);
				convertView.findViewById(R.id.divider).setBackgroundColor(
						dividerColor);
			}
			TextView textview = (TextView) convertView.findViewById(R.id.text);
			textview.setText(this.items.get(position).toString());
			// The highlight follows the list being shown, which level identifies in the same way
			// as in onItemClick.
			switch (level) {
			case 1:
				textview.setSelected(selectedProvince == position);
				break;
			case 2:
				textview.setSelected(selectedCity == position);
				break;
			case 3:
				textview.setSelected(selectedDistrict == position);
				// Remembers the highlighted district row so onItemClick can clear it when another
				// is tapped.
				if (selectedDistrict == position) {
					selectedView = textview;
				}
				break;
			default:
				break;
			}

			return convertView;
		}
	}
}
