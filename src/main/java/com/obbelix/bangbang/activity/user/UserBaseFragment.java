/*
 * Abstract base for user-centre fragments. It holds a DataSource and an EventSink injected through
 * setters, which subclasses read from the protected fields, along with a refreshing flag.
 */
package com.obbelix.bangbang.activity.user;

import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.api.DataSource;
import com.obbelix.bangbang.api.EventSink;

/**
 * 用户中心的fragment基类
 * 
 */
public abstract class UserBaseFragment extends BaseFragment {

	protected DataSource dataSource;

	protected EventSink eventSink;

	/**
	 * 当前页面是否在刷新
	 */
	protected boolean refreshing = false;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setEventSink(EventSink eventSink) {
		this.eventSink = eventSink;
	}

	/**
	 * 设置页面是否在刷新中
	 * 
	 * @param refreshing
	 *            是否在刷新中
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * Reports false for every user-centre fragment unless a subclass overrides it.
	 */
	@Override
	public boolean shouldLoadItems() {
		return false;
	}

	/**
	 * 当前页面是否处于刷新中
	 */
	public boolean isRefreshing() {
		return refreshing;
	}

}
