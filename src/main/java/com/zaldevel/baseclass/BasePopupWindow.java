/*
 * Popup base that inflates a layout into mMenuView, takes the full screen width and wraps its
 * height, and closes on outside touches. Subclasses look up their views in mMenuView.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出框基类：加载布局到mMenuView，点击外部关闭，showMenuBottom从底部弹出
 */
public class BasePopupWindow extends PopupWindow {
	//弹出框的视图
	protected View mMenuView;

	public BasePopupWindow(Activity context, int LayoutXmlID) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(LayoutXmlID, null);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Older platform versions need a background drawable before outside touches and the back
		// key can dismiss the popup. A transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 在界面底部显示
	 * @param parent 界面中的任一视图
	 */
	public void showMenuBottom(View parent) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
