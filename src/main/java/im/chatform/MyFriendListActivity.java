/*
 * Shows the signed-in user's friends in a pull-to-refresh list that loads one page at a time and
 * shows a friend count. onCreate finds the views and starts two background threads, one for the
 * count and one for the first page. Each thread posts a result code and the raw response to its
 * HttpHandler, whose callback parses the XML and updates the views. MyFriendID is a paging cursor:
 * "0" asks for the first page, and after each page it is set to the last row's SysID so the next
 * pull-up asks for the rows after it. Each page received is also handed to pUpdateDBHandler, which
 * writes it to the local friend database.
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

import im.adapter.MyFriendListAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendListActivity extends BaseActivity {
	TextView tvBack, tvNum, tvShowNoData;
	PullToRefreshScrollView prsDataList;
	MyListView lvFriendlist;

	HttpHandler getFriendhandler = null, getFriendNumhandler = null;
	FriendListDBUtil friendlistDB;
	MyFriendListAdapter myFriendAdapter;
	List<XmlFriendList> dataList;
	/**
	 * Paging cursor sent with each list request; "0" also makes the success callback build a new
	 * adapter instead of appending.
	 */
	String MyFriendID = "0";
	/**
	 * Number of rows asked for per request, sent as text in the PageSize parameter.
	 */
	int PageSize = 10;

	/**
	 * Writes each received page to friendlistDB one row at a time.
	 */
	Handler pUpdateDBHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_myfriendlist);

		friendlistDB = FriendListDBUtil.getInstance(this);

		initView();
		initClick();
		initHandler();

		// The two requests run on separate threads, so the count and the first page can arrive in
		// either order.
		getMyFriendNum();
		getMyFriend();
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvShowNoData = (TextView) findViewById(R.id.tvShowNoData);

		prsDataList = (PullToRefreshScrollView) findViewById(R.id.prsDataList);

		lvFriendlist = (MyListView) findViewById(R.id.lvFriendlist);

	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only pull-up loads more rows; the pull-down callback does nothing.
		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getMyFriend();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {

		pUpdateDBHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This is the page the success callback just parsed; for the first page it is the
				// same list object the adapter displays.
				List<XmlFriendList> getList = (List<XmlFriendList>) msg.obj;
				for (int i = 0; i < getList.size(); i++)
					friendlistDB.update(getList.get(i));
			}
		};

		getFriendhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlFriendList dataXML = new XmlFriendList();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					List<XmlFriendList> getList = XmlUtils.streamText2ModelList(
							is, dataXML);

					// A first row whose FriendID is "noData" means there are no rows to show; the
					// views and the cursor are then left unchanged.
					if (getList != null
							&& !getList.get(0).FriendID.equals("noData")) {

						tvShowNoData.setVisibility(View.GONE);
						lvFriendlist.setVisibility(View.VISIBLE);

						// Advancing the cursor: if a page's last row has SysID "57", the next
						// pull-up sends MyFriendID=57.
						if (MyFriendID.equals("0")) {
							dataList = getList;
							myFriendAdapter = new MyFriendListAdapter(
									MyFriendListActivity.this, dataList);
							lvFriendlist.setAdapter(myFriendAdapter);
							MyFriendID = getList.get(getList.size() - 1).SysID;
						} else {
							if (getList.size() > 0) {
								for (int i = 0; i < getList.size(); i++)
									dataList.add(getList.get(i));
								myFriendAdapter.notifyDataSetChanged();
								MyFriendID = getList.get(getList.size() - 1).SysID;
								// Posted to run later on the UI thread, after this callback
								// returns. It scrolls by the current offset plus 100 dp, so at
								// scrollY 300 it moves 300 + dip2px(100) pixels.
								prsDataList.post(new Runnable() {
									@Override
									public void run() {
										prsDataList
												.getRefreshableView()
												.scrollBy(
														0,
														prsDataList.getScrollY()
																+ CommFunClass
																		.dip2px(MyFriendListActivity.this,
																				100));
									}
								});
							}
						}

						// The database write goes through a message, so it runs after this
						// callback has finished updating the list.
						Message httpMessage = pUpdateDBHandler
								.obtainMessage();
						httpMessage.obj = getList;
						pUpdateDBHandler.sendMessage(httpMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This runs after both success and parse failure, so the pull-up spinner always
				// stops. Network failures stop it in mHandlerFair.
				new ListViewRefresh().execute();
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
				new ListViewRefresh().execute();
			}
		});

		getFriendNumhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					// A count of "0" leaves the label as it is; otherwise a Return of "12" shows
					// 共12位.
					if (returnXML != null && !returnXML.Return.equals("0")) {
						tvNum.setText("共" + returnXML.Return + "位");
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
	 * Fetches one page on a new thread. It always sends exactly one message: what is 1 with the
	 * body on HTTP 200, -4 on another status, -1 with no network, -3 on an exception. obj stays
	 * null unless the status was 200.
	 */
	private void getMyFriend() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;

				try {
					if (NetworkUtils.getCacheNetState())// 有网络连接
					{
						BaseApplication gApp = BaseApplication.getInstance();

						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", gApp.GetBaseAppConfig()
								.getSysID());
						// The cursor is read on this background thread, so it takes the value the
						// UI thread last set.
						mapPost.put("MyFriendID", MyFriendID);
						mapPost.put("PageSize", PageSize + "");
						// The parameters are encoded by getHttpRequestXML and appended to the URL
						// path; the POST itself sends no body.
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Friend/getMyFriendList/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = null;
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn
									.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);

							iReturnCode = 1;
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

				Message httpMessage = getFriendhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getFriendhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Same request flow and result codes as getMyFriend, with no paging parameters.
	 */
	private void getMyFriendNum() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode = 0;

				try {
					if (NetworkUtils.getCacheNetState())// 有网络连接
					{
						BaseApplication gApp = BaseApplication.getInstance();

						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", gApp.GetBaseAppConfig()
								.getSysID());
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Friend/getMyfriendNum/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = null;
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn
									.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);

							iReturnCode = 1;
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

				Message httpMessage = getFriendNumhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getFriendNumhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Does no background work; it exists so that onRefreshComplete runs in onPostExecute on the UI
	 * thread.
	 */
	private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			prsDataList.onRefreshComplete();
		}
	}
}
