package com.belnevo.model;

/**
 * Server answer holding the member's message counts.
 */
public class MessageModel {

	String status;
	/**
	 * Stays null when never set; check it before reading the counts.
	 */
	MapModel map;

	public String getStatus() {
		return status;
	}

	public MapModel getMap() {
		return map;
	}

}
