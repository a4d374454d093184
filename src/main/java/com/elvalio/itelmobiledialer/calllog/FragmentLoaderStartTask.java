package com.elvalio.itelmobiledialer.calllog;

final class FragmentLoaderStartTask implements Runnable {
	final CallLogFragment2 fragment;

	FragmentLoaderStartTask(CallLogFragment2 controller) {
		this.fragment = controller;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, this.fragment);
	}
}
