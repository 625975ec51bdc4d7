/*
 * Stand-in for the Baidu location service's BDLocation: a position in degrees.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
