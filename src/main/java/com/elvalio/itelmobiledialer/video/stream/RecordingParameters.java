package com.elvalio.itelmobiledialer.video.stream;

import java.io.Serializable;

// key of ParameterSetHashmap
public final class RecordingParameters implements Serializable {
	/**
	 * It has no fields and no equals or hashCode, so keys match by identity only.
	 */
	private static final long serialVersionUID = 1L;
}
