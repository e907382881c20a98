/*
 * Shows a list of libraries, using rows cached in the local database when there are more than
 * twenty of them and otherwise clearing the cache and fetching the list again from the server.
 * onCreate builds the views, wires the buttons and creates the HTTP callback, and only then loads
 * data, because the worker thread in getServerLibraryList posts its result to
 * getLibraryListhandler. The callback parses the XML reply into XmlLibraryList rows, shows them
 * and writes them back into the database. A separate chain requests recording, read and write
 * permissions in turn with the codes 10, 20 and 30, and explains any permission that is refused in
 * layoutPermission.
 */
package ui.forum;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.LibraryListAdapter;
import data.database.LibrarylistDBUtil;
import data.entity.XmlLibraryList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ForumLibrarylistActivity extends BaseActivity{
	List<XmlLibraryList> anchorList = new ArrayList<XmlLibraryList>(); 
	LibraryListAdapter librarylistAdapter;
	ImageTextButton BtnSetting;
	TextView tvBack,tvShowNoData;
	MyListView lvDatalist;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the permission chain with code 10; the outcome comes back through
		// setPermissionHandler or onRequestPermissionsResult, which move on to codes 20 and 30.
		PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_librarylist);				
		initView();
		initClick();
		initHandler();
		initData();
	}
	private void initView(){
		tvBack  = (TextView)findViewById(R.id.tvBack);
		BtnSetting  = (ImageTextButton)findViewById(R.id.BtnSetting);
		tvShowNoData  = (TextView)findViewById(R.id.tvShowNoData);
		lvDatalist  = (MyListView)findViewById(R.id.lvDatalist);
	}
	private void initClick(){		
		tvBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ForumLibrarylistActivity.this.finish();
    		}
    	});
		BtnSetting.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The settings button opens the record screen with "0" and closes this list, so
    			// going back does not return here.
    			ForumRecordActivity.openRecord(ForumLibrarylistActivity.this,"0");
    			ForumLibrarylistActivity.this.finish();
    		}
    	});		
	}	
	HttpHandler getLibraryListhandler=null;
	private void initHandler(){
		getLibraryListhandler = new HttpHandler(new HandlerCallback() {			
			public void mHandlerSuccess(Object msg, int what) {
				try {
					XmlLibraryList baseModel = new XmlLibraryList();
					// The raw reply text is turned back into bytes so the XML parser can read it
					// as a stream of XmlLibraryList models.
					List<XmlLibraryList> resultList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(msg.toString().getBytes()), baseModel);
					if(resultList!=null){
						// A first row whose LibraryID is "noData" marks an empty result from the
						// server, so the placeholder text is shown instead of the list.
						if(!resultList.get(0).LibraryID.equals("noData")){
							tvShowNoData.setVisibility(View.GONE);
							lvDatalist.setVisibility(View.VISIBLE);
							librarylistAdapter = new LibraryListAdapter(ForumLibrarylistActivity.this,resultList);
							lvDatalist.setAdapter(librarylistAdapter);
						}else{
							tvShowNoData.setVisibility(View.VISIBLE);
							lvDatalist.setVisibility(View.GONE);
						}
						// Every parsed row, including a "noData" marker row, is passed to update,
						// so the next visit can read the list from the database.
						LibrarylistDBUtil libraryUtil = LibrarylistDBUtil.getInstance(ForumLibrarylistActivity.this);
						for (int k=0;k<resultList.size();k++) {
							XmlLibraryList libraryList = resultList.get(k);
							libraryUtil.update(libraryList); 
						}
					}													
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			public void mHandlerFair(boolean isRequest){
			}
		});
		
	}
	private void initData(){			
		LibrarylistDBUtil libraryUtil = LibrarylistDBUtil.getInstance(ForumLibrarylistActivity.this);
		List<XmlLibraryList> resultList = libraryUtil.getlist();
		if (resultList!=null) {
			// More than twenty cached rows counts as a usable cache; for example, 21 rows are
			// shown directly with no request, while 20 rows are discarded and fetched again.
			if (resultList.size()>20) {
				tvShowNoData.setVisibility(View.GONE);
				lvDatalist.setVisibility(View.VISIBLE);
				librarylistAdapter = new LibraryListAdapter(this,resultList);
				lvDatalist.setAdapter(librarylistAdapter);
			}else {
				// The cache is emptied before the fetch so the rows written by the callback are
				// not added on top of the old ones.
				LibrarylistDBUtil.getInstance(ForumLibrarylistActivity.this).deleteAll();
				getServerLibraryList();				
			}
		}
	}	
	private void getServerLibraryList(){
		new Thread() {
			@Override
			public void run() {
				String resultText = null;
				// The result code tells the callback what happened: 1 for HTTP 200 with the body
				// in resultText, -4 for any other status, -1 when there is no network and -3 when
				// an exception is thrown.
				int what = 1;
				try {
					if(NetworkUtils.getCacheNetState()){
						/* 获取数据文件 */
						String urlText = AppConstants.App_AppOprUrl + "Putong/getLibraryList/";
						URL url = new URL(urlText);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);						
						if (conn.getResponseCode() == 200) {
							InputStream inStream = conn.getInputStream();
							/* 读取数据流 */
							resultText = CommFunClass.getUTF8String(inStream);
							what=1;
						}else{
							what=-4;
						}
					}else{
						what=-1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					what=-3;
				}	
				/* 将数据通过Message的方式提交给getLibraryListhandler处理 */
				Message msg  = getLibraryListhandler.obtainMessage();
				msg.what = what;
				msg.obj = resultText;
				getLibraryListhandler.sendMessage(msg);
			}

		}.start();
	}
	
	//权限申请回调：奇数表示已授权，继续申请下一项权限；偶数表示未授权，显示权限说明。
			Handler setPermissionHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// An odd code means granted and is lowered to its base; for example, 21
					// becomes 20 and triggers the request with code 30, while an even 20 shows the
					// explanation for reading.
					Boolean isError = false;
					int statusCode = msg.what;
					Activity activity = (Activity)msg.obj;
					if (statusCode%2==0) isError = true;
					else statusCode = statusCode-1;
					if (isError==false) {//已授权，申请下一项权限
						// A granted 30 matches neither branch here, which ends the chain.
						if (statusCode==10) {
							PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler); 
						}else if(statusCode==20){
							PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler); 
						}
					} else {//未授权，显示权限说明
						if (statusCode==10) {
							getShowPermission = "<strong>获取录音权限说明</strong>：求教录音，需要使用麦克风录音权限。";
						}else if(statusCode==20){
							getShowPermission = "<strong>获取读取权限说明</strong>：读取求教音频，需要读取朗读的音频文件。";
						}else if (statusCode==30) {
							getShowPermission = "<strong>获取存储权限说明</strong>：存储求教音频，需要缓存朗读的音频文件。";
						}
						// The explanation is shown at once; updatePermissions later shows or hides
						// the same layout from getShowPermission.
						LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);		
						TextView tvShowMsg=(TextView)findViewById(R.id.tvShowMsg);
						layoutPermission.setVisibility(View.VISIBLE);
						tvShowMsg.setText(Html.fromHtml(getShowPermission));
					}
				}				
			};
			//获取的权限说明信息//如果无权限，则进行提示。
			String getShowPermission = "";			
			/**
			 * Hides the permission panel when getShowPermission is empty and otherwise shows its
			 * HTML text, so clearing the string is enough to remove the notice.
			 */
			Runnable updatePermissions = new Runnable() {
				public void run() {
					LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);		
					TextView tvShowMsg=(TextView)findViewById(R.id.tvShowMsg);
					if (CommFunClass.IsEmpty(getShowPermission)) layoutPermission.setVisibility(View.GONE);
					else{
						layoutPermission.setVisibility(View.VISIBLE);
						tvShowMsg.setText(Html.fromHtml(getShowPermission));
					}
				}
			};
	
			@Override
			public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
				//请求被取消时结果为空
				if (permissions.length == 0 || grantResults.length == 0) return;
				String permissionName = permissions[0];
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)//如果有权限
				{
					// Granting code 10 or 20 moves on to the next request; granting any other
					// code, such as 30, clears the notice text.
					if (requestCode==10) {
						PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler); 
					}else if(requestCode==20){
						PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler); 
					}else {
						this.getShowPermission = "";
					}
				} else//如果无权限
				{
					// A refused permission whose name matches none of the three listed ones keeps
					// the earlier notice text.
					if (permissionName.equals(Manifest.permission.RECORD_AUDIO))
						this.getShowPermission =  "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。" ;
					else if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) this.getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
					else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) this.getShowPermission ="<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
				}
				// The panel is refreshed one second later from a new Handler created on the thread
				// that delivers this callback.
				new Handler().postDelayed(updatePermissions, 1000);
		}					
}
