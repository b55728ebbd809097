/*
 * Holds the server's status and the newest version's name, code and download address. The code
 * arrives as a string, not a number.
 */
package com.belnevo.model;

/**
 * Server answer describing the newest app version.
 */
public class VersionModel {

	String status;
	String versionname;
	String versioncode;
	String downloadurl;

	public String getStatus() {
		return status;
	}

	public String getVersionname() {
		return versionname;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

}
