/*
 * Inflates the answer ViewPager into a drag-aware search container and feeds it a FeedPagerAdapter
 * built from a list of answers. The constructor must run first: it inflates the stub, puts the
 * pager into searchView and registers itself as that view's checker, so the container asks
 * isContentAtTop and canDrag before a drag. setAnswers replaces the adapter on each call, and the
 * later checks read the current page through it.
 */
package com.obbelix.bangbang.feed.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.feed.R;
import com.obbelix.bangbang.feed.adapter.FeedPagerAdapter;
import com.obbelix.bangbang.feed.views.FeedSearchAnswerView;

import java.util.List;

public class FeedAnswerPager implements FeedSearchAnswerView.ScrollCheckListener {
	private Context context;
	private ViewGroup parent;
	private FeedSearchAnswerView searchView; // 搜索结果视图
	private FeedPagerAdapter adapter;
	private ViewPager answerPager;
	private ViewStub answerStub;

	public FeedAnswerPager(Context context, ViewGroup parent) {
		this.parent = parent;
		this.context = context;

		// A ViewStub can be inflated only once; after inflate it is replaced by its layout, which
		// is why searchView is looked up in parent afterwards.
		answerStub = (ViewStub) parent.findViewById(R.id.feed_search_answer_vs);
		answerStub.inflate();
		searchView = (FeedSearchAnswerView) parent.findViewById(R.id.feed_search_searchview);
		// Inflated with attachToRoot false, so the layout gets searchView's params but is added
		// only through setContent.
		View view = LayoutInflater.from(context).inflate(R.layout.feed_search_answers, searchView, false);
		answerPager = (ViewPager) view.findViewById(R.id.feed_search_answer_viewpager);
		searchView.setContent(view);

		searchView.setChecklister(this);
	}

	public ViewPager getPager() {
		return answerPager;
	}

	public void setPage(int offset) {
		searchView.setOffsetHeight(offset, true);
	}

	public void setAnswers(List<FeedAnswer> answers, String query, String reqId, String articleId, String articleTitle) {
		adapter = new FeedPagerAdapter(context, answers, query, reqId, articleId, articleTitle);
		answerPager.setAdapter(adapter);

	}

	public void clearSearch() {
		searchView.smoothScrollToTop();
	}

	public int getCurrentIndex() {
		if (null != answerPager) {
			return answerPager.getCurrentItem();
		}

		return -1;
	}

	public FeedSearchResultView getCurrentAnswerPage() {
		return adapter.getCurrentView();
	}

	public void notifyDataChanged() {
		if (null != adapter) {
			adapter.releaseViews();
		}
	}

	@Override
	public boolean isContentAtTop() {
		if (adapter != null) {
			FeedSearchResultView view = adapter.getCurrentView();
			if (null != view) {
				return view.isAtTop();
			}
		}

		return false;
	}

	@Override
	public boolean canDrag() {
		// Dragging is allowed only after setAnswers has set an adapter with at least one page.
		if (null != adapter && adapter.getCount() > 0) {
			return true;
		}

		return false;
	}
}
