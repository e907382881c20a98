// Stand-in for ShareSDK's entry point: gives the platform of a name (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	/**
	 * Does nothing here, unlike ShareSDK, which initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return new Platform(name);
	}
}
