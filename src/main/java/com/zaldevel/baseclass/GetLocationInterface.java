package com.zaldevel.baseclass;

/**
 * 定位结果的回调
 */
public interface GetLocationInterface {
	/**
	 * @param Latitude 纬度
	 * @param Longitude 经度
	 * @param CityNo 城市编号
	 * @param CityName 城市名称
	 * @param AddStr 地址
	 */
	public void onGetBaiduLoc(double Latitude, double Longitude, String CityNo, String CityName, String AddStr);
}
