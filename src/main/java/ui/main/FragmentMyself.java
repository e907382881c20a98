/*
 * Drives the user's own page: it shows the logged-in user's avatar, name, rank badge and
 * fan/friend/integral counts, marks new versions and messages, and sends taps to other screens or
 * to a bottom login dialog. Every network call follows one pattern: a method starts a Thread that
 * builds request XML with CommFunClass.getHttpRequestXML, appends it to
 * BaseConstants.App_AppItfUrl plus an API path, sends a POST, and passes the body and a result
 * code to a matching handler field. That handler's callback parses the XML and updates the views.
 * Third-party login goes from loginPlatform to the QQ, WX or WB login request, and an unknown
 * account goes on to postReguser before the login info is saved. initHandler must run before any
 * request or login dialog, because the threads and the dialog read handler fields that start out
 * null.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.pluginclass.UpdateService;
import com.zaldevel.share.ShareUtil;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import im.chatform.MyFanListActivity;
import im.chatform.MyFriendListActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.SignListActivity;
import ui.dialog.Dialog_Mainmyself_Login;
import ui.sysmgr.AboutActivity;
import ui.sysmgr.EditUserInfoActivity;
import ui.sysmgr.LoginActivity;
import ui.sysmgr.MessageActivity;

/**
 * Fragment for the user's own page. View references are bound once in initView and then reused by
 * initData, the click listeners and the handler callbacks, so initView must run before any of
 * them.
 */
public class FragmentMyself extends BaseFragment {
	RoundImageView rivHeadIcon;
	
	TextView tvEditUserInfo;
	
	TextView tvFans;
	TextView tvFriends;
	TextView tvIntegrals;
	
	LinearLayout LayoutFans;
	LinearLayout LayoutFriends;
	LinearLayout LayoutIntegrals;
    
    TextView tvFriendName;
    ImageView ivVip;
    
	TextView tvEdition;
    TextView tvToCrear;
    TextView tvFreeback;
    TextView tvSign;
	
	TextView tvShare;
	TextView tvAppraise;
	TextView tvMySelf;

	TextView tvMemberCenter;
	TextView tvZhuan;
	TextView tvLogin;
	TextView tvMessage;
	
	/**
	 * Each HttpHandler receives the what/obj message posted by exactly one request thread:
	 * myselfhandler gets the counts, settinghandler the version check, and the five login handlers
	 * their own requests. delhandler marks the end of a cache clean, and loginhandler receives the
	 * platform chosen in the login dialog.
	 */
	HttpHandler myselfhandler=null;
    HttpHandler settinghandler=null;
    Handler delhandler=null;
    Handler loginhandler=null;
    
    HttpHandler Apploginhandler=null;
    HttpHandler QQloginhandler=null;
    HttpHandler WXloginhandler=null;
    HttpHandler WBloginhandler=null;
    HttpHandler PostReguserhandler=null;
    
    /**
     * Filled by loginPlatform from the third-party account and read later by postReguser and
     * PostReguserhandler. They therefore always hold the most recent platform user.
     */
    String userId; //登录ID
    String userName; //用户名
    String userIcon; //头像
	
	public FragmentMyself() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// Views are looked up in this inflated layout by initView.
		View rootView=inflater.inflate(R.layout.main_myself, container, true);
		
		// Views are bound before initData fills them and before initClick attaches listeners. The
		// handlers are created before onCreateView returns, so they exist before any click can use
		// them.
		initView(rootView);
		initData();
		initClick();
		initHandler();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The counts are fetched again on every resume. initData runs again so that login or
		// logout changes made on other screens show up here.
		getMyselfInfo();
		
		initData();
	}
	
	private void initView(View rootView){

		rivHeadIcon=(RoundImageView)rootView.findViewById(R.id.rivHeadIcon);
		
		LayoutFans=(LinearLayout)rootView.findViewById(R.id.LayoutFans);
		LayoutFriends=(LinearLayout)rootView.findViewById(R.id.LayoutFriends);
		LayoutIntegrals=(LinearLayout)rootView.findViewById(R.id.LayoutIntegrals);

		tvFans=(TextView)rootView.findViewById(R.id.tvFans);
		tvFriends=(TextView)rootView.findViewById(R.id.tvFriends);
		tvIntegrals=(TextView)rootView.findViewById(R.id.tvIntegrals);

		tvFriendName=(TextView)rootView.findViewById(R.id.tvFriendName);
		ivVip=(ImageView)rootView.findViewById(R.id.ivVip);
		
		tvEdition=(TextView)rootView.findViewById(R.id.tvEdition);
		tvToCrear=(TextView)rootView.findViewById(R.id.tvToCrear);
		tvFreeback=(TextView)rootView.findViewById(R.id.tvFreeback);
		tvSign=(TextView)rootView.findViewById(R.id.tvSign);
		tvShare=(TextView)rootView.findViewById(R.id.tvShare);
		tvAppraise=(TextView)rootView.findViewById(R.id.tvAppraise);
		tvMySelf=(TextView)rootView.findViewById(R.id.tvMySelf);
		
		tvMemberCenter=(TextView)rootView.findViewById(R.id.tvMemberCenter);
		tvZhuan=(TextView)rootView.findViewById(R.id.tvZhuan);
		tvLogin=(TextView)rootView.findViewById(R.id.tvLogin);
		tvMessage=(TextView)rootView.findViewById(R.id.tvMessage);
		tvEditUserInfo=(TextView)rootView.findViewById(R.id.tvEditUserInfo);
	}
	
	private void initData(){
		Drawable top;
		
		// There are two display states. When logged in, the avatar, name and badge come from
		// BaseAppConfig and tvLogin becomes the exit button. Otherwise a placeholder avatar and
		// the "user not logged in" text are shown and tvLogin becomes the login button. The tag
		// "OK" or "NO" mirrors the chosen state.
		if(BaseApplication.getInstance().ifLogin()){
			BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
			OssHelper.setMyselfHeadIcon(rivHeadIcon, appCon.getHeadImgUrl(), appCon.getSysID(), appCon.getSex());
			
			tvFriendName.setText(appCon.getUserName());
			
			// Rank "1" shows the normal-user badge. Any other rank value, for example "2", shows
			// the VIP badge.
			if(appCon.getUserRank().equals("1")){
				ivVip.setImageResource(R.drawable.profile_img_normaluser);	
			}
			else{
				ivVip.setImageResource(R.drawable.profile_img_vip);	
			}

			top = getResources().getDrawable(R.drawable.myself_exit);
			tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			tvLogin.setText(getString(R.string.from_myself_exit));
			tvLogin.setTag("OK");
		}
		else{
			tvFriendName.setText("用户未登录");
			
			ivVip.setImageResource(R.drawable.profile_img_normaluser);
			rivHeadIcon.setImageResource(com.zaldevel.emoji.R.drawable.headman);
			
			top = getResources().getDrawable(R.drawable.myself_login);
			tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			tvLogin.setText(getString(R.string.from_myself_login));
			tvLogin.setTag("NO");
		}
		
		// When the newver warning is set, the label shows the new-version text instead of the
		// version number. In both branches the tag holds the installed version name, and
		// settinghandler compares the server's VerName against it.
		if(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver)){
			tvEdition.setText("下新版本");
			
			Activity myself=this.getActivity();
			String getBeginVer=CommFunClass.getAppVerName(myself, myself.getPackageName());
			tvEdition.setTag(getBeginVer);
			
			top = getResources().getDrawable(R.drawable.myself_edition_new);
			tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		else{
			Activity myself=this.getActivity();
			String getBeginVer=CommFunClass.getAppVerName(myself, myself.getPackageName());
			tvEdition.setText("版本:"+getBeginVer);
			tvEdition.setTag(getBeginVer);
			
			top = getResources().getDrawable(R.drawable.myself_edition);
			tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		
		// The message icon gets its "new" mark when either the message or the lookme warning is
		// set.
		if((AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message))||
		   (AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.lookme))){
			top = getResources().getDrawable(R.drawable.myself_message_new);
			tvMessage.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		else{
			top = getResources().getDrawable(R.drawable.myself_message);
			tvMessage.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
	}

	private void initClick(){
		
		tvEditUserInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Editing the profile requires a login. Otherwise the bottom login dialog opens,
				// anchored at the tapped view.
				if(BaseApplication.getInstance().ifLogin()){
					Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
					startActivity(intent);
				}
				else{
					openLogin(v);
				}
			}
		});
		
		LayoutFriends.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), MyFriendListActivity.class);
				startActivity(intent);
			}
		});
		
		LayoutFans.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyFanListActivity.class);
				startActivity(intent);
			}
		});
		
		LayoutIntegrals.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Asks the server for the current version, and settinghandler handles the answer.
		tvEdition.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				getAppNewVer();
			}});
		
		tvToCrear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// Asks for confirmation before the cache folder is wiped. Cancel only closes the
				// dialog.
				new SweetAlertDialog(v.getContext(), SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("清理缓存")
						.setContentText("是否确定要清理缓存数据？")
						.setCancelText("否")
						.setConfirmText("是")
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								showProgress("正在清理...");
								
								// Deletion runs off the UI thread so large folders do not block
								// it. delhandler is signalled when deletion finishes, and it shows
								// the done toast and hides the progress shown above.
								new Thread(){
									public void run (){
										// Passing deleteThisPath true also removes the emptied
										// SDcardCommDir folder itself.
										deleteFolderFile(BaseApplication.SDcardCommDir,true);
										delhandler.sendEmptyMessage(0);
									}
								}.start();
								
								sDialog.dismiss();
							}
						})
						.show();
			}});
		
		tvFreeback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens an IM chat with the fixed ID "100001" through FormHelper.getChatFriend.
                // Any exception while building or starting that intent is caught and shown as a
                // toast saying the device does not support IM.
                try {
                    	if(BaseApplication.getInstance().ifLogin()){
                    		startActivity( FormHelper.getChatFriend("100001"));
                    	}
                    	else{
                    		openLogin(v);
                    	}

                } catch (Exception e) {  
                        CommFunClass.showLongToast("您的机型不支持IM通讯，可以通过公众号反馈。");  
                }  
            }
        });
		
		tvSign.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(BaseApplication.getInstance().ifLogin()){
					Intent intent = new Intent(getActivity(), SignListActivity.class);
					startActivity(intent);
				}
				else{
					openLogin(v);
				}
			}
		});

		tvShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {

					BaseAppConfig appcon=BaseApplication.getInstance().GetBaseAppConfig();
		    		 
					String ShareImageUrl;
					// Falls back to BaseConstants.App_ShareImageUrl when the user has no avatar
					// URL.
					if(CommFunClass.IsEmpty(appcon.getHeadImgUrl())){
						ShareImageUrl=BaseConstants.App_ShareImageUrl;
					}
					else{
						ShareImageUrl=appcon.getHeadImgUrl();
					}
					
					// App_ShareUserUrl is a format string that takes the user's SysID to build the
					// invite link.
					String shareurl=String.format(BaseConstants.App_ShareUserUrl,appcon.getSysID());

					String fcontext=getString(com.zaldevel.im.R.string.str_share)+BaseConstants.App_EwmHomePage;
					
					// The share title is the app name followed by the invite tag. Any failure,
					// including a missing config, is only printed.
					ShareUtil.OKeyShare(getActivity(), getString(com.zaldevel.im.R.string.app_name)+"【邀请加入】", fcontext, shareurl, "",ShareImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tvAppraise.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			}
		});

		tvMySelf.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	    		 
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		tvMemberCenter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only rank "1" users are sent to BuylibraryActivity, with LibraryId "0". Any
				// other rank gets a toast saying they are already a member.
				if(BaseApplication.getInstance().ifLogin()){
					BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
					
					if(appCon.getUserRank().equals("1")){
		    		 
						Intent intent = new Intent(getActivity(),BuylibraryActivity.class);
						intent.putExtra("LibraryId", "0");
						startActivity(intent);
					}
					else{
						CommFunClass.showLongToast("你已经是会员！");
					}
				}
				else{
					openLogin(v);
				}
			}
		});
		
		tvMessage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	    		 
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});

		tvZhuan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(BaseApplication.getInstance().ifLogin()){
					// Requires a login, like the other account features. Otherwise the login
					// dialog opens.
					Intent intent = new Intent(getActivity(), ConcernActivity.class);
					startActivity(intent);
				}
				else{
					openLogin(v);
				}
			}
		});

		tvLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// When logged in, the tap logs out: the views are reset to the logged-out look and
				// then ClearLoginInfo drops the saved session. When logged out, the tap opens the
				// login dialog.
				if(BaseApplication.getInstance().ifLogin()){
					
					tvFriendName.setText("用户未登录");
					
					ivVip.setImageResource(R.drawable.profile_img_normaluser);
					rivHeadIcon.setBackgroundResource(com.zaldevel.emoji.R.drawable.headman);
					
					Drawable top = getResources().getDrawable(R.drawable.myself_login);
					tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
					tvLogin.setText(getString(R.string.from_myself_login));
					tvLogin.setTag("NO");
					
		    		BaseApplication.getInstance().ClearLoginInfo();
				}
				else{
					openLogin(v);
				}
			}
		});
		
		ivVip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                    
                    BaseAppConfig appcon=BaseApplication.getInstance().GetBaseAppConfig();
                    // Only when the saved SysID equals "100001" does tapping the badge open
                    // LoginActivity. For every other ID the tap does nothing.
                    if(appcon.getSysID().equals("100001")){

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                    }
            }
    });
	}
	
	private void openLogin(View v){
		// loginhandler is passed to the dialog, and it maps what values 1, 2 and 3 to QQ, WeChat
		// and Weibo login.
		Dialog_Mainmyself_Login loginDialog=Dialog_Mainmyself_Login.getObject(getActivity(),loginhandler);
    	loginDialog.showMenuBottom(v);
	}
	
	/**
	 * Walks the tree depth-first, deleting children before their parent. With deleteThisPath
	 * false, only the contents are removed and the folder itself stays.
	 */
	private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {// 处理目录
                    // Children are handled first so the directory can be empty by the time the
                    // check below runs.
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        file.delete();
                    } else {// 目录
                        // A directory is removed only if nothing remains inside it. If, say, one
                        // child file failed to delete, the directory is kept.
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Creates every handler. Each Handler is made with the no-argument constructor on the calling
	 * UI thread, so its callbacks run on that thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		
		delhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommFunClass.showLongToast("清理完毕。");
				hiddenProgress();	
			}
		};
		
		loginhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					
					// what 1, 2 and 3 choose QQ, WeChat and Weibo. Any other value is ignored, and
					// exceptions from loginPlatform are swallowed.
					if(msg.what==1){
						loginPlatform(QQ.NAME);
					}
					else if(msg.what==2){
						loginPlatform(Wechat.NAME);
					}
					else if(msg.what==3){
						loginPlatform(SinaWeibo.NAME);
					}
						
				} catch (Exception e) {
					
				}
			}
		};
		
		myselfhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetReturn returnXML=new XmlGetReturn();
                	ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                	XmlUtils.streamText2Model(is, returnXML);
                	
                	if(returnXML!=null){
                			
                		// Return holds comma-separated counts in the order fans, friends,
                		// integrals. For example "12,30,450" sets 12, 30 and 450. With fewer than
                		// three parts an exception is thrown and caught, leaving the labels
                		// already set unchanged.
                		String[] slValue=returnXML.Return.split(",");
                		
                		tvFans.setText(slValue[0]);
                		tvFriends.setText(slValue[1]);
                		tvIntegrals.setText(slValue[2]);
                		
                	}
                		 
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    		}});
		
		settinghandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetAppver appverXML=new XmlGetAppver();
                	ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                	XmlUtils.streamText2Model(is, appverXML);
                	
                	if(appverXML!=null){
                		
                		// A VerName equal to the installed version (the tag set by initData)
                		// clears the newver warning and restores the plain icon. A different name
                		// sets the warning, marks the label, and starts UpdateService with the app
                		// name, DownUrl and ServerAppID.
                		if(appverXML.VerName.equals(tvEdition.getTag().toString())){
							AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
							
							Drawable top = getResources().getDrawable(R.drawable.myself_edition);
							tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
						}
						else{
							AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
							
							Drawable top = getResources().getDrawable(R.drawable.myself_edition_new);
							tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
							tvEdition.setText("下新版本");
							
							Activity myself=getActivity();
							Intent updateIntent = new Intent(myself,UpdateService.class);
							updateIntent.putExtra("AppName", getResources().getString(com.zaldevel.im.R.string.app_name));
							updateIntent.putExtra("DownUrl", appverXML.DownUrl);
							updateIntent.putExtra("DownID", BaseConstants.ServerAppID);
							myself.startService(updateIntent);
						}
                	}
                		 
				} catch (Exception e) {
					e.printStackTrace();
				}
                
                // Sits outside the try so progress is hidden even when parsing throws.
                hiddenProgress();
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
            	// Progress is hidden only when the failure callback asks for it.
            	if(ifHideProgress){
            		hiddenProgress();
            	}
    		}});
		
		Apploginhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, apploginXML);
                    
                    if(apploginXML!=null){
                    	

                    	// SysID doubles as a status field. "noLogin" means wrong account or
                    	// password, and any value containing "loginInvalid" means a banned
                    	// account. Anything else is taken as the user's ID and saved.
                    	if(apploginXML.SysID.equals("noLogin")){
                    		CommFunClass.showShortToast("登录账户或密码输入错误！");
                    	}
                    	else if(apploginXML.SysID.indexOf("loginInvalid")>-1){
                    		CommFunClass.showShortToast("登录账户已经被禁止！");
                    	}
                    	else{
                    		
                    		BaseApplication gApp=BaseApplication.getInstance();
                        	// Saved before GetBaseAppConfig is called, so appcon reflects the new
                        	// login.
                        	GlobalApp.getGlobalApp().SaveLoginInfo(apploginXML,"");
                        	
                        	BaseAppConfig appcon=gApp.GetBaseAppConfig();
                    		
                    		// The success toast is skipped when OpenEditInfo returns true.
                    		if(!gApp.OpenEditInfo()){
                    			CommFunClass.showShortToast(getString(R.string.from_login_success));
                    		}
                    		
                    		// An IM state of "0" sends the IMRegUser request for this SysID in the
                    		// background.
                    		if(appcon.getIMState().equals("0")){
	                    		setIMRegUser(appcon.getSysID());
	                    	}
                    		
                    		// Switches the header to the logged-in look right away.
                    		initData();
                    	}
                    	
                    }
                    else{
                    	
                    	CommFunClass.showShortToast("登录失败，请联系管理员！");
                    }
                        
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    			hiddenProgress();
    		}});
		
		QQloginhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, apploginXML);
                    
                    if(apploginXML!=null){
                    
                    	// Unlike password login, "noLogin" here means the QQ ID has no account
                    	// yet. Registration then starts using the userName, userId and userIcon
                    	// kept by loginPlatform, and progress stays on until PostReguserhandler
                    	// hides it.
                    	if(apploginXML.SysID.equals("noLogin")){
                    		postReguser("QQ");
                    	}
                    	else if(apploginXML.SysID.indexOf("loginInvalid")>-1){
                    		CommFunClass.showShortToast(getActivity(),"登录账户已经被禁止！");
                    		// A banned account ends the flow here, so progress is hidden now.
                    		hiddenProgress();
                    	}
                    	else{
                    		BaseApplication gApp=BaseApplication.getInstance();
                        	GlobalApp.getGlobalApp().SaveLoginInfo(apploginXML,"");
                        	
                        	BaseAppConfig appcon=gApp.GetBaseAppConfig();
                    		
                    		if(!gApp.OpenEditInfo()){
                    			CommFunClass.showShortToast(getString(R.string.from_login_success));
                    		}
                    		
                    		if(appcon.getIMState().equals("0")){
	                    		setIMRegUser(appcon.getSysID());
	                    	}
                    		
                    		initData();
                    	}
                    	
                    }
                    else{
                    	
                    	CommFunClass.showShortToast("登录失败，请联系管理员！");
                    }
                        
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    			// Failure only shows a toast. No progress is hidden here.
    			CommFunClass.showShortToast("登录失败，请联系管理员！");
    		}});
		
		WXloginhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, apploginXML);
                    
                    if(apploginXML!=null){
                    	
                    	// Same flow as the QQ handler, but an unknown WeChat ID registers with
                    	// type "WX".
                    	if(apploginXML.SysID.equals("noLogin")){
                    		postReguser("WX");
                    	}
                    	else if(apploginXML.SysID.indexOf("loginInvalid")>-1){
                    		CommFunClass.showShortToast("登录账户已经被禁止！");
                    		hiddenProgress();
                    	}
                    	else{
                    		BaseApplication gApp=BaseApplication.getInstance();
                        	GlobalApp.getGlobalApp().SaveLoginInfo(apploginXML,"");
                        	
                        	BaseAppConfig appcon=gApp.GetBaseAppConfig();
                    		
                    		if(!gApp.OpenEditInfo()){
                    			CommFunClass.showShortToast(getString(R.string.from_login_success));
                    		}

                    		if(appcon.getIMState().equals("0")){
	                    		setIMRegUser(appcon.getSysID());
	                    	}
                    		
                    		initData();
                    	}
                    	
                    }
                    else{
                    	
                    	CommFunClass.showShortToast("登录失败，请联系管理员！");
                    }
                        
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    			CommFunClass.showShortToast("登录失败，请联系管理员！");
    		}});
		
		WBloginhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetRegAppLogin apploginXML=new XmlGetRegAppLogin();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, apploginXML);
                    
                    if(apploginXML!=null){
                    	
                    	// Same flow as the QQ handler, but an unknown Weibo ID registers with type
                    	// "WB".
                    	if(apploginXML.SysID.equals("noLogin")){
                    		postReguser("WB");
                    	}
                    	else if(apploginXML.SysID.indexOf("loginInvalid")>-1){
                    		CommFunClass.showShortToast("登录账户已经被禁止！");
                    		hiddenProgress();
                    	}
                    	else{
                    		BaseApplication gApp=BaseApplication.getInstance();
                        	GlobalApp.getGlobalApp().SaveLoginInfo(apploginXML,"");
                        	
                        	BaseAppConfig appcon=gApp.GetBaseAppConfig();
                    		
                    		if(!gApp.OpenEditInfo()){
                    			CommFunClass.showShortToast(getString(R.string.from_login_success));
                    		}
                    		
                    		if(appcon.getIMState().equals("0")){
	                    		setIMRegUser(appcon.getSysID());
	                    	}
                    		
                    		initData();
                    	}
                    	
                    }
                    else{
                    	
                    	CommFunClass.showShortToast("登录失败，请联系管理员！");
                    }
                        
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    			CommFunClass.showShortToast("登录失败，请联系管理员！");
    		}});
		
		PostReguserhandler= new HttpHandler(new HandlerCallback(){
    		@Override
    		public void mHandlerSuccess(Object obj, int returnCode){
                try {
                	XmlGetReturn returnXML=new XmlGetReturn();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, returnXML);
                    
                    if(returnXML!=null){
                    	
                    	// "false" means registration failed. Any other Return value is the new
                    	// account's SysID.
                    	if(returnXML.Return.equals("false")){
                            CommFunClass.showShortToast("注册用户信息失败");
                        }
                        else{
                        	// Builds the login record locally instead of asking the server again.
                        	// It uses the new SysID and the platform's name and icon, sets rank
                        	// "1" and leaves the profile fields empty. The record is saved, and
                        	// then EditUserInfoActivity opens so the user can complete the
                        	// profile.
                        	XmlGetRegAppLogin xmlAppLogin=new XmlGetRegAppLogin();
                        	xmlAppLogin.SysID=returnXML.Return;
                        	xmlAppLogin.UserName=userName;
                        	xmlAppLogin.UserRank="1";
                        	xmlAppLogin.Birthday="";
                        	xmlAppLogin.Sex="";
                        	xmlAppLogin.CityID="";
                        	xmlAppLogin.HeadImgUrl=userIcon;
                        	
                        	GlobalApp.getGlobalApp().SaveLoginInfo(xmlAppLogin,"");
                        	
                        	Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
        					startActivity(intent);
                        }
                    }
                        
				} catch (Exception e) {
					e.printStackTrace();
				}
                
                // Hides the progress shown by postReguser, whatever the outcome above.
                hiddenProgress();
    		}
    		
    		@Override
    		public void mHandlerFair(boolean ifHideProgress){
    			if(ifHideProgress){
            		hiddenProgress();
            	}
    		}});
	}
	
	/**
	 * Fetches the fan, friend and integral counts for the saved SysID on a background thread, and
	 * myselfhandler displays them.
	 */
	private void getMyselfInfo(){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				// The outcome travels as msg.what. It is 1 for a 200 response whose body was read,
				// -1 when the cached network state is offline, -4 for any other HTTP status, and
				// -3 when any exception is thrown. inputStr stays null unless the code is 1.
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
						
						mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						// The parameters travel in the URL path as the generated XML, even though
						// the method is POST and no body is written.
						String urlstr = BaseConstants.App_AppItfUrl +"Myself/getMyselfInfo/"+iXML;
						
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						// Only a read timeout is set: 5 * 1000 = 5000 ms. No connect timeout is
						// set.
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				// A message is always posted, on failure too, so the handler sees every outcome
				// code.
				Message httpMessage = myselfhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				myselfhandler.sendMessage(httpMessage);
			}
		}.start();	
	}
	
	/**
	 * Requests the server's version record for BaseConstants.ServerAppID, with the same codes as
	 * getMyselfInfo, and settinghandler receives the reply.
	 */
	private void getAppNewVer(){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("AppID", BaseConstants.ServerAppID);

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/GetAppVer/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = settinghandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				settinghandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * Starts third-party authorization for loginType, which is QQ.NAME, Wechat.NAME or
	 * SinaWeibo.NAME as sent by loginhandler. On success it stores the account's ID, name and icon
	 * in the fields and starts the matching server login.
	 */
	public void loginPlatform(final String loginType){
    	
    	ShareSDK.initSDK(getActivity());
    	
         Platform platform =ShareSDK.getPlatform(loginType);
         // Removes any account stored for the platform first, so every login begins with a fresh
         // authorization.
         platform.removeAccount(true);
         
         platform.setPlatformActionListener(new PlatformActionListener() {
                 
                 // Errors are ignored, and the screen stays as it was.
                 @Override
                 public void onError(Platform platform, int action,
                                 Throwable throwable) {
                 }
                 
                 @Override
                 public void onComplete(final Platform plat, int action,HashMap<String, Object> data) {
                         // The result is handled on the UI thread because the fields and views are
                         // used there. The server calls below start their own threads.
                         getActivity().runOnUiThread(new Runnable() {
                                 public void run() {
                                	 
                                	 if (plat.isValid()) {
                                		 userId = plat.getDb().getUserId();
                                         // Single quotes in the name are replaced with a
                                         // full-width quote before the name is stored and later
                                         // sent for registration.
                                         userName = plat.getDb().getUserName().replace("'", "‘");
                                         userIcon = plat.getDb().getUserIcon();
                                         
                                         // An empty or null ID, like an invalid platform below,
                                         // shows the user again instead of logging in.
                                         if (userId != null && !"".equals(userId)) {
                                        	 if(loginType.equals(QQ.NAME)){
                                        		 getQQAppLogin(userId);
                                        	 }
                                        	 else if(loginType.equals(Wechat.NAME)){
                                        		 getWXAppLogin(userId);
                                        	 }
                                        	 else{
                                        		 getWBAppLogin(userId);
                                        	 }
                                         }
                                         else{
                                        	 plat.showUser(null);
                                         }
                                     }
                                     else{
                                    	 plat.showUser(null);
                                     }
                                 }
                         });
                 }
                 
                 @Override
                 public void onCancel(Platform platform, int action) {
                 }
         });
         
         // Starts the authorization. The result arrives in onComplete above.
         platform.showUser(null); 

    }
	
	/**
	 * Account and password style login for pUserID, sending a fixed Password value. It uses the
	 * same request pattern and codes as getMyselfInfo, and Apploginhandler receives the reply.
	 */
	public void getAppLogin(final String pUserID){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("LoginID", pUserID);
						mapPost.put("Password", "<login-password>");

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/AppLogin/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = Apploginhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				Apploginhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Looks up the account tied to a QQ user ID, sent as QQID. The request pattern and codes match
	 * getMyselfInfo, and QQloginhandler receives the reply.
	 */
	private void getQQAppLogin(final String pId){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("QQID", pId);

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/QQAppLogin/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = QQloginhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				QQloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Looks up the account tied to a WeChat user ID, sent as WXID, and WXloginhandler receives the
	 * reply.
	 */
	private void getWXAppLogin(final String pId){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("WXID", pId);

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/WXAppLogin/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = WXloginhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				WXloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * Looks up the account tied to a Weibo user ID, sent as WBID, and WBloginhandler receives the
	 * reply.
	 */
	private void getWBAppLogin(final String pId){
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("WBID", pId);

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/WBAppLogin/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = WBloginhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				WBloginhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Registers the current third-party user from the userName, userId and userIcon fields, the
	 * device ID and a fixed Market value. regType selects the endpoint. The progress shown here is
	 * hidden by PostReguserhandler on success, or on failure when asked.
	 */
	private void postReguser(final String regType){
		showProgress(getString(com.zaldevel.im.R.string.Network_oprstring));
		
		new Thread(){
			public void run (){
				String inputStr = null;
				Map<String, String> mapPost;
				int iReturnCode = 0;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						CommFunClass.PhoneInfo phoneinfo=CommFunClass.getPhoneinfo(getActivity());
						
						mapPost = new HashMap<String, String>();
						mapPost.put("RegName", userName);
						mapPost.put("RegId", userId);
						mapPost.put("RegIcon",userIcon);
						mapPost.put("DeviceId", phoneinfo.DeviceId);
						mapPost.put("Market", "mahuatun");

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String regAPI;
						// Any regType other than "QQ" or "WX" uses the Weibo endpoint.
						if(regType.equals("QQ")){
						 regAPI="Main/QQRegUser/";	
						}
						else if(regType.equals("WX")){
						 regAPI="Main/WXRegUser/";	
						}
						else{
						 regAPI="Main/WBRegUser/";
						}
						
						String urlstr = BaseConstants.App_AppItfUrl + regAPI+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						if(conn.getResponseCode()==200){
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}
						else{		
							iReturnCode=-4;
						}
					}
					else{
						iReturnCode=-1;
					}
				}
				catch(Exception e){
					iReturnCode=-3;
					e.printStackTrace();
				} 
					
				Message httpMessage = PostReguserhandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				PostReguserhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * Sends the IMRegUser request for pSysID on a background thread. No handler receives a result,
	 * and a failure is only printed, so the login flow never waits on it.
	 */
	private void setIMRegUser(final String pSysID){
		
		new Thread(){
			public void run (){
				Map<String, String> mapPost;
				
				try{
					if(NetworkUtils.getCacheNetState())
					{
						mapPost = new HashMap<String, String>();
						mapPost.put("SysID", pSysID);

						String iXML=CommFunClass.getHttpRequestXML(mapPost);
						
						String urlstr = BaseConstants.App_AppItfUrl + "Main/IMRegUser/"+iXML;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
							
						// the response body is not needed; this only triggers the registration
						conn.getResponseCode();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				} 
			}
		}.start();
	}
}
