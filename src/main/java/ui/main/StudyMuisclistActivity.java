/*
 * Lets the user pick a background music entry and returns its ID and name to the caller. onCreate
 * builds the database helper, views, click listeners and handlers, then shows the locally stored
 * list. initHandler must run before getLocalMuisclist, because the adapter is given choosehandler.
 * If the local table is empty, the list is fetched from the server with empty search text; the
 * search button fetches it filtered by the entered text. getServerMuisclist runs the HTTP request
 * on a background thread and posts the response to getMuisclisthandler, which parses, displays and
 * stores the rows locally.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.SearchMuiscListAdapter;
import data.database.MuisclistDBUtil;
import data.entity.XmlMuiscList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//练习创建取背景音乐列表
public class StudyMuisclistActivity extends BaseActivity {

	TextView tvBack;
	TextView tvShowNoData;
	//查询
	TextView tvSearch;
	EditText edtSearch;
	//数据控件
	MyListView lvDatalist;
	//当前页面参数
	SearchMuiscListAdapter searchMuisclistAdapter;//数据源
	MuisclistDBUtil muisclistDB;//数据库操作对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.study_muisclist);
		muisclistDB=new MuisclistDBUtil(this);
				
		//初始化页面控件
		initView();
		//初始化点击事件
		initClick();
		//定义数据处理查询
		initHandler();
		//获取本地音乐列表
		getLocalMuisclist();
	}
	
	//页面控件初始化
	private void initView(){
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvShowNoData=(TextView) findViewById(R.id.tvShowNoData);
		tvSearch=(TextView) findViewById(R.id.tvSearch);
		edtSearch=(EditText) findViewById(R.id.edtSearch);
		lvDatalist=(MyListView) findViewById(R.id.lvDatalist);
	}
	//初始化控件点击事件
	private void initClick(){
		tvBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StudyMuisclistActivity.this.finish();
			}	
		});
		//查询音乐列表
		tvSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String searchtext=edtSearch.getText().toString();
				if(CommFunClass.IsEmpty(searchtext)){
					CommFunClass.showLongToast("请输入查询内容");
				}else{
					getServerMuisclist(searchtext);
				}
			}	
		});	
	}
	
	//定义数据处理查询
	HttpHandler getMuisclisthandler=null;
	Handler choosehandler = null;
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		//定义服务器数据返回
		this.getMuisclisthandler=new HttpHandler(new HandlerCallback(){
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				// The response text is parsed as a list of XmlMuiscList. Any exception, including
				// a null response whose toString fails, is printed and leaves the screen as it
				// was.
				try {
					XmlMuiscList dataXML=new XmlMuiscList();
					// getBytes uses the platform default charset, which is UTF-8 on Android and
					// matches the getUTF8String decoding of the response.
					ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
					List<XmlMuiscList> getList=XmlUtils.streamText2ModelList(is,dataXML);
					if(getList!=null){
						// The server reports an empty result as a first row whose SysID is
						// "noData"; in that case the no-data label is shown instead of the list.
						if(!getList.get(0).SysID.equals("noData")){
							tvShowNoData.setVisibility(View.GONE);
							lvDatalist.setVisibility(View.VISIBLE);
							searchMuisclistAdapter=new SearchMuiscListAdapter(StudyMuisclistActivity.this, getList,choosehandler);
							lvDatalist.setAdapter(searchMuisclistAdapter);
						}else{
							tvShowNoData.setVisibility(View.VISIBLE);
							lvDatalist.setVisibility(View.GONE);
						}
						//更新本地数据
						for(int i=0;i<getList.size();i++){
							// Every returned row except the "noData" item is written to the
							// local table, so the next getLocalMuisclist can show it without a
							// request.
							if(!"noData".equals(getList.get(i).SysID)){
								muisclistDB.update(getList.get(i));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});
		//选中
		choosehandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {  
				Intent intent = new Intent();
				// A message posted to this handler must carry the music ID as an int in what and
				// the name in obj. Ending with RESULT_OK returns both to the caller's
				// onActivityResult.
				intent.putExtra("MuiscID", msg.what);
				intent.putExtra("MuiscName", msg.obj.toString());
				StudyMuisclistActivity.this.setResult(RESULT_OK, intent);
				StudyMuisclistActivity.this.finish();
		    }
		};
	}
	
	//获取本地音乐列表
	private void getLocalMuisclist(){
		List<XmlMuiscList> getList=muisclistDB.getlist();	
		if(getList!=null){
			if(getList.size()>0){
				tvShowNoData.setVisibility(View.GONE);
				lvDatalist.setVisibility(View.VISIBLE);
				searchMuisclistAdapter=new SearchMuiscListAdapter(this, getList,choosehandler);
				lvDatalist.setAdapter(searchMuisclistAdapter);
			}else{
				// The server request is made only when the local table is empty. The 100 ms delay
				// runs it after onCreate has returned.
				Runnable updateServerMuisclist=new Runnable(){
					@Override
					public void run() {
						getServerMuisclist("");
					}
				};
				Handler serverHandler = new Handler();
				serverHandler.postDelayed(updateServerMuisclist, 100);
			}
		}

	}
	@Override
	protected void onDestroy() {
		// The adapter exists only after a list has been shown, so the null check covers closing
		// the screen before any data arrives.
		if (this.searchMuisclistAdapter != null) {
			this.searchMuisclistAdapter.StopMuisc();
		}
		super.onDestroy();
	}
	//获取服务器音乐列表
	private void getServerMuisclist(final String searchtext) {
		new Thread() {
			public void run() {
				String inputStr=null;
				Message httpMessage;
				// The codes are 1 for success, -4 for a non-200 status, -1 when the cached network
				// state is off, and -3 for any exception. inputStr stays null unless the status is
				// 200.
				int iReturnCode=1;
				try {
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> mapPost=new HashMap<String, String>();
						mapPost.put("SearchText",searchtext);
						// The search text is encoded into the URL through getHttpRequestXML, so
						// the POST request is sent with no body. Only the read timeout is set.
						String urlstr=BaseConstants.App_AppItfUrl+"Zhuchi/getMuiscList/"+CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);

						int code = conn.getResponseCode();
						if (code == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr =CommFunClass.getUTF8String(inputStream);
						}else{
							iReturnCode=-4;
						}
					}else{
						iReturnCode=-1;
					}
				} catch (Exception e) {
					iReturnCode=-3;
					e.printStackTrace();
				}
				//异步
				httpMessage = getMuisclisthandler.obtainMessage();
                httpMessage.what= iReturnCode;//异常类型
                httpMessage.obj=inputStr;
                getMuisclisthandler.sendMessage(httpMessage);
			}
		}.start();
	}
	//打开选择设置页面------------------------------------------------------------------------------
	public static void OpenMuisclist(Activity context,int resultcode){
		// The chosen music comes back to the caller's onActivityResult under resultcode, with the
		// extras "MuiscID" and "MuiscName".
		Intent intent=new Intent(context,StudyMuisclistActivity.class);
		context.startActivityForResult(intent, resultcode);
	}
}
