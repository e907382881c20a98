/*
 * Application base that keeps a static handle to itself plus the user configuration, a shared file
 * directory, device info, the latest location and a list of live activities. onCreate fills these
 * in, so subclasses must call it first. A user counts as logged in when a user ID is stored.
 * SaveLoginInfo and ClearLoginInfo move login data between server replies and preferences, and
 * exitApp finishes every activity the lifecycle callbacks have recorded.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 程序的Application基类：用户配置、登录状态、公共目录、当前位置
 * 打开登录和完善资料的界面由程序（子类）提供
 */
public abstract class BaseApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static BaseApplication instance = null;
	//公共文件目录
	public static String SDcardCommDir = "";
	//手机信息
	public static CommFunClass.PhoneInfo phoneinfo = null;
	//当前位置
	public SerializableLocation currentLocation = new SerializableLocation();

	private BaseAppConfig appConfig = null;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File dir = getExternalFilesDir(null);
		// Falls back to internal storage when external storage is unavailable, so SDcardCommDir is
		// never left empty after onCreate.
		if (dir == null) dir = getFilesDir();
		SDcardCommDir = dir.getAbsolutePath();
		appConfig = new BaseAppConfig(this);
		phoneinfo = CommFunClass.getPhoneinfo(this);
		NetworkUtils.registerNetReceiver(this);
		// From this point every created activity is added to activityList, and removed again when
		// it is destroyed.
		registerActivityLifecycleCallbacks(activityCallbacks);
	}

	/**
	 * 定位结果保存为当前位置
	 */
	public GetLocationInterface getLocatiionData = new GetLocationInterface() {
		@Override
		public void onGetBaiduLoc(double Latitude, double Longitude, String CityNo, String CityName, String AddStr) {
			// Only latitude, longitude and address are kept; the city number and name are not
			// stored. A new object replaces the old one, so a reader never sees a half-updated
			// location.
			SerializableLocation location = new SerializableLocation();
			location.setLatitude(Latitude);
			location.setLongitude(Longitude);
			location.setAddress(AddStr);
			currentLocation = location;
		}
	};

	public BaseAppConfig GetBaseAppConfig() {
		return appConfig;
	}

	/**
	 * 是否已经登录
	 */
	public boolean ifLogin() {
		// Logged in means a non-empty stored user ID; ClearLoginInfo empties it, which makes this
		// return false.
		return !CommFunClass.IsEmpty(appConfig.getSysID());
	}

	/**
	 * 保存登录用户的信息
	 * @param loginXML 登录（注册）返回的用户信息
	 * @param loginID 登录账号（为空时不改变）
	 */
	public void SaveLoginInfo(XmlGetRegAppLogin loginXML, String loginID) {
		// An empty loginID leaves the previously stored account untouched.
		if (!CommFunClass.IsEmpty(loginID)) appConfig.setLoginID(loginID);
		appConfig.setSysID(loginXML.SysID);
		appConfig.setUserName(loginXML.UserName);
		appConfig.setUserRank(loginXML.UserRank);
		appConfig.setBirthday(loginXML.Birthday);
		appConfig.setSex(loginXML.Sex);
		appConfig.setCityID(loginXML.CityID);
		appConfig.setHeadImgUrl(loginXML.HeadImgUrl);
		appConfig.setIMState(loginXML.IMState);
		appConfig.setIMPassword(loginXML.IMPassword);
	}

	/**
	 * 退出登录：清除用户信息（保留登录账号）
	 */
	public void ClearLoginInfo() {
		// Clearing SysID is enough to make ifLogin false. The login ID, welcome, filter and rating
		// flags are kept.
		appConfig.setSysID("");
		appConfig.setUserName("");
		appConfig.setUserRank("");
		appConfig.setBirthday("");
		appConfig.setSex("");
		appConfig.setCityID("");
		appConfig.setHeadImgUrl("");
		appConfig.setIMState("");
		appConfig.setIMPassword("");
	}

	public void SaveGuolv(String value) {
		appConfig.setGuolv(value);
	}

	public void SaveWelcome(String value) {
		appConfig.setWelcome(value);
	}

	public void SaveUserRank(String value) {
		appConfig.setUserRank(value);
	}

	public void SaveIfOpenZhuan(boolean value) {
		appConfig.setOpenZhuan(value);
	}

	/**
	 * 打开登录界面
	 */
	public abstract void OpenLogin();

	/**
	 * 用户资料不完整时打开完善资料界面
	 * @return 是否打开了界面
	 */
	public abstract boolean OpenEditInfo();

	/**
	 * 表情图片的大小（像素）
	 */
	public int getEmojiImageSize() {
		return CommFunClass.dip2px(this, 20);
	}

	/**
	 * 列表中表情图片的大小（像素）
	 */
	public int getEmojiSmallImageSize() {
		return CommFunClass.dip2px(this, 16);
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	public void exitApp(Context context) {
		// The loop runs over a copy so that removals made by onActivityDestroyed cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	private ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activityList.add(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activityList.remove(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	};
}
