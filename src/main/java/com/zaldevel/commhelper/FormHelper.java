package com.zaldevel.commhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.BuyintegralActivity;
import ui.sysmgr.LoginActivity;

/**
 * 打开程序的各个界面
 */
public class FormHelper {

	private static Intent getIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static Intent getIntent(Context context, String className) {
		Intent intent = new Intent().setClassName(context, className);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 与好友聊天的界面
	 */
	public static Intent getChatFriend(String friendID) {
		return getIntent(BaseApplication.getInstance(), "im.chatform.ChatFriendActivity").putExtra("FriendID", friendID);
	}

	/**
	 * 好友资料的界面
	 */
	public static Intent getShowFriend(String friendID) {
		return getIntent(BaseApplication.getInstance(), "ui.sysmgr.ShowFriendActivity").putExtra("FriendID", friendID);
	}

	/**
	 * 购买会员
	 */
	public static void OpenBuildMember(Context context) {
		context.startActivity(getIntent(context, "ui.main.BuylibraryActivity").putExtra("LibraryId", "0"));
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
		context.startActivity(getIntent(context, "ui.sysmgr.EditUserInfoActivity"));
	}

	/**
	 * 登录失效（被禁止）：清除登录信息，重新登录
	 */
	public static void OpenLoginHelper(Activity activity) {
		BaseApplication.getInstance().ClearLoginInfo();
		activity.startActivity(getIntent(activity, LoginActivity.class));
	}
}
