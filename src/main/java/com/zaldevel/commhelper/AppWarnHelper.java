/*
 * Keeps one boolean flag per AppWarnEnum constant in a private SharedPreferences file, keyed by
 * the constant's name; insert writes true, delete writes false, and a flag never written reads as
 * false.
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 提醒标记（新消息、看过我、新版本、求教消息），保存在SharedPreferences中
 */
public class AppWarnHelper {
	private static final String WARN_NAME = "AppWarn";

	public enum AppWarnEnum {
		/**
		 * These constant names are the stored keys, so renaming one leaves its saved flag unread.
		 */
		message, lookme, newver, forum
	}

	private static SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(WARN_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 添加提醒
	 */
	public static void InsetAppWarn(AppWarnEnum warn) {
		getPreferences().edit().putBoolean(warn.name(), true).commit();
	}

	/**
	 * 清除提醒
	 */
	public static void DeleteAppWarn(AppWarnEnum warn) {
		getPreferences().edit().putBoolean(warn.name(), false).commit();
	}

	/**
	 * 是否有提醒
	 */
	public static boolean getAppWarn(AppWarnEnum warn) {
		return getPreferences().getBoolean(warn.name(), false);
	}
}
