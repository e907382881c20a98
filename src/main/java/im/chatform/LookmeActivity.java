/*
 * Shows who has viewed the current user's profile. Users whose rank is "1" get only a viewer count
 * plus links to edit their profile or upgrade; every other rank gets a paged pull-to-refresh list.
 * Each request runs on a plain background thread, which posts the response text and a status code
 * to an HttpHandler; the HttpHandler callbacks parse the XML, update the views and pass the
 * fetched rows to pUpdateDBHandler, which writes them to the local friend table. PageIndex and
 * dataList are shared between the fetch threads and the callbacks, and fristLookmeList resets both
 * before page 1 is requested.
 */
package im.chatform;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import im.adapter.LookmeListAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 “谁看过我” 公告接收页面
 * 
 * 
 */
public class LookmeActivity extends BaseActivity{
	/**
	 * One-based page number sent to the server. It is incremented only after a page with rows
	 * arrives, so a failed or "noData" response makes the next pull-up request the same page
	 * again.
	 */
	int PageIndex=1;
	int PageSize=10;
	/**
	 * Stays null until fristLookmeList runs, which happens only on the list path. It holds rows
	 * gathered across pages; on the first page it is replaced by the fetched list itself.
	 */
	List<XmlFriendList> dataList;
	HttpHandler getLookmehandler=null;//异步请求返回句柄
	HttpHandler getLookmeListhandler=null;//异步请求返回句柄
	Handler pUpdateDBHandler;//更新本地数据库句柄
	/**
	 * Read once, when the activity instance is constructed.
	 */
	BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
	LinearLayout layoutShow;
	PullToRefreshListView prlLookme;
	LookmeListAdapter lookmeAdapter;
	TextView tvBack,tvName,tvLookme,tvEditUser;
	Button btnVip;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatform_lookme);
		
		//[异步]更新本地数据库线程
		pUpdateDBHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				FriendListDBUtil friendlistDB=FriendListDBUtil.getInstance(getBaseContext());
				List<XmlFriendList> dyList=(List<XmlFriendList>) msg.obj;
				for(int i=0;i<dyList.size();i++){
					friendlistDB.update(dyList.get(i));
				}
			}
		};
		
		//[异步]获取公告处理类
		getLookmehandler = new HttpHandler(new HandlerCallback() {	
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try{
						XmlGetReturn returnXML=new XmlGetReturn();
						ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
						XmlUtils.streamText2Model(is, returnXML);
						if (returnXML != null) {
							// Return is expected to hold a "total,new" pair: "12,3" shows 12 with
							// a small red superscript +3. With fewer than two parts, or a null
							// Return, the lookup throws, the catch swallows it and the text stays
							// unchanged.
							String[] slValue=returnXML.Return.split(",");
							String strLookme="最近<font color='#ffac41'>3</font>天，共有<font color='#ffac41'>"+slValue[0]+"</font><sup><font color='red'><small><small>"
									+ "+"+slValue[1]+"</small></small></font></sup>人看过你";
							tvLookme.setText(Html.fromHtml(strLookme));
						}
				}
				catch(Exception e){e.printStackTrace();}
			}
			@Override
			public void mHandlerFair(boolean ifHideProgress) {}
		});		
		
		//[异步]获取“谁看过我”处理类
		getLookmeListhandler = new HttpHandler(new HandlerCallback() {	
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try{
						XmlFriendList fanXML=new XmlFriendList();
					    byte[] bytes = obj.toString().getBytes();
						ByteArrayInputStream is = new ByteArrayInputStream(bytes);
						List<XmlFriendList> fanList = XmlUtils.streamText2ModelList(is, fanXML);
						// A first row whose FriendID is "noData" marks an empty result. An empty
						// list makes get(0) throw; the catch then falls through to the
						// refresh-complete call at the end.
						if(fanList!=null&&!fanList.get(0).FriendID.equals("noData")){
							PageIndex++;
							// If rows are already shown, the new page is appended and the list
							// jumps to the first new row. For example, with 10 rows held, page 2's
							// rows start at index 10. Otherwise this is the first page, and a new
							// adapter is installed over the fetched list.
							if(dataList.size()>0){
								int CurrentNum=dataList.size();//记录当前位置
								if (fanList.size() > 0) {
									for (int i = 0; i < fanList.size(); i++) {
										dataList.add(fanList.get(i));
									}
									//更新页面显示
									lookmeAdapter.notifyDataSetChanged();	
									prlLookme.getRefreshableView().setSelection(CurrentNum);
								}
							}
							else{
								dataList=fanList;
								lookmeAdapter=new LookmeListAdapter(LookmeActivity.this, dataList);
								prlLookme.setAdapter(lookmeAdapter);
							}
							//更新本地数据库
							Message httpMessage = pUpdateDBHandler.obtainMessage();
							httpMessage.obj = fanList;
							pUpdateDBHandler.sendMessage(httpMessage);
						}
				}
				catch(Exception e){e.printStackTrace();}
				// Runs after both a normal parse and a caught exception, so the refresh header is
				// always released.
				new ListViewRefresh().execute();//下拉上拉共用刷新部分代码
			}
			@Override
			public void mHandlerFair(boolean ifHideProgress) { new ListViewRefresh().execute(); }
		});
		
		layoutShow=(LinearLayout) findViewById(R.id.layoutShow);
		prlLookme=(PullToRefreshListView)findViewById(R.id.prlLookme);		
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LookmeActivity.this.finish();
			}
		});
		
		// The list is hidden and only the count is fetched. The TextViews found below exist only
		// on this path, and the count callback writes into tvLookme.
		if(appCon.getUserRank().equals("1")){//免费用户升级为VIP会员
			layoutShow.setVisibility(View.VISIBLE);
			prlLookme.setVisibility(View.GONE);
			
			getLookmeNum();
			
			tvName=(TextView)findViewById(R.id.tvName);
			tvLookme=(TextView) findViewById(R.id.tvLookme);
			tvEditUser=(TextView) findViewById(R.id.tvEditUser);
			btnVip=(Button) findViewById(R.id.btnVip);
			tvName.setText("Hi，"+appCon.getUserName());
			
			tvEditUser.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					FormHelper.OpenEditUserInfo(LookmeActivity.this);
				}
			});
			btnVip.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					FormHelper.OpenBuildMember(LookmeActivity.this);
				}
			});
		}
		else{//VIP会员，显示“谁看过我”列表
			layoutShow.setVisibility(View.GONE);
			prlLookme.setVisibility(View.VISIBLE);
			// Pull-down restarts from page 1 with an empty list; pull-up requests the page in
			// PageIndex.
			prlLookme.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					fristLookmeList();//下拉刷新
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getLookmeList();
				}
			});
			fristLookmeList();
			
		}
	}
	
	
	//下拉刷新，刷新完成后调用的方法
	private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;// 这里的Void如果没有需要传递的东西，可以这么写
		}
		@Override
		protected void onPostExecute(Void result) {
			// doInBackground does nothing, so this UI-thread step runs right after the task is
			// started and closes the pull-to-refresh header.
			prlLookme.onRefreshComplete();//断开刷新内容与下拉头部的连接
		}
	}
	
	/**
	 * [异步]获取“谁看过我”人数
	 */
	private void getLookmeNum(){
		// Status codes posted in what: 1 means HTTP 200 with the body in obj, -4 a non-200 reply,
		// -1 no network, -3 an exception. inputStr stays null except on 1.
		new Thread() {
			public void run() {
				String inputStr = null, urlstr = "";
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {//检查网络状况,有网
						BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
						// POST
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("MSysID",appCon.getSysID());
						// The parameters are encoded into the URL path by getHttpRequestXML, even
						// though the method is POST. Only a 5-second read timeout is set.
						urlstr = BaseConstants.App_AppItfUrl+ "Friend/getLookMeNum/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else iReturnCode = -4;
					} else iReturnCode = -1;
				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}
				Message httpMessage = getLookmehandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getLookmehandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * 初始化获取“谁看过我”数据
	 */
	private void fristLookmeList() {
		// Must run before getLookmeList for a fresh load: the success callback decides between
		// appending and replacing from dataList's size.
		PageIndex=1;
		dataList = new ArrayList<XmlFriendList>();
		getLookmeList();
	}
	
	/**
	 * [异步]下拉获取“谁看过我”数据
	 */
	private void getLookmeList() {		
		new Thread() {
			public void run() {
				String inputStr = null, urlstr = "";
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {//检查网络状况,有网
						BaseApplication gApp=BaseApplication.getInstance();
						// POST
						Map<String, String> mapPost = new HashMap<String, String>();
						// PageIndex is read on the worker thread when the request is built, so it
						// reflects the last completed page.
						mapPost.put("UserID",gApp.GetBaseAppConfig().getSysID());
						mapPost.put("PageSize",String.valueOf(PageSize));
						mapPost.put("PageIndex",String.valueOf(PageIndex));
						urlstr = BaseConstants.App_AppItfUrl+ "Friend/getLookmeList/"	+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else iReturnCode = -4;
					} else iReturnCode = -1;
				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}
				Message httpMessage = getLookmeListhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getLookmeListhandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
