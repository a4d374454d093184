package com.elvalio.itelmobiledialer.video.encoding;

import java.io.Serializable;

/**
 * SPS and PPS that VideoPlayer gives the decoder as csd-0 and csd-1, before the first frame.
 */
public final class H264ParameterSets implements Serializable {
	private static final long serialVersionUID = 1L;
	private final NalUnit sps;
	private final NalUnit pps;

	public H264ParameterSets(NalUnit sps, NalUnit pps) {
		this.sps = sps;
		this.pps = pps;
	}

	public NalUnit getSps() {
		return sps;
	}

	public NalUnit getPps() {
		return pps;
	}
}
