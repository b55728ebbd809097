/*
 * Stand-in for the Baidu location SDK (not served): receives the client's readings.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
