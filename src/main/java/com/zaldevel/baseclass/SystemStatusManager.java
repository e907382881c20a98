/*
 * Adds one view, as tall as the system status bar, at the top of the window's decor view. It stays
 * hidden until enabled, so a translucent status bar can be painted with a color or drawable.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏时在状态栏位置放一个着色的视图
 */
public class SystemStatusManager {
	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the platform dimension is missing, the view keeps height 0 and shows nothing even
		// when enabled.
		if (resId > 0) height = activity.getResources().getDimensionPixelSize(resId);
		mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param res 状态栏的颜色或图片资源（0为不着色）
	 */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
