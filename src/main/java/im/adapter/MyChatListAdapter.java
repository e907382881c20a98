/*
 * Shows chat conversations as rows: the peer's name, head icon, unread count, a digest of the last
 * message with emoji spans, its time and a failed-send marker. Names come from the local friend
 * table. When none is stored, setUserName clears the name and getFriendInfo fetches the profile on
 * a background thread. That thread posts the XML reply, together with the row's TextView, to
 * getFriendInfohandler. The handler parses it, writes the name, updates the local table and
 * refreshes the list, so later binds find the name locally. Tapping a row opens the chat for the
 * id kept in the name view's tag, and a long press shows a delete popup that reports through the
 * handler passed to the constructor.
 */
package im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableMap;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.emoji.EmojiUtil;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlUtils;

import im.dialogclass.PopupWindow_OprDelMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChatListAdapter extends ArrayAdapter<EMConversation> {
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * This handler comes from the caller and is only forwarded to the delete popup along with a
	 * row position.
	 */
	private Handler delMessageHandler;
	// 获取用户信息句柄
	private Handler getFriendInfohandler;

	@SuppressLint("HandlerLeak")
	public MyChatListAdapter(Context context, int textViewResourceId,
			List<EMConversation> objects, Handler delmessageHandler) {
		super(context, textViewResourceId, objects);
		// The context is cast to Activity, so the adapter must be built with an Activity. It is
		// used to start screens, to anchor the popup and to reach the friend table.
		activity = (Activity) context;
		this.delMessageHandler = delmessageHandler;
		inflater = LayoutInflater.from(context);
		// 获取用户信息句柄
		getFriendInfohandler = new Handler() {
			// 解析返回的用户信息，更新名字和本地缓存
			@Override
			public void handleMessage(Message msg) {
				try {
					SerializableMap slMap = (SerializableMap) msg.obj;
					Map<String, Object> ObjMap = slMap.getMap();
					// If no reply was read, the value is null and this toString throws; the catch
					// absorbs that, so the name stays empty.
					String responseXml = ObjMap.get("getFriendInfo").toString();
					// 解析Xml
					XmlFriendList returnXML = new XmlFriendList();
					ByteArrayInputStream byteStream = new ByteArrayInputStream(
							responseXml.getBytes());
					XmlUtils.streamText2Model(byteStream, returnXML);
					// A reply whose FriendID is the literal noData is skipped: nothing is shown,
					// stored or refreshed.
					if (returnXML != null
							&& !returnXML.FriendID.equals("noData")) {
						TextView tv = (TextView) ObjMap.get("tv");
						tv.setText(returnXML.FriendName);
						// Storing the fetched record lets the next bind for this id find the name
						// locally, so no further request is made for it.
						FriendListDBUtil.getInstance(getContext()).update(
								returnXML);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chatform_chatlist_bind,
						parent, false);
			}
			// The holder is built whenever the tag is missing, which covers both fresh inflation
			// and a reused view that never received one.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tvFriendName);
				holder.unreadLabel = (TextView) convertView
						.findViewById(R.id.unread_msg_number);
				holder.message = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holder.time = (TextView) convertView
						.findViewById(R.id.tvCreateTime);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.rivHeadIcon);
				holder.msgState = convertView.findViewById(R.id.msg_state);
				holder.layoutMain = (LinearLayout) convertView
						.findViewById(R.id.layoutMain);
				convertView.setTag(holder);
			}

			// 获取与此用户的会话
			// EMConversation 为获取到的会话对象
			EMConversation conversation = getItem(position);
			// 获取用户username
			String friendid = conversation.getUserName();
			// setUserName also tags the name view with the friend id, and it returns the sex used
			// for the head icon, which defaults to 男 while the name is not stored locally.
			String sex = setUserName(holder.name, friendid);
			OssHelper.setUserListHeadIcon(holder.avatar, friendid, sex, "",this);
			// For example, 3 unread messages show as 3. With 0 the label is hidden but keeps its
			// space, because INVISIBLE is used rather than GONE.
			if (conversation.getUnreadMsgCount() > 0) {
				// 显示与此用户的消息未读数
				holder.unreadLabel
						.setText(String.valueOf(conversation.getUnreadMsgCount()));
				holder.unreadLabel.setVisibility(View.VISIBLE);
			} else {
				holder.unreadLabel.setVisibility(View.INVISIBLE);
			}

			// The digest, time and marker are only set when the conversation has messages, so
			// getLastMessage is called only then.
			if (conversation.getMsgCount() != 0) {
				// 把最后一条消息的内容作为item的message内容
				EMMessage lastMessage = conversation.getLastMessage();
				SpannableString spannableString = EmojiUtil
						.getExpressionString(
								getContext(),
								getMessageDigest(lastMessage, (this.getContext())),
								BaseApplication.getInstance()
										.getEmojiSmallImageSize());
				holder.message.setText(spannableString);

				holder.time.setText(DateUtils.getTimestampString(new Date(
						lastMessage.getMsgTime())));
				// The marker shows only for an outgoing message whose status is FAIL.
				if (lastMessage.direct == EMMessage.Direct.SEND
						&& lastMessage.status == EMMessage.Status.FAIL) {
					holder.msgState.setVisibility(View.VISIBLE);
				} else {
					holder.msgState.setVisibility(View.GONE);
				}
			}
			TextView tvName = holder.name;
			// The friend id is read from the name view's tag at click time, and that tag was set
			// by setUserName during this bind.
			holder.layoutMain.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.startActivity(FormHelper.getChatFriend(tvName
							.getTag().toString()));
				}
			});
			holder.layoutMain
					.setOnLongClickListener(new android.view.View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							// The bound position goes to the popup with delMessageHandler, so
							// whoever handles the delete learns which row it concerns.
							PopupWindow_OprDelMessage
									.getObject(activity, position, delMessageHandler)
									.showMenuBottom(v);
							// Returning true consumes the long click.
							return true;
						}
					});
		} catch (Exception e) {
		}
		return convertView;
	}

	private static class ViewHolder {
		// 用户头像
		ImageView avatar;
		// 消息未读数
		TextView unreadLabel;
		// 会话用户的名字
		TextView name;
		// 最后一条消息内容
		TextView message;
		// 最后一条消息的时间
		TextView time;
		// 最后一条消息发送失败标识
		View msgState;
		LinearLayout layoutMain;
	}

	private String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Builds the preview from the message type. A received location uses location_recv formatted
	 * with the sender id, and a sent one uses location_prefix. An image gives the picture label
	 * followed by the file name, voice and video give their labels, and text gives its raw body.
	 * Any other type gives an empty string.
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getStrng(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE: // 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		default:
			break;
		}

		return digest;
	}

	// 显示用户共有名字
	private String setUserName(TextView tv, String friendid) {
		// This default gives the head icon a sex value before the profile arrives.
		String strSex = "男";
		// The row click reads this tag to open the chat.
		tv.setTag(friendid);
		XmlFriendList friendXML = FriendListDBUtil.getInstance(activity)
				.getLocalFriendName(friendid);
		// An empty stored name clears the view and starts an asynchronous fetch. The view itself
		// goes into the map so the handler can fill it in later.
		if (CommFunClass.IsEmpty(friendXML.FriendName)) {
			tv.setText("");
			// 获取用户信息
			SerializableMap slMap = new SerializableMap();
			Map<String, Object> ObjMap = new HashMap<String, Object>();
			ObjMap.put("tv", tv);
			ObjMap.put("FriendID", friendid);
			slMap.setMap(ObjMap);
			getFriendInfo(slMap);
		} else {
			tv.setText(friendXML.FriendName);
			strSex = friendXML.Sex;
		}
		return strSex;
	}

	// 获取用户简要信息（异步）
	private void getFriendInfo(final SerializableMap slMap) {
		// The HTTP request runs off the calling thread. The reply travels back in the same map
		// under getFriendInfo and is processed by getFriendInfohandler.
		new Thread() {
			public void run() {
				URL url;
				HttpURLConnection conn;
				InputStream inputStream = null;
				String inputStr = null;
				Map<String, Object> ObjMap = slMap.getMap();
				try {
					// When the cached network state is off, no request is made and inputStr stays
					// null.
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("FriendID",
								ObjMap.get("FriendID").toString());
						// The parameters are serialized into the URL path by getHttpRequestXML,
						// and the request is then sent with the POST method.
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Friend/getFriendInfo/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						url = new URL(urlstr);
						conn = (HttpURLConnection) url.openConnection();
						// 定义请求的请求方式为 POST
						conn.setRequestMethod("POST");
						// 定义请求超时时间
						conn.setReadTimeout(5 * 1000);
						// Any status other than 200 leaves inputStr null.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message is sent on every path, including failures, with the map carrying
				// inputStr or null.
				Message httpMessage = getFriendInfohandler
						.obtainMessage();
				ObjMap.put("getFriendInfo", inputStr);
				slMap.setMap(ObjMap);
				httpMessage.obj = slMap;
				getFriendInfohandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
