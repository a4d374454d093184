package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The server's quote for a transfer
 */
final class TopupAmountResult {

	public String balanceStatus = "";
	public String statusMessage = "";
	public String orgCost = "";

	/**
	 * Clears to empty strings, never null.
	 */
	public final void reset() {
		balanceStatus = "";
		statusMessage = "";
		orgCost = "";
	}
}
