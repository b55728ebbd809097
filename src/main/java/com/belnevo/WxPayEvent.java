package com.belnevo;

/**
 * Posted on the EventBus when WeChat answers a payment: "success", "error" or "failure".
 */
public class WxPayEvent {

	/**
	 * Kept exactly as given; the constructor does not check it against the three values.
	 */
	private String message;

	public WxPayEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
