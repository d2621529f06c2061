/*
 * Shows the passes of one textbook section as a grid and opens the chosen pass when it is
 * unlocked. When the activity is recreated, the chapter description comes from the saved state;
 * otherwise it comes from the IntentExtras map addressed to this class. onSaveInstanceState writes
 * it back under the same key. onCreate copies its ids into fields that loadPassList sends, and
 * clicks pass the chosen pass on through IntentExtras.
 */
package com.obbelix.bangbang.activity.exercise;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.main.ExerciseFragment.ChapterInfo;
import com.obbelix.bangbang.adapter.PassGridAdapter;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ExercisePass;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.PassList;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity: 练习关卡列表。
 */
public class ExercisePassActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

	/** 教材Id */
	private String materialId;
	/** 章节Id */
	private String sectionId;
	/** 科目Id */
	private int subjectId;
	/** 学期Id */
	private int termId;
	/** 关卡信息 */
	PassList passList;
	/** 关卡名称列表adapter */
	PassGridAdapter passAdapter;
	/** 加载效果 */
	BeatLoadingView loadingView;
	/** 关卡名称列表 */
	GridView passGrid;
	/** 章节信息 */
	private ChapterInfo chapterInfo;
	/**
	 * Skin values keyed by attribute name; applySkin fills the map, and the same object is handed
	 * to the grid adapter in onCreate.
	 */
	private HashMap<String, Object> skinResources = new HashMap();


	/**
	 * Returns null when there is no saved state and the incoming extras map is missing or holds no
	 * ChapterInfo under params_chapter_info; onCreate then finishes.
	 */
	private ChapterInfo loadChapterInfo(Bundle savedInstanceState) {
		ChapterInfo chapterInfo = null;
		if (savedInstanceState != null) {
			chapterInfo = (ChapterInfo) savedInstanceState.getSerializable("params_chapter_info");
		} else {
			Map<String, Object> info = IntentExtras.getIncomingExtras(ExercisePassActivity.class);
			if (info == null) {
				return null;
			}
			Object obj = info.get("params_chapter_info");
			if (obj == null || !(obj instanceof ChapterInfo)) {
				return null;
			}
			chapterInfo = (ChapterInfo) obj;
		}
		return chapterInfo;
	}

	/**
	 * 关卡排序
	 */
	Comparator<ExercisePass> passComparator = new PassComparator(this);
	/**
	 * 请求关卡列表数据
	 */
	private void loadPassList() {
		// Sends the four chapter ids copied in onCreate; the reply goes to PassListListener, which
		// is given this activity.
		Map<String, String> params = new HashMap();
		params.put("subjectId", String.valueOf(subjectId));
		params.put("termId", String.valueOf(termId));
		params.put("teachMaterialId", materialId);
		params.put("sectionId", sectionId);
		ApiRequest apiRequest = new ApiRequest(ApiUrls.getUrl("1000077"), params, PassList.class, new PassListListener(this));
		RequestManager.getInstance(getApplicationContext()).add(apiRequest);
	}

	/**
	 * 广播:关卡更新
	 */
	private BroadcastReceiver updateReceiver = new PassUpdateReceiver(this);

	/**
	 * Matches skin attributes by name. The button text colour is stored boxed as an Integer, the
	 * lock icon and locked background as drawables, and the two selectors as constant states;
	 * other names are skipped.
	 */
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}
		SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
		for (SkinAttr item : getSkinAttrs()) {
			if ("button_text_normal_1".equals(item.name)) {
				this.skinResources.put(item.name, Integer.valueOf(skinManager.getColor(item.value)));
			} else if ("icon_lock".equals(item.name)) {
				this.skinResources.put(item.name, skinManager.getDrawable(item.value));
			} else if ("list_item_bg_locked".equals(item.name)) {
				this.skinResources.put(item.name, skinManager.getDrawable(item.value));
			} else if ("list_item_selector".equals(item.name)) {
				this.skinResources.put(item.name, skinManager.getDrawableState(item.value));
			} else if ("star_selector".equals(item.name)) {
				this.skinResources.put(item.name, skinManager.getDrawableState(item.value));
			}
		}
		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((int) R.layout.activity_exercise_pass);
		// The receiver is registered before any early return, so the unconditional unregister in
		// onDestroy always has a matching registration, even when the activity finishes for lack
		// of chapter info.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.obbelix.bangbang.broadcast.checkpoints_updated");
		registerReceiver(this.updateReceiver, intent);
		this.loadingView = (BeatLoadingView) findViewById(R.id.pass_loading);
		this.passGrid = (GridView) findViewById(R.id.pass_list);
		this.chapterInfo = loadChapterInfo(savedInstanceState);
		if (this.chapterInfo == null) {
			finish();
			return;
		}
		this.passAdapter = new PassGridAdapter(this);
		this.passAdapter.setSkinResources(this.skinResources);
		String sectionName = this.chapterInfo.sectionName;
		// With two tokens the second becomes the title, so "1 Numbers" gives "Numbers". With three
		// or more, everything after the first token is kept, leading space included, so "Unit 1
		// Numbers" gives " 1 Numbers". A single token leaves the title unchanged.
		String[] stringArray = sectionName.split(" ");
		if (stringArray.length > 1) {
			if (stringArray.length > 2) {
				setTitleText(sectionName.substring(stringArray[0].length()));
			} else {
				setTitleText(stringArray[1]);
			}
		}
		this.subjectId = this.chapterInfo.subjectId;
		this.termId = this.chapterInfo.termId;
		this.materialId = this.chapterInfo.materialId;
		this.sectionId = this.chapterInfo.sectionId;
		this.passGrid.setOnItemClickListener(this);
		loadPassList();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.updateReceiver);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only passes up to the adapter's last unlocked position open; the clicked position
		// indexes passList's list directly.
		if (this.passAdapter != null && position <= this.passAdapter.getLastUnlockedPosition()) {
			ExercisePass item = (ExercisePass) this.passList.getPassList().get(position);
			// PassInfo travels in the IntentExtras map keyed by PassDisplayActivity, filled before
			// startActivity; the Intent itself carries no extras.
			Map<String, Object> extras = IntentExtras.getOutgoingExtras(PassDisplayActivity.class);
			PassInfo passInfo = new PassInfo();
			passInfo.subjectId = this.subjectId;
			passInfo.termId = this.termId;
			passInfo.sectionId = this.sectionId;
			passInfo.materialId = this.materialId;
			passInfo.passId = item.getPassId();
			// passCount is the total number of passes in the section, not the clicked index.
			passInfo.passCount = this.passList.getPassList().size();
			extras.put("pass_info", passInfo);
			startActivity(new Intent(this, PassDisplayActivity.class));
		}
	}

	/**
	 * Stores chapterInfo under the key loadChapterInfo checks first, so a recreated activity
	 * restores it without the extras map.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("params_chapter_info", this.chapterInfo);
	}
}
