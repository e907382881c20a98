/*
 * Carries a latitude, longitude and address as one Serializable value; the coordinates read 0.0
 * and the address reads "" until they are set.
 */
package com.zaldevel.commutils;

import java.io.Serializable;

/**
 * 当前位置（纬度、经度、地址）
 */
public class SerializableLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	/**
	 * Starts as "" rather than null so it can be read before setAddress is called; setAddress can
	 * still store null.
	 */
	private String address = "";

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
