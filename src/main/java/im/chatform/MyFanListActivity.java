/*
 * Lists the users who follow the current user, with their total shown in the header. onCreate
 * wires the views and listeners, builds the handlers, then starts the count and first-page
 * requests on separate threads. Paging is keyset-style: MyFriendID starts at "0" and, after each
 * non-empty page, becomes the SysID of that page's last row, which the next pull-up request sends
 * as the start point. Fetched rows are appended to dataList, shown through MyFansListAdapter and
 * written to the local friend table via pUpdateDBHandler. Each list response, whether it succeeds
 * or fails, ends the pull-to-refresh animation.
 */
package im.chatform;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.im.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import im.adapter.MyFansListAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 我的粉丝列表页面
 * 
 * 
 */
public class MyFanListActivity extends BaseActivity{
	TextView tvBack,tvNum,tvShowNoData;
	MyListView lvFriendlist;
	PullToRefreshScrollView prsDataList;
	
	HttpHandler getFanhandler=null;//异步请求返回句柄
	HttpHandler getFanNumhandler=null;//异步请求返回句柄
	Handler pUpdateDBHandler;//更新本地数据库句柄
	MyFansListAdapter myFanAdapter;//adapter
	FriendListDBUtil friendlistDB;
	List<XmlFriendList> dataList;
	/**
	 * "0" marks that no page has loaded yet, which makes the callback install a new adapter
	 * instead of appending. Nothing in this class sets it back to "0", and pull-down does nothing,
	 * so the list only grows.
	 */
	String MyFriendID="0";//记录分页的起始SysID
	int PageSize=10;//记录分页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_myfanlist);
		
		// Acquired before initHandler, because the database handler writes through it.
		friendlistDB=FriendListDBUtil.getInstance(this);	
		initView();
		initClick();	
		// Must come before getMyFanNum and getMyFan: their worker threads post to the handlers
		// built here.
		initHandler();
		getMyFanNum();
		getMyFan();		
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvNum=(TextView) findViewById(R.id.tvNum);
		tvShowNoData=(TextView) findViewById(R.id.tvShowNoData);
		prsDataList=(PullToRefreshScrollView) findViewById(R.id.prsDataList);
		lvFriendlist=(MyListView) findViewById(R.id.lvFriendlist);
	}

	/**
	 * 初始化页面点击事件
	 */
	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFanListActivity.this.finish();
			}
		});
		
		// Only pull-up is wired, and it loads the next page after MyFriendID.
		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getMyFan();//获取我的粉丝
			}
		});
	}
	
	/**
	 * 初始化异步请求
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		//[异步]更新本地数据库线程
		pUpdateDBHandler=new Handler(){
			// The handler is created on the thread running initHandler, so the writes run on that
			// thread's looper.
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg){
				List<XmlFriendList> getList=(List<XmlFriendList>) msg.obj;
				for(int i=0;i<getList.size();i++){
					friendlistDB.update(getList.get(i));
				}
			}
		};
		
		//[异步]获取我的粉丝列表处理类
		getFanhandler = new HttpHandler(new HandlerCallback() {	
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try{
					XmlFriendList dataXML = new XmlFriendList();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					List<XmlFriendList> getList = XmlUtils.streamText2ModelList(is, dataXML);
					// A first row with FriendID "noData" means no more fans. An empty list throws
					// at get(0), is caught, and the refresh still completes below.
					if(getList!=null&&!getList.get(0).FriendID.equals("noData")){
						tvShowNoData.setVisibility(View.GONE);//关闭
						lvFriendlist.setVisibility(View.VISIBLE);
						if(MyFriendID.equals("0")){
							dataList=getList;
							myFanAdapter=new MyFansListAdapter(MyFanListActivity.this,dataList);
							lvFriendlist.setAdapter(myFanAdapter);
							// The cursor becomes the last row's SysID. For example, after a 10-row
							// page it holds the tenth row's SysID for the next request.
							MyFriendID=getList.get(getList.size()-1).SysID;
						}
						else if(getList.size()>0){
							for(int i=0;i<getList.size();i++){
								dataList.add(getList.get(i));
							}
							myFanAdapter.notifyDataSetChanged();
							MyFriendID=getList.get(getList.size()-1).SysID;
							//向下滚动一定位置，显示新获取的数据
							prsDataList.post(new Runnable() {
								@Override
								public void run() {
									// Posted so that it runs after the new rows are laid out. It
									// scrolls by the current scrollY plus the pixel value dip2px
									// returns for 100: with scrollY at 300 and dip2px returning
									// 200, it scrolls 500 more pixels.
									prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px (MyFanListActivity.this, 100.0F));
								}
							});
						}
						//更新本地数据库
						Message httpMessage = pUpdateDBHandler.obtainMessage();
						httpMessage.obj = getList;
						pUpdateDBHandler.sendMessage(httpMessage);
					}
				}
				catch(Exception e){e.printStackTrace();}
					
				new ListViewRefresh().execute();
			}
			@Override
			public void mHandlerFair(boolean ifHideProgress) { new ListViewRefresh().execute(); }
		});
				
		//[异步]获取我的粉丝数
		getFanNumhandler = new HttpHandler(new HandlerCallback() {	
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try{
					XmlGetReturn returnXML=new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);
					// A count of "0" leaves tvNum with its layout text; "25" shows as "共25位".
					if(returnXML!=null&&!returnXML.Return.equals("0")){
						tvNum.setText("共"+returnXML.Return+"位");
					}
				}
				catch(Exception e){e.printStackTrace();}
			}
			@Override
			public void mHandlerFair(boolean ifHideProgress) {}
		});
	}
	
	/**
	 * [异步]获取我的粉丝列表
	 */
	private void getMyFan() {		
		new Thread() {
			public void run() {
				String inputStr = null, urlstr = "";
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {//检查网络状况,有网
						BaseApplication gApp=BaseApplication.getInstance();
						// POST
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID",gApp.GetBaseAppConfig().getSysID());
						// Read on the worker thread, so a second pull-up started before the first
						// reply arrives sends the same cursor.
						mapPost.put("MyFriendID",MyFriendID);
						mapPost.put("PageSize",String.valueOf(PageSize));
						urlstr = BaseConstants.App_AppItfUrl+ "Friend/getMyFanList/"
								+ CommFunClass.getHttpRequestXML(mapPost);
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
				// Status codes: 1 means HTTP 200 with the body in obj, -4 a non-200 reply, -1 no
				// network, -3 an exception. The parameters travel in the URL path built by
				// getHttpRequestXML.
				Message httpMessage = getFanhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getFanhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	/**
	 * [异步]获取我的粉丝数
	 */
	private void getMyFanNum() {		
		new Thread() {
			public void run() {
				String inputStr = null, urlstr = "";
				int iReturnCode = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {//检查网络状况,有网
						BaseApplication gApp=BaseApplication.getInstance();
						// POST
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID",gApp.GetBaseAppConfig().getSysID());
						urlstr = BaseConstants.App_AppItfUrl+ "Friend/getMyfanNum/"
								+ CommFunClass.getHttpRequestXML(mapPost);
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
				Message httpMessage = getFanNumhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getFanNumhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	//刷新完成后调用的方法
	private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;// 这里的Void如果没有需要传递的东西，可以这么写
		}
		@Override
		protected void onPostExecute(Void result) {
			// doInBackground is empty, so this runs on the UI thread right after the task is
			// started and closes the scroll view's refresh header.
			prsDataList.onRefreshComplete();//断开刷新内容与下拉头部的连接
		}
	}
}
