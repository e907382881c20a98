/*
 * An about screen that shows the installed version name and lets the user ask a server for a newer
 * one. Tapping the check row runs getAppNewVer on a background thread, which sends a return code
 * and the raw response to abouthandler. On success the callback parses the XML into XmlGetAppver
 * and compares VerName with the installed name. It then rewires the row's click listener either to
 * a toast or to a download through UpdateService.
 */
package ui.sysmgr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.pluginclass.UpdateService;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** 
 * 显示版本的信息 
 */  
public class AboutActivity extends BaseActivity 
{
	// 返回
	TextView tvBack;
	ImageView img_check_update;
	
	/**
	 * Installed version name read in onCreate, later compared by exact string equality with the
	 * server's VerName.
	 */
	private  String getBeginVer; 
	
	LinearLayout layout_check_update;
	
    //版本名称
	TextView tvAppVerName;
	//有新版本
	private ImageView ivNew; 
	TextView tv_check_update;
	
	HttpHandler abouthandler = null;
	
		
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.sysmgr_about); 
		  
		//返回
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				// 返回
				finish();
			}
		});
		
		img_check_update=(ImageView)findViewById(R.id.img_check_update);
		
		layout_check_update=(LinearLayout)findViewById(R.id.layout_check_update);
		layout_check_update.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getAppNewVer();
			}
		});	
		ivNew = (ImageView) findViewById(R.id.ivNew);
				
		//显示当前版本
        getBeginVer=CommFunClass.getAppVerName(this, getPackageName()); 
		tvAppVerName=(TextView)findViewById(R.id.tvAppVerName);
		tvAppVerName.setText(getString(com.zaldevel.im.R.string.ver_currentver)+getBeginVer);
		
		tv_check_update=(TextView) findViewById(R.id.tv_check_update);
		
		// Created last in onCreate, but click events only arrive after onCreate returns, so the
		// worker thread started by a click finds it set.
		abouthandler = new HttpHandler(new HandlerCallback(){

			@Override
			public void mHandlerSuccess(Object obj, int ReturnCode) 
			{
				try 
		        {
					XmlGetAppver appverXML = new XmlGetAppver();
					// Any parse failure, including a null VerName, lands in the catch below, which
					// leaves the row as it was and only hides the progress.
					InputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, appverXML);
					
					if (appverXML!=null) 
					{
						// Any difference counts as an update, not just a higher version: server
						// "2.0" against installed "2.1" still offers a download.
						if (appverXML.VerName.equals(getBeginVer)) 
						{
							// 删除提醒
							AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
							ivNew.setVisibility(View.GONE);						
							//点击事件						
							layout_check_update.setOnClickListener(new android.view.View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{									
									CommFunClass.showShortToast(AboutActivity.this, getString(com.zaldevel.im.R.string.ver_newappver));
								}
							});
						}
						else 
						{
							// 插入提醒；
							AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
							ivNew.setVisibility(View.VISIBLE);
							tv_check_update.setText(getResources().getString(com.zaldevel.im.R.string.ver_downupdte));
							img_check_update.setImageResource(R.drawable.download24);
							// The download URL is kept as the view's tag, and the listener reads
							// it back through v.getTag() at click time.
							layout_check_update.setTag(appverXML.DownUrl);							
							//点击下载						
							layout_check_update.setOnClickListener(new android.view.View.OnClickListener() 
							{
								@Override
								public void onClick(View v)
								{
									//下载新版本
									Intent updateIntent = new Intent(AboutActivity.this, UpdateService.class);
									updateIntent.putExtra("AppName", getResources().getString(com.zaldevel.im.R.string.app_name));
									updateIntent.putExtra("DownUrl", v.getTag().toString());
									updateIntent.putExtra("DownID", BaseConstants.ServerAppID);
									startService(updateIntent);
								}
							});							
						}
					}			
				} 
		        catch (Exception e) 
		        {
					e.printStackTrace();							
				}
		        
				// Runs after both branches and after a caught exception, so the progress shown by
				// getAppNewVer is always closed on success.
				hiddenProgress();	
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) 
			{
				// The progress is hidden only when the flag asks for it.
				if (ifHideProgress) 
				{
					hiddenProgress();
				}		
			}});
	}
	
	//检测新版本
	private void getAppNewVer()
	{
		showProgress(getString(com.zaldevel.im.R.string.Network_loadstring));
		new Thread()
		{
			public void run() 
			{
				int iReturnCode;
				String inputStr=null;
				
				try 
				{
					// Return codes are 1 for success, -1 for no network, -4 for a non-200 status
					// and -3 for any exception; inputStr stays null except on success.
					if (NetworkUtils.getCacheNetState()) 
					{
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("AppID", BaseConstants.ServerAppID);
						// The parameters are put into the URL path by getHttpRequestXML; nothing
						// is written to the POST body.
						String urlstr = BaseConstants.App_AppItfUrl + "Main/GetAppVer/"+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						// Only the read timeout is set here; connecting uses the connection's
						// default timeout.
						conn.setReadTimeout(5 * 1000);						
						if (conn.getResponseCode() == 200) 
						{
							InputStream inputStream = conn.getInputStream(); 
							inputStr=CommFunClass.getUTF8String(inputStream);					
							iReturnCode = 1;
						} else {
							iReturnCode = -4;
						}
					} 
					else 
					{
						iReturnCode = -1;
					}
				}
				catch (Exception e) 
				{
					iReturnCode = -3;
					e.printStackTrace();
				}
				
				// The message is sent on every path, failures included, so the callback always
				// gets the chance to close the progress.
				Message httpMessage = abouthandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				abouthandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
