/*
 * Follows Me → messages for a logged-in user. IM messages are injected into EMChatManager, and the
 * conversation list must show the sender's server name, the last message and the unread count. A
 * tap opens the chat, while a long press offers deletion and opens nothing. A second test covers
 * the who-viewed-me page for a non-member. It checks the page, a summary count and the member
 * purchase page. After the purchase page closes unpaid, the member's rank is unchanged.
 */
package ui.sysmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.im.R;

import im.chatform.LookmeActivity;
import im.dialogclass.PopupWindow_OprDelMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;
import ui.baseform.H5payActivity;
import ui.main.MainformActivity;

/** Me → messages: the conversations with their last message and unread count, delete one, who viewed me. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {

	@Before
	public void freshIm() {
		// Resets the IM state before each test so conversations left by another test do not show
		// up in the list.
		EMChatManager.getInstance().reset();
	}

	/**
	 * Builds an incoming text message from the given sender and hands it to the chat manager as if
	 * it had arrived.
	 */
	private static void receive(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(message);
	}

	@Test
	public void conversationListShowsUnreadDeletesAndOpensWhoViewedMe() throws Exception {
		AppDriver.login("123457", "123457");
		MainformActivity main = AppDriver.launch();
		// Logging in through the app also makes that account the IM's current user.
		assertEquals("123457", EMChatManager.getInstance().getCurrentUser());
		receive("123456", "在吗");
		receive("123456", "今晚一起练绕口令");

		main.findViewById(com.zaldevel.compere.R.id.rbTabMyself).performClick();
		main.findViewById(com.zaldevel.compere.R.id.tvMessage).performClick();
		final MessageActivity centre = AppDriver.next(main, MessageActivity.class);
		final ListView list = (ListView) centre.findViewById(com.zaldevel.compere.R.id.lvChatList);
		// The row is waited for until it shows the sender's name, which comes from the server
		// after the list first appears.
		AppDriver.waitUntil("the sender's name from the server", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1
						&& "小明".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvFriendName)).getText().toString());
			}
		});
		View row = list.getChildAt(0);
		assertEquals("今晚一起练绕口令", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
		TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// Two messages from one sender form one conversation: the row shows the latest text and an
		// unread count of 2.
		assertEquals("2", unread.getText().toString());

		row.findViewById(R.id.layoutMain).performClick();
		// The tap opens the chat screen for the sender, passed in the FriendID extra.
		Intent chat = shadowOf(centre).getNextStartedActivity();
		assertEquals("im.chatform.ChatFriendActivity", chat.getComponent().getClassName());
		assertEquals("123456", chat.getStringExtra("FriendID"));

		// a long press offers to delete, and lifting the finger then opens no chat
		View item = row.findViewById(R.id.layoutMain);
		// Clearing started activities means the null check below sees only what the long press
		// itself started.
		shadowOf(centre).clearNextStartedActivities();
		long down = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding the finger down for longer than the system long-press timeout turns the touch
		// into a long press before the up event arrives.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(centre).getNextStartedActivity());
		// The delete menu is reached through the popup's static field, and the delete option is
		// pressed.
		PopupWindow_OprDelMessage.popupWin.getContentView().findViewById(R.id.layoutSqdh).performClick();
		AppDriver.settle(100);
		// Deleting the only conversation empties the chat manager, and the screen then shows its
		// no-data view.
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		assertEquals(View.VISIBLE, centre.findViewById(com.zaldevel.compere.R.id.tvShowNoData).getVisibility());

		centre.findViewById(com.zaldevel.compere.R.id.layoutLookme).performClick();
		LookmeActivity lookme = AppDriver.next(centre, LookmeActivity.class);
		final ListView viewers = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lookme
				.findViewById(R.id.prlLookme)).getRefreshableView();
		AppDriver.waitUntil("who viewed me", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return viewers.getChildCount() > 0;
			}
		});
		View viewer = null;// 种子数据：123456（小明）看过123457
		// The row is picked by name, keeping the last match. If no row matches, viewer stays null
		// and the click below throws.
		for (int i = 0; i < viewers.getChildCount(); i++) {
			if ("小明".equals(((TextView) viewers.getChildAt(i).findViewById(R.id.tvFriendName)).getText().toString())) {
				viewer = viewers.getChildAt(i);
			}
		}
		viewer.findViewById(R.id.layoutUser).performClick();
		Intent profile = shadowOf(lookme).getNextStartedActivity();
		assertEquals(ShowFriendActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("123456", profile.getStringExtra("FriendID"));
	}

	@Test
	public void whoViewedMeListIsForMembersOnly() throws Exception {
		AppDriver.login("123456", "123456");// 普通用户
		MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
		centre.findViewById(com.zaldevel.compere.R.id.layoutLookme).performClick();
		LookmeActivity lookme = AppDriver.next(centre, LookmeActivity.class);
		// For this account the list stays hidden and the summary panel is shown in its place.
		assertEquals(View.GONE, lookme.findViewById(R.id.prlLookme).getVisibility());
		assertEquals(View.VISIBLE, lookme.findViewById(R.id.layoutShow).getVisibility());
		assertEquals("Hi，小明", ((TextView) lookme.findViewById(R.id.tvName)).getText().toString());
		final TextView count = (TextView) lookme.findViewById(R.id.tvLookme);
		AppDriver.waitUntil("the viewer count", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The count text must match this pattern, with two numbers joined by "+".
				return count.getText().toString().matches("最近3天，共有\\d+\\+\\d+人看过你");
			}
		});
		lookme.findViewById(R.id.btnVip).performClick();
		// The member order page; unpaid, the server keeps the rank and the app says so.
		final H5payActivity pay = AppDriver.next(lookme, H5payActivity.class);
		// The order page is loaded in the WebView with the user's number in its URL.
		assertTrue(shadowOf((WebView) pay.findViewById(R.id.wvContext)).getLastLoadedUrl().contains("AppBuyMember.html&memberno=123456"));
		AppDriver.settle(5100);
		pay.findViewById(R.id.btnLogin).performClick();
		AppDriver.waitUntil("the rank check", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals("购买会员失败，重新购买。", ShadowToast.getTextOfLatestToast());
		// After the unpaid order, the stored rank is still "1".
		assertEquals("1", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
	}
}
