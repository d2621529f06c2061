/*
 * Hosts two clip lists, whole articles and single paragraphs, as pages of a ViewPager whose tabs
 * sit in the title bar. applySkin turns skin attributes into values in two places. Most go into
 * the skinValues map, which is handed by reference to both list fragments and read when they build
 * their rows. The tab colours and tab background go into three fields, which colour the tab strip
 * in onCreate. On open, the paragraph page is shown only when there are paragraphs but no
 * articles.
 */
package com.obbelix.bangbang.activity.composition;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 作文摘抄类
 */

public class ClipsActivity extends BaseActivity3 {

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private ViewPager viewPager;

	private ClipsPagerAdapter pagerAdapter;

	private PagerSlidingTabStrip tabStrip;
	/**
	 * 皮肤存储在内存
	 */
	private HashMap<String, Object> skinValues = new HashMap<String, Object>();
	/**
	 * Tab colours and tab background are set only by applySkin. Until it has run they stay 0 and
	 * null, and that is what the tab strip in onCreate then receives.
	 */
	private int highlightColor;
	private int defaultColor;
	private Drawable.ConstantState titleBackgroundState;

	@Override
	public boolean applySkin() {
		// When the base class declines, no attribute is read and the false result is passed on.
		if (!super.applySkin()) {
			return false;
		}
		SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
		// Each recognised key is turned into a concrete value. Unknown keys are skipped, and a
		// repeated key overwrites the earlier value.
		for (SkinAttr skinAttr : getSkinAttrs()) {
			if ("te_text_note_1".equals(skinAttr.key)) {
				skinValues.put(skinAttr.key, skinManager.getColor(skinAttr.value));
			} else if ("te_text_section_1".equals(skinAttr.key)) {
				skinValues.put(skinAttr.key, skinManager.getColor(skinAttr.value));
			} else if ("te_text_segment_1".equals(skinAttr.key)) {
				skinValues.put(skinAttr.key, skinManager.getColor(skinAttr.value));
			} else if ("item_card_deep_selector".equals(skinAttr.key)) {
				// This entry is stored as a Drawable.ConstantState rather than a colour. The list
				// adapter casts each key to its own type, so the stored type must match or the
				// cast throws.
				skinValues.put(skinAttr.key, skinManager.getConstantState(skinAttr.value));
			} else if ("lineColor".equals(skinAttr.key)) {
				skinValues.put(skinAttr.key, skinManager.getColor(skinAttr.value));
			} else if ("titleBackgroundColor".equals(skinAttr.key)) {
				skinValues.put(skinAttr.key, skinManager.getColor(skinAttr.value));
			} else if ("hightColor".equals(skinAttr.key)) {
				highlightColor = skinManager.getColor(skinAttr.value);
			} else if ("defaultColor".equals(skinAttr.key)) {
				defaultColor = skinManager.getColor(skinAttr.value);
			} else if ("skin_titlebar_back".equals(skinAttr.key)) {
				titleBackgroundState = skinManager.getConstantState(skinAttr.value);
			}
		}
		return true;

	}

	/**
	 * Both lists are built in onCreate and share this page's skinValues map, so values put into
	 * the map later are visible to them.
	 */
	ClipsListFragment articleFragment;
	ClipsListFragment paragraphFragment;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The two lists are built below with this page's skin map, also when the page is built
		// again, so the fragment manager restores none of them (they have no empty constructor).
		super.onCreate(null);
		setContentView(R.layout.activity_clips);
		// Type 1 lists whole articles and type 2 single paragraphs. The order they are added fixes
		// the page order, which must match the title order in ClipsPagerAdapter.
		articleFragment = new ClipsListFragment(this, 1, skinValues);
		paragraphFragment = new ClipsListFragment(this, 2, skinValues);

		fragments.add(articleFragment);
		fragments.add(paragraphFragment);

		viewPager = (ViewPager) findViewById(R.id.fragment_container);
		pagerAdapter = new ClipsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Each tab is a fixed 100 dp converted to pixels; for example, density 2.0 gives 200 px
		// per tab.
		int itemWidth = (int) (ScreenUtil.getDensity(getApplicationContext()) * 100.0F);

		tabStrip = new PagerSlidingTabStrip(this);
		tabStrip.setTextSize(16);
		tabStrip.setTabIndiTextColor(highlightColor);
		tabStrip.setTextColor(defaultColor);
		tabStrip.setViewPager(viewPager, true, new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tabStrip.setTextBackgroundColorDrawable(titleBackgroundState);

		FrameLayout.LayoutParams titleStripLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this, Objects.requireNonNull(tabStrip)));
		titleBar.setCenterView(tabStrip, titleStripLayoutParams);
		titleBar.showCenter();
		// Start page examples: 0 articles and 3 paragraphs opens the paragraph page. Any other
		// mix, including none at all, opens the article page.
		int articles = ClipManager.getInstance().getArticleCount();
		int paragraphs = ClipManager.getInstance().getParagraphCount();
		if (articles == 0 && paragraphs != 0) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pages come straight from the activity's fragments list, so getCount follows its size. Titles
	 * are looked up by the same position, so both lists must keep the same length and order.
	 */
	public class ClipsPagerAdapter extends FragmentPagerAdapter {

		private List<String> titles = new ArrayList<String>();

		public ClipsPagerAdapter(FragmentManager fm) {
			super(fm);
			titles.add("文章");
			titles.add("段落");

		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}

}
