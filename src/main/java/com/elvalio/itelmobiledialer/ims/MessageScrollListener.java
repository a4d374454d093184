/*
 * Scroll listener that pauses the activity's image loader while the message list is flinging and
 * resumes it for every other scroll state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Log;
import android.widget.AbsListView;

final class MessageScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    MessageScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view,
                                           int scrollState) {
        // Idle and touch scrolling both resume loading, so images load again once a fling settles
        // into either state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            Log.d("Mkhan", "Image fetcher paused");
            activity.imageLoader.setPauseWork(true);
        } else {
            Log.d("Mkhan", "Image fetcher resumed");
            activity.imageLoader.setPauseWork(false);
        }
    }
}
