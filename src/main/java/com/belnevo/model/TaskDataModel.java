/*
 * Holds one task's fields from a page in TaskModel: its id and picture path, with jianjie,
 * detailinfo, activityredu and activitymark, all kept as strings.
 */
package com.belnevo.model;

/**
 * One task row.
 */
public class TaskDataModel {

	String id;
	String imgpath;
	String jianjie;
	String detailinfo;
	String activityredu;
	String activitymark;

	public String getId() {
		return id;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getJianjie() {
		return jianjie;
	}

	public String getDetailinfo() {
		return detailinfo;
	}

	public String getActivityredu() {
		return activityredu;
	}

	public String getActivitymark() {
		return activitymark;
	}

}
