/*
 * Groups the chat SDK setup in one place: the notifier, the event listeners and the login state.
 * The constructor publishes the new object as the shared instance, so getInstance returns the most
 * recently built helper, or null before one exists. onInit must run before getNotifier is used.
 * Subclasses change its behavior by overriding initListener, getNotificationListener and
 * createNotifier, which onInit calls.
 */
package im.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import im.model.HXNotifier;

/**
 * 环信SDK帮助类：初始化通知器和事件监听、保存当前帮助类实例、提供登录状态。
 * 应用只创建一个子类实例（IMSDKHelper），getInstance返回的就是它。
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me = null;

	protected Context appContext = null;
	protected HXNotifier notifier = null;
	private boolean sdkInited = false;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 在Application的onCreate中调用，只初始化一次
	 */
	public synchronized boolean onInit(Context context) {
		if (sdkInited) {
			return true;
		}
		appContext = context;
		notifier = createNotifier();
		notifier.init(appContext);
		notifier.setNotificationInfoProvider(getNotificationListener());
		initListener();
		sdkInited = true;
		return true;
	}

	/**
	 * 子类在此注册SDK的事件监听
	 */
	protected void initListener() {
	}

	/**
	 * 通知栏显示内容的提供者，返回null时使用默认内容
	 */
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return null;
	}

	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 环信是否已登录
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * 退出环信登录，同时清除新消息通知（本应用不绑定推送设备，unbindDeviceToken不起作用）
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// Wraps the caller's callback. On success the notification counts are cleared before the
		// caller is told, and a null callback is allowed on every path.
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				notifier.reset();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
