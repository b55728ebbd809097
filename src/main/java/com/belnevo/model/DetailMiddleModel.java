package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer for one page of a shop's reviews.
 */
public class DetailMiddleModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<DetailMiddleInfoModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<DetailMiddleInfoModel> getData() {
		return data;
	}

}
