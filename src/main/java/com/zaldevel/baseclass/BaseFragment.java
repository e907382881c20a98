/*
 * Fragment base with one lazily built, non-cancelable progress dialog that is tied to the host
 * activity and dismissed on destroy.
 */
package com.zaldevel.baseclass;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：进度框
 */
@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment {
	private ProgressDialog progressDialog = null;

	public void showProgress(String message) {
		// A detached fragment has no activity to build the dialog on, so the call is silently
		// dropped.
		if (getActivity() == null) return;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hiddenProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		hiddenProgress();
		super.onDestroy();
	}
}
