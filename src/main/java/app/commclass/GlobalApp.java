/*
 * Finishes application startup after the base class has built the configuration and folders: it
 * starts OSS, location, IM and the database, then broadcasts to start background work. It also
 * supplies the login and profile-editing screens that the base class leaves abstract, and wraps
 * sharing and the cached-request broadcast.
 */
package app.commclass;

import android.content.Intent;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.BaiduLocHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.share.ShareUtil;

import data.database.InitDBUtil;

import ui.sysmgr.EditUserInfoActivity;
import ui.sysmgr.LoginActivity;

import im.commclass.IMSDKHelper;

/**
 * 程序的Application：启动时初始化存储、OSS、定位和环信
 */
public class GlobalApp extends BaseApplication {
	//市场版本
	private static final String Marketver = "mahuatun";

	public static GlobalApp getGlobalApp() {
		return (GlobalApp) getInstance();
	}

	@Override
	public void onCreate() {
		// This must run first, because the base onCreate stores the instance and builds the
		// configuration that later calls and OpenEditInfo read.
		super.onCreate();
		OssHelper.getOssHelper();
		new BaiduLocHelper().init(getLocatiionData);
		new IMSDKHelper().onInit(this);
		// 先建好各个表，再让队列或其它界面打开数据库
		InitDBUtil.getInstance(this).initDB();
		// 启动后台服务：重发缓存的请求，登录IM
		sendBroadcast(new Intent("android.intent.action.runService").setPackage(getPackageName()));
	}

	public String getMarketver() {
		return Marketver;
	}

	/**
	 * 通知BootBroadcastReceiver发送缓存的请求
	 */
	public void toRequestBootCache() {
		Intent intent = new Intent("android.intent.action.bootAppCache");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 一键分享
	 * @param title 标题
	 * @param text 分享的文字
	 * @param url 分享的链接
	 * @param imageUrl 分享的图片地址
	 */
	public void setOneKeyShare(String title, String text, String url, String imageUrl) {
		ShareUtil.OKeyShare(this, title, text, url, "", imageUrl);
	}

	@Override
	public void OpenLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The context here is the Application, not an activity, so the screen has to start in a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 用户名称或性别没有设置时打开完善资料界面
	 */
	@Override
	public boolean OpenEditInfo() {
		BaseAppConfig appcon = GetBaseAppConfig();
		// Opens the editor when the name is empty, equals this literal, or the sex is empty. For
		// example, a set name with an empty sex starts the editor and returns true.
		if (CommFunClass.IsEmpty(appcon.getUserName()) || appcon.getUserName().equals("请您修改名称")
				|| CommFunClass.IsEmpty(appcon.getSex())) {
			Intent intent = new Intent(this, EditUserInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
