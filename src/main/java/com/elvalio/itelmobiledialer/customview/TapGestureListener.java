/*
 * Turns confirmed single taps into calls on the drag listener's video call activity, and adds a
 * size-specific handler when previewSize is SMALL or MEDIUM.
 */
package com.elvalio.itelmobiledialer.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener{

	final DragTouchListener owner;
	
	TapGestureListener(DragTouchListener ownerInstance) {
		owner = ownerInstance;
	}

	/**
	 * A double tap does nothing, and the detector confirms a single tap only when no second tap
	 * follows.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e){
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e){
		owner.activity.handlePreviewTap();

		VideoCallFrameActivity callActivity = owner.activity;
		if (callActivity.previewSize.equals("SMALL")) {
			callActivity.handleSmallSizeTap();
		} else if (callActivity.previewSize.equals("MEDIUM")) {
			callActivity.handleMediumSizeTap();
		}

		return true;
	}
}
