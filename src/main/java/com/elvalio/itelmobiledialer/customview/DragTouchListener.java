/*
 * Lets the user drag one view around while keeping it inside the rectangle of a bounds view. Each
 * touch event first goes to a gesture detector, whose listener sends taps to the video call
 * activity. While dragging is enabled, down records the start point, move applies the offset and
 * clamps it, and up clears the state.
 */
package com.elvalio.itelmobiledialer.customview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

public final class DragTouchListener implements View.OnTouchListener{
	
	/**
	 * dragX and dragY hold the position written to the dragged view, and a zero means it has not
	 * yet been read from the view; min and max are the clamp limits, recomputed on every move.
	 */
	private float dragX = 0, dragY = 0, downX = 0, downY = 0, minX = 0, minY = 0, maxX = 0, maxY = 0;
	private boolean dragEnabled;
	private int activePointerId=MotionEvent.INVALID_POINTER_ID;
	private final Context context;
	private View dragView=null, boundsView;
	VideoCallFrameActivity activity;
	GestureDetectorCompat gestureDetector;
	
	public DragTouchListener(Context context, Activity parent, View seperatedView, View surface) {
		dragView=seperatedView;
	    dragEnabled = true;
	    this.context = context;
	    boundsView = surface;
	    gestureDetector = new GestureDetectorCompat(this.context, new TapGestureListener(this));
	    activity = (VideoCallFrameActivity) parent;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		gestureDetector.onTouchEvent(event);
		
		final int action = event.getAction();
		if (dragEnabled) {
			switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:{
	            activePointerId = event.getPointerId(0);
	            downX = event.getX(activePointerId);
	            downY = event.getY(activePointerId);
	            // A zeroed coordinate is reread from the view, so after the reset on ACTION_UP a
	            // new gesture starts from wherever the view currently sits.
	            if (dragX == 0) {
	            	dragX = dragView.getX();
	            }
	            if (dragY == 0){
	            	dragY = dragView.getY();
	            }
	            break;
	        }

	        case MotionEvent.ACTION_POINTER_UP:{
	        	final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            final int pointerId = event.getPointerId(pointerIndex);
	            if (pointerId == activePointerId) {
	                // This was our active pointer going up. Choose a new
	                // active pointer.
	            	final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                activePointerId = event.getPointerId(newPointerIndex);
	            }
	            break;
	        }

	        case MotionEvent.ACTION_UP:{
		        dragX = dragY = downX = downY = 0;            
		        break;
	        }
	        
	        case MotionEvent.ACTION_CANCEL:
	            activePointerId = MotionEvent.INVALID_POINTER_ID; 
	            break;
	            
	        case MotionEvent.ACTION_MOVE:{
	        	final int pointerIndex = event.findPointerIndex(activePointerId);
	        		
	        	final float x = event.getX(pointerIndex);
	            final float y = event.getY(pointerIndex);

	            // The pointer's offset from its down point is added to the stored position on
	            // every move.
	            dragX += (x - downX);
	            dragY += (y - downY);

	            // keep the dragged view inside the bounds view
	            try{
	            	minX = boundsView.getX();
	            	minY = boundsView.getY();
	            	// For example, bounds at x 0 and 1080 wide with a 200-wide dragged view give a
	            	// maxX of 880, so a dragX of 950 is clamped to 880.
	            	maxX = minX + boundsView.getWidth() - dragView.getWidth();
	                maxY = minY + boundsView.getHeight() - dragView.getHeight();
	                if (dragX < minX){
	                	dragX = minX;
	                }
	                if (dragX > maxX){
	                	dragX = maxX;
	                }
	                
	                if (dragY < minY){
	                	dragY = minY;
	                }
	                if (dragY > maxY){
	                	dragY = maxY;
	                }
	            }catch (Exception e) {
					e.printStackTrace();
				}
	                
	            dragView.setX(dragX);
	            dragView.setY(dragY);
	             break;
	        }
			}
		}
		// This returns true for every event, even with dragging disabled, so this listener keeps
		// receiving the rest of each gesture.
		return true;
	}
}
