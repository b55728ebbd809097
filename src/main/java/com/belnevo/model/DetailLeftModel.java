package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer for one page of a task's reviews.
 */
public class DetailLeftModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<DetailLeftInfoModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<DetailLeftInfoModel> getData() {
		return data;
	}

}
