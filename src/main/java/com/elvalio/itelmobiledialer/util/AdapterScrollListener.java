package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public final class AdapterScrollListener implements AbsListView.OnScrollListener {
	private final BaseAdapter adapter;

	public AdapterScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter is notified only once scrolling comes to rest, so rows are not rebound
		// during a fling.
		if (scrollState == SCROLL_STATE_IDLE) {
			adapter.notifyDataSetChanged();
		}
	}
}
