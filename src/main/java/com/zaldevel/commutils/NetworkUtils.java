/*
 * Caches connectivity as a tri-state Boolean: null until the first getCacheNetState call queries
 * the system, then overwritten by the connectivity broadcast receiver or by setCacheNetState.
 */
package com.zaldevel.commutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 网络状态：getCacheNetState返回缓存的网络状态，网络变化时由广播刷新
 */
public class NetworkUtils {
	private static Boolean cacheNetState = null;

	/**
	 * 缓存的网络是否可用（第一次调用时检测）
	 */
	public static boolean getCacheNetState() {
		if (cacheNetState == null) {
			cacheNetState = isNetworkAvailable(BaseApplication.getInstance());
		}
		return cacheNetState;
	}

	public static void setCacheNetState(boolean netState) {
		cacheNetState = netState;
	}

	/**
	 * 当前网络是否可用
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// An active network that is not yet connected counts as unavailable, and any exception
			// returns false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 注册网络变化的广播，刷新缓存的网络状态
	 */
	@SuppressWarnings("deprecation")
	public static void registerNetReceiver(Context context) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Reads the state through the broadcast's context and overwrites the cache, so
				// later getCacheNetState calls skip the system query.
				setCacheNetState(isNetworkAvailable(ctx));
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
