package com.belnevo.model;

/**
 * One review of a task: its stars and pictures.
 */
public class DetailLeftInfoModel {

	String id;
	String memberName;
	String createTimeString;
	/**
	 * An int, so it is 0 when never set.
	 */
	int stars;
	String imgs;

	public String getId() {
		return id;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public int getStars() {
		return stars;
	}

	public String getImgs() {
		return imgs;
	}

}
