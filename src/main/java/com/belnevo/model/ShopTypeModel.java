package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer listing the shop categories.
 */
public class ShopTypeModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<ShopTypeDataModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<ShopTypeDataModel> getData() {
		return data;
	}

}
