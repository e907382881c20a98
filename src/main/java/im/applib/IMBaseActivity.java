/*
 * Base class for chat screens: each time one returns to the foreground, the shared notifier's chat
 * notification and its counts are cleared.
 */
package im.applib;

import com.zaldevel.baseclass.BaseActivity;

import im.controller.HXSDKHelper;

/**
 * 聊天界面的基类：回到聊天界面时清除通知栏的新消息通知
 */
public class IMBaseActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
	}
}
