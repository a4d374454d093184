package com.elvalio.itelmobiledialer.ims;

import android.util.Log;
import android.widget.AbsListView;

final class PeopleScrollListener implements AbsListView.OnScrollListener {
    final IMSPeopleSelectionActivity activity;

    PeopleScrollListener(IMSPeopleSelectionActivity owner) {
        activity = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Log.d("ImsPeople", "fetcher paused");
            activity.imageFetcher.setPauseWork(true);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            activity.imageFetcher.setPauseWork(true);
        } else {
            Log.d("ImsPeople", "fetcher resumed");
            activity.imageFetcher.setPauseWork(false);
        }
    }
    
}
