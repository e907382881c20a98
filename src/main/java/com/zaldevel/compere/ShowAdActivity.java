/*
 * Opens ShowAdActivity, a WeburlActivity, on the ad page whose address comes from filling the ad
 * ID into AppConstants.App_ShownewsUrl with String.format, under a fixed title.
 */
package com.zaldevel.compere;

import android.app.Activity;
import android.content.Intent;

import app.commclass.AppConstants;

import ui.baseform.WeburlActivity;

/**
 * 广告详情：按广告ID打开服务端的广告新闻页面。
 */
public class ShowAdActivity extends WeburlActivity {

	public static void openAd(Activity pContext, String showAdID) {
		Intent intent = new Intent(pContext, ShowAdActivity.class);
		intent.putExtra("openurl", String.format(AppConstants.App_ShownewsUrl, showAdID));
		intent.putExtra("opentitle", "推荐");
		pContext.startActivity(intent);
	}
}
