/*
 * Gets one location fix at a time from Baidu location: init stores the receiver, lazily builds a
 * single LocationClient with the shared listener, and restarts it. The first non-null result goes
 * to GetLocationInterface, and the client then stops itself. destroyLocManager unregisters the
 * listener and drops the client, so the next init builds a fresh one.
 */
package com.zaldevel.commhelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.GetLocationInterface;

/**
 * 百度定位：定位一次，结果交给GetLocationInterface
 */
public class BaiduLocHelper {
	private LocationClient mLocationClient = null;
	private GetLocationInterface mLocInterface = null;

	private BDLocationListener mLocListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) return;
			if (mLocInterface != null) {
				mLocInterface.onGetBaiduLoc(location.getLatitude(), location.getLongitude(),
						location.getCityCode(), location.getCity(), location.getAddrStr());
			}
			// Stopping here makes each init deliver a single fix; a null location returns early
			// and leaves the client running.
			mLocationClient.stop();
		}
	};

	/**
	 * 开始定位
	 */
	public void init(GetLocationInterface locInterface) {
		mLocInterface = locInterface;
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(BaseApplication.getInstance());
			mLocationClient.registerLocationListener(mLocListener);
		}
		if (mLocationClient.isStarted()) mLocationClient.stop();
		mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void destroyLocManager() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
