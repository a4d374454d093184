/*
 * Starts loader 0 for a VoipCallLogFragment when run; the fragment also serves as the loader
 * callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class FragmentLoaderStartTask implements Runnable {
	final VoipCallLogFragment fragment;

	FragmentLoaderStartTask(VoipCallLogFragment controller) {
		this.fragment = controller;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, this.fragment);
	}
}
