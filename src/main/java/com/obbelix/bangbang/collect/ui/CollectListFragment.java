/*
 * Hosts one child list chosen by the "type" argument (1 gives CollectTopicListFragment, 2 gives
 * CollectCenterListFragment) and puts a subject filter button in the title bar. Tapping the title
 * bar menu slides a grid of subject ids down over a mask view. Picking an id saves it in UserPrefs
 * per type and user, relabels the button, and passes the id to the child, which is found by its
 * class-name tag. The subject list is rebuilt from SubjectsEvent posts on the EventBus, and
 * ImageEvent posts open an image in the detail view. The back key closes the grid first, then the
 * image, and only then lets the page close.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.collect.adapter.CollectSubjectAdapter;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.comm.views.CommImageTouchView;
import com.obbelix.bangbang.comm.views.CommObbelixTitleBarView;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.comm.ClickUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表界面。
 */
@SuppressLint("InflateParams")
public class CollectListFragment extends BaseTitleBarFragment implements View.OnClickListener {

	/**
	 * Subject ids offered in the grid, with 0 always first. The adapter is given this list, and
	 * grid positions index into it.
	 */
	List<Integer> subjects = new ArrayList<Integer>();
	/**
	 * Static, so every instance of this fragment shares one selection, whatever type it shows.
	 * onActivityCreated overwrites it from the saved preference for its type.
	 */
	public static int selectedSubject = 0;
	private CollectSubjectAdapter subjectAdapter;
	GridView subjectGrid;
	TextView subjectButton;
	View maskView;
	private CommImageTouchView imageDetailView;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	
	/***收藏的类型 1-题目收藏 2-考点收藏***/
	private int type;

	/**
	 * Runs when the grid finishes sliding in. If the button was deselected during the slide, the
	 * grid is hidden instead of the mask being raised.
	 */
	private Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (subjectButton.isSelected())
				maskView.setVisibility(View.VISIBLE);
			else
				subjectGrid.setVisibility(View.GONE);
		}
	};

	/**
	 * The mask goes away as soon as the slide-out starts. The grid is hidden at the end only if
	 * the button was not selected again in the meantime, so a quick reopen keeps it visible.
	 */
	private Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			maskView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (!subjectButton.isSelected())
				subjectGrid.setVisibility(View.GONE);
		}
	};

	/**
	 * 更新titlebar显示
	 * 
	 */
	private void updateTitleBar() {
		// Types other than 1 and 2 leave the title bar text unchanged.
		switch (type) {
		case 1:
			obbelixTitleBarView.setTitleBarText("题目收藏");
			break;
			
		case 2:
			obbelixTitleBarView.setTitleBarText("考点收藏");
			break;
		}
	}

	/**
	 * Posted on the EventBus to show an image in the detail view. A null event or a null image is
	 * ignored.
	 */
	public static class ImageEvent {
		public ImageArg image;

		public ImageEvent(ImageArg image) {
			this.image = image;
		}
	}

	/**
	 * Only the keys of subjectMap are read, and a key whose value is null counts as absent.
	 * CollectTopicListFragment posts keepSelection as true only on its first post.
	 */
	public static class SubjectsEvent {
		public boolean keepSelection;

		public Map<Integer, Integer> subjectMap;

		public SubjectsEvent() {

		}

		public SubjectsEvent(Map<Integer, Integer> subjects,
				boolean keepSelection) {
			this.subjectMap = subjects;
			this.keepSelection = keepSelection;
		}
	}

	/**
	 * 显示图片详情
	 */
	@Subscribe
	public void onEventMainThread(ImageEvent param) {
		if (param != null) {
			ImageArg image = param.image;
			if (image != null) {
				imageDetailView.setImageURL(image);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(SubjectsEvent event) {
		if (event != null) {
			updateSubjects(event.subjectMap, event.keepSelection);
		}
	}

	/**
	 * The subject is stored, shown and passed to the child. A click before any subjects exist is
	 * ignored.
	 */
	private void selectSubject(int position) {
		if (subjects != null && subjects.size() > 0) {
			selectedSubject = position;
			switch (type) {
			case 1:
				// The selection is saved per collection type and per user id, so the topic and
				// point filters are remembered separately.
				UserPrefs.saveTopicSubject(position, UserInfo2.getUserId());
				break;

			case 2:
				UserPrefs.savePointSubject(position, UserInfo2.getUserId());
				break;
			}

			subjectButton.setText(ImageArgUtils.getSubjectName(
					String.valueOf(position), true));
			hideSubjectGrid();
			// The child is looked up by the tag it was given in onActivityCreated, so that
			// transaction must have been committed first. Other types save nothing and notify no
			// child.
			switch (type) {
			case 1:
				CollectTopicListFragment topicFragment = (CollectTopicListFragment) getChildFragmentManager()
						.findFragmentByTag(
								CollectTopicListFragment.class.getSimpleName());
				topicFragment.setSubject2(position);
				break;

			case 2:
				CollectCenterListFragment pointFragment = (CollectCenterListFragment) getChildFragmentManager()
						.findFragmentByTag(
								CollectCenterListFragment.class.getSimpleName());
				pointFragment.setSubject(position);
				break;
			}
		}
	}

	/**
	 * Rebuilds the list in a fixed display order: 0 first, then 1, 10, 2, 9, 8, 7, 3, 4, 5, 6,
	 * keeping each id that is a key in the map. For example, keys {2, 1} give [0, 1, 2]. The
	 * button is relabelled afterwards because resetSubjectIfHidden may have changed the selection.
	 */
	private void updateSubjects(Map<Integer, Integer> subjects,
			boolean keepSelection) {
		if (subjects != null) {
			this.subjects.clear();
			// 0 is listed even when the map is empty, so the list never becomes empty and the grid
			// can still open.
			this.subjects.add(0);
			if (subjects.get(1) != null)
				this.subjects.add(1);
			if (subjects.get(10) != null)
				this.subjects.add(10);
			if (subjects.get(2) != null)
				this.subjects.add(2);
			if (subjects.get(9) != null)
				this.subjects.add(9);
			if (subjects.get(8) != null)
				this.subjects.add(8);
			if (subjects.get(7) != null)
				this.subjects.add(7);
			if (subjects.get(3) != null)
				this.subjects.add(3);
			if (subjects.get(4) != null)
				this.subjects.add(4);
			if (subjects.get(5) != null)
				this.subjects.add(5);
			if (subjects.get(6) != null)
				this.subjects.add(6);
			resetSubjectIfHidden(keepSelection);
			subjectButton.setText(ImageArgUtils.getSubjectName(
					String.valueOf(selectedSubject), true));
		}
	}

	/**
	 * Falls back to 0 and tells the child only when keepSelection is true and the current
	 * selection is missing from the rebuilt list. For example, a saved subject 9 with keys {1, 2}
	 * is reset to 0.
	 */
	private void resetSubjectIfHidden(boolean keepSelection) {
		if (keepSelection && !isSubjectListed()) {
			selectedSubject = 0;
			switch (type) {
			case 1:
				CollectTopicListFragment topicFragment = (CollectTopicListFragment) getChildFragmentManager()
						.findFragmentByTag(
								CollectTopicListFragment.class
										.getSimpleName());
				topicFragment.setSubject2(selectedSubject);
				break;

			case 2:
				CollectCenterListFragment pointFragment = (CollectCenterListFragment) getChildFragmentManager()
						.findFragmentByTag(
								CollectCenterListFragment.class
										.getSimpleName());
				pointFragment.setSubject(selectedSubject);
				break;
			}
		}
	}

	private boolean isSubjectListed() {
		return subjects.contains(selectedSubject);
	}

	/**
	 * Both slides move the grid by its own full height along Y over 300 ms. The slide-in goes from
	 * -100% to 0 with deceleration; the slide-out goes from 0 to -100% with acceleration.
	 * fillAfter keeps the grid at its end position, so after sliding out it stays shifted up until
	 * slideOutListener hides it.
	 */
	private void initAnimations() {
		slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, -1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
		slideInAnimation.setFillAfter(true);
		slideInAnimation.setDuration(300L);
		slideInAnimation.setInterpolator(new DecelerateInterpolator());
		slideInAnimation.setAnimationListener(slideInListener);

		slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
		slideOutAnimation.setFillAfter(true);
		slideOutAnimation.setDuration(300L);
		slideOutAnimation.setInterpolator(new AccelerateInterpolator());
		slideOutAnimation.setAnimationListener(slideOutListener);
	}

	/**
	 * Opens only when the grid is closed. Setting the adapter on each open makes the grid rebuild
	 * its cells from the current subjects list. The button's selected state is the one "grid open"
	 * flag that the listeners, onKeyDown and menuListener all read.
	 */
	private void showSubjectGrid() {
		if ((subjects != null) && (subjects.size() != 0)
				&& (!subjectButton.isSelected())) {
			subjectButton.setSelected(true);
			subjectButton.setTextColor(getResources().getColor(
					R.color.button_text_normal_3));
			subjectGrid.setVisibility(View.VISIBLE);
			subjectGrid.setAdapter(subjectAdapter);
			subjectGrid.startAnimation(slideInAnimation);
		}
	}

	/**
	 * Starts the slide-out only when the grid is open. Visibility changes are left to
	 * slideOutListener.
	 */
	private void hideSubjectGrid() {
		if (subjectButton.isSelected()) {
			subjectButton.setSelected(false);
			subjectButton.setTextColor(getResources().getColor(
					R.color.te_text_nav));
			subjectGrid.startAnimation(slideOutAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((subjectGrid != null)
				&& (subjectButton.isSelected())) {
			hideSubjectGrid();
		} else if (imageDetailView.getVisibility() == View.VISIBLE) {
			imageDetailView.setVisibility(View.GONE);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void backListener(View v) {
		finishFragment();
	}

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public void menuListener(View v) {
		// The title bar menu toggles the grid, using the button's selected state as the open flag.
		if (subjectButton.isSelected()) {
			hideSubjectGrid();
		} else {
			showSubjectGrid();
		}
	}

	@Override
	public void menu2Listener(View v) {
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Converts the grid position into the subject id shown there. For example, position 2
			// of [0, 1, 10] selects subject 10.
			selectSubject(subjects.get(position));
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// type was read from the arguments in onCreateView, which runs before this. The saved
		// subject is loaded before the child is created, so the label below shows it.
		switch (type) {
		case 1:
			selectedSubject = UserPrefs.getTopicSubject(UserInfo2.getUserId());
			CollectTopicListFragment topicListFragment = new CollectTopicListFragment();
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.collect_container, topicListFragment,
							CollectTopicListFragment.class.getSimpleName())
					.commit();
			break;

		case 2:
			selectedSubject = UserPrefs.getPointSubject(UserInfo2.getUserId());
			CollectCenterListFragment pointListFragment = new CollectCenterListFragment();
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.collect_container, pointListFragment,
							CollectCenterListFragment.class.getSimpleName())
					.commit();
			break;
		}

		subjectButton.setText(ImageArgUtils.getSubjectName(String.valueOf(selectedSubject), true));
		subjectButton.setCompoundDrawablePadding(getResources()
				.getDimensionPixelOffset(R.dimen.dp8));

		Drawable gvDrawable = getResources().getDrawable(
				R.drawable.comm_subject_selector);
		subjectButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				gvDrawable, null);

		// Seeds the list with 0 so the grid can open before any SubjectsEvent has arrived.
		subjects.add(0);

		subjectAdapter = new CollectSubjectAdapter(
				getHostContext(), subjects);

		initAnimations();
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtils reports as too fast are dropped. A tap on the mask closes the grid.
		if (!ClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.collect_mask_view:
				hideSubjectGrid();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so events are received only while the
		// view exists.
		EventBus.getDefault().register(this);
		type = getArguments().getInt("type");
		rootView = inflater.inflate(R.layout.collect_list_layout, null);
		initTitleBar();
		updateTitleBar();
		imageDetailView = (CommImageTouchView) rootView
				.findViewById(R.id.collect_list_image_detail_itv);
		subjectGrid = (GridView) rootView
				.findViewById(R.id.collect_subject_and_term_gv);
		// The subject button lives in the title bar rather than in rootView, so it is looked up
		// there after initTitleBar.
		subjectButton = (TextView) obbelixTitleBarView
				.findViewById(R.id.comm_collect_titlebar_menu_tv);

		subjectButton.setVisibility(View.VISIBLE);
		int textColor = getResources().getColor(R.color.te_text_nav);
		subjectButton.setTextColor(textColor);
		subjectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.sp15));
		maskView = (View) rootView
				.findViewById(R.id.collect_mask_view);
		subjectGrid.setOnItemClickListener(itemClickListener);
		maskView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
