// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location fix.
package com.baidu.location;

/**
 * Holds one location fix (latitude, longitude, city code, city name, address), set only through
 * the constructor and read back by the getters.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private String cityCode;
	private String city;
	private String addrStr;

	public BDLocation(double latitude, double longitude, String cityCode, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.cityCode = cityCode;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
