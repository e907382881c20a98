/*
 * Lists chat conversations that contain messages, with the newest last message first, above an
 * entry to LookmeActivity. The list is rebuilt on every onResume, so coming back from a chat
 * reorders it. The adapter shares conversationList and reports a long-press delete to
 * delMessageHandler with the row position in msg.what. The handler then deletes that conversation
 * from the chat manager and from the shared list.
 */
package ui.sysmgr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.compere.R;

import im.adapter.MyChatListAdapter;
import im.chatform.LookmeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息中心：“谁看过我”入口和聊天会话列表。
 */
public class MessageActivity extends BaseActivity {
	TextView tvBack;
	LinearLayout layoutLookme;
	ListView lvChatList;
	/**
	 * Shared with the adapter by reference; it is only cleared and refilled, never replaced, so
	 * the adapter always sees the current contents.
	 */
	List<EMConversation> conversationList = new ArrayList<EMConversation>();
	MyChatListAdapter chatListAdapter;
	Handler delMessageHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmgr_message);
		tvBack = (TextView) findViewById(R.id.tvBack);
		layoutLookme = (LinearLayout) findViewById(R.id.layoutLookme);
		lvChatList = (ListView) findViewById(R.id.lvChatList);
		lvChatList.setEmptyView(findViewById(R.id.tvShowNoData));

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutLookme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the lookme warning before opening the screen.
				AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.lookme);
				startActivity(new Intent(MessageActivity.this, LookmeActivity.class));
			}
		});

		// 长按删除会话，msg.what为会话位置
		delMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what must still be a valid index into the list. The entry is read before it
				// is removed so its user name is available for the delete.
				EMConversation conversation = conversationList.get(msg.what);
				EMChatManager.getInstance().deleteConversation(conversation.getUserName());
				conversationList.remove(msg.what);
				chatListAdapter.notifyDataSetChanged();
			}
		};
		chatListAdapter = new MyChatListAdapter(this, R.layout.chatform_chatlist_bind,
				conversationList, delMessageHandler);
		lvChatList.setAdapter(chatListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadConversationList();
	}

	/**
	 * 读取有消息的会话，最近的排在前面
	 */
	private void loadConversationList() {
		// Cleared and refilled in place so the adapter's reference stays valid.
		conversationList.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() > 0)
				conversationList.add(conversation);
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				long t1 = c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage().getMsgTime();
				// Sorts by descending time: with last messages at 200 and 100, the one at 200 gets
				// -1 and comes first. Equal times keep their order because Collections.sort is
				// stable.
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		chatListAdapter.notifyDataSetChanged();
	}
}
