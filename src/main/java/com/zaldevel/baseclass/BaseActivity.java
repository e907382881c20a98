/*
 * Activity base that owns one lazily created progress dialog, reuses it for every showProgress
 * call and dismisses it when the activity is destroyed.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 界面基类：进度框
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {
	private ProgressDialog progressDialog = null;

	public void showProgress(String message) {
		showProgress(message, false);
	}

	/**
	 * @param message 提示信息
	 * @param cancelable 是否可以按返回键取消
	 */
	public void showProgress(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		// The show is skipped while the activity is finishing, where showing a dialog can fail
		// with a bad window token.
		if (!isFinishing()) progressDialog.show();
	}

	public void hiddenProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window is not leaked.
		hiddenProgress();
		super.onDestroy();
	}
}
