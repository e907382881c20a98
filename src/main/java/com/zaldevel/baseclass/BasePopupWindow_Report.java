/*
 * Shows a report menu for one user and sends the chosen report category to the server in the
 * background. getReport keeps a single shared window, each click posts the report and closes it,
 * and dismiss clears the shared reference so the next call builds a fresh window.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BasePopupWindow_Report extends BasePopupWindow {
	
    private String mFriendID;			//被举报人ID
   
	public static BasePopupWindow_Report popupWin=null;
	/**
	 * Reuses the open window if there is one, otherwise inflates base_dialog_report; the target ID
	 * is overwritten on every call.
	 */
	public static BasePopupWindow_Report getReport(Activity pContext,String pFriendID) {
		if(popupWin==null){
			popupWin = new BasePopupWindow_Report(pContext, R.layout.base_dialog_report);
		}
		popupWin.mFriendID=pFriendID;
		return popupWin;
	}
	
	public BasePopupWindow_Report(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID);

		// 举报事项，监听
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

			// The four rows map to report types 1 to 4, and any click, matched or not, then
			// dismisses.
			public void onClick(View v) {
				if (v.getId() == R.id.layoutSrxx) {
					addReport("1");
				} else if (v.getId() == R.id.layoutXjsf) {
					addReport("2");
				}else if (v.getId() == R.id.layoutGgqz) {
					addReport("3");
				}else if (v.getId() == R.id.layoutBdyl) {
					addReport("4");
				}
				dismiss();
			}
        };

		LinearLayout layoutXjsf = (LinearLayout) mMenuView
				.findViewById(R.id.layoutXjsf);
        layoutXjsf.setOnClickListener(itemsOnClick);
		LinearLayout layoutGgqz = (LinearLayout) mMenuView
				.findViewById(R.id.layoutGgqz);
        layoutGgqz.setOnClickListener(itemsOnClick);
		LinearLayout layoutBdyl = (LinearLayout) mMenuView
				.findViewById(R.id.layoutBdyl);
        layoutBdyl.setOnClickListener(itemsOnClick);
		LinearLayout layoutSrxx = (LinearLayout) mMenuView
				.findViewById(R.id.layoutSrxx);
        layoutSrxx.setOnClickListener(itemsOnClick);

	}
	
	
	/**
	 * Fire-and-forget: it returns at once and skips silently when the cached network state is
	 * offline. It reads the response code only to send the POST, and ignores the result and any
	 * exception.
	 */
	private void addReport(final String pReportType) {

		new Thread() {
			@Override
			public void run() {
				try {
					if (!NetworkUtils.getCacheNetState()){
						 return;
					}
					BaseApplication gApp = BaseApplication.getInstance();
					BaseAppConfig appCon = gApp.GetBaseAppConfig();
					
					Map<String, String> mapPost = new HashMap<String, String>();
					mapPost.put("FriendID", mFriendID);
					mapPost.put("ReportType", pReportType);
					mapPost.put("KfID", "100001");
					mapPost.put("CreateID", appCon.getSysID());
					  
					String urlstr = BaseConstants.App_AppItfUrl+"Friend/FriendReport/"
								+ CommFunClass.getHttpRequestXML(mapPost);
					URL url = new URL(urlstr);
					HttpURLConnection conn =(HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(5000);
					conn.getResponseCode();
					 
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the static reference makes the next getReport build a new window instead of
		// reusing this dismissed one.
		popupWin=null;
	}
}
