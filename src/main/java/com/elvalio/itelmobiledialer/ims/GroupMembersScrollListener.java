/*
 * Pauses photo loading in the member list while the list is flung or dragged, and resumes it when
 * scrolling stops, through the fragment's imageLoader.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

final class GroupMembersScrollListener implements AbsListView.OnScrollListener {

	final GroupMembersFragment	fragment;

	
	GroupMembersScrollListener (final GroupMembersFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	}


	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Any other state, which is SCROLL_STATE_IDLE, lets image loading resume.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			fragment.imageLoader.setPauseWork(true);
		}
		else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			fragment.imageLoader.setPauseWork(true);
		}
		else {
			fragment.imageLoader.setPauseWork(false);
		}
	}

}
