package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Data holder for a status and its message 
 */

 final class StatusResult {

	 private String message;
	 private int status;

	 public StatusResult() {
		 message = "";
		 status = 0;
	 }

	 public StatusResult(int i, String message2) {
		 message = message2;
		 status = i;
	 }

	 public final String getMessage() {
		 return message;
	 }


	 public final int getStatus() {
		 return status;
	 }

 }
