/*
 * Shows a one-to-one chat screen with the friend named by the "FriendID" intent extra, backed by
 * the chat SDK conversation for that ID and drawn by ChatFriendAdapter inside a pull-to-refresh
 * list. Each outgoing text, image, voice, video or location message is built as an EMMessage
 * addressed to FriendID, added to the conversation, then followed by an adapter refresh and a call
 * to postOpenIM. Three background threads post XML replies to HttpHandler callbacks: one fills in
 * the friend's name, one decides whether the gift-coin bar replaces the normal input bar, and one
 * handles the result of a coin transfer. SDK events are registered in onResume and unregistered in
 * onStop, so new-message refreshes arrive only while the screen is in the foreground. onCreate
 * runs initView before initClick and initHandler because the listeners and handlers use those
 * views.
 */
package im.chatform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BasePopupWindow_SendIntegral;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.BaiduLocHelper;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.emoji.EmojiEntity;
import com.zaldevel.emoji.EmojiLayout;
import com.zaldevel.emoji.EmojiUtil;
import com.zaldevel.im.R;
import com.zaldevel.medias.AudioRecordActivity;
import com.zaldevel.medias.VideoRecordActivity;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import im.adapter.ChatFriendAdapter;
import im.applib.IMBaseChatActivity;
import im.applib.IMVoicePlayClickListener;
import im.commclass.IMSDKHelper;
import im.controller.HXSDKHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 相互聊天窗口（采用Adapter的方式）
 */
public class ChatFriendActivity extends IMBaseChatActivity implements EMEventListener {

	LinearLayout layoutNew, layoutAdd, layoutSend, layoutSendGift;
	TextView tvFriendName, tvFriendInfo, tvEmoji, tvVoice, tvAdd;
	EditText edtContext;
	Button btnSend, btnSendGift, BuildMember;
	TextView tvSendImage, tvSendVideo, tvSendGift, tvSendLocation;
	InputMethodManager manager;
	EmojiLayout emojilayout;
	PullToRefreshListView ChatFriendMessage;
	ChatFriendAdapter adapter;
	EMConversation conversation;
	/**
	 * FriendID comes from the intent, and FriendName and Sex come from the local friend table or
	 * the getFriendName reply.
	 */
	String FriendID, FriendName, Sex;
	LinearLayout layoutShowKf; 
	boolean isloading;
	/**
	 * Serves as the page size both for the first fill in initData and for each history pull in
	 * loadContent, and a page shorter than this marks the end of history.
	 */
	final int pagesize = 20;
	/**
	 * Cleared by loadContent once a pull returns fewer than pagesize messages, after which later
	 * pulls only stop the refresh animation.
	 */
	boolean haveMoreData = true;
	HttpHandler getFriendNamehandler = null;
	HttpHandler getIfSendWealthhandler = null;
	HttpHandler sendintegralhandler = null;
	/**
	 * Set to false on the first postOpenIM call, so each instance of this screen reports to the
	 * server at most once.
	 */
	Boolean IfPostOpenIM = true;
	/**
	 * Holds the coin amount from the getIfSendWealth reply, which is shown in the gift confirm
	 * dialog and posted as SendValue by sendIntegral.
	 */
	String sendWealth = "0";
	/**
	 * Passed to the send-integral popup, which is expected to post the chosen amount in msg.obj so
	 * that it is announced as a chat text.
	 */
	Handler sendOprhandler;
	BaiduLocHelper bdLocHelper; //百度获取坐标帮助类 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chatform_chatfriend);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Must be present, because initView calls FriendID.equals and a missing extra throws
		// there.
		FriendID = getIntent().getStringExtra("FriendID");
		initView(); 
		initClick();
		initHandler();
		// The server is asked for the name only when the local friend table has no name for this
		// ID.
		XmlFriendList friendXML = FriendListDBUtil.getInstance(getBaseContext()).getLocalFriendName(FriendID);
		if (CommFunClass.IsEmpty(friendXML.FriendName)) {
			getFriendName();//获取朋友名称
		} else {
			FriendName = friendXML.FriendName;
			Sex = friendXML.Sex;
		}
		if (!IMSDKHelper.getInstance().isLogined()) {
			loginIM();//登录环信
		}
		// The name reply comes back later through getFriendNamehandler, so initData may first show
		// a null title that the callback then replaces.
		initData();
		setIfSendWealth();
		AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);//清除消息提醒
		bdLocHelper = new BaiduLocHelper();
		// The location helper is started here and started again on each send-location tap.
		bdLocHelper.init(BaseApplication.getInstance().getLocatiionData);
	}
 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel and consumes the key, so the activity finishes
		// only when the panel is already hidden.
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && emojilayout.getEmojiStatus()) {
			emojilayout.hideEmojiView();
			handle = true;
		} else {
			handle = super.onKeyUp(keyCode, event);
		}
		return handle;
	}
	
	//隐藏键盘
	private void hideKeyboard() {
		// The getCurrentFocus check avoids reading a window token from a null view when nothing
		// holds focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//初始化视图控件
	private void initView() {
		layoutNew = (LinearLayout) findViewById(R.id.layoutNew);
		layoutAdd = (LinearLayout) findViewById(R.id.layoutAdd);
		layoutSend = (LinearLayout) findViewById(R.id.layoutSend);
		layoutSendGift = (LinearLayout) findViewById(R.id.layoutSendGift);
		tvFriendName = (TextView) findViewById(R.id.tvFriendName);
		tvFriendInfo = (TextView) findViewById(R.id.tvFriendInfo);
		tvEmoji = (TextView) findViewById(R.id.tvEmoji);
		tvVoice = (TextView) findViewById(R.id.tvVoice);
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		edtContext = (EditText) findViewById(R.id.edtContext);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSendGift = (Button) findViewById(R.id.btnSendGift);
		BuildMember = (Button) findViewById(R.id.BuildMember);
		tvSendImage = (TextView) findViewById(R.id.tvSendImage);
		tvSendVideo = (TextView) findViewById(R.id.tvSendVideo);
		tvSendGift = (TextView) findViewById(R.id.tvSendGift);
		tvSendLocation = (TextView) findViewById(R.id.tvSendLocation); 
		emojilayout = (EmojiLayout) findViewById(R.id.ShowEmoji);
		// The emoji layout is tied to the input field and to layoutAdd, so that it can insert
		// emoji text and close the extra-options panel.
		emojilayout.initEnojiView(edtContext, layoutAdd);
		layoutShowKf = (LinearLayout) findViewById(R.id.layoutShowKf);
		ChatFriendMessage = (PullToRefreshListView) findViewById(R.id.ChatFriendMessage);
		// Only the friend ID "100001" shows layoutShowKf, and every other ID hides it.
		if (FriendID.equals("100001")) {
			layoutShowKf.setVisibility(View.VISIBLE);
		} else {
			layoutShowKf.setVisibility(View.GONE);
		}
	}

	//初始化点击事件
	private void initClick() {
		// Pulling in either direction runs FinishRefresh, which loads older history through
		// loadContent.
		ChatFriendMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FinishRefresh().execute();
			}
		});
		//返回
		tvFriendName.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//显示好友信息
		tvFriendInfo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure while building or starting the friend-info screen is swallowed,
					// so the tap does nothing.
					startActivity(FormHelper.getShowFriend(FriendID));
				} catch (Exception e) {
				}
			}
		});
		//发送文本消息
		btnSend.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendText ignores empty input, but the field is still cleared and the panels and
				// keyboard still closed.
				sendText(edtContext.getText().toString());
				edtContext.setText("");
				emojilayout.hideEmojiView();
				hideKeyboard();
			}
		});
		//向聊天好友赠送消费币
		btnSendGift.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows the current sendWealth amount, and confirming starts
				// sendIntegral, whose reply is handled by sendintegralhandler.
				new SweetAlertDialog(ChatFriendActivity.this,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("赠送币")
					.setContentText("需要赠送【" + sendWealth +"】币？")
					.setCancelText("放弃").setConfirmText("赠送")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sendIntegral();//提交到后台
							sDialog.dismiss();
						}
					}).show();
			}
		});
		//加入战队
		BuildMember.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormHelper.OpenBuildMember(getBaseContext()); 
			}
		});
		//Edittext文本变化事件
		edtContext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty field swaps the voice and add buttons for the send bar, and clearing
				// the field swaps them back.
				if (s.length() != 0) {
					//当有文本时
					tvVoice.setVisibility(View.GONE);
					tvAdd.setVisibility(View.GONE);
					layoutSend.setVisibility(View.VISIBLE);
				} else {
					//无文本时
					tvVoice.setVisibility(View.VISIBLE);
					tvAdd.setVisibility(View.VISIBLE);
					layoutSend.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//显示表情图片框
		tvEmoji.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emojilayout.showEmojiView();
				layoutAdd.setVisibility(View.GONE);
			}
		});
		//增加更多发送内容
		tvAdd.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The extra-options panel acts as a toggle, and opening it closes the emoji panel
				// so only one panel shows.
				if (layoutAdd.getVisibility() == View.VISIBLE) {
					layoutAdd.setVisibility(View.GONE);
				} else {
					emojilayout.hideEmojiView();
					layoutAdd.setVisibility(View.VISIBLE);
				}
			}
		});
		//发送语音消息
		tvVoice.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutAdd.setVisibility(View.GONE);
				AudioRecordActivity.OpenAudio(ChatFriendActivity.this, 60, BaseApplication.SDcardCommDir + "/" + "Message");
			}
		});
		//发送图片消息
		tvSendImage.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutAdd.setVisibility(View.GONE);
				SelectPhoto(1);
			}
		});
		//发送视频消息
		tvSendVideo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutAdd.setVisibility(View.GONE);
				VideoRecordActivity.OpenVideo(ChatFriendActivity.this, 10, BaseApplication.SDcardCommDir + "/" + "Message");
			}
		});
		//向指定人赠送消费币
		tvSendGift.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutAdd.setVisibility(View.GONE);
				// The popup receives sendOprhandler, so a gift chosen in it comes back as a text
				// message through that handler.
				BasePopupWindow_SendIntegral menuBottom = BasePopupWindow_SendIntegral.getSendIntegral(
						ChatFriendActivity.this, FriendID, sendOprhandler);
				menuBottom.showMenuBottom(v);
			}
		});
		tvSendLocation.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper is restarted, but the send uses whatever location the application
				// object holds at this moment.
				bdLocHelper.init(BaseApplication.getInstance().getLocatiionData);
				BaseApplication gApp =  BaseApplication.getInstance();
				SerializableLocation sLoc = gApp.currentLocation;
				// An empty address, or the placeholder text "未知地址", counts as no location, and
				// only a toast is shown.
				if (!CommFunClass.IsEmpty(sLoc.getAddress()) && 
					!sLoc.getAddress().equals("未知地址")) {
					sendLocation(sLoc.getLatitude(), sLoc.getLongitude(), sLoc.getAddress());
				} else {
					CommFunClass.showLongToast("获取位置信息失败！");
				}
				layoutAdd.setVisibility(View.GONE);
			}
		});
		//表情事件
		emojilayout.setOnChooseEmoji(new EmojiLayout.IChooseEmojiValue() {
			@Override
			public void onChooseEmojiValue(EmojiEntity value) {
				// Entries without an image name are ignored, and the others are appended as a
				// "[name]" span drawn at the app's emoji size.
				if (!CommFunClass.IsEmpty(value.getImageName())) {
					SpannableString spannableString = EmojiUtil.addEmoji(ChatFriendActivity.this, value.getId(), 
					"[" + value.getImageName() + "]", BaseApplication.getInstance().getEmojiImageSize());
					edtContext.append(spannableString);
				}
			}
		});
	} 

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		//发送动作信息
		sendOprhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the gifted amount, which is built into a fixed sentence and sent
				// as ordinary text.
				String sendText = "我大手一挥，打赏" + msg.obj.toString() + "币给你，随便花别客气。";
				sendText(sendText);
				emojilayout.hideEmojiView();
				hideKeyboard();
			}
		};
		//重新发送或删除消息
		resendOrDeleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// A position that does not parse, or any later failure, is swallowed so the
					// list stays as it was.
					int iPosition = Integer.parseInt(msg.obj.toString());
					if (msg.what == 1) {
						EMMessage emMsg = conversation.getMessage(iPosition);//重新发送消息
						// Setting the status back to CREATE and refreshing at that position lets
						// the adapter handle the message as a new send.
						emMsg.status = EMMessage.Status.CREATE;
						adapter.refreshSeekTo(iPosition);
					} else {
						EMMessage deleteMsg = adapter.getItem(iPosition);//删除消息
						conversation.removeMessage(deleteMsg.getMsgId());
						// After a delete the list seeks to the item before it, for example
						// position 5 seeks to 4, and deleting position 0 seeks to -1.
						adapter.refreshSeekTo(iPosition - 1);
					}
				} catch (Exception e) {
				}
			}
		};
		//获取朋友名称后的操作
		getFriendNamehandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					// The reply is parsed into XmlFriendList, and a FriendID of "noData" leaves
					// the name unknown.
					XmlFriendList returnXML = new XmlFriendList();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);
					if (returnXML != null) {
						if (!returnXML.FriendID.equals("noData")) {
							FriendName = returnXML.FriendName;
							Sex = returnXML.Sex;
							tvFriendName.setText(FriendName);
							// Storing the fetched name locally lets the next opening of this
							// screen skip the server call.
							FriendListDBUtil.getInstance(getBaseContext()).update(returnXML); //更新本地朋友
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});
		//是否赠送币的状态获取
		getIfSendWealthhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);
					if (returnXML != null) {
						// A Return of "0" keeps the normal input bar, and any other value is taken
						// as the coin amount to offer.
						if (returnXML.Return.equals("0")) {
							layoutSendGift.setVisibility(View.GONE);
							layoutNew.setVisibility(View.VISIBLE);
						} else {
							BaseAppConfig appcon =  BaseApplication.getInstance().GetBaseAppConfig();
							// When the current user's own ID is "100001", the gift bar is never
							// shown, whatever the amount.
							if (appcon.getSysID().equals("100001")) {
								layoutSendGift.setVisibility(View.GONE);
								layoutNew.setVisibility(View.VISIBLE);
							} else {
								sendWealth = returnXML.Return;
								layoutSendGift.setVisibility(View.VISIBLE);
								layoutNew.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});
		//赠送币，执行后的动作
		sendintegralhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);
					if (returnXML != null) {
						// Three outcomes are handled: "false" shows a failure toast, "noIntegral"
						// offers to open the wealth screen, and any other value counts as success
						// and hides the gift bar.
						if (returnXML.Return.equals("false")) {
							CommFunClass.showShortToast("赠送失败!");
						} else if (returnXML.Return.equals("noIntegral")) {
							new SweetAlertDialog(ChatFriendActivity.this,
									SweetAlertDialog.NORMAL_TYPE)
									.setTitleText("充值")
									.setContentText("币不够支付，是否充值？")
									.setCancelText("否").setConfirmText("是")
									.showCancelButton(true)
									.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismiss();
										}
									})
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											FormHelper.OpenMyWealth(ChatFriendActivity.this);
											sDialog.dismiss();
										}
									}).show();
						} else {
							layoutSendGift.setVisibility(View.GONE);
							layoutNew.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});
	}

	//初始化数据
	@SuppressLint("ClickableViewAccessibility")
	private void initData() {
		tvFriendName.setText(FriendName);
		// The conversation is looked up by FriendID as a single chat, and all its messages are
		// marked read on entry.
		conversation = EMChatManager.getInstance().getConversationByType(FriendID,
				EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// A page is loaded from the database only when memory holds fewer messages than are stored
		// and fewer than pagesize, for example 3 in memory of 50 stored loads 20 older than the
		// first of those 3.
		if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
			String msgId = null;
			// With nothing in memory the message ID stays null, which is passed as the starting
			// point of the load.
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, pagesize);
		}
		adapter = new ChatFriendAdapter(this, FriendID, Sex);
		ChatFriendMessage.setAdapter(adapter);
		// refreshSelectLast is used here and after every send to show the newest message at the
		// bottom.
		adapter.refreshSelectLast();
		// Touching the list hides the keyboard, and returning false leaves the touch to the list
		// so scrolling still works.
		ChatFriendMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		BaseAppConfig appcon =  BaseApplication.getInstance().GetBaseAppConfig();
		// The BuildMember button shows only when the user's rank is "1".
		if (appcon.getUserRank().equals("1")) {
			BuildMember.setVisibility(View.VISIBLE);
		} else {
			BuildMember.setVisibility(View.GONE);
		}
	}

	//加载更多历史消息
	private void loadContent() {
		// Loads the page just older than the adapter's first item; for example 20 returned seeks
		// to 19, keeping the view at the old top, while 7 returned also sets haveMoreData to
		// false.
		if (!isloading && haveMoreData) {
			List<EMMessage> messages = null;
			try {
				messages = conversation.loadMoreMsgFromDB(adapter.getItem(0)
						.getMsgId(), pagesize);
			} catch (Exception e1) {
				// If reading the first item or the load throws, for example with an empty adapter,
				// the refresh is stopped and haveMoreData is left unchanged.
				ChatFriendMessage.setRefreshing(false);
				return;
			}
			if (messages.size() > 0) {
				adapter.notifyDataSetChanged();
				adapter.refreshSeekTo(messages.size() - 1);
				if (messages.size() != pagesize) {
					haveMoreData = false;
				}
			} else {
				haveMoreData = false;
			}
			isloading = false;
		}
		// Refreshing is stopped on every path, including when loading is skipped.
		ChatFriendMessage.setRefreshing(false);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:{
			EMMessage message = (EMMessage) event.getData();
			String username = message.getFrom();
			// A message from this friend refreshes the list, while a message from anyone else goes
			// to the app notifier, since this screen shows only FriendID's conversation.
			if (username.equals(FriendID)) {
				refreshUIWithNewMessage();
			} else {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			break;
		}
		case EventReadAck:{
			refreshUI();
			break;
		}
		case EventDeliveryAck:
			refreshUI();
			break;
		// EventNewCMDMessage is registered in onResume but falls to default here, so it causes no
		// refresh.
		case EventOfflineMessage:{
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	private void refreshUIWithNewMessage() {
		// Both refresh helpers return early when no adapter exists, and they post their work to
		// the UI thread through runOnUiThread.
		if (adapter == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.refreshSelectLast();
			}
		});
	}

	private void refreshUI() {
		if (adapter == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.refresh();
			}
		});
	}

	public PullToRefreshListView getListView() {
		return ChatFriendMessage;
	}

	/**
	 * 异步获取朋友名称 
	 */
	private void getFriendName() {
		// Runs the request on its own thread and only when the cached network state is up; the
		// parameters are encoded into the URL path and sent as a POST with a 5 second read
		// timeout.
		new Thread() {
			@Override
			public void run() {
				String inputStr = null;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("FriendID", FriendID);
						String urlstr = BaseConstants.App_AppItfUrl
							+ "Friend/getFriendNameInfo/"
							+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// A non-200 status or an exception leaves inputStr null, but a message is
						// still posted, so the handler runs on every path.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message httpMessage = getFriendNamehandler.obtainMessage();
				httpMessage.obj = inputStr;
				getFriendNamehandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * 异步判定是否赠送币
	 */
	private void setIfSendWealth() {
		new Thread() {
			@Override
			public void run() {
				String inputStr = null;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig appCon =  BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("FriendID", FriendID);
						// Same request pattern as getFriendName, with the current user's ID added
						// so the server can decide the amount for this pair.
						mapPost.put("UserID", appCon.getSysID());
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Friend/getIfSendWealth/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message httpMessage = getIfSendWealthhandler.obtainMessage();
				httpMessage.obj = inputStr;
				getIfSendWealthhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * 赠送币的操作
	 */
	private void sendIntegral() {
		new Thread() {
			@Override
			public void run() {
				String inputStr = null;
				// The result is sent as msg.what: 1 for a 200 reply, -4 for another status, -1
				// with no network, and -3 when an exception is thrown.
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig appCon =  BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("FriendID", FriendID);
						// sendWealth is read on this worker thread at send time, so it carries the
						// amount set by the last getIfSendWealth reply.
						mapPost.put("SendValue", sendWealth);
						String urlstr = BaseConstants.App_AppItfUrl 
							+ "Main/SendIntegral/"
							+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else {
							iReturnCode = -4;
						}
					} else {
						iReturnCode = -1;
					}
				} catch (Exception e1) {
					iReturnCode = -3;
					e1.printStackTrace();
				}
				Message httpMessage = sendintegralhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				sendintegralhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * 发送文本消息
	 * @param content
	 */
	private void sendText(String content) {
		// Empty content is a no-op; otherwise the message is added to the conversation, and
		// RESULT_OK tells the caller that something was sent.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content); 
			message.addBody(txtBody);
			message.setReceipt(FriendID);
			conversation.addMessage(message); 
			adapter.refreshSelectLast(); 
			edtContext.setText("");
			setResult(RESULT_OK);
			postOpenIM();
		}
	}
	
	/**
	 * 发送图片消息
	 * @param filePath
	 */
	private void sendPicture(String filePath) { 
		String strUUID = UUID.randomUUID().toString();
		Date dFriendMsgTime = new Date();
		// The picked image is saved again under a per-day "Message/yyyyMMdd" folder with a random
		// UUID name, and that saved copy becomes the message body.
		String strDaydir = "Message/" + CommFunClass.getDateFarmat(dFriendMsgTime, "yyyyMMdd");
		String bigImagePath = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, strDaydir, strUUID);
		BitmapUtil.saveBitmap(BitmapUtil.getImage(filePath), bigImagePath);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setReceipt(FriendID);
		ImageMessageBody body = new ImageMessageBody(new File(bigImagePath)); 
		message.addBody(body);
		conversation.addMessage(message);//添加到会话管理器里 
		adapter.refreshSelectLast();
		setResult(RESULT_OK);
		postOpenIM();
	}

	/**
	 * 发送音频消息
	 * @param filePath
	 * @param length
	 */
	private void sendAudio(String filePath, int length) {
		File AudFile = new File(filePath);
		// A missing recording file is ignored silently, and any failure while building the message
		// is only logged.
		if (AudFile.exists()) {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
				message.setReceipt(FriendID);
				VoiceMessageBody body = new VoiceMessageBody(new File(filePath),	length);
				message.addBody(body);
				conversation.addMessage(message);
				adapter.refreshSelectLast(); 
				setResult(RESULT_OK);
				postOpenIM();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 发送视频消息
	 * @param filePath
	 * @param thumbPath
	 * @param length
	 */
	private void sendVideo(String filePath, String thumbPath, int length) {
		File videoFile = new File(filePath);
		if (videoFile.exists()) {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
				message.setReceipt(FriendID);
				// The video body also takes the file size in bytes from videoFile.length(), next
				// to the duration.
				VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, length, videoFile.length());
				message.addBody(body);
				conversation.addMessage(message);
				adapter.refreshSelectLast(); 
				setResult(RESULT_OK);
				postOpenIM();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * 发送位置信息
	 * @param latitude
	 * @param longitude
	 * @param locationAddress
	 */
	private void sendLocation(double latitude, double longitude, String locationAddress) {
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
			LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
			message.addBody(locBody);
			message.setReceipt(FriendID);
			conversation.addMessage(message);
			adapter.refreshSelectLast(); 
			setResult(RESULT_OK);
			postOpenIM();
		} catch (Exception e2) {
			e2.printStackTrace();
		}		
	}
	
	/**
	 * 环信聊天登录
	 */
	private void loginIM() {
		BaseApplication gApp = BaseApplication.getInstance();
		BaseAppConfig appCon = gApp.GetBaseAppConfig();
		String currentUsername = appCon.getSysID();
		String currentPassword = appCon.getIMPassword();
		// Login is skipped when either the stored user ID or the IM password is empty.
		if (CommFunClass.IsEmpty(currentUsername) || CommFunClass.IsEmpty(currentPassword)) {
			return;
		}
		EMChatManager.getInstance().login(currentUsername,
				currentPassword, new EMCallBack() {
					@Override
					public void onSuccess() {
						CommFunClass.LogE("IM登录成功");
					}
					@Override
					public void onProgress(int progress, String status) {
					}
					@Override
					public void onError(int code, String message) {
						// A failed login calls logout on the helper.
						IMSDKHelper.getInstance().logout(true, null);
					}
				});
	}

	/**
	 *  向后台上报开启IM的用户（每个窗口只上报一次）
	 */
	private void postOpenIM() {
		BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
		// Reports only for user IDs of 123456 or above and only once, because the flag is cleared
		// before the thread starts, so a failed report is not retried.
		if (Integer.parseInt(appCon.getSysID()) >= 123456 && IfPostOpenIM) {
			IfPostOpenIM = false;
			new Thread() {
				@Override
				public void run() {
					try {
						if (NetworkUtils.getCacheNetState()) {
							BaseAppConfig appCon =  BaseApplication.getInstance().GetBaseAppConfig();
							Map<String, String> mapPost = new HashMap<String, String>();
							mapPost.put("FriendID", FriendID);
							mapPost.put("UserID", appCon.getSysID());
							String urlstr = BaseConstants.App_AppItfUrl
									+ "Main/UserOpenIM/"
									+ CommFunClass.getHttpRequestXML(mapPost);
							URL url = new URL(urlstr);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5000);
							// The response code is read only to complete the request, and the
							// reply body is ignored.
							conn.getResponseCode();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		}
	} 
	
	@Override
	public void onPickPhotoSuccess(List<String> getImageList,int requestCode) {
		super.onPickPhotoSuccess(getImageList,requestCode);
		switch (requestCode) {
		// Request code 20001 delivers a list of picked images, each sent as its own image message,
		// while 10001 below delivers a single taken photo.
		case 20001:
			try {
				if (getImageList != null && getImageList.size() > 0) {
					for (int i = 0; i < getImageList.size(); i++) {
						sendPicture(getImageList.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTackPhotoSuccess(String getImage,int requestCode) {
		super.onTackPhotoSuccess(getImage, requestCode);
		switch (requestCode) {
		case 10001:
			sendPicture(getImage);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK results are handled; any other result code is dropped and does
				// not reach super either.
				if (requestCode == 9903) {
					String videoPath = data.getStringExtra("VideoPath");
					// The thumbnail path replaces every "mp4" in the path with "jpg", so
					// ".../clip.mp4" becomes ".../clip.jpg".
					String videoImage = videoPath.replace("mp4", "jpg");
					BitmapUtil.saveBitmap(BitmapUtil.getVideoThumbnail(videoPath), videoImage);
					int VideoLen = data.getIntExtra("VideoLen",0);
					sendVideo(videoPath, videoImage, VideoLen);
				} else if (requestCode == 9904) {
					String AudioPath = data.getStringExtra("AudioPath");
					int AudioLen = data.getIntExtra("AudioLen",0);
					sendAudio(AudioPath, AudioLen);
				} else {
					// Other request codes with RESULT_OK go to the base class.
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume shows messages that arrived while the listener was unregistered in
		// onStop.
		if (adapter != null) {
			adapter.refresh();
		}
		IMSDKHelper sdkHelper = (IMSDKHelper) IMSDKHelper.getInstance();
		// pushActivity here is paired with popActivity in onStop.
		sdkHelper.pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
			this,
			new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventDeliveryAck,
				EMNotifierEvent.Event.EventReadAck,
				EMNotifierEvent.Event.EventNewCMDMessage });
	}

	@Override
	protected void onStop() {
		// unregister this event listener when this activity enters the background
		EMChatManager.getInstance().unregisterEventListener(this);
		IMSDKHelper sdkHelper = (IMSDKHelper) IMSDKHelper.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback that is still running is stopped when the screen pauses.
		if (IMVoicePlayClickListener.isPlaying
			&& IMVoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			IMVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}
	
	/**
	 * The background step does no work, so onPostExecute runs loadContent on the main thread and
	 * then ends the pull-to-refresh animation.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			loadContent();
			ChatFriendMessage.onRefreshComplete();
		}
	}
}
