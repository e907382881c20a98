/*
 * Shows how many coins the user received for signing in. onCreate binds the close button and the
 * label, builds the response handler inside initClick, then starts a background POST whose status
 * code and body are posted to that handler. A non-empty Return replaces the label text.
 * OpenSignSend starts this activity from another activity.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SignSendActivity extends BaseActivity {

	ImageView ivClose;
	TextView tvSendGift;

	HttpHandler getSignSendhandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_signsend);

		// initClick must run before getSignSend, because it creates getSignSendhandler and the
		// request thread posts its result there.
		initView();
		initClick();
		getSignSend();

	}

	private void initView() {
		ivClose = (ImageView) findViewById(R.id.ivClose);
		tvSendGift = (TextView) findViewById(R.id.tvSendGift);
	}

	private void initClick() {
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getSignSendhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					// Only a non-empty Return updates the label, so an empty reply leaves the
					// layout's text unchanged.
					if (returnXML != null
							&& !CommFunClass.IsEmpty(returnXML.Return)) {
						tvSendGift.setText("获得 " + returnXML.Return + " 币");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});
	}

	private void getSignSend() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode;

				try {
					if (NetworkUtils.getCacheNetState()) {
						// The config is read on the worker thread, and its system ID is sent as
						// the UserID parameter.
						BaseAppConfig appcon = BaseApplication
								.getInstance().GetBaseAppConfig();

						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appcon.getSysID());

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Main/getSignSend/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST"); // GET / POST
						conn.setReadTimeout(5000);

						// what is 1 with the body on HTTP 200, -4 for other statuses, -1 with no
						// network and -3 on any exception. obj is null except for code 1.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass
									.getUTF8String(inputStream);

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

				Message httpMessage = getSignSendhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getSignSendhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * A static helper any activity can call to open this screen. No extras are passed.
	 */
	public static void OpenSignSend(Activity context) {
		Intent intent = new Intent(context, SignSendActivity.class);
		context.startActivity(intent);
	}
}
