/*
 * Holds one news article's fields from a page in NewsModel. MessageLeftAdapter shows the title,
 * short title, description and picture path.
 */
package com.belnevo.model;

/**
 * One news article; istuijian is "是" for a featured one.
 */
public class NewsInfoModel {

	String id;
	String title;
	String mintitle;
	String description;
	String themedetailimg;
	String istuijian;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMintitle() {
		return mintitle;
	}

	public String getDescription() {
		return description;
	}

	public String getThemedetailimg() {
		return themedetailimg;
	}

	public String getIstuijian() {
		return istuijian;
	}

}
