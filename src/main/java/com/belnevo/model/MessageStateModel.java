package com.belnevo.model;

/**
 * Server answer to marking a message read.
 */
public class MessageStateModel {

	/**
	 * The only field; it stays null when never set.
	 */
	String status;

	public String getStatus() {
		return status;
	}

}
