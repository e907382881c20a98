package im.chatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import im.adapter.MyChatListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A message sent in the chat window shows in its conversation and in the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatFriendActivityTest {

	@Test
	public void sentTextShowsInConversationAndList() {
		XmlGetRegAppLogin login = new XmlGetRegAppLogin();
		login.SysID = "100200";
		login.UserName = "小明";
		login.UserRank = "2";
		login.Sex = "男";
		login.HeadImgUrl = "";
		login.IMPassword = "im100200";
		BaseApplication.getInstance().SaveLoginInfo(login, "");
		XmlFriendList friend = new XmlFriendList();
		friend.FriendID = "100300";
		friend.FriendName = "小红";
		friend.Sex = "女";
		FriendListDBUtil.getInstance(RuntimeEnvironment.getApplication()).update(friend);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFriendActivity.class);
		intent.putExtra("FriendID", "100300");
		ChatFriendActivity activity = Robolectric.buildActivity(ChatFriendActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		activity.edtContext.setText("你好");
		activity.btnSend.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		EMConversation conversation = EMChatManager.getInstance().getConversation("100300");
		EMMessage sent = conversation.getLastMessage();
		assertEquals("你好", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		ListView rows = activity.getListView().getRefreshableView();
		View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals("你好", ((TextView) row.findViewById(R.id.tvChatContext)).getText().toString());

		MyChatListAdapter list = new MyChatListAdapter(activity, 0,
				new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values()), new Handler());
		View item = list.getView(0, null, new FrameLayout(activity));
		assertEquals("小红", ((TextView) item.findViewById(R.id.tvFriendName)).getText().toString());
		assertEquals("你好", ((TextView) item.findViewById(R.id.tvMessage)).getText().toString());
	}
}
