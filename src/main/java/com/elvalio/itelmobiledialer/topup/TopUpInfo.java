package com.elvalio.itelmobiledialer.topup;

/**
 * Holds one top-up status reply; ids are kept as text.
 */
public final class TopUpInfo {
	public String topUpId;
	public String statusId;
	public String statusType;
	public String statusMessage;
}
