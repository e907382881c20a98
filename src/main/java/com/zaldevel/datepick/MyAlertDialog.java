/*
 * Builds an AlertDialog that shows a caller-supplied view under a title, with a 确定 button that
 * runs the given listener and a 取消 button that only dismisses. It also declares the callback the
 * date picker uses to return its yyyy-MM-dd value.
 */
package com.zaldevel.datepick;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带标题、内容视图和确定/取消按钮的对话框
 */
public class MyAlertDialog extends AlertDialog {

	/** 选择日期后回调，value为yyyy-MM-dd */
	public interface IChooseDateValue {
		public void onChooseDateValue(String value);
	}

	public MyAlertDialog(Context context, String title, View contentView,
			DialogInterface.OnClickListener okListener) {
		super(context);
		setTitle(title);
		setView(contentView);
		setButton(BUTTON_POSITIVE, "确定", okListener);
		setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
