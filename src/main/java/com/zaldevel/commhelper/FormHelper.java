/*
 * Builds intents for the app's screens and starts them, with every intent made by getIntent. The
 * friend builders pass the application instance, so their intents always carry
 * FLAG_ACTIVITY_NEW_TASK and only carry FriendID; they are returned rather than started. The other
 * methods start the activity themselves, and the pay and top-up ones pass the current user's
 * SysID.
 */
package com.zaldevel.commhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;

import im.chatform.ChatFriendActivity;
import ui.baseform.BuyintegralActivity;
import ui.baseform.H5payActivity;
import ui.sysmgr.EditUserInfoActivity;
import ui.sysmgr.LoginActivity;
import ui.sysmgr.ShowFriendActivity;

/**
 * 打开程序的各个界面
 */
public class FormHelper {

	private static Intent getIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starting an activity from a context that is not an Activity needs a new task; Activity
		// contexts keep the caller's task.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 与好友聊天的界面
	 */
	public static Intent getChatFriend(String friendID) {
		return getIntent(BaseApplication.getInstance(), ChatFriendActivity.class).putExtra("FriendID", friendID);
	}

	/**
	 * 好友资料的界面
	 */
	public static Intent getShowFriend(String friendID) {
		return getIntent(BaseApplication.getInstance(), ShowFriendActivity.class).putExtra("FriendID", friendID);
	}

	/**
	 * 购买会员
	 */
	public static void OpenBuildMember(Context context) {
		String memberNo = BaseApplication.getInstance().GetBaseAppConfig().getSysID();
		context.startActivity(getIntent(context, H5payActivity.class).putExtra("opentitle", "购买会员")
				.putExtra("openurl", String.format(BaseConstants.App_WxBuyMemberUrl, memberNo)));
	}

	/**
	 * 充值（购买积分）
	 */
	public static void OpenMyWealth(Context context) {
		String memberNo = BaseApplication.getInstance().GetBaseAppConfig().getSysID();
		context.startActivity(getIntent(context, BuyintegralActivity.class)
				.setData(Uri.parse("zhappurl://buyintegral?memberno=" + memberNo + "&buyvalue=10")));
	}

	/**
	 * 完善用户资料
	 */
	public static void OpenEditUserInfo(Context context) {
		context.startActivity(getIntent(context, EditUserInfoActivity.class));
	}

	/**
	 * 登录失效（被禁止）：清除登录信息，重新登录
	 */
	public static void OpenLoginHelper(Activity activity) {
		// Login data is cleared before LoginActivity starts, so the login screen opens without the
		// old session.
		BaseApplication.getInstance().ClearLoginInfo();
		activity.startActivity(getIntent(activity, LoginActivity.class));
	}
}
