package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Data holder for a country id and its name 
 */

 final class CountryItem {

	 private String name;
	 private int id;

	 /**
	  * The no-argument form gives an empty name and id 0.
	  */
	 public CountryItem() {
		 name = "";
		 id = 0;
	 }

	 public CountryItem(int id, String name) {
		 this.name = name;
		 this.id = id;
	 }

	 public final String getName() {
		 return name;
	 }


	 public final int getId() {
		 return id;
	 }

 }
