package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Where the far end's video is drawn; a player that fails tells the call screen ("video_crashed"). */
public final class RenderingSurface {
	final Surface surface;
	private final Context context;

	public RenderingSurface(Surface surface, VideoCallFrameActivity activity) {
		this.surface = surface;
		// The activity is kept only as the Context for LocalBroadcastManager.
		this.context = activity;
	}

	/**
	 * The action and the "video_crashed" key must match what the call screen listens for.
	 * LocalBroadcastManager keeps the broadcast inside the app.
	 */
	final void reportCrash(String message) {
		Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
		intent.putExtra("video_crashed", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
