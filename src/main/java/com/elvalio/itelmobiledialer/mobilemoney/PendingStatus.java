package com.elvalio.itelmobiledialer.mobilemoney;

 /**
  * Data holder for pending transfers    
  */
 
 final class PendingStatus {
 
	/**
	 * Entries left empty are skipped by StatusCheckReceiver.
	 */
	public String transactionId="";
	public String statusId="";
	public String statusMessage="";
	
 }
