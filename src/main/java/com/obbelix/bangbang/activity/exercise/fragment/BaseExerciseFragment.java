/*
 * Shared base for exercise pages. Subclasses hold a list of questions and a PassInfo taken from
 * IntentExtras under "pass_info". They report page changes and completion to an optional
 * ExerciseListener. Skin colours and drawables are read into protected fields by refreshItems once
 * the superclass refresh succeeds, so subclasses should let that run before using those fields.
 * Favorites are sent as ApiRequests through the shared RequestManager, with results going to
 * CollectQuestListener or FavDetailListener, and isCollected checks the FeedCacheManager singleton
 * by id.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.PassInfo;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExerciseFragment extends BaseFragment {

	/**
	 * Callback for whatever hosts an exercise page; it is reached only through notifyPageSelected
	 * and notifyFinished, and the pass info callback is left to the listener's own callers.
	 */
	public static interface ExerciseListener {
		void onPageSelected(int position);

		void onFinished();

		void onPassInfo(PassInfo passInfo);
	}

	/** 练习列表 */
	protected List<QuestBean> questBeans;
	/** 传递信息 */
	protected PassInfo passInfo;

	/**
	 * Set through setListener and may stay null, in which case the notify methods drop their
	 * events.
	 */
	protected ExerciseListener listener;

	/** 使用了皮肤的属性 */

	protected int questContainerColor;
	protected int collectQuestTagColor;
	protected int wrongQuestTagColor;
	protected int collectAnswerTagColor;
	protected int wrongAnswerTagColor;
	protected int collectTvColor;

	protected int dividerColor;

	protected int commContainerBgColor;
	/**
	 * Skin drawables are kept as ConstantState so that each view can call newDrawable() and get
	 * its own Drawable instance from the same skin resource.
	 */
	protected Drawable.ConstantState optionHeadBgDrawable;
	protected Drawable.ConstantState optionContainerDrawable;

	protected Drawable.ConstantState rightIconBgDrawable;
	protected Drawable.ConstantState rightContainerBgDrawable;

	protected Drawable.ConstantState wrongIconBgDrawable;// 错误图标
	protected Drawable.ConstantState wrongContainerBgDrawable;

	protected int optionHeadSelectedColor;
	protected int optionHeadDefaultColor;
	protected int optionHeadLineColor;

	protected Drawable.ConstantState arrowUpDrawable;
	protected Drawable.ConstantState arrowDownDrawable;
	protected Drawable.ConstantState fadingUpDrawable;
	protected Drawable.ConstantState fadingDownDrawable;

	protected Drawable.ConstantState collectLayoutBg;// 收集的容器背景
	protected ViewPager viewPager;
	protected boolean enabled = true;
	protected String favoriteId;

	/**
	 * Returns the "pass_info" entry of the extras stored for the given class only when it is a
	 * PassInfo; a missing map, a missing key or a value of another type all give null.
	 */
	protected PassInfo findPassInfo(Class clazz) {
		PassInfo passInfo = null;
		Map<String, Object> extras = IntentExtras.getExtras(clazz);
		if (extras != null) {
			Object o = extras.get("pass_info");
			if (o != null && o instanceof PassInfo) {
				passInfo = (PassInfo) o;
			}
		}
		return passInfo;
	}

	/**
	 * The index is stored in passInfo before the listener hears about it, so passInfo must be
	 * non-null here and listeners can read the new questIndex.
	 */
	public void notifyPageSelected(int position) {
		passInfo.questIndex = position;
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void setListener(ExerciseListener listener) {
		this.listener = listener;
	}

	public abstract void resetState();

	public abstract void setPage(int position);

	public abstract boolean isSubmitted();

	public abstract int getAnsweredCount();

	public void notifyFinished() {
		if (listener != null) {
			listener.onFinished();
		}
	}

	/** 收藏习题 */
	protected void collectQuest(QuestBean questBean, int subjectId, View view) {
		// The request carries the question's aid and the subject id as a string; the FeedCollect
		// response goes to a listener that also gets this fragment, the view, the question and the
		// subject id.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("aid", questBean.getAid());
		param.put("subjectId", String.valueOf(subjectId));
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000080"), param, FeedCollect.class,
				new CollectQuestListener(this, view, questBean, subjectId));
		RequestManager.getInstance(getAppContext()).add(request);
	}

	/** 取收藏详情 */
	protected void loadFavDetail(String favId, View view) {
		// A null favorite id means there is nothing to look up, so no request is sent.
		if (null == favId) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favId", favId);
		ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000043"), params, FeedDetail.class,
				new FavDetailListener(this, view, favId));
		RequestManager.getInstance(getAppContext()).add(request);
	}

	/** 是否已经收藏 */
	public boolean isCollected(String fid) {
		// Collected means only that the feed cache holds an entry under this id; nothing is asked
		// of the server.
		return FeedCacheManager.getInstance().get(fid) != null;
	}

	@Override
	public boolean refreshItems() {
		// Returns false without touching any field when the superclass refresh fails or the cached
		// attribute list is null; otherwise returns true even if no attribute name matched.
		if (super.refreshItems()) {
			List<SkinAttr> datas = getCachedItems();
			if (datas != null) {
				SkinManager skinManager = getSkinManager();
				for (SkinAttr attr : datas) {
					String name = attr.name;
					String value = attr.value;

					// Names must match exactly; colours go through getColor and drawables through
					// getDrawableState, and unknown names are skipped so a subclass can read its
					// own attributes from the same list.
					if ("collect_quest_tag_color".equals(name)) {
						collectQuestTagColor = skinManager.getColor(value);
					} else if ("wrong_quest_tag_color".equals(name)) {
						wrongQuestTagColor = skinManager.getColor(value);
					} else if ("collect_answer_tag_color".equals(name)) {
						collectAnswerTagColor = skinManager.getColor(value);
					} else if ("wrong_answer_tag_color".equals(name)) {
						wrongAnswerTagColor = skinManager.getColor(value);

					} else if ("divider_color".equals(name)) {
						dividerColor = skinManager.getColor(value);
					} else if ("option_head_selected_color".equals(name)) {
						optionHeadSelectedColor = skinManager.getColor(value);
					} else if ("option_head_default_color".equals(name)) {
						optionHeadDefaultColor = skinManager.getColor(value);
					} else if ("option_head_line_color".equals(name)) {
						optionHeadLineColor = skinManager.getColor(value);
					} else if ("comm_container_bg_color".equals(name)) {
						commContainerBgColor = skinManager.getColor(value);
					} else if ("option_head_bg_drawable".equals(name)) {
						optionHeadBgDrawable = skinManager.getDrawableState(value);
					} else if ("option_container_drawable".equals(name)) {
						optionContainerDrawable = skinManager.getDrawableState(value);
					} else if ("quest_container_color".equals(name)) {
						questContainerColor = skinManager.getColor(value);
					} else if ("arrow_up_drawable".equals(name)) {
						arrowUpDrawable = skinManager.getDrawableState(value);
					} else if ("arrow_down_drawable".equals(name)) {
						arrowDownDrawable = skinManager.getDrawableState(value);
					} else if ("fading_up_drawable".equals(name)) {
						fadingUpDrawable = skinManager.getDrawableState(value);
					} else if ("fading_down_drawable".equals(name)) {
						fadingDownDrawable = skinManager.getDrawableState(value);
					} else if ("right_icon_bg_drawable".equals(name)) {
						rightIconBgDrawable = skinManager.getDrawableState(value);
					} else if ("right_container_bg_drawable".equals(name)) {
						rightContainerBgDrawable = skinManager.getDrawableState(value);
					} else if ("wrong_icon_bg_drawable".equals(name)) {
						wrongIconBgDrawable = skinManager.getDrawableState(value);
					} else if ("wrong_container_bg_drawable".equals(name)) {
						wrongContainerBgDrawable = skinManager.getDrawableState(value);
					} else if ("collect_layout_bg".equals(name)) {// 收测层
						collectLayoutBg = skinManager.getDrawableState(value);
					} else if ("collect_tv_color".equals(name)) {// 收测层文字
						collectTvColor = skinManager.getColor(value);
					}
				}
				return true;
			}
		}
		return false;
	}

}
