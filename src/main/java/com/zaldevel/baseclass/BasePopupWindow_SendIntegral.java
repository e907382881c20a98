/*
 * Shows a tipping menu that sends 150, 200 or 300 points to another user and reports the server's
 * answer. A click starts sendIntegral on a worker thread, which posts the HTTP result to
 * sendintegralhandler. That handler parses the reply XML and shows a toast, offers to open the
 * wealth screen when the balance is short, or passes the Return value to the caller's handler. A
 * single shared instance is kept until dismiss clears it.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BasePopupWindow_SendIntegral extends BasePopupWindow {

	private Handler mSendMsgHandler;
	private String pFriendID;	//打赏作者
	private Activity pcontext;
	
	public static BasePopupWindow_SendIntegral popupWin=null;
	/**
	 * Reuses the open window if there is one; the friend ID, caller handler and activity are
	 * overwritten on every call, so the latest caller receives the result.
	 */
	public static BasePopupWindow_SendIntegral getSendIntegral(Activity pContext, String fiendid,Handler pHandler) {
		if(popupWin==null){
			popupWin = new BasePopupWindow_SendIntegral(pContext, R.layout.base_dialog_sendintegral);
		}
		popupWin.pFriendID=fiendid;
		popupWin.mSendMsgHandler=pHandler;
		popupWin.pcontext=pContext;
				
		return popupWin;
	}

	public BasePopupWindow_SendIntegral(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID);
		
		sendintegralhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode){
				try{
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
							
					XmlUtils.streamText2Model(is, returnXML);
					if(returnXML!=null){
						if(returnXML.Return.equals("false")){
							CommFunClass.showShortToast("打赏失败!");
						}else if(returnXML.Return.equals("noIntegral")){
							//余额不足提示充值
							new SweetAlertDialog(pcontext,SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("充值").setContentText("币不够支付，是否充值？").setCancelText("否")
							.setConfirmText("是").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								 @Override
								 public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
								 }
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								 @Override
								 public void onClick(SweetAlertDialog sDialog) {
									FormHelper.OpenMyWealth(pcontext);
									sDialog.dismiss();
								 }
							})
							.show();
						}else{
							// Only obj carries the Return string to the caller's handler; what
							// keeps its obtainMessage default.
							Message httpMessage = mSendMsgHandler.obtainMessage();
							httpMessage.obj=returnXML.Return;
							mSendMsgHandler.sendMessage(httpMessage);
						}
					 }
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			 
			@Override
			public void mHandlerFair(boolean ifHideProgress){
			}
		});

        View.OnClickListener itemsOnClick = new View.OnClickListener() {

			public void onClick(View v) {
				// Each button sends its fixed amount. The window is dismissed right away, before
				// the request finishes, and this instance's handler and activity still serve the
				// reply.
				if (v.getId() == R.id.btnSend150) {
					sendIntegral(150);
				} else if (v.getId() == R.id.btnSend200) {
					sendIntegral(200);
				}else if (v.getId() == R.id.btnSend300) {
					sendIntegral(300);
				}
				dismiss();
			}
        };

        Button btnSend150 = (Button) mMenuView
				.findViewById(R.id.btnSend150);
        btnSend150.setOnClickListener(itemsOnClick);
        Button btnSend200 = (Button) mMenuView
				.findViewById(R.id.btnSend200);
        btnSend200.setOnClickListener(itemsOnClick);
        Button btnSend300 = (Button) mMenuView
				.findViewById(R.id.btnSend300);
        btnSend300.setOnClickListener(itemsOnClick);
	}

	/**
	 * The null initializer runs before the constructor body, so the handler assigned in the
	 * constructor is kept.
	 */
	private HttpHandler sendintegralhandler = null;
	
	private void sendIntegral(final int pSendValue) {

		new Thread() {
			@Override
			public void run() {
				// Codes sent to the handler: 1 for a 200 reply with its UTF-8 body, -4 for any
				// other status, -1 when the cached network state is offline, and -3 on an
				// exception. inputStr stays null for every code except 1.
				int iReturnCode;
				String inputStr = null;
				String urlstr = null;
				try {

					if (NetworkUtils.getCacheNetState()) {
						BaseApplication gApp = BaseApplication.getInstance();
						BaseAppConfig appCon = gApp.GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("FriendID", pFriendID);
						mapPost.put("SendValue", String.valueOf(pSendValue));
						 
						 urlstr = BaseConstants.App_AppItfUrl
										+ "Main/SendIntegral/"
										+ CommFunClass.getHttpRequestXML(mapPost);
						
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						 } else {
						     iReturnCode = -4;
						 } 
					} else {
						iReturnCode = -1;
					}
						 
				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}  
				
				// The message is sent on every path, so each click yields one result message.
				Message httpMessage = sendintegralhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				sendintegralhandler.sendMessage(httpMessage);

			}
		}.start();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the static reference makes the next getSendIntegral build a new window.
		popupWin=null;
	}
}
