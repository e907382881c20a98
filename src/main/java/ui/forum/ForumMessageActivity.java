/*
 * Shows the user's forum messages, loading them in pages and adding a new page each time the list
 * is pulled up. getForumMessage sends the user ID and the MessageID cursor from a worker thread
 * and posts the reply to getMessagehandler. The callback parses the XML into XmlForumMessage rows
 * and either replaces the list or appends to it, then moves the cursor to the last row's SysID.
 * Both the success and the failure path finish with ListViewRefresh, which ends the
 * pull-to-refresh state.
 */
package ui.forum;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumMessageAdapter;
import data.entity.XmlForumMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumMessageActivity extends BaseActivity{
	TextView tvBack,tvShowNoData;
	ForumMessageAdapter messageAdapter;
	List<XmlForumMessage> dataList;
	PullToRefreshScrollView prsDataList;
	MyListView lvDatalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_message);		
		initView();
		initClick();
		initHandler();
		getForumMessage();
	}
	
	private void initView(){
		tvBack  = (TextView)findViewById(R.id.tvBack);
		tvShowNoData  = (TextView)findViewById(R.id.tvShowNoData);
		prsDataList  = (PullToRefreshScrollView)findViewById(R.id.prsDataList);
		lvDatalist  = (MyListView)findViewById(R.id.lvDatalist);
	}
	private void initClick(){		
		tvBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ForumMessageActivity.this.finish();
    		}
    	});
		//onRefreshListener
    	prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override	
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉取更多
				getForumMessage();
			}
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
	}
	/**
	 * MessageID is the paging cursor: "0" requests the first page, and after each page it holds
	 * the SysID of the last row received.
	 */
	HttpHandler getMessagehandler=null;String MessageID="0";
	private void initHandler(){
		getMessagehandler = new HttpHandler(new HandlerCallback() {			
			public void mHandlerSuccess(Object msg, int what) {
				try {
					XmlForumMessage baseModel = new XmlForumMessage();
					String resultText = msg.toString();								
					ByteArrayInputStream bais = new ByteArrayInputStream(resultText.getBytes());
					List<XmlForumMessage> resultList = XmlUtils.streamText2ModelList(bais, baseModel);
					// A null result or a first row whose SysID is "noData" leaves the screen
					// unchanged, so an empty later page keeps the rows already shown.
					if (resultList==null||resultList.get(0).SysID.equals("noData")) {//如果无数据
						
					}else {
						tvShowNoData.setVisibility(View.GONE);
						lvDatalist.setVisibility(View.VISIBLE);
						// With the cursor still "0" the page becomes the whole list and gets a new
						// adapter; any other cursor appends to dataList and only tells the
						// existing adapter to refresh.
						if (MessageID.equals("0")) {
							dataList = resultList;
							messageAdapter = new ForumMessageAdapter(ForumMessageActivity.this,dataList);
							lvDatalist.setAdapter(messageAdapter);
							MessageID = resultList.get(resultList.size()-1).SysID;
						}else {//如果是上拉更多
							if (resultList.size()>0) {
								for (int i = 0; i < resultList.size(); i++) {
									dataList.add(resultList.get(i));
								}
								messageAdapter.notifyDataSetChanged();
								MessageID = resultList.get(resultList.size()-1).SysID;
								// The scroll is posted so that it runs after the list has laid out
								// its new rows, moving the view down by the current scroll offset
								// plus 100 dp in pixels.
								prsDataList.post(new Runnable() {
									public void run() {
										prsDataList.getRefreshableView().scrollBy(0,prsDataList.getScrollY()+CommFunClass.dip2px(ForumMessageActivity.this, 100));
									}
								});	
							}							
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The refresh indicator is ended here even when parsing failed, because the
				// exception is caught above.
				new ListViewRefresh().execute();
			}								
			// Network failures end here, and the pull-to-refresh state is ended as well.
			public void mHandlerFair(boolean isRequest){
				new ListViewRefresh().execute();
			}
		});
		
	}
	private void getForumMessage(){
		new Thread() {
			@Override
			public void run() {
				String resultText = null;
				int what = 1;
				try {
					if(NetworkUtils.getCacheNetState()){
						// UserID and the current cursor are encoded into the request XML and
						// appended to the URL path.
						BaseApplication baseApp = BaseApplication.getInstance();						
						Map<String, String> map = new HashMap<String, String>();
						map.put("UserID",baseApp.GetBaseAppConfig().getSysID());
						map.put("MessageID",MessageID);
						String requestXML = CommFunClass.getHttpRequestXML(map);
						String urlText = AppConstants.App_AppOprUrl + "Putong/getForumMessage/" + requestXML;				
						URL url = new URL(urlText);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						
						// As in the library list, what is 1 with the body on HTTP 200, -4 for
						// other statuses, -1 with no network and -3 on an exception.
						if (conn.getResponseCode() == 200) {
							InputStream inStream = conn.getInputStream();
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
				Message msg  = getMessagehandler.obtainMessage();
				msg.what = what;
				msg.obj = resultText;
				getMessagehandler.sendMessage(msg);
			}

		}.start();
	}
	
	//********************************************************************************************
	//异步任务结束后通知刷新控件完成刷新
	private class ListViewRefresh extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {			
			prsDataList.onRefreshComplete();
		}
		
	}
}
