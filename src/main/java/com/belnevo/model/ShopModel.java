package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer for one page of shops.
 */
public class ShopModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<ShopInfoModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<ShopInfoModel> getData() {
		return data;
	}

}
