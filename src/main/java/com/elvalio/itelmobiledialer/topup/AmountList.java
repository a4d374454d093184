package com.elvalio.itelmobiledialer.topup;

/**
 * Top-up quote; every value, the cost included, is kept as text.
 */
public final class AmountList {
	public String balanceStatus;
	public String statusMessage;
	public String orgCost;
	public String topUpAmount;
	public String systemCurrency;
}
