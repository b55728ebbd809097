package com.belnevo.model;

/**
 * One shop category; code filters the shop list.
 */
public class ShopTypeDataModel {

	/**
	 * All three fields are text and stay null when never set.
	 */
	String code;
	String name;
	String remarker;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getRemarker() {
		return remarker;
	}

}
