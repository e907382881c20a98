/*
 * Renders one friend conversation from the chat SDK as a list of sent and received bubbles. The
 * constructor copies the conversation's messages into an array. Every refresh path goes through
 * the Handler, which copies them again, marks all messages read and redraws, then can scroll to
 * the last row or a given row. getView chooses a layout by direction, fills the bubble by message
 * type, and starts sending any outgoing message still in CREATE state. Send results come back
 * through refresh. The owning ChatFriendActivity supplies the list view, the ID of the playing
 * voice message and the resend/delete handler.
 */
package im.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.emoji.EmojiUtil;
import com.zaldevel.im.R;
import com.zaldevel.medias.ImagePlayerActivity;
import com.zaldevel.medias.VideoPlayerActivity;

import im.applib.IMVoicePlayClickListener;
import im.chatform.ChatFriendActivity;
import im.dialogclass.PopupWindow_ChatResend;
import im.dialogclass.PopupWindow_OprMapNav;

import java.io.File;
import java.util.Date;

/**
 * 好友聊天消息列表：文本（含表情）、图片、语音、视频、位置，分发送和接收两种行。
 * 状态为CREATE的发送消息在显示时发出。
 */
public class ChatFriendAdapter extends BaseAdapter {
	/**
	 * These are the what codes for the internal Handler; every one of them reloads the
	 * conversation before any scrolling.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;

	/**
	 * Row view types. They must start at 0 and there must be as many of them as getViewTypeCount
	 * returns.
	 */
	private static final int MESSAGE_TYPE_RECV = 0;
	private static final int MESSAGE_TYPE_SENT = 1;

	// 两条消息相隔超过一分钟才再显示时间
	private static final long TIME_SHOW_SPACE = 60 * 1000;

	private ChatFriendActivity activity;
	private LayoutInflater inflater;
	private EMConversation conversation;
	private String friendID, friendSex;
	/**
	 * Snapshot of the conversation. It is replaced only in refreshList, so the positions used by
	 * getView and the popups refer to the latest snapshot.
	 */
	private EMMessage[] messages = null;

	public ChatFriendAdapter(ChatFriendActivity context, String FriendID, String Sex) {
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		this.friendID = FriendID;
		this.friendSex = Sex;
		this.conversation = EMChatManager.getInstance().getConversationByType(FriendID,
				EMConversation.EMConversationType.Chat);
		this.messages = conversation.getAllMessages().toArray(new EMMessage[0]);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter. Send
	 * callbacks from other threads therefore have the list changed on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		private void refreshList() {
			// 会话中的消息可能已增删，重新取一次
			messages = conversation.getAllMessages().toArray(new EMMessage[0]);
			conversation.markAllMessagesAsRead();
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message msg) {
			ListView listView = activity.getListView().getRefreshableView();
			switch (msg.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				refreshList();
				// The guard keeps the selected index at 0 or above when the conversation has no
				// messages.
				if (messages.length > 0) {
					listView.setSelection(messages.length - 1);
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				refreshList();
				// arg1 carries the row index passed to refreshSeekTo.
				listView.setSelection(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/** 刷新页面 */
	public void refresh() {
		// Dropping a refresh that is still queued merges bursts, such as several send results in a
		// row, into one reload. The other two codes are not merged this way.
		handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
		handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_LIST);
	}

	/** 刷新页面，选择最后一条 */
	public void refreshSelectLast() {
		handler.sendEmptyMessage(HANDLER_MESSAGE_SELECT_LAST);
	}

	/** 刷新页面，选择position */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO, position, 0));
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public EMMessage getItem(int position) {
		// An out-of-range position gives null. getItemViewType and getView use the result
		// directly, so they rely on positions staying below getCount.
		if (messages != null && position < messages.length) {
			return messages[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With two view types, the list recycles sent rows only into sent rows and received rows only
	 * into received rows. That keeps the inflate choice in getView from ever meeting a layout of
	 * the wrong direction.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV : MESSAGE_TYPE_SENT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				convertView = inflater.inflate(R.layout.chatform_row_received, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.chatform_row_sent, parent, false);
			}
			holder = new ViewHolder();
			holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
			holder.ivChatHead = (ImageView) convertView.findViewById(R.id.ivChatHead);
			holder.layoutChatBubble = convertView.findViewById(R.id.layoutChatBubble);
			holder.tvChatContext = (TextView) convertView.findViewById(R.id.tvChatContext);
			holder.ivChatImage = (ImageView) convertView.findViewById(R.id.ivChatImage);
			holder.pbChatSending = (ProgressBar) convertView.findViewById(R.id.pbChatSending);
			holder.ivChatStatus = (ImageView) convertView.findViewById(R.id.ivChatStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 第一条或与上一条相隔较久时显示时间
		if (position == 0 || message.getMsgTime() - messages[position - 1].getMsgTime() > TIME_SHOW_SPACE) {
			holder.tvChatTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.tvChatTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvChatTime.setVisibility(View.GONE);
		}

		// 头像：发送的是自己，接收的是好友
		if (message.direct == EMMessage.Direct.RECEIVE) {
			OssHelper.setUserListHeadIcon(holder.ivChatHead, friendID, friendSex, "", this);
		} else {
			BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();
			OssHelper.setUserListHeadIcon(holder.ivChatHead, appcon.getSysID(), appcon.getSex(),
					appcon.getHeadImgUrl(), this);
		}

		// A recycled row keeps the previous message's visibility settings and click listener, so
		// these defaults are restored before the type switch sets what each type needs.
		holder.tvChatContext.setVisibility(View.VISIBLE);
		holder.ivChatImage.setVisibility(View.GONE);
		holder.layoutChatBubble.setOnClickListener(null);
		switch (message.getType()) {
		case TXT:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			holder.tvChatContext.setText(EmojiUtil.getExpressionString(activity, txtBody.getMessage(),
					BaseApplication.getInstance().getEmojiImageSize()));
			break;
		case IMAGE:
			final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			holder.tvChatContext.setVisibility(View.GONE);
			holder.ivChatImage.setVisibility(View.VISIBLE);
			showThumbnail(holder.ivChatImage, imgBody.getLocalUrl());
			holder.layoutChatBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File f = new File(imgBody.getLocalUrl());
					// 查看器显示“文件名_”的本地副本（没有时才从OSS下载），聊天图片已在本机
					if (!new File(f.getPath() + "_").exists()) {
						FileUtils.copyFile(f.getPath(), f.getPath() + "_");
					}
					ImagePlayerActivity.OpenImagePlay(activity, f.getParent(), f.getName(), "1",
							BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
				}
			});
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
			holder.ivChatImage.setVisibility(View.VISIBLE);
			// The playing icon is shown only when this message is the one the activity records as
			// playing and the shared listener state still says it is playing. This way a redraw
			// during playback keeps the right icon.
			if (message.getMsgId().equals(activity.playMsgId) && IMVoicePlayClickListener.isPlaying) {
				holder.ivChatImage.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.ivChatImage.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
			holder.tvChatContext.setText(voiceBody.getLength() + "\"");
			// A new listener is made on each bind; the shared playback state lives in
			// IMVoicePlayClickListener's static fields, not in the instance.
			holder.layoutChatBubble.setOnClickListener(new IMVoicePlayClickListener(message, holder.ivChatImage, activity));
			break;
		case VIDEO:
			final VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
			holder.ivChatImage.setVisibility(View.VISIBLE);
			// The thumbnail comes from the local thumb path; a click opens the player with the
			// local video file's folder and name.
			showThumbnail(holder.ivChatImage, videoBody.getLocalThumb());
			holder.tvChatContext.setText("视频 " + videoBody.getLength() + "\"");
			holder.layoutChatBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File f = new File(videoBody.getLocalUrl());
					VideoPlayerActivity.OpenVideoPlay(activity, f.getParent(), f.getName());
				}
			});
			break;
		case LOCATION:
			final LocationMessageBody locBody = (LocationMessageBody) message.getBody();
			holder.tvChatContext.setText(activity.getString(R.string.location_prefix) + locBody.getAddress());
			holder.layoutChatBubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The address, latitude and longitude are passed to the map/navigation popup
					// as strings.
					PopupWindow_OprMapNav.getObject(activity, locBody.getAddress(), locBody.getLatitude() + "",
							locBody.getLongitude() + "").showMenuBottom(v);
				}
			});
			break;
		default:
			break;
		}

		// 长按：重新发送或删除
		holder.layoutChatBubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PopupWindow_ChatResend.getReSend(activity, position, activity.resendOrDeleteHandler).showMenuBottom(v);
				return true;
			}
		});

		// Send status is shown only on rows for outgoing messages.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case CREATE:
				// Sending starts when the row is drawn. sendMsgInBackground sets the status to
				// INPROGRESS first, so drawing the row again before the result arrives does not
				// send the message a second time.
				sendMsgInBackground(message);
				holder.pbChatSending.setVisibility(View.VISIBLE);
				holder.ivChatStatus.setVisibility(View.GONE);
				break;
			case INPROGRESS:
				holder.pbChatSending.setVisibility(View.VISIBLE);
				holder.ivChatStatus.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.pbChatSending.setVisibility(View.GONE);
				holder.ivChatStatus.setVisibility(View.VISIBLE);
				holder.ivChatStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindow_ChatResend.getReSend(activity, position, activity.resendOrDeleteHandler).showMenuBottom(v);
					}
				});
				break;
			// SUCCESS and any other status hide both the progress spinner and the error icon.
			default:
				holder.pbChatSending.setVisibility(View.GONE);
				holder.ivChatStatus.setVisibility(View.GONE);
				break;
			}
		}
		return convertView;
	}

	/**
	 * 发送消息，结果返回后刷新列表
	 */
	private void sendMsgInBackground(final EMMessage message) {
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				message.status = EMMessage.Status.SUCCESS;
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				message.status = EMMessage.Status.FAIL;
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 显示本地图片的缩略图（长边不超过240像素）
	 */
	private void showThumbnail(ImageView iv, String path) {
		Bitmap bm = null;
		if (path != null && new File(path).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int scale = 1;
			while (opts.outWidth / scale > 240 || opts.outHeight / scale > 240) {
				scale *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			bm = BitmapFactory.decodeFile(path, opts);
		}
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			iv.setImageResource(R.drawable.ic_launcher);
		}
	}

	/**
	 * Views are looked up once per inflated row and kept in the row's tag, so rebinding a row does
	 * not search the layout again.
	 */
	private static class ViewHolder {
		TextView tvChatTime;
		ImageView ivChatHead;
		View layoutChatBubble;
		TextView tvChatContext;
		ImageView ivChatImage;
		ProgressBar pbChatSending;
		ImageView ivChatStatus;
	}
}
