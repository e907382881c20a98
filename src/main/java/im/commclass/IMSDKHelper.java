/*
 * Extends HXSDKHelper to handle chat SDK events and notifications. initListener registers an
 * EMEventListener that posts a notification and an in-app warning for new messages only while
 * activityList is empty. The same listener logs the user out on a "logout" command and sets the
 * acked and delivered flags on acknowledgements. Screens add and remove themselves with
 * pushActivity and popActivity. The notifier skips silent messages and passes the app's foreground
 * state to sendNotification, and tapping a notification opens a chat with the sender.
 */
package im.commclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.FormHelper;

import im.controller.HXSDKHelper;
import im.model.HXNotifier;

import java.util.ArrayList;
import java.util.List;

public class IMSDKHelper extends HXSDKHelper {
	private static final String TAG = "IMHXSDKHelper";
	protected EMEventListener eventListener = null;
	/**
	 * Most recently pushed activity comes first; pushing one already in the list does nothing.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	public synchronized boolean onInit(Context context) {

		return super.onInit(context);
	}

	@Override
	protected void initListener() {
		// The base listeners are set up first, and the event listener is registered with
		// EMChatManager afterwards.
		super.initListener();
		initEventListener();
	}

	protected void initEventListener() {
		eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = null;
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage) event.getData();
				}

				switch (event.getEvent()) {
				case EventNewMessage:
					// Notifies only while no activity is registered here.
					if (activityList.size() <= 0) {
						HXSDKHelper.getInstance().getNotifier()
								.onNewMsg(message);

						AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.message);
					}
					break;
				case EventNewCMDMessage: {
					CmdMessageBody cmdMsgBody = (CmdMessageBody) message
							.getBody();
					String action = cmdMsgBody.action;
					// Only the text before the first '#' is compared, so both "logout#123" and
					// "logout" match.
					if (action.split("#")[0].equals("logout")) {
						BaseApplication gApp = BaseApplication.getInstance();
						gApp.ClearLoginInfo();

						// Login info is cleared first, then the AppLogout broadcast is sent, then
						// the login screen is opened.
						Intent intentIM = new Intent(
								"android.intent.action.AppLogout");
						gApp.sendBroadcast(intentIM);
						gApp.OpenLogin();
					}
					break;
				}
				case EventReadAck:
					// set to read

					message.setAcked(true);
					break;
				case EventDeliveryAck:
					message.setDelivered(true);
					break;
				case EventOfflineMessage: {
					if (activityList.size() <= 0) {
						// For this event the data is a list of messages rather than one EMMessage,
						// so message is null here.
						List<EMMessage> messages = (List<EMMessage>) event
								.getData();
						HXSDKHelper.getInstance().getNotifier()
								.onNewMesg(messages);
					}
					break;
				}
				default:
					break;
				}
			}
		};

		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		// The only customised behaviour is the launch intent: tapping a notification opens a chat
		// with the sender through FormHelper.getChatFriend.
		return new HXNotifier.HXNotificationInfoProvider() {

			@Override
			public String getTitle(EMMessage message) {
				return null;
			}

			@Override
			public int getSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String getDisplayedText(EMMessage message) {
				return null;
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum,
					int messageNum) {
				return null;
			}

			@Override
			public Intent getLaunchIntent(EMMessage message) {
				return FormHelper.getChatFriend(message.getFrom());
			}
		};
	}

	@Override
	public HXNotifier createNotifier() {
		return new HXNotifier() {

			@Override
			public synchronized void onNewMsg(final EMMessage message) {
				// Messages the chat manager reports as silent produce no notification.
				if (EMChatManager.getInstance().isSlientMessage(message)) {
					return;
				}
				String chatUsename = null;
				List<String> notNotifyIds = null;

				if (0 != 0 && notNotifyIds.contains(chatUsename)) {
					return;
				}

				// sendNotification gets false when the app is in the background and true when it
				// is in the foreground.
				if (!EasyUtils.isAppRunningForeground(appContext)) {
					EMLog.d(TAG, "app is running in backgroud");
					sendNotification(message, false);
				} else {
					sendNotification(message, true);

				}

			}
		};
	}
}
