package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Holds the transfer entered on the input page for the confirmation page
 */
final class TransferInfo {

	public String countryId = "";
	public String accountType = "";
	public String transactionType = "";
	public String amount = "";
	public String transactionNumber = "";
	public String notificationNumber = "";

	/**
	 * Back to empty strings, never null, as after construction.
	 */
	public final void reset() {
		countryId = "";
		accountType = "";
		transactionType = "";
		amount = "";
		transactionNumber = "";
		notificationNumber = "";
	}
}
