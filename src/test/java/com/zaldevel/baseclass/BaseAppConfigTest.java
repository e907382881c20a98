/*
 * Saves a login through GlobalApp, then builds a new BaseAppConfig on the same application and
 * checks that it reads the values back, as after a restart. It then checks the state again after
 * ClearLoginInfo.
 */
package com.zaldevel.baseclass;

import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.commclass.GlobalApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The login saved by the application is read back by a fresh config (as after a restart);
 * logging out clears the user but keeps the login account for the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppConfigTest {

	@Test
	public void loginSurvivesRestartAndLogoutKeepsTheAccount() {
		GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
		assertSame(app, BaseApplication.getInstance());
		assertSame(app, GlobalApp.getGlobalApp());
		assertFalse(app.ifLogin());

		XmlGetRegAppLogin login = new XmlGetRegAppLogin();
		login.SysID = "123457";
		login.UserName = "小主播";
		login.UserRank = "1";
		login.Sex = "女";
		login.Birthday = "1995-09-12";
		login.HeadImgUrl = "ImageHead/123457.jpg";
		login.IMState = "0";
		// A null IM password is read back as an empty string.
		login.IMPassword = null;
		app.SaveLoginInfo(login, "13800000000");
		// Overrides the rank "1" from the login, so the rank read back is "2".
		app.SaveUserRank("2");
		app.SaveWelcome("http://127.0.0.1:18765/incUpload/welcome.jpg,welcome.jpg,3");

		// A second config built on the same application must see the saved values.
		BaseAppConfig restarted = new BaseAppConfig(app);
		assertEquals("123457", restarted.getSysID());
		assertEquals("小主播", restarted.getUserName());
		assertEquals("2", restarted.getUserRank());
		assertEquals("女", restarted.getSex());
		assertEquals("ImageHead/123457.jpg", restarted.getHeadImgUrl());
		assertEquals("0", restarted.getIMState());
		assertEquals("", restarted.getIMPassword());
		assertEquals("13800000000", restarted.getLoginID());
		assertTrue(app.ifLogin());

		// Clearing sets SysID to "" and ifLogin to false, but keeps the login ID and the welcome
		// setting.
		app.ClearLoginInfo();
		restarted = new BaseAppConfig(app);
		assertEquals("", restarted.getSysID());
		assertEquals("13800000000", restarted.getLoginID());
		assertEquals("http://127.0.0.1:18765/incUpload/welcome.jpg,welcome.jpg,3", restarted.getWelcome());
		assertFalse(app.ifLogin());
	}
}
