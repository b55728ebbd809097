/*
 * Stand-in for the Baidu location SDK (not served): a reading of longitude and latitude.
 */
package com.baidu.location;

public class BDLocation {

	private double longitude;
	private double latitude;

	public BDLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
