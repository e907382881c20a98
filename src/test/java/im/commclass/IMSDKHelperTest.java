/*
 * Checks how the IM helper reacts to messages fed into EMChatManager. A text message raises a
 * notification only while no chat window is pushed on the helper. A CMD message from admin
 * carrying logout# and the logged-in SysID clears the saved login, broadcasts the logout action
 * and starts the login screen. Each test first logs in, both in BaseApplication and in the chat
 * manager, and only then feeds messages.
 */
package im.commclass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's IM helper turns arriving messages into notifications, and a server "logout" into a logout. */
@RunWith(RobolectricTestRunner.class)
public class IMSDKHelperTest {

	/**
	 * The IM stand-in lives as long as the test JVM, and every earlier test's application left
	 * its helper (and maybe a chat window) listening: only this application's helper may hear.
	 */
	@Before
	public void onlyThisHelperListens() {
		EMChatManager.getInstance().reset();
		((IMSDKHelper) IMSDKHelper.getInstance()).initEventListener();
	}

	/**
	 * Builds a received message of the given type with only its sender set; callers add the body
	 * themselves.
	 */
	private static EMMessage from(String user, EMMessage.Type type) {
		EMMessage message = EMMessage.createReceiveMessage(type);
		message.setFrom(user);
		return message;
	}

	/**
	 * Saves the SysID and IM password in the app's config and logs the same pair into the chat
	 * manager; the callback ignores every outcome.
	 */
	private void login() {
		XmlGetRegAppLogin login = new XmlGetRegAppLogin();
		login.SysID = "100200";
		login.IMPassword = "im100200";
		BaseApplication.getInstance().SaveLoginInfo(login, "");
		EMChatManager.getInstance().login("100200", "im100200", new EMCallBack() {
			public void onSuccess() {}
			public void onProgress(int progress, String status) {}
			public void onError(int code, String message) {}
		});
	}

	@Test
	public void newMessageIsNotifiedOnlyWhenNoChatWindowIsOpen() {
		login();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		IMSDKHelper helper = (IMSDKHelper) IMSDKHelper.getInstance();

		Activity chat = Robolectric.buildActivity(Activity.class).get();
		// A plain pushed activity is enough to count as an open chat window, so the first message
		// must raise no notification.
		helper.pushActivity(chat);
		EMMessage first = from("100300", EMMessage.Type.TXT);
		first.addBody(new TextMessageBody("在吗"));
		EMChatManager.getInstance().receiveMessage(first);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// With the window popped, the second message from the same sender notifies, and the
		// expected text counts one contact and one message, so the suppressed first message is not
		// counted.
		helper.popActivity(chat);
		EMMessage second = from("100300", EMMessage.Type.TXT);
		second.addBody(new TextMessageBody("你好"));
		EMChatManager.getInstance().receiveMessage(second);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("1个联系人发来1条消息", shadowOf(n).getContentText().toString());
		// The notification's pending intent must open the friend chat screen with the sender as
		// the FriendID extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("im.chatform.ChatFriendActivity", open.getComponent().getClassName());
		assertEquals("100300", open.getStringExtra("FriendID"));
	}

	@Test
	public void serverLogoutCommandLogsTheUserOut() {
		login();
		EMMessage cmd = from("admin", EMMessage.Type.CMD);
		// The SysID after logout# matches the one saved by login().
		cmd.addBody(new CmdMessageBody("logout#100200"));
		EMChatManager.getInstance().receiveMessage(cmd);

		// After the logout SysID is empty, the latest broadcast is the logout action, and the next
		// started activity is the login screen.
		assertEquals("", BaseApplication.getInstance().GetBaseAppConfig().getSysID());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("android.intent.action.AppLogout", sent.get(sent.size() - 1).getAction());
		assertEquals("ui.sysmgr.LoginActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
