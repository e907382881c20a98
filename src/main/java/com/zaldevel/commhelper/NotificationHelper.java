/*
 * Posts system notifications through the application's NotificationManager, using the shared
 * BaseApplication instance as the Context. SendPushURL builds a PushURLNotificationClass, whose
 * tap opens a caller-chosen Activity with a URL and a title as extras, and posts it.
 * SendHelpNotification posts a fixed welcome notification whose tap opens a caller-chosen Activity
 * with fixed FriendID and FriendName extras. The two kinds use separate fixed ids (-1 and -2), so
 * each one replaces its own earlier copy and never the other kind.
 */
package com.zaldevel.commhelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

public class NotificationHelper {
	/**
	 * Created lazily by getInstance and holds no other state, so every caller shares one stateless
	 * object.
	 */
	private static NotificationHelper instance = null;
	
	public static NotificationHelper getInstance() {
		if (null==instance) {
			instance = new NotificationHelper();
		}
		return instance;
	}
	
	/**
	 * 推送跳转Notification
	 * @param opentitle 跳转网页后在title显示
	 * @param notifytitle 通知栏显示的内容
	 * @param openurl 跳转网页链接
	 * @param cls 跳转目标Activity
	 */
	public void SendPushURL(String opentitle,String notifytitle,String openurl,Class<?> cls) {
		BaseApplication mBaseApplication= BaseApplication.getInstance();
		NotificationManager notificationManager = (NotificationManager) mBaseApplication
				.getSystemService(Context.NOTIFICATION_SERVICE);
	
		PushURLNotificationClass notification = new PushURLNotificationClass(mBaseApplication,opentitle,notifytitle,openurl,-1,cls);
		// Reusing id -1 means a newer link notification replaces one still on screen instead of
		// stacking beside it.
		notificationManager.notify(-1,notification);
	}
	
	
	/**
	 * Configures itself entirely in its constructor through the legacy public Notification fields:
	 * the ticker, flags, defaults, a custom layout and the tap intent.
	 */
	public class PushURLNotificationClass extends Notification{
		private Context mContext;
		public PushURLNotificationClass(Context context,String title,String content,String url,int notifyID, Class<?> cls)
		{
			super(R.drawable.ic_launcher, "新信息", System.currentTimeMillis());
			this.mContext=context;

			// Plain assignment replaces any earlier flags, and FLAG_AUTO_CANCEL removes the
			// notification once it is tapped.
			flags = Notification.FLAG_AUTO_CANCEL;
			defaults = Notification.DEFAULT_SOUND;	
			/*自定义icon*/
			{
				RemoteViews contentView = new RemoteViews(this.mContext.getPackageName(), R.layout.push_bind_link);
				contentView.setImageViewResource(R.id.custom_icon, R.drawable.ic_launcher);
				contentView.setTextViewText(R.id.tv_custom_title, "新信息");
				contentView.setTextViewText(R.id.tv_custom_content, content);
				// The time is formatted once, at build time, so the layout shows when the
				// notification was posted and is not refreshed later.
				contentView.setTextViewText(R.id.tv_custom_time, CommFunClass.getDateFarmat("HH:mm"));
				this.contentView = contentView;
			}
			
			//点击的意图ACTION是跳转到Activity
			Intent intent = new Intent(mContext,cls);
			intent.putExtra("openurl", url);
			intent.putExtra("opentitle", title);
			
			// With request code 0 and the same target, FLAG_CANCEL_CURRENT drops any earlier
			// matching PendingIntent, so a tap delivers this call's url and title instead of stale
			// extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext,  
			        0, intent,  
			        PendingIntent.FLAG_CANCEL_CURRENT);
			contentIntent = pendingIntent;
			
			
		}
	}
	
	/**
	 * 发送客服欢迎Notification
	 * @param cls 跳转目标Activity
	 */
	public void SendHelpNotification(Class<?> cls) {
		BaseApplication mBaseApplication= BaseApplication.getInstance();
		NotificationManager NM = (NotificationManager) mBaseApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification HelpNotification = new Notification(R.drawable.ic_launcher, null,System.currentTimeMillis());
		HelpNotification.flags = Notification.FLAG_AUTO_CANCEL;
		HelpNotification.defaults=Notification.DEFAULT_SOUND;	
		Intent notificationIntent = new Intent(mBaseApplication, cls);
		notificationIntent.putExtra("FriendID", "100001");
		notificationIntent.putExtra("FriendName", "官方客服");
		// Flags 0 with request code 0 lets an existing matching PendingIntent be reused as is;
		// this works because the extras are the same fixed values on every call.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				mBaseApplication.getApplicationContext(), 0, notificationIntent, 0);
		// The Builder result is what gets posted, and it sets auto-cancel, sound, title, text and
		// the tap intent itself.
		HelpNotification = new Notification.Builder(mBaseApplication.getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND).setContentTitle("欢迎使用").setContentText("客服欢迎您的到来，随时准备为您服务。").setContentIntent(pendingIntent).build();
		// Id -2 keeps this notification apart from the link notifications posted under -1.
		NM.notify(-2, HelpNotification);
	}

}
