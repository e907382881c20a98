/*
 * Runs the screen where a signed-in user either spends points on one question library or pays
 * money for membership. onCreate wires views and handlers, then starts background HTTP fetches for
 * the Alipay settings, the membership price and, for a logged-in user, the user's points against
 * the library cost. Each fetch thread posts a return code and the response text to a handler,
 * whose callback parses an XML or JSON reply and updates the views or shared fields. The buy
 * button either spends points directly or opens a pay-type chooser whose message starts an Alipay
 * or WeChat payment; a successful Alipay result triggers the server call that grants membership.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.GlobalApp;
import ui.dialog.Dialog_ShopPay;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.SystemStatusManager;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.baseform.WeburlActivity;
import ui.sysmgr.LoginActivity;

public class BuylibraryActivity extends BaseActivity {

	TextView tvBack, tvZhuan, tvRemark;
	LinearLayout layoutLibrary;
	TextView tvSurplus, tvBuylibrary, tvUserVip;
	CheckBox ckbBuylibrary, ckbBuyMember;
	Button btnBuy;

	/**
	 * Alipay settings filled by getZfbPayInfo on its worker thread; null until that fetch runs,
	 * and handed to AlipayUtils when the user pays.
	 */
	XmlZfbPay xmlZFB;

	/**
	 * Set once in initData from the intent; "0" means no library is being bought, only membership.
	 * Read by the points-lookup and points-purchase threads.
	 */
	String LibraryId = "";
	/**
	 * Built just before an Alipay payment starts and sent again to the server in setVipRMBMember,
	 * so both calls carry the same order number.
	 */
	String OrderNo = "";
	/**
	 * Membership price in yuan as text; the default stays until the getMemberBuy reply overwrites
	 * it, and the same string is charged through Alipay and reported as PayPrice.
	 */
	String BuyPrice = "12.8";

	/**
	 * Each HttpHandler receives the message posted by one worker thread below and runs its
	 * callback; they must exist before any of those threads is started.
	 */
	HttpHandler libraryhandler = null;
	HttpHandler buylibraryhandler = null;
	HttpHandler buymemberhandler = null;
	HttpHandler getMemberBuyhandler = null;
	HttpHandler getWxMemberBuyhandler = null;

	/**
	 * mSetPayTypeHandler receives the pay-type choice from Dialog_ShopPay; mResultPayHandler is
	 * passed to AlipayUtils and receives the payment outcome.
	 */
	Handler mResultPayHandler = null;
	Handler mSetPayTypeHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.main_buylibrary);
		// 初始化组件
		initView();
		initClick();
		// Handlers are created before initData and the fetch methods because those start threads
		// that post to them; a thread calling obtainMessage on a still-null handler would throw.
		initHandler();
		initData();
		getZfbPayInfo();
		getMemberBuy();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus() {
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check; the flag
			// is OR-ed in so the window's other flags are kept.
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);// 状态栏无背景
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvZhuan = (TextView) findViewById(R.id.tvZhuan);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		layoutLibrary = (LinearLayout) findViewById(R.id.layoutLibrary);
		tvSurplus = (TextView) findViewById(R.id.tvSurplus);
		tvBuylibrary = (TextView) findViewById(R.id.tvBuylibrary);
		tvUserVip = (TextView) findViewById(R.id.tvUserVip);
		ckbBuylibrary = (CheckBox) findViewById(R.id.ckbBuylibrary);
		ckbBuyMember = (CheckBox) findViewById(R.id.ckbBuyMember);
		btnBuy = (Button) findViewById(R.id.btnBuy);
	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvZhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String surl = String.format(
						BaseConstants.App_ShownewsUrl, "3");
				WeburlActivity.openUrl(BuylibraryActivity.this, surl,
						"怎么赚积分");
			}
		});

		// The two checkboxes work as a pair: clicking either sets the other to the opposite state,
		// so after any click exactly one purchase mode is selected, whether the clicked box was
		// checked or unchecked.
		ckbBuyMember.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (ckbBuyMember.isChecked()) {
					ckbBuylibrary.setChecked(false);
				} else {
					ckbBuylibrary.setChecked(true);
				}
			}
		});

		ckbBuylibrary.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (ckbBuylibrary.isChecked()) {
					ckbBuyMember.setChecked(false);
				} else {
					ckbBuyMember.setChecked(true);
				}
			}
		});
		
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Membership mode opens the pay-type chooser anchored to tvBack, which reports the
				// choice through mSetPayTypeHandler.
				if(ckbBuyMember.isChecked()){
					Dialog_ShopPay menuBottom = Dialog_ShopPay
							.getObject(BuylibraryActivity.this,
									mSetPayTypeHandler);
					menuBottom.showMenuBottom(tvBack);
				}
				else{
					// 判断是否够积分购买
					int iSurplus = Integer.parseInt(tvSurplus.getTag().toString());
					// The tags hold the plain numbers stored by libraryhandler, while the texts
					// carry the unit; e.g. tags "350" and "200" give iSurplus 350 and iBuylibrary
					// 200, so 200 > 350 is false and the purchase goes ahead.
					int iBuylibrary = Integer.parseInt(tvBuylibrary.getTag().toString());
					if(iBuylibrary>iSurplus)
						CommFunClass.showShortToast("你的积分太少，不能购买该题库！");
					else{
						// 用积分购买题库
						BaseAppConfig appcon = BaseApplication.getInstance()
								.GetBaseAppConfig();
						// The checked cost is sent as text; the server's answer arrives at
						// buylibraryhandler.
						buyLibraryInfo(appcon.getSysID(), "" + iBuylibrary);
					}
				}
			}
		});
	}

	private void initData() {
		// The id comes from the "LibraryId" extra; when that is empty the "pid" query parameter of
		// the intent's data URI is used instead.
		LibraryId = getIntent().getStringExtra("LibraryId");
		if (CommFunClass.IsEmpty(LibraryId)) {
			LibraryId = getIntent().getData().getQueryParameter("pid"); 
		}
		
		// Id "0" selects membership-only mode and hides the library block; any other id starts in
		// points mode with the block shown.
		if(LibraryId.equals("0"))
		{
			ckbBuyMember.setChecked(true);
			layoutLibrary.setVisibility(View.GONE);
		}
		else
		{
			ckbBuylibrary.setChecked(true);
			layoutLibrary.setVisibility(View.VISIBLE);
		}

		// Points and library cost are fetched only for a logged-in user; otherwise the login
		// screen is started and this activity stays underneath it.
		if (BaseApplication.getInstance().ifLogin()) {
			// 显示用户VIP状态
			BaseAppConfig appcon = BaseApplication.getInstance()
					.GetBaseAppConfig();
			// Rank "1" gets the normal-user icon; any other rank value gets the VIP icon.
			if (appcon.getUserRank().equals("1")) {
				Drawable right = getResources().getDrawable(
						R.drawable.buy_img_normaluser);
				tvUserVip.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
			} else {
				Drawable right = getResources().getDrawable(
						R.drawable.buy_img_vip);
				tvUserVip.setCompoundDrawablesWithIntrinsicBounds(null, null,
						right, null);
			}
			getLibraryInfo(appcon.getSysID());
		} else {
			Intent intent = new Intent(BuylibraryActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Handles the membership price reply, an XML whose Return is parsed as an integer and
		// shown next to one tenth of itself as the offer price.
		getMemberBuyhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					com.zaldevel.xmlparser.XmlUtils.streamText2Model(is,
							returnXML);
					if (returnXML != null) {
						// Dividing by 10.0 keeps the fraction and "0.0" keeps one decimal: Return
						// "128" gives 12.8, BuyPrice "12.8" and the remark "会员限时特价￥12.8元，原价128元";
						// a non-integer Return throws, is only logged, and leaves the previous
						// price.
						double ft = Integer.parseInt(returnXML.Return)
								/ 10.0;
						DecimalFormat df = new DecimalFormat(
								"0.0");
						BuyPrice = df.format(ft);

						tvRemark.setText(String.format("会员限时特价￥%s元，原价%s元",
								 BuyPrice, returnXML.Return));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {

			}
		});
		
		// Handles the WeChat order reply: a JSON object whose appid, partnerid, prepayid,
		// noncestr, timestamp, package and sign fields are copied into a PayReq; a missing field
		// throws JSONException, which is only logged, so no payment request is sent.
		getWxMemberBuyhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					JSONObject json = new JSONObject(obj.toString());
					if (json != null) {
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						req.extData = "app data"; // optional
						CommFunClass.showShortToast("正常调起支付");
						IWXAPI api = WXAPIFactory.createWXAPI(
								BuylibraryActivity.this,
								 "YOUR_WECHAT_APP_ID");
						api.registerApp("YOUR_WECHAT_APP_ID");
						// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
						api.sendReq(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {

			}
		});

		// Handles the points reply, where Return is "surplus,cost": "350,200" shows "350积分" and
		// "选择的题库需要200积分" and stores 350 and 200 as tags for the buy button; a reply without a
		// comma throws ArrayIndexOutOfBoundsException, caught and logged.
		libraryhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					com.zaldevel.xmlparser.XmlUtils.streamText2Model(is,
							returnXML);
					if (returnXML != null) {
						String []slValue=returnXML.Return.split(",");
						tvSurplus.setText(slValue[0]+"积分");
						tvSurplus.setTag(slValue[0]);
						tvBuylibrary.setText("选择的题库需要"+slValue[1]+"积分");
						tvBuylibrary.setTag(slValue[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {

			}
		});

		// Only a Return of exactly "true" counts as a completed points purchase and closes the
		// screen; any other value shows the failure toast and keeps it open.
		buylibraryhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					com.zaldevel.xmlparser.XmlUtils.streamText2Model(is,
							returnXML);
					if (returnXML != null) {
						if (returnXML.Return.equals("true")) {
							CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
							finish();
						} else
							CommFunClass.showLongToast("购买失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {

			}
		});
		
		// msg.what 2 means Alipay was chosen; every other value is taken as WeChat.
		mSetPayTypeHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					BaseAppConfig appcon = BaseApplication.getInstance()
							.GetBaseAppConfig();
					
					// The order number is the user id, "_zfb_" and the current time in
					// milliseconds, kept in OrderNo so setVipRMBMember can report the same value
					// after payment.
					OrderNo = appcon.getSysID() + "_zfb_"
							+ new Date().getTime();
					XmlPayInfo xmlPay = new XmlPayInfo();
					xmlPay.payName = "购买会员";
					xmlPay.payRemark = getString(com.zaldevel.im.R.string.app_name) + "，购买会员";
					xmlPay.payRMB = BuyPrice;
					xmlPay.orderNo = OrderNo;
					
					// Charges BuyPrice with the settings in xmlZFB; the outcome comes back on
					// mResultPayHandler.
					AlipayUtils.alipay(BuylibraryActivity.this,
							mResultPayHandler, xmlZFB, xmlPay);
				}else{
				     // 这里一定要调起微信
					getwxPayInfo();
					// finish() does not stop the order thread just started, so its reply is still
					// handled by getWxMemberBuyhandler after the screen closes.
					BuylibraryActivity.this.finish();
				}

			}
		};
		
		mResultPayHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Only what 1 counts as a paid order; other results are ignored, so the server is
				// asked to grant membership only after Alipay reports success.
				if (msg.what == 1) {// 成功
					setVipRMBMember();
				}
			}
		};
		
		// Handles the grant-membership reply; only "true" saves rank "2" through GlobalApp and
		// closes the screen, any other value shows the failure toast.
		buymemberhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					com.zaldevel.xmlparser.XmlUtils.streamText2Model(is,
							returnXML);
					if (returnXML != null) {
						if (returnXML.Return.equals("true")) {
							CommFunClass.showLongToast("购买会员成功，重新登录APP，就可以使用了。");
							
							GlobalApp.getGlobalApp().SaveUserRank("2");
							finish();
						} else
							CommFunClass.showLongToast("购买会员失败！");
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
	
	/**
	 * 获取支付信息
	 */
	private void getwxPayInfo() {
		// Runs on a worker thread because Android does not allow network calls on the main thread;
		// the response body is passed to getWxMemberBuyhandler.
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {//有网络
						BaseApplication gApp = BaseApplication.getInstance();
						
						// Here the member number is appended as a "&memberno=" query after the
						// path, not as a block built by getHttpRequestXML.
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Pay/getWxPayMember.html&memberno=" + gApp.GetBaseAppConfig().getSysID();
						
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// The 5000 ms read timeout bounds the wait for data; a timeout or any
						// other exception ends in the catch with code -3.
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;// 网络端读取资料成功
						} else
							iReturnCode = -4;// 连接不上服务器
					} else
						iReturnCode = -1;// 无任何网络连接
				} catch (Exception e) {
					iReturnCode = -3;// 未知错误
					e.printStackTrace();
				}
				// Whatever happened, exactly one message is posted with the code as what; obj is
				// null unless the body was read.
				Message httpMessage = getWxMemberBuyhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getWxMemberBuyhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * 支付成功后在服务器开通会员
	 */
	private void setVipRMBMember() {
		// Tells the server to grant membership after a paid Alipay order, sending user id, app
		// name, the same OrderNo and BuyPrice; the parameters are encoded by getHttpRequestXML
		// into the URL path, and the reply goes to buymemberhandler.
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication gApp = BaseApplication.getInstance();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", gApp.GetBaseAppConfig().getSysID());
						mapPost.put("AppName", getString(com.zaldevel.im.R.string.app_name));
						mapPost.put("OrderNo", OrderNo);
						mapPost.put("PayPrice", BuyPrice);

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/buildVipRMBMember/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;// 网络端读取资料成功
						} else
							iReturnCode = -4;// 连接不上服务器
					} else
						iReturnCode = -1;// 无任何网络连接
				} catch (Exception e) {
					iReturnCode = -3;// 未知错误
					e.printStackTrace();
				}
				Message httpMessage = buymemberhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				buymemberhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * 获取ZFB支付信息
	 */
	private void getZfbPayInfo() {
		// Unlike the other fetches this one posts no message: it fills xmlZFB directly from the
		// worker thread, and no network, a non-200 status or an exception all leave xmlZFB
		// unchanged.
		new Thread() {
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState()) {
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Pay/getZfbPayInfo";
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							String inputStr = CommFunClass.getUTF8String(inputStream);
							try {
								// xmlZFB is assigned before parsing, so a parse error leaves a
								// new, partly filled object rather than null.
								xmlZFB = new XmlZfbPay();
								ByteArrayInputStream is = new ByteArrayInputStream(
										inputStr.getBytes());
								XmlUtils.streamText2Model(is, xmlZFB);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}.start();
	}
	
	/**
	 * 获取会员价格
	 */
	private void getMemberBuy() {
		// Fetches the membership price; the reply is parsed by getMemberBuyhandler's callback,
		// which updates BuyPrice and tvRemark.
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Pay/getMemberBuy";
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;// 网络端读取资料成功
						} else
							iReturnCode = -4;// 连接不上服务器
					} else
						iReturnCode = -1;// 无任何网络连接
				} catch (Exception e) {
					iReturnCode = -3;// 未知错误
					e.printStackTrace();
				}
				Message httpMessage = getMemberBuyhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getMemberBuyhandler.sendMessage(httpMessage);

			}
		}.start();
	}


	/**
	 * 获取用户剩余积分和题库所需积分
	 * 
	 * @param userid
	 */
	private void getLibraryInfo(final String userid) {
		// Sends LibraryId and the user id to get the remaining points and the library cost; called
		// from initData only for a logged-in user, after LibraryId is set.
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("LibraryID", LibraryId);
						mapPost.put("UserID", userid);

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/getLibraryInfo/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;// 网络端读取资料成功
						} else
							iReturnCode = -4;// 连接不上服务器
					} else
						iReturnCode = -1;// 无任何网络连接
				} catch (Exception e) {
					iReturnCode = -3;// 未知错误
					e.printStackTrace();
				}
				Message httpMessage = libraryhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				libraryhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * 用积分购买题库
	 * 
	 * @param userid
	 * @param buyintegral
	 */
	private void buyLibraryInfo(final String userid,final String buyintegral) {
		// Spends points on the library, sending the cost that the button handler already compared
		// with the balance; the reply is judged by buylibraryhandler.
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("LibraryID", LibraryId);
						mapPost.put("UserID", userid);
						mapPost.put("BuyIntegral", buyintegral);

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/buyLibraryInfo/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							// 此处得到请求内容
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;// 网络端读取资料成功
						} else
							iReturnCode = -4;// 连接不上服务器
					} else
						iReturnCode = -1;// 无任何网络连接
				} catch (Exception e) {
					iReturnCode = -3;// 未知错误
					e.printStackTrace();
				}
				Message httpMessage = buylibraryhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				buylibraryhandler.sendMessage(httpMessage);
			}
		}.start();
	}

}
