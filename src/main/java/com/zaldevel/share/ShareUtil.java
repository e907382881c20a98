/*
 * Shares a title, text, link and image through the ShareSDK library, either through its one-key
 * share menu or directly to QQ or WeChat friends. Each entry point calls ShareSDK.initSDK first,
 * and the two direct methods register paListener on the chosen platform before sharing.
 */
package com.zaldevel.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 分享工具
 * 
 */
public class ShareUtil {
	/**
	 * Registered by ShareQQ and ShareWx; its three callbacks take no action.
	 */
	public static PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};

	public static void OKeyShare(Context context, String title,
			String content, String shareurl, String imagePath, String imageURL) {
		ShareSDK.initSDK(context);
		// The same shareurl serves as title link, content link and site address, with the app name
		// as the site name; show opens the platform picker.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(shareurl); // 标题的超链接

		// 分享文本
		oks.setText(content);
		// 设置网络图片的url地址
		oks.setImageUrl(imageURL);
		// 图片的本地路径
		oks.setImagePath(imagePath);

		// 分享链接
		oks.setUrl(shareurl);
		// 分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(shareurl);
		// 打开分享界面
		oks.show(context);
	}

	public static void ShareQQ(Context context, String title, String content,
			String shareurl, String imagePath, String imageURL) {
		
		ShareSDK.initSDK(context);
		// Shares straight to QQ without a picker; unlike OKeyShare, no content URL is set, only
		// the title link.
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(shareurl); // 标题的超链接
		sp.setText(content);
		sp.setImageUrl(imageURL);
		sp.setImagePath(imagePath);
		sp.setSite(context.getString(R.string.app_name));
		sp.setSiteUrl(shareurl);
		platform.setPlatformActionListener(paListener);
		
		platform.share(sp);
	}

	public static void ShareWx(Context context, String title, String content,
			String shareurl, String imagePath, String imageURL) {
		ShareSDK.initSDK(context);
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setText(content);
		shareParams.setImageUrl(imageURL);
		shareParams.setUrl(shareurl);
		shareParams.setFilePath(imagePath);
		// Sent as a web page: the link goes in setUrl, and the local image path is passed as a
		// file path rather than an image path.
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.setPlatformActionListener(paListener);
		platform.share(shareParams);
	}

}
