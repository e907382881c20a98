/*
 * Shows the signed-in user's profile and lets the user edit the nickname, signature, sex, birthday
 * and head image. onCreate binds the views and click listeners and creates the response handler.
 * It then starts a worker thread that POSTs to the getUserInfo endpoint and passes the response
 * text to that handler, which parses it into the shared userinfo model and fills the views through
 * initData. Each edit comes back from a picker or a result activity, updates userinfo and the view
 * at once, and starts its own worker thread to send the new value. For name, sex and birthday a
 * true server reply makes SettingSuccess rewrite the stored login record; head images go through
 * the base class's pick, capture and crop callbacks before being cached, copied locally and
 * reported to the server.
 */
package ui.sysmgr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.datepick.MyAlertDialog;
import com.zaldevel.datepick.MyDatePick;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;

/**
 * Extends the image base activity so that SelectPhoto and CropPhotoNew are available, and
 * overrides its pick, capture and crop callbacks to feed the head image flow.
 */
public class EditUserInfoActivity extends BaseImageActivity {
    /**
     * Request codes passed to the input activities and matched again in onActivityResult to decide
     * which field the returned value belongs to; any other code falls through to the base class.
     */
    public static final int Private_Activity_Result_UserName = 99905;	
	public static final int Private_Activity_Result_Signature = 99906;	
	public static final int Private_Activity_Result_Sex = 99908;	
	TextView tvBack;
	TextView tvUserName;
	TextView tvSex;
	TextView tvBirthday;
	TextView tvMemberNo;
	TextView tvWorkUnit;
	TextView tvUserRank;
	TextView tvSignature;
	ImageView ivHeadIcon;

	/**
	 * Shared profile model: the handler fills it from the server reply, onActivityResult
	 * overwrites single fields after an edit, and the click listeners read it to prefill their
	 * editors.
	 */
	XmlUserInfo userinfo=new XmlUserInfo();
	/**
	 * Built in initHandler and used by the worker thread in getUserInfo to post its result back,
	 * so it must exist before getUserInfo starts.
	 */
	private HttpHandler getUserInfohandler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmgr_edituserinfo);
		initView(); 
		initClick();
		// Must run before getUserInfo, because that request's thread calls obtainMessage on
		// getUserInfohandler as soon as it finishes.
		initHandler();
		// 获取接口数据
		getUserInfo();
	}
	/**
	 * 初始化视图
	 *
	 */
	private void initView()
	{
        tvBack=(TextView)findViewById(R.id.tvBack);
		tvUserName=(TextView)findViewById(R.id.tvUserName);
		tvSex=(TextView)findViewById(R.id.tvSex);
		tvBirthday=(TextView)findViewById(R.id.tvBirthday);
		tvMemberNo=(TextView)findViewById(R.id.tvMemberNo);
		tvWorkUnit=(TextView)findViewById(R.id.tvWorkUnit);
		tvUserRank=(TextView)findViewById(R.id.tvUserRank);
		tvSignature=(TextView)findViewById(R.id.tvSignature);
		ivHeadIcon=(ImageView)findViewById(R.id.ivHeadIcon);
	}
	/**
	 * 初始化数据
	 *
	 */
	private void initData()
	{
		// The head image is loaded only when a URL is present, but OssHelper is given the SysID
		// and sex rather than the URL itself.
		if (!CommFunClass.IsEmpty(userinfo.HeadImgUrl))
		{
			OssHelper.setEditUserHeadIcon(ivHeadIcon, userinfo.SysID, userinfo.Sex);
		}
		
		// 获取控件左侧编辑图标Drawable资源。
		Drawable writeDrawable = getResources().getDrawable(R.drawable.modify_icon);
		// 调用setBounds方法设置该图标的大小
		writeDrawable.setBounds(0, 0, writeDrawable.getMinimumWidth(), writeDrawable.getMinimumHeight());
		// 给下边的组件设置图标
		tvUserName.setText(userinfo.UserName);
		// The fixed placeholder nickname counts as unset, so it keeps the edit icon just as an
		// empty name does.
		if (CommFunClass.IsEmpty(userinfo.UserName)||userinfo.UserName.equals("请您修改名称"))
		{
			tvUserName.setCompoundDrawables(writeDrawable, null, null, null);
		}else{
			tvUserName.setCompoundDrawables(null, null, null, null);				
		}
		if (!CommFunClass.IsEmpty(userinfo.Sex))
		{
			// Only the exact value 女 gets the first label; any other non-empty sex value shows the
			// second label.
			if (userinfo.Sex.equals("女"))
			{
				tvSex.setText("美女");
			}else{
				tvSex.setText("帅哥");
			}
			tvSex.setCompoundDrawables(null, null, null, null);
		}else{
			tvSex.setCompoundDrawables(writeDrawable, null, null, null);			
		}
		if (!CommFunClass.IsEmpty(userinfo.Birthday))
		{
			tvBirthday.setText(userinfo.Birthday);
			tvBirthday.setCompoundDrawables(null, null, null, null);
		}else{
			tvBirthday.setCompoundDrawables(writeDrawable, null, null, null);			
		}
		
		tvMemberNo.setText(userinfo.SysID);
		tvWorkUnit.setText(userinfo.WorkUnit);
		// A rank of "1" shows the first label, and every other value shows the second.
		if (userinfo.UserRank.equals("1"))
		{
			tvUserRank.setText("普通用户");
		}else{
			tvUserRank.setText("VIP会员");
		}
		// An empty signature shows the default string resource instead of blank text.
		if (CommFunClass.IsEmpty(userinfo.Signature))
		{
			tvSignature.setText(getString(com.zaldevel.emoji.R.string.str_signature));
		}else{
			tvSignature.setText(userinfo.Signature);
		}
	}
	
	
	/**
	 * 界面点击事件
	 *
	 */
	private void initClick()
	{
		tvBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		tvUserName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// When the name is empty or still the placeholder, the editor opens blank;
				// otherwise it is prefilled with the current name. Both cases return under
				// Private_Activity_Result_UserName.
				if (CommFunClass.IsEmpty(userinfo.UserName)||userinfo.UserName.equals("请您修改名称"))
				{
					ImportContextActivity.OpenInputText(EditUserInfoActivity.this,20,1,"","输入昵称","请输入你的昵称",Private_Activity_Result_UserName);
				}else{
					ImportContextActivity.OpenInputText(EditUserInfoActivity.this,20,1,userinfo.UserName,"输入昵称","请输入你的昵称",Private_Activity_Result_UserName);
				}
			}
		});
		tvSignature.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String strDefalut="";
				if (!CommFunClass.IsEmpty(userinfo.Signature))
				{
					strDefalut=userinfo.Signature;
				}
				ImportContextActivity.OpenInputText(EditUserInfoActivity.this,50,3,strDefalut,"输入签名","请输入你的签名",Private_Activity_Result_Signature);
			}
		});
		tvBirthday.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The picker starts from the date currently shown, or from 1990-01-01 when nothing
				// is shown, and offers years 1900 to 2016.
				String sBirthday=tvBirthday.getText().toString();
				if (CommFunClass.IsEmpty(sBirthday))
				{
					sBirthday="1990-01-01";
				}
				MyAlertDialog.IChooseDateValue chooseDate=new MyAlertDialog.IChooseDateValue()
				{
					public void onChooseDateValue(String value)
					{
						// The new date is sent to the server on a worker thread and shown right
						// away, without waiting for the server's answer.
						setBirthday(value);
						tvBirthday.setText(value);
					}
				};
				MyDatePick.showDataPick(EditUserInfoActivity.this, sBirthday, "选择出生年月",1900, 2016, chooseDate);
			}
		});
		tvSex.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The sex selector starts on the male value when no sex is stored yet.
				String strDefalut="男";
				if (!CommFunClass.IsEmpty(userinfo.Sex))
				{
					strDefalut=userinfo.Sex;
				}
				ImportSexActivity.OpenInputSex(EditUserInfoActivity.this,strDefalut,Private_Activity_Result_Sex);
			}
		});
		ivHeadIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SelectPhoto(1, 0);
			}
		});
	}
	/**
	 * 初始化接口响应
	 *
	 */
	private void initHandler()
	{
		getUserInfohandler=new HttpHandler(new HandlerCallback()
		{
			public void mHandlerSuccess(Object obj, int returnCode) 
			{
				try
				{
		            // The reply text is turned back into bytes and parsed into the existing
		            // userinfo object, so fields missing from the reply keep their earlier values
		            // before initData redraws everything.
		            ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, userinfo);
					if(userinfo!=null)
					{
						initData();
					}
				}catch(Exception ex)
                {
					ex.printStackTrace();
				}
			}
			public void mHandlerFair(boolean ifHideProgress)
			{
			}
		});
	}
	/**
	 * 接口请求
	 *
	 */
	private void getUserInfo()
	{
		// Runs the request off the UI thread. It reports 1 on HTTP 200, -4 on any other status, -1
		// when the cached network state is off, and -3 when an exception is thrown.
		Thread thread=new Thread()
		{
			@Override
			public void run()
			{
				String inputStr = null;
				int iReturnCode;
				try 
				{
					if (NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appCon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						// Parameters are encoded into the URL path by getHttpRequestXML, so the
						// POST carries no request body.
						String urlstr = BaseConstants.App_AppItfUrl + "Main/getUserInfo/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						// Waits at most 5000 ms for data once connected.
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else 
						{
							iReturnCode = -4;
						}
					} else 
					{
						iReturnCode = -1;
					}
				} catch (Exception e) 
				{
					iReturnCode=-3;
					e.printStackTrace();
				}
				// The result always reaches the handler: what carries the return code and obj the
				// reply text, which stays null unless the status was 200.
				Message httpMessage = getUserInfohandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getUserInfohandler.sendMessage(httpMessage);
			}
		};
		thread.start();
	}
	/**
	 * 设置UserName
	 *
	 */
	private void setUserName(final String username)
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					// With no cached network, nothing is sent, even though the caller has already
					// shown the new name.
					if (NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appCon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("UserName", username);
						String urlstr = BaseConstants.App_AppItfUrl + "Main/setUserName/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream();
						    String inputStr = CommFunClass.getUTF8String(inputStream);
						    XmlGetReturn returnXML=new XmlGetReturn();
				            ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
							XmlUtils.streamText2Model(is, returnXML);
							// Only a Return of exactly "true" updates the stored login record; any
							// other reply leaves that record holding the old name while the screen
							// shows the new one.
							if (returnXML!=null&&returnXML.Return.equals("true"))
							{
								SettingSuccess("UserName",username);
							}
						} 
					} 
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * 设置Signature
	 *
	 */
	private void setSignature(final String signature)
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					if (com.zaldevel.commutils.NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appCon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("Signature", signature);
						String urlstr = BaseConstants.App_AppItfUrl + "Main/setSignature/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// The response code is read to complete the request, but the body is never
						// parsed and SettingSuccess is not called, so the stored login record does
						// not change for signature edits.
						conn.getResponseCode();
					} 
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * 设置Birthday
	 *
	 */
	private void setBirthday(final String birthday)
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					if (com.zaldevel.commutils.NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appCon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("Birthday",birthday);
						String urlstr = BaseConstants.App_AppItfUrl + "Main/setBirthday/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream();
						    String inputStr = CommFunClass.getUTF8String(inputStream);
						    XmlGetReturn returnXML=new XmlGetReturn();
				            ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
							XmlUtils.streamText2Model(is, returnXML);
							// On a true reply the stored login record gets the new birthday string
							// exactly as the picker returned it.
							if (returnXML!=null&&returnXML.Return.equals("true"))
							{
								SettingSuccess("Birthday",birthday);
							}
						} 
					} 
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * 设置Sex
	 *
	 */
	private void setUserSex(final String sex)
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					if (com.zaldevel.commutils.NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appCon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						mapPost.put("Sex", sex);
						String urlstr = BaseConstants.App_AppItfUrl + "Main/setUserSex/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream();
						    String inputStr = CommFunClass.getUTF8String(inputStream);
						    XmlGetReturn returnXML=new XmlGetReturn();
				            ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
							XmlUtils.streamText2Model(is, returnXML);
							// The sex value sent and stored is the raw value from the sex
							// selector, not the display label.
							if (returnXML!=null&&returnXML.Return.equals("true"))
							{
								SettingSuccess("Sex",sex);
							}
						} 
					} 
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	/**
	 * 设置参数成功后，更新保存的参数
	 *
	 * @param setType 更新值参数的类型
	 * @param setValue 更新值
	 */
	private void SettingSuccess(String setType,String setValue)
	{
        // Rebuilds a complete login record from the app config and replaces only the field named
        // by setType. For example, ("Sex", 女) copies the name, rank, birthday, head URL and IM
        // fields from the config and sets Sex to 女.
        BaseAppConfig appcon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
		XmlGetRegAppLogin xmlAppLogin=new XmlGetRegAppLogin();
		xmlAppLogin.SysID=appcon.getSysID();
		if (setType.equals("UserName"))
		{
			// Apostrophes become ‘, the same replacement onActivityResult applies before sending,
			// so the stored and sent names match.
			xmlAppLogin.UserName=setValue.replace("'","‘");
		}else
		{
			xmlAppLogin.UserName=appcon.getUserName();;
		}
		xmlAppLogin.UserRank=appcon.getUserRank();
		if (setType.equals("Birthday"))
		{
			xmlAppLogin.Birthday=setValue;
		}else
		{
			xmlAppLogin.Birthday=appcon.getBirthday();
		}
		if (setType.equals("Sex"))
		{
			xmlAppLogin.Sex=setValue;
		}else
		{
			xmlAppLogin.Sex=appcon.getSex();	
		}
		if (setType.equals("HeadImageUrl"))
		{
			xmlAppLogin.HeadImgUrl=setValue;
		}else
		{
			xmlAppLogin.HeadImgUrl=appcon.getHeadImgUrl();	
		}
		xmlAppLogin.IMState=appcon.getIMState();
		xmlAppLogin.IMPassword=appcon.getIMPassword();
		// Saving the whole record is why every field has to be copied from the config, not just
		// the changed one.
		GlobalApp.getGlobalApp().SaveLoginInfo(xmlAppLogin,"");
	}
	/**
	 * 设置头像
	 *
	 */
	private void setUserHeadIcon()
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					if (NetworkUtils.getCacheNetState()) 
					{
				        BaseAppConfig appcon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						// This endpoint is keyed by SysID, unlike the other requests, which send
						// UserID.
						mapPost.put("SysID", appcon.getSysID());
						String urlstr = BaseConstants.App_AppItfUrl + "Main/setUserHeadIcon/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream();
						    String inputStr = CommFunClass.getUTF8String(inputStream);
						    XmlGetReturn returnXML=new XmlGetReturn();
				            ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
							XmlUtils.streamText2Model(is, returnXML);
							// Any Return value other than "false" is taken to be the new head
							// image URL and saved as HeadImgUrl.
							if (returnXML!=null&&!returnXML.Return.equals("false"))
							{
								SettingSuccess("HeadImageUrl",returnXML.Return);
							}
						} 
					} 
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
    /**
     *  选择图片返回后执行事件
     *
     */
	@Override
	public void onPickPhotoSuccess(List<String> getImageList,int requestCode,int arg)
	{
		super.onPickPhotoSuccess(getImageList, requestCode, arg);
		// Each picked image is sent to cropping with the same output path under the ImageHead
		// folder.
		if (requestCode==20001)
		{
			for (int i = 0; i < getImageList.size(); i++) 
			{
				CropPhotoNew(getImageList.get(i), 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
			}
		}
	}
	/**
	 * 拍照返回成功后执行事件
	 *
	 */
	@Override
	public void onTackPhotoSuccess(String getImage,int requestCode,int arg)
	{
		super.onTackPhotoSuccess(getImage, requestCode, arg);
		if (requestCode==10001)
		{
			// A captured photo goes through the same crop step as a picked one.
			CropPhotoNew(getImage, 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
		}
	}
	/**
	 * 裁剪图片返回后执行事件
	 *
	 */
	@Override
	public void onCropPhotoSuccess(String getImage,int requestCode,int arg)
	{
		super.onCropPhotoSuccess(getImage, requestCode, arg);
		if (requestCode==30001)
		{
			{
		        BaseAppConfig appcon = ((BaseApplication) BaseApplication.getInstance()).GetBaseAppConfig();
				// Records the cropped file in the cache database under the key
				// ImageHead/<SysID>.jpg; a positive return means the insert succeeded.
				int iReturn=BootAppCacheDBUtil.getInstance(getBaseContext()).insertImage(null,null,getImage, "ImageHead/"+appcon.getSysID()+".jpg"
						,true);
				if (iReturn>0)
				{
					// The cache request is triggered before the server is told about the new head
					// icon, and both happen only after a successful insert.
					GlobalApp.getGlobalApp().toRequestBootCache();
					setUserHeadIcon();
					// 将文件复制到ImageHead文件夹下
				    String iDir=BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
				    String fileName=appcon.getSysID();
				    String fileExt="jpg";
				    String iPath=iDir+fileName+"."+fileExt;
				    File f=new File(iPath);
				    // Any older copy is deleted first so the image at iPath is always the newly
				    // cropped file.
				    if (f.exists()) f.delete();
				    FileUtils.copyFile(getImage,iPath);
			    	BitmapFactory.Options options = new BitmapFactory.Options(); 
			    	// A sample size of 2 halves the width and height, so a 600 by 600 crop decodes
			    	// to a 300 by 300 bitmap for the preview.
			    	options.inSampleSize = 2;							    
					Bitmap bm = BitmapFactory.decodeFile(iPath, options);
					ivHeadIcon.setImageBitmap(bm);
				}else{
					// When the cache insert fails, the server is not told and the preview keeps
					// its old image.
					CommFunClass.showShortToast(this, "提交头像失败。");
				}
			}
		}
	}
	/**
	 * 活动返回时执行事件
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// Results other than RESULT_OK are dropped here and do not reach the base class
			// either.
			if (resultCode == RESULT_OK) {
				if (requestCode==Private_Activity_Result_UserName)
				{
					// Apostrophes in the new nickname are replaced with ‘ before it is stored in
					// userinfo, sent and shown.
					userinfo.UserName=data.getStringExtra("content").replace("'","‘");
					setUserName(userinfo.UserName);
					tvUserName.setText(userinfo.UserName);
					tvUserName.setCompoundDrawables(null, null, null, null);
				}else if (requestCode==Private_Activity_Result_Signature)
				{
					userinfo.Signature=data.getStringExtra("content");
					setSignature(userinfo.Signature);
					tvSignature.setText(userinfo.Signature);
				}else if (requestCode==Private_Activity_Result_Sex)
				{
					// The raw sex value is kept and sent, and the label is chosen the same way as
					// in initData.
					userinfo.Sex=data.getStringExtra("sex");
					setUserSex(userinfo.Sex);
					if (userinfo.Sex.equals("女"))
					{
						tvSex.setText("美女");
					}else{
						tvSex.setText("帅哥");
					}
					tvSex.setCompoundDrawables(null, null, null, null);
				}else
				{
					// Codes not handled here, such as the base class's photo requests, are passed
					// on so its pick, capture and crop callbacks can run.
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}catch(Exception e){}
	}
}
