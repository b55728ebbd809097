/*
 * Holds a total message count and an unread count as ints, both zero until their setters run.
 */
package com.belnevo.model;

public class MapModel {

	int allMsgCount;
	int noReadNum;

	public int getAllMsgCount() {
		return allMsgCount;
	}

	public void setAllMsgCount(int allMsgCount) {
		this.allMsgCount = allMsgCount;
	}

	public int getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(int noReadNum) {
		this.noReadNum = noReadNum;
	}

}
