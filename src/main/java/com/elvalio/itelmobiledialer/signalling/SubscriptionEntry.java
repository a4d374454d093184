/*
 * Pairs a queued subscription's type (0 subscribe, 1 remove in SubscriptionThread) with its target
 * text.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * A pending subscription request
 */
final class SubscriptionEntry {

	int type;
	String target;
	final SubscriptionThread outer;

	public SubscriptionEntry(SubscriptionThread outer, int type, String target) {
		this.outer = outer;
		this.type = type;
		this.target = target;
	}
}
