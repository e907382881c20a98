/*
 * Presents a login screen that signs a user in either with a typed account and password or through
 * QQ, WeChat or Weibo by way of ShareSDK. Each server call runs on a new background thread that
 * posts to an endpoint under BaseConstants.App_AppItfUrl, then packs a result code and the
 * response text into a Message for the HttpHandler tied to that call, whose callback parses the
 * XML reply. A third-party reply of "noLogin" starts registration through postReguser, which reads
 * the userId, userName and userIcon fields that loginPlatform filled, so those must be set before
 * any third-party handler runs. On success the login is saved to the application object, the
 * activity finishes and an IM registration call may follow.
 */
package ui.sysmgr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.commclass.GlobalApp;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity{
	EditText edtLoginID=null;
	EditText edtLoginPwd=null;
	/**
	 * mobile and psw are captured on the UI thread when the login button is pressed, then read by
	 * the getAppLogin worker thread and by loginhandler, which passes mobile on to SaveLoginInfo.
	 */
	String mobile;
	String psw;
	/**
	 * One handler per kind of request; each worker thread sends its Message only to its own
	 * handler, so which parsing and error handling a reply gets depends on the field that worker
	 * uses.
	 */
	HttpHandler loginhandler=null;
	HttpHandler QQloginhandler=null;
	HttpHandler WXloginhandler=null;
	HttpHandler WBloginhandler=null;
	HttpHandler PostReguserhandler=null;
	Button btnlogin;
	ImageView ivLoginQQ,ivLoginWeixin,ivLoginWeibo;
	/**
	 * Filled by loginPlatform's onComplete from the platform's stored profile and read later by
	 * postReguser and PostReguserhandler, so a registration always uses the most recent platform
	 * login.
	 */
	String userId,userName,userIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmgr_login);
		// Order matters: initClick and initHandler use the views looked up by initView, and the
		// handlers are created here before any click can start a request that sends to them.
		initView();
		initClick();
		initHandler();
	}
	private void initView() {
		BaseApplication gApp = BaseApplication.getInstance();
		edtLoginID=(EditText)this.findViewById(R.id.edtLoginID);
		edtLoginPwd=(EditText) this.findViewById(R.id.edtLoginPsw);
		// Prefills the account field only when a login ID is already stored in the app config.
		if (!CommFunClass.IsEmpty(gApp.GetBaseAppConfig().getLoginID())){
			edtLoginID.setText(gApp.GetBaseAppConfig().getLoginID());
		}
		btnlogin=(Button)this.findViewById(R.id.btnLogin);
		ivLoginQQ=(ImageView) this.findViewById(R.id.ivLoginQQ);
		ivLoginWeibo=(ImageView) this.findViewById(R.id.ivLoginWeibo);
		ivLoginWeixin=(ImageView) this.findViewById(R.id.ivLoginWeixin);
	}
	private void initClick() {
		btnlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mobile=edtLoginID.getText().toString();
				psw=edtLoginPwd.getText().toString();
				// The account is checked before the password, so with both fields blank only the
				// account message is shown and no request starts.
				if(mobile==null || "".equals(mobile)  ){
					CommFunClass.showShortToast(LoginActivity.this, "账号不能为空");
				}else{
					if(psw==null || "".equals(psw) ){
						CommFunClass.showShortToast(LoginActivity.this, "密码不能为空");
					}else{
						// Reached only when both fields are non-empty.
						getAppLogin();
					}
				}
			
			}
		});
		ivLoginQQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginPlatform(QQ.NAME);
				}
			
		});
		ivLoginWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginPlatform(Wechat.NAME);
			}
		
	});
		ivLoginWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loginPlatform(SinaWeibo.NAME);
			}	
		});
	}
	private void initHandler(){
		loginhandler =new HttpHandler(
			new HandlerCallback() {
				@SuppressWarnings({ "static-access" })
				@Override
				public void mHandlerSuccess(Object obj, int returnCode) {
					try {
						XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
						// Turns the reply text into bytes with the platform default charset so
						// XmlUtils can fill apploginXML's public fields from the stream.
						ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
						XmlUtils.streamText2Model(is, apploginXML);
						if (apploginXML!=null){
							// SysID carries the status: "noLogin" means wrong credentials, any
							// value containing "loginInvalid" means the account is disabled, and
							// anything else is taken as the user's system ID. A null SysID throws
							// here and ends in the catch block below, which prints the trace.
							if (apploginXML.SysID.equals("noLogin")){
								CommFunClass.showShortToast(LoginActivity.this, "登录账户或密码输入错误！");
								hiddenProgress();
							}else if (apploginXML.SysID.indexOf("loginInvalid")>-1){
								CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
								hiddenProgress();
							}else{
								// The input fields are cleared before saving, but mobile keeps its
								// value, so SaveLoginInfo still receives the typed login ID.
								edtLoginID.setText("");
								edtLoginPwd.setText("");
								GlobalApp gApp = GlobalApp.getGlobalApp();
								gApp.SaveLoginInfo(apploginXML,mobile);				
								BaseAppConfig appcon=gApp.GetBaseAppConfig();
								// When OpenEditInfo returns true, neither the login broadcast nor
								// the success toast is sent, yet the activity still finishes
								// below.
								if (!gApp.OpenEditInfo()){
									// Components registered for the
									// "android.intent.action.AppLogin" action learn of the new
									// login through this broadcast.
									Intent intentAppLogin=new Intent("android.intent.action.AppLogin");
									sendBroadcast(intentAppLogin);
									CommFunClass.showShortToast(LoginActivity.this, LoginActivity.this.getString(R.string.from_login_success));
								}
								// finish() only schedules the close, so the IM registration check
								// below still runs in this callback.
								finish();
								// IM registration is requested only when the saved config reports
								// IM state "0"; getSysID reads the config that SaveLoginInfo has
								// just updated.
								if(appcon.getIMState().equals("0")){
									setIMRegUser(appcon.getSysID());
								}
							}
						}else{
							CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");		
							hiddenProgress();		
						}
					} catch (Exception e) {
						e.printStackTrace();
					};
				}				
				@Override
				public void mHandlerFair(boolean ifHideProgress) {
					// Hides the progress dialog whatever the value of ifHideProgress.
					hiddenProgress();
				}
			})
		;
		// Unlike loginhandler, "noLogin" here means the platform ID is unknown to the server, so
		// registration starts with a type tag that postReguser maps to its endpoint: "QQ" here,
		// "WX" and "WB" in the next two handlers.
		QQloginhandler =new HttpHandler(
				new HandlerCallback() {
					@SuppressWarnings({ "static-access" })
					@Override
					public void mHandlerSuccess(Object obj, int returnCode) {
						try {
							XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
							ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
							XmlUtils.streamText2Model(is, apploginXML);
							if (apploginXML!=null){
								if (apploginXML.SysID.equals("noLogin")){
									postReguser("QQ");
								}else if (apploginXML.SysID.indexOf("loginInvalid")>-1){
									CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
									hiddenProgress();
								}else{
									BaseApplication gApp = BaseApplication.getInstance();
									// Saved with an empty login ID, since a third-party login has
									// no typed account.
									gApp.SaveLoginInfo(apploginXML,"");				
									BaseAppConfig appcon=gApp.GetBaseAppConfig();
									if (!gApp.OpenEditInfo()){
										Intent intentAppLogin=new Intent("android.intent.action.AppLogin");
										sendBroadcast(intentAppLogin);
										CommFunClass.showShortToast(LoginActivity.this, LoginActivity.this.getString(R.string.from_login_success));
									}
									finish();
									if(appcon.getIMState().equals("0")){
										setIMRegUser(appcon.getSysID());
									}
								}
							}else{
								CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");				
							}
						} catch (Exception e) {
							e.printStackTrace();
						};
					}				
					@Override
					public void mHandlerFair(boolean ifHideProgress) {
						// No progress dialog is open during a third-party login until registration
						// starts, so failure here only shows a toast.
						CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");
					}
				})
			;
			// Same flow as QQloginhandler, starting registration with type "WX" on "noLogin".
			WXloginhandler =new HttpHandler(
					new HandlerCallback() {
						@SuppressWarnings({ "static-access" })
						@Override
						public void mHandlerSuccess(Object obj, int returnCode) {
							try {
								XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
								ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
								XmlUtils.streamText2Model(is, apploginXML);
								if (apploginXML!=null){
									if (apploginXML.SysID.equals("noLogin")){
										postReguser("WX");
									}else if (apploginXML.SysID.indexOf("loginInvalid")>-1){
										CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
										hiddenProgress();
									}else{
										BaseApplication gApp = BaseApplication.getInstance();
										gApp.SaveLoginInfo(apploginXML,"");				
										BaseAppConfig appcon=gApp.GetBaseAppConfig();
										if (!gApp.OpenEditInfo()){
											Intent intentAppLogin=new Intent("android.intent.action.AppLogin");
											sendBroadcast(intentAppLogin);
											CommFunClass.showShortToast(LoginActivity.this, LoginActivity.this.getString(R.string.from_login_success));
										}
										finish();
										if(appcon.getIMState().equals("0")){
											setIMRegUser(appcon.getSysID());
										}
									}
								}else{
									CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");				
								}
							} catch (Exception e) {
								e.printStackTrace();
							};
						}				
						@Override
						public void mHandlerFair(boolean ifHideProgress) {
							CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");
						}
					})
				;
				// Same flow as QQloginhandler, starting registration with type "WB" on "noLogin".
				WBloginhandler =new HttpHandler(
						new HandlerCallback() {
							@SuppressWarnings({ "static-access" })
							@Override
							public void mHandlerSuccess(Object obj, int returnCode) {
								try {
									XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
									ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
									XmlUtils.streamText2Model(is, apploginXML);
									if (apploginXML!=null){
										if (apploginXML.SysID.equals("noLogin")){
											postReguser("WB");
										}else if (apploginXML.SysID.indexOf("loginInvalid")>-1){
											CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
											hiddenProgress();
										}else{
											BaseApplication gApp = BaseApplication.getInstance();
											gApp.SaveLoginInfo(apploginXML,"");				
											BaseAppConfig appcon=gApp.GetBaseAppConfig();
											if (!gApp.OpenEditInfo()){
												Intent intentAppLogin=new Intent("android.intent.action.AppLogin");
												sendBroadcast(intentAppLogin);
												CommFunClass.showShortToast(LoginActivity.this, LoginActivity.this.getString(R.string.from_login_success));
											}
											finish();
											if(appcon.getIMState().equals("0")){
												setIMRegUser(appcon.getSysID());
											}
										}
									}else{
										CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");				
									}
								} catch (Exception e) {
									e.printStackTrace();
								};
							}				
							@Override
							public void mHandlerFair(boolean ifHideProgress) {
								CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");
							}
						})
					;
					// Handles the registration reply: a Return of "false" means failure, and any
					// other Return value is taken as the new system ID.
					PostReguserhandler =new HttpHandler(
							new HandlerCallback() {
								@SuppressWarnings({ "static-access" })
								@Override
								public void mHandlerSuccess(Object obj, int returnCode) {
									try {
										XmlGetReturn returnXML=new XmlGetReturn();
										ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
										XmlUtils.streamText2Model(is, returnXML);
										if (returnXML!=null){
											if (returnXML.Return.equals("false")){
												CommFunClass.showShortToast(LoginActivity.this, "注册用户信息失败");
											}else{
												// The login record is built locally from the
												// platform profile rather than from a server reply;
												// UserRank "1" and blank birthday, sex and city are
												// the values written.
												XmlGetRegAppLogin xmlAppLogin=new XmlGetRegAppLogin();
												xmlAppLogin.SysID=returnXML.Return;
												xmlAppLogin.UserName=userName;
												xmlAppLogin.UserRank="1";
												xmlAppLogin.Birthday="";
												xmlAppLogin.Sex="";
												xmlAppLogin.CityID="";
												xmlAppLogin.HeadImgUrl=userIcon;
												BaseApplication gApp=BaseApplication.getInstance();
												// The new system ID is passed as the second
												// argument, where a password login passes the typed
												// account and the other third-party paths pass "".
												gApp.SaveLoginInfo(xmlAppLogin,returnXML.Return);
												// Opens the user-info editing screen through
												// FormHelper before this activity finishes.
												FormHelper.OpenEditUserInfo(getBaseContext());
												finish();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									};
									// Runs after both outcomes and after a caught exception,
									// closing the dialog opened by postReguser.
									hiddenProgress();
								}				
								@Override
								public void mHandlerFair(boolean ifHideProgress) {
									// Hides progress only when HttpHandler asks for it through the
									// flag.
									if (ifHideProgress)hiddenProgress();
								}
							})
						;
	}
	private void getAppLogin() {
		// Progress is shown on the UI thread before the worker starts; loginhandler's callbacks
		// hide it on the failure paths.
		showProgress("正在登陆...",true);
		
		new Thread() {
			public void run() {
				// Stays 1 unless something fails: -1 when the cached network state is off, -4 for
				// a non-200 status and -3 for any exception; inputStr stays null in all three
				// cases.
				int iReturnCode = 1;
				String inputStr = null;
				try {	
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("LoginID", mobile);
						mapPost.put("Password", psw);
						// The parameters are serialized by getHttpRequestXML and appended to the
						// URL path after Main/AppLogin/, so the POST request itself carries no
						// body.
						String urlstr =BaseConstants.App_AppItfUrl+ "Main/AppLogin/"+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						// Only a read timeout of 5 * 1000 = 5000 ms is set; the connect timeout
						// keeps its default.
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				// The worker touches no views; it hands the code in what and the body in obj to
				// loginhandler, whose callback does all UI work.
				Message httpMessage = loginhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				loginhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	/**
	 * Same request pattern as getAppLogin, sending the platform user ID as QQID; no progress
	 * dialog is shown for this call.
	 */
	private void getQQAppLogin(final String pId) {		
		new Thread() {
			public void run() {
				int iReturnCode = 1;
				String inputStr = null;
				try {	
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("QQID", pId);
						String urlstr =BaseConstants.App_AppItfUrl+ "Main/QQAppLogin/"+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				Message httpMessage = QQloginhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				QQloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	/**
	 * Same request pattern as getQQAppLogin, sending the platform user ID as WXID to
	 * WXloginhandler.
	 */
	private void getWXAppLogin(final String pId) {		
		new Thread() {
			public void run() {
				int iReturnCode = 1;
				String inputStr = null;
				try {	
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("WXID", pId);
						String urlstr =BaseConstants.App_AppItfUrl+ "Main/WXAppLogin/"+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				Message httpMessage = WXloginhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				WXloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	/**
	 * Same request pattern as getQQAppLogin, sending the platform user ID as WBID to
	 * WBloginhandler.
	 */
	private void getWBAppLogin(final String pId) {		
		new Thread() {
			public void run() {
				int iReturnCode = 1;
				String inputStr = null;
				try {	
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("WBID", pId);
						String urlstr =BaseConstants.App_AppItfUrl+ "Main/WBAppLogin/"+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				Message httpMessage = WBloginhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				WBloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	/**
	 * Registers a new server user from the platform profile; regType selects the endpoint, and any
	 * value other than "QQ" or "WX" falls through to the Weibo endpoint.
	 */
	private void postReguser(final String regType) {
		showProgress(getString(com.zaldevel.im.R.string.Network_oprstring));
		new Thread() {
			public void run() {
				int iReturnCode = 1;
				String inputStr = null;
				try {	
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						// userName, userId and userIcon are read when the thread runs, so they
						// hold whatever the latest onComplete stored.
						mapPost.put("RegName", userName);
						mapPost.put("RegId", userId);
						mapPost.put("RegIcon", userIcon);
						mapPost.put("Market", "mahuatun");
						String regAPI="";
						if (regType.equals("QQ")){
							regAPI="Main/QQRegUser/";
						}else if (regType.equals("WX")){
							regAPI="Main/WXRegUser/";
						}else{
							regAPI="Main/WBRegUser/";
						}
						String urlstr =BaseConstants.App_AppItfUrl+ regAPI+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				Message httpMessage = PostReguserhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				PostReguserhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	/**
	 * Fire-and-forget: no handler is notified of the outcome, a missing network skips the call
	 * silently and exceptions are only printed.
	 */
	private void setIMRegUser(final String pSysID) {
		new Thread() {
			public void run() {
					try {	
						if (NetworkUtils.getCacheNetState()) {
							Map<String, String> mapPost = new HashMap<String, String>();
							mapPost.put("SysID", pSysID);
							String urlstr =BaseConstants.App_AppItfUrl+ "Main/IMRegUser/"+CommFunClass.getHttpRequestXML(mapPost);
							URL url = new URL(urlstr);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5 * 1000);
							// Reading the response code forces the request to be sent; the value
							// itself is discarded.
							conn.getResponseCode();							
						} 
					} catch (Exception e) {						
						e.printStackTrace();
					}				
			}
		}.start();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing Back asks BaseApplication to exit the whole app rather than just closing this
		// screen; the event is still passed to the superclass afterwards.
		if (keyCode==event.KEYCODE_BACK){
			BaseApplication.getInstance().exitApp(this);
		}
		return super.onKeyUp(keyCode, event);
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call initializes ShareSDK and removes the stored platform account first, so
	 * authorization starts afresh instead of reusing a cached session.
	 */
	public void loginPlatform(String loginType){		
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(loginType);
		platform.removeAccount(true);
        platform.setPlatformActionListener(new PlatformActionListener() {
	
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}
			
			@Override
			public void onComplete(final Platform plat, int arg1, HashMap<String, Object> arg2) {
				// Results are handled through runOnUiThread, so the fields are set and the worker
				// threads are started from the UI thread.
				LoginActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
		                if(plat.isValid()){
		                	userId = plat.getDb().getUserId();
		    				// Single quotes in the name are replaced with a typographic quote
		    				// before storing; a null user name would throw at this call.
		    				userName =plat.getDb().getUserName().replace("'", "‘");
		    				userIcon = plat.getDb().getUserIcon();		    				
		                	// An empty or missing user ID calls showUser again with the same
		                	// listener instead of starting a server login.
		                	if (userId == null || "".equals(userId)){
		                		plat.showUser(null);
		                	}else{
		                		// Any platform other than QQ or WeChat is routed to the Weibo
		                		// login request.
		                		if (loginType.equals(QQ.NAME)){
			                		getQQAppLogin(userId);
			                	}else if (loginType.equals(Wechat.NAME)){
			                		getWXAppLogin(userId);
			                	}else{
			                		getWBAppLogin(userId);
			                	}				
		                	}
		                }else{
		                	plat.showUser(null);
		                }
					}
				});
			}
			
			@Override
			public void onCancel(Platform arg0,int arg1) {
				
			}
		});
        // Starts authorization and the profile fetch; the listener set above receives the outcome.
        platform.showUser(null);
	}
}
