package com.elvalio.itelmobiledialer.util;

public enum CallState {
	READY, INITIATING, INVITE, _180_RING, _183_PROGRESS, _200_OK, INCOMING;

	public static CallState getCallState(int statusCode) {
		// Any code other than 180, including 183, maps to _183_PROGRESS.
		return statusCode == 180 ? _180_RING : _183_PROGRESS;
	}
}
