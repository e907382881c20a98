// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). Locating is a device
// service, so this stand-in does not locate: start() reports the fixed location set by the
// constants below to the registered listeners, on the main thread, as one fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	// the location this stand-in reports
	public static double LATITUDE = 39.915119;
	public static double LONGITUDE = 116.403963;
	public static String CITY_CODE = "131";
	public static String CITY = "北京市";
	public static String ADDRESS = "北京市东城区东长安街";

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				BDLocation location = new BDLocation(LATITUDE, LONGITUDE, CITY_CODE, CITY, ADDRESS);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
