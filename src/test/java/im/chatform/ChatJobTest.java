/*
 * Drives the chat screen against the IM client's shared singleton and the stub server. The tests
 * send text with an emoji, receive a reply, send voice and location messages, pay a chat's gift
 * wall and a tip, then resend a failed message and delete one. Each check reads both the screen
 * rows and the stored conversation; lastMessage assumes that only one conversation exists, which
 * the reset before each test keeps true. The static helpers are also used by other chat tests.
 */
package im.chatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BasePopupWindow_SendIntegral;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.im.R;
import com.zaldevel.medias.AudioRecordActivity;

import im.dialogclass.PopupWindow_ChatResend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppDriver;
import ui.sysmgr.ShowFriendActivity;

/**
 * Chat with a user: text and emoji sent from their profile's chat button, a reply received; voice
 * and location messages (pictures: MediaViewersJobTest); the coin gift wall and tips; the resend and delete menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	@Before
	public void freshIm() {
		// EMChatManager is a singleton, so without this reset the messages and login state of one
		// test would carry into the next.
		EMChatManager.getInstance().reset();
	}

	/** The chat screen as the app opens it for that user (profile, message list, notification). */
	static ChatFriendActivity openChat(String friendId) throws Exception {
		// FormHelper.getChatFriend builds the same intent the app uses; the settle gives the list
		// and the friend lookup time to run.
		ChatFriendActivity chat = Robolectric.buildActivity(ChatFriendActivity.class,
				FormHelper.getChatFriend(friendId)).setup().get();
		AppDriver.settle(300);
		return chat;
	}

	static ListView rows(ChatFriendActivity chat) {
		// The screen's list is a pull-to-refresh wrapper; the rows are in the ListView inside it.
		return chat.getListView().getRefreshableView();
	}

	static View lastRow(ChatFriendActivity chat) throws Exception {
		// Settles first so that newly added messages are laid out; the last child is the last row
		// on screen.
		AppDriver.settle(100);
		ListView list = rows(chat);
		return list.getChildAt(list.getChildCount() - 1);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.tvChatContext)).getText().toString();
	}

	@Test
	public void textAndEmojiSentFromProfileAndReplyShows() throws Exception {
		AppDriver.login("123457", "123457");
		ShowFriendActivity profile = Robolectric.buildActivity(ShowFriendActivity.class,
				FormHelper.getShowFriend("123456")).setup().get();
		profile.findViewById(R.id.BtnChatMsg).performClick();
		final ChatFriendActivity chat = AppDriver.next(profile, ChatFriendActivity.class);
		// The friend's name arrives from the server, so this polls for up to 10 s instead of
		// asserting at once.
		AppDriver.waitUntil("the friend's name", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return "小明".equals(((TextView) chat.findViewById(R.id.tvFriendName)).getText().toString());
			}
		});

		chat.edtContext.setText("你好");
		chat.findViewById(R.id.tvEmoji).performClick();
		AppDriver.settle(100);
		GridView emojiPage = (GridView) ((ViewPager) chat.findViewById(com.zaldevel.emoji.R.id.vpEmoji)).getChildAt(0);
		// The third emoji on the first pager page is appended to the text as the code
		// "[emoji_01103]".
		emojiPage.performItemClick(null, 2, 2);
		// The send bar shows only once there is text, so this proves that the edit text has
		// content.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutSend).getVisibility());
		chat.btnSend.performClick();

		EMMessage sent = EMChatManager.getInstance().getConversation("123456").getLastMessage();
		assertEquals("你好[emoji_01103]", ((TextMessageBody) sent.getBody()).getMessage());
		View row = lastRow(chat);
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("你好[emoji_01103]", text(row));
		// "你好[emoji_01103]" is 2 + 13 = 15 characters, so this span range covers it all; exactly
		// one ImageSpan must draw the emoji code.
		assertEquals(1, ((Spanned) ((TextView) row.findViewById(R.id.tvChatContext)).getText())
				.getSpans(0, 15, ImageSpan.class).length);
		assertEquals(View.GONE, row.findViewById(R.id.pbChatSending).getVisibility());

		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom("123456");
		reply.addBody(new TextMessageBody("收到，晚上练习"));
		// A received message for the open conversation is shown right away and marked as read, so
		// the unread count is 0.
		EMChatManager.getInstance().receiveMessage(reply);
		assertEquals("收到，晚上练习", text(lastRow(chat)));
		assertEquals(2, rows(chat).getChildCount());
		assertEquals(0, EMChatManager.getInstance().getConversation("123456").getUnreadMsgCount());
	}

	@Test
	public void voiceAndLocationMessagesAreSent() throws Exception {
		AppDriver.login("123457", "123457");
		ChatFriendActivity chat = openChat("123456");

		// 语音：按住录音两秒后松开，录音文件由麦克风写入
		chat.findViewById(R.id.tvVoice).performClick();
		// The voice button starts AudioRecordActivity for a result; the test builds that activity
		// itself from the captured intent.
		Intent recordIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, recordIntent).setup().get();
		View recordBtn = recorder.findViewById(com.zaldevel.medias.R.id.record_btn);
		touch(recordBtn, MotionEvent.ACTION_DOWN);
		// A 2.3 s hold is long enough to be kept as a recording.
		AppDriver.settle(2300);
		touch(recordBtn, MotionEvent.ACTION_UP);
		AppDriver.settle(100);
		assertTrue(recorder.isFinishing());
		Intent audio = shadowOf(recorder).getResultIntent();
		// The recorder's output file is filled with 64 zero bytes before the result is delivered,
		// so a file exists at AudioPath.
		write(new File(audio.getStringExtra("AudioPath")));
		// Delivers the recorder's result to the chat as if the recorder had returned, which sends
		// the voice message.
		shadowOf(chat).receiveResult(recordIntent, Activity.RESULT_OK, audio);
		assertEquals(EMMessage.Type.VOICE, lastMessage().getType());
		// A voice row's text ends with a double quote, the seconds mark after its length.
		assertTrue(text(lastRow(chat)).endsWith("\""));

		// 位置：定位得到的地址
		chat.findViewById(R.id.tvAdd).performClick();
		chat.findViewById(R.id.tvSendLocation).performClick();
		assertEquals(EMMessage.Type.LOCATION, lastMessage().getType());
		// The address the location client reports, prefixed with "[位置]".
		assertEquals("[位置]" + LocationClient.ADDRESS, text(lastRow(chat)));
		assertEquals(2, rows(chat).getChildCount());
	}

	@Test
	public void giftWallHidesInputUntilCoinsAreSentAndTipSendsMessage() throws Exception {
		// 123457要求聊天对象先赠送20币
		AppDriver.login("123456", "123456");
		final ChatFriendActivity chat = openChat("123457");
		AppDriver.waitUntil("the server's gift wall", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return chat.findViewById(R.id.layoutSendGift).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, chat.findViewById(R.id.layoutNew).getVisibility());
		assertEquals("主播小红", ((TextView) chat.findViewById(R.id.tvFriendName)).getText().toString());
		// The coin balance is read from the server before and after, so the checks hold for any
		// starting balance.
		int coins = Integer.parseInt(ask("Main/getUserWealth", "123456"));
		chat.btnSendGift.performClick();
		SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog pays the 20 coins; the input bar comes back only after the server
		// accepts.
		confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		AppDriver.waitUntil("the input bar back", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return chat.findViewById(R.id.layoutNew).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, chat.findViewById(R.id.layoutSendGift).getVisibility());
		assertEquals(coins - 20, Integer.parseInt(ask("Main/getUserWealth", "123456")));

		// 打赏：选150币，成功后发出打赏消息
		chat.findViewById(R.id.tvAdd).performClick();
		chat.findViewById(R.id.tvSendGift).performClick();
		// popupWin is the static field through which the tip popup is reached; the 150-coin button
		// sends the tip.
		BasePopupWindow_SendIntegral.popupWin.getContentView()
				.findViewById(com.zaldevel.utils.R.id.btnSend150).performClick();
		AppDriver.waitUntil("the tip message", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return lastMessage() != null && lastMessage().getType() == EMMessage.Type.TXT;
			}
		});
		assertEquals("我大手一挥，打赏150币给你，随便花别客气。", ((TextMessageBody) lastMessage().getBody()).getMessage());
		// The balance after both payments: the start minus 20 minus 150.
		assertEquals(coins - 20 - 150, Integer.parseInt(ask("Main/getUserWealth", "123456")));
	}

	@Test
	public void failedMessageIsResentAndMessageDeletedFromMenu() throws Exception {
		AppDriver.login("123457", "123457");
		ChatFriendActivity chat = openChat("123456");
		chat.edtContext.setText("第一条");
		chat.btnSend.performClick();
		lastRow(chat);
		// Logging out of the IM client makes the next send fail, which leaves the failure mark on
		// its row.
		EMChatManager.getInstance().logout(null);// 断线：消息发送失败
		chat.edtContext.setText("第二条");
		chat.btnSend.performClick();
		assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.ivChatStatus).getVisibility());
		assertEquals(EMMessage.Status.FAIL, lastMessage().status);

		// 重新打开聊天（重新登录），点失败标记重新发送
		chat = openChat("123456");
		assertEquals(2, rows(chat).getChildCount());
		lastRow(chat).findViewById(R.id.ivChatStatus).performClick();
		// The layoutCxfs item of the resend menu sends the failed message again, and its failure
		// mark goes away.
		PopupWindow_ChatResend.popupWin.getContentView().findViewById(R.id.layoutCxfs).performClick();
		assertEquals(View.GONE, lastRow(chat).findViewById(R.id.ivChatStatus).getVisibility());
		assertEquals(EMMessage.Status.SUCCESS, lastMessage().status);

		// 长按第一条，删除
		rows(chat).getChildAt(0).findViewById(R.id.layoutChatBubble).performLongClick();
		// The layoutSqdh item of the long-press menu removes the first message from the
		// conversation as well as from the list.
		PopupWindow_ChatResend.popupWin.getContentView().findViewById(R.id.layoutSqdh).performClick();
		lastRow(chat);
		EMConversation conversation = EMChatManager.getInstance().getConversation("123456");
		assertEquals(1, conversation.getAllMsgCount());
		assertEquals("第二条", ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
		assertEquals(1, rows(chat).getChildCount());
	}

	/**
	 * Returns the last message of whichever conversation comes first, or null if there is none;
	 * this gives the chat's message only while a single conversation exists.
	 */
	static EMMessage lastMessage() {
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			return c.getLastMessage();
		}
		return null;
	}

	/**
	 * Creates any missing parent folders, then writes 64 zero bytes.
	 */
	static void write(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[64]);
		out.close();
	}

	/**
	 * Same down and event time, at (10, 10) and with no meta state.
	 */
	static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/** What the server answers to a user's call (its Return). */
	static String ask(String action, String userId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserID", userId);
		HttpURLConnection conn = (HttpURLConnection) new URL(BaseConstants.App_AppItfUrl + action + "/"
				+ CommFunClass.getHttpRequestXML(map)).openConnection();
		conn.setRequestMethod("POST");
		InputStream in = conn.getInputStream();
		String xml = CommFunClass.getUTF8String(in);
		// Cuts out the text between the tags; the 8 skips the length of "<Return>". For
		// "<Return>140</Return>" it gives "140".
		return xml.substring(xml.indexOf("<Return>") + 8, xml.indexOf("</Return>"));
	}
}
