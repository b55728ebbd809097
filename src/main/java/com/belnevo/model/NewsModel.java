package com.belnevo.model;

import java.util.ArrayList;

/**
 * Server answer for one page of news.
 */
public class NewsModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the list.
	 */
	ArrayList<NewsInfoModel> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<NewsInfoModel> getData() {
		return data;
	}

}
