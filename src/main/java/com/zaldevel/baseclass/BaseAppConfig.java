/*
 * Typed wrapper over one private SharedPreferences file that holds the signed-in user's profile
 * and a few app flags. For each string key, the getter returns an empty string when the key is
 * unset and the setter writes immediately. BaseApplication owns one instance and routes login,
 * logout and settings through it.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户配置：保存在SharedPreferences中，程序重新启动后仍然有效
 */
public class BaseAppConfig {
	private static final String CONFIG_NAME = "BaseAppConfig";
	private SharedPreferences mPreferences;

	public BaseAppConfig(Context context) {
		// Private mode limits the file to this app. Every instance opens the same file by name, so
		// all instances see one set of values.
		mPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		// A missing key reads as an empty string, never null, so callers test for emptiness rather
		// than null.
		return mPreferences.getString(key, "");
	}

	private void setString(String key, String value) {
		// Null is stored as an empty string, and commit writes synchronously on the calling thread
		// before returning.
		mPreferences.edit().putString(key, value == null ? "" : value).commit();
	}

	//登录账号
	public String getLoginID() { return getString("LoginID"); }
	public void setLoginID(String value) { setString("LoginID", value); }

	//用户ID
	public String getSysID() { return getString("SysID"); }
	public void setSysID(String value) { setString("SysID", value); }

	//用户名称
	public String getUserName() { return getString("UserName"); }
	public void setUserName(String value) { setString("UserName", value); }

	//用户级别（1:普通用户，2:会员）
	public String getUserRank() { return getString("UserRank"); }
	public void setUserRank(String value) { setString("UserRank", value); }

	//性别
	public String getSex() { return getString("Sex"); }
	public void setSex(String value) { setString("Sex", value); }

	//生日
	public String getBirthday() { return getString("Birthday"); }
	public void setBirthday(String value) { setString("Birthday", value); }

	//城市
	public void setCityID(String value) { setString("CityID", value); }

	//头像地址
	public String getHeadImgUrl() { return getString("HeadImgUrl"); }
	public void setHeadImgUrl(String value) { setString("HeadImgUrl", value); }

	//IM密码
	public String getIMPassword() { return getString("IMPassword"); }
	public void setIMPassword(String value) { setString("IMPassword", value); }

	//IM状态（0:未注册）
	public String getIMState() { return getString("IMState"); }
	public void setIMState(String value) { setString("IMState", value); }

	//欢迎页（图片地址,文件名,秒数）
	public String getWelcome() { return getString("Welcome"); }
	public void setWelcome(String value) { setString("Welcome", value); }

	//过滤
	public void setGuolv(String value) { setString("Guolv", value); }

	//是否开启推荐（广告位）
	public boolean getTuijian() { return mPreferences.getBoolean("Tuijian", true); }

	//是否已经好评
	public boolean getOpenZhuan() { return mPreferences.getBoolean("OpenZhuan", false); }
	/**
	 * Written through SaveIfOpenZhuan; reads return false until this has been called.
	 */
	public void setOpenZhuan(boolean value) { mPreferences.edit().putBoolean("OpenZhuan", value).commit(); }
}
