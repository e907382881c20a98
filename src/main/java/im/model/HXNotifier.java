/*
 * Posts incoming chat messages as one running notification that counts distinct senders and
 * messages since the last reset. init must run first to get the NotificationManager and, on
 * Android 8 and later, to create the channel. onNewMsg and onNewMesg then feed sendNotification,
 * which fills in default values and lets an optional provider override each part. reset clears the
 * counts and removes the notification.
 */
package im.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.zaldevel.im.R;

import java.util.HashSet;
import java.util.List;

/**
 * 新消息通知：把收到的聊天消息显示在通知栏，点击打开提供者给出的界面。
 * 自上次reset以来的发送人数和消息条数会累计在同一条通知里。
 */
public class HXNotifier {
	/**
	 * A single fixed ID, so each new notification replaces the previous one instead of stacking.
	 * The same ID is used as the PendingIntent request code.
	 */
	protected static final int notifyID = 341;
	private static final String channelID = "IMMessage";

	protected Context appContext;
	protected NotificationManager notificationManager = null;
	protected HXNotificationInfoProvider notificationInfoProvider;

	/**
	 * These counters are shared by onNewMsg, onNewMesg and reset. fromUsers is a set, so a sender
	 * who writes more than once counts once.
	 */
	protected int notificationNum = 0;
	protected HashSet<String> fromUsers = new HashSet<String>();

	public HXNotifier init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later need the channel before notifications on this channel ID can show.
		// Creating it again with the same ID does not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(channelID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		return this;
	}

	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	/**
	 * 清除通知及累计的消息数（进入聊天界面或退出登录时）
	 */
	public void reset() {
		notificationNum = 0;
		fromUsers.clear();
		// reset may run before init, while the manager is still null; the counts are cleared
		// either way.
		if (notificationManager != null) {
			notificationManager.cancel(notifyID);
		}
	}

	/**
	 * 收到一条新消息
	 */
	public synchronized void onNewMsg(EMMessage message) {
		// The foreground check is made when the message arrives and only decides whether the
		// ticker text is shown.
		sendNotification(message, EasyUtils.isAppRunningForeground(appContext));
	}

	/**
	 * 收到一批（离线）消息，只为最后一条发通知，条数全部累计
	 */
	public synchronized void onNewMesg(List<EMMessage> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		// The loop stops one short because sendNotification counts the last message itself.
		// Example: messages from A, A and B; the loop counts 2 and adds A, then sendNotification
		// adds B, ending at 2 senders and 3 messages.
		for (int i = 0; i < messages.size() - 1; i++) {
			notificationNum++;
			fromUsers.add(messages.get(i).getFrom());
		}
		sendNotification(messages.get(messages.size() - 1), EasyUtils.isAppRunningForeground(appContext));
	}

	/**
	 * 发送通知栏提示；应用在前台时不显示滚动提示文字
	 */
	protected void sendNotification(EMMessage message, boolean isForeground) {
		String username = message.getFrom();
		notificationNum++;
		fromUsers.add(username);

		String ticker = username + "发来一条消息";
		String title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
		String text = fromUsers.size() + "个联系人发来" + notificationNum + "条消息";
		int smallIcon = R.drawable.ic_launcher;
		// By default a tap opens the app's launcher activity.
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		// 提供者返回null或0的项使用上面的默认值
		if (notificationInfoProvider != null) {
			String s = notificationInfoProvider.getDisplayedText(message);
			if (s != null) {
				ticker = s;
			}
			s = notificationInfoProvider.getTitle(message);
			if (s != null) {
				title = s;
			}
			s = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
			if (s != null) {
				text = s;
			}
			int icon = notificationInfoProvider.getSmallIcon(message);
			if (icon != 0) {
				smallIcon = icon;
			}
			Intent launch = notificationInfoProvider.getLaunchIntent(message);
			if (launch != null) {
				intent = launch;
			}
		}

		// FLAG_UPDATE_CURRENT with the fixed request code replaces the earlier pending intent's
		// extras, so a tap opens the screen chosen for the latest message. Newer Android versions
		// require an explicit mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifyID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(appContext, channelID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(smallIcon)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The scrolling ticker text is added only while the app is in the background.
		if (!isForeground) {
			builder.setTicker(ticker);
		}
		notificationManager.notify(notifyID, builder.build());
	}

	/**
	 * 通知栏显示内容的提供者
	 */
	public interface HXNotificationInfoProvider {
		/** 滚动提示文字 */
		String getDisplayedText(EMMessage message);

		/** 通知内容，fromUsersNum个联系人共messageNum条消息 */
		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		/**
		 * A null return keeps the app label as the title.
		 */
		String getTitle(EMMessage message);

		/**
		 * A return of 0 keeps the launcher icon.
		 */
		int getSmallIcon(EMMessage message);

		/** 点击通知时打开的界面 */
		Intent getLaunchIntent(EMMessage message);
	}
}
