/*
 * Shows the forum list: it first fills the list from the local database cache, then after one
 * second fetches the first page from the server and checks for new forum messages. Each request
 * runs on its own worker thread, which posts a result code and the response body to an
 * HttpHandler. The list callback either replaces the adapter on a fresh load (ForumID is "0") or
 * appends the page. It then stores the last row's ForumID as the paging cursor and hands the page
 * to pUpdateDBHandler, which writes it into the cache. The message callback sets or clears the
 * stored forum warning flag and swaps the menu icon to match.
 */
package ui.forum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumListAdapter;
import data.database.ForumDetailDBUtil;
import data.entity.XmlForumList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.ShowHintActivity;

public class FragmentForumList extends BaseFragment
{

	TextView tvMenu;

	TextView tvHint;

	LinearLayout layoutHint;

	MyListView lvDatalist;

	PullToRefreshScrollView prsDataList;

	ImageView ivForumAdd;

	HttpHandler getForumListhandler = null;

	HttpHandler messagehandler = null;

	ForumDetailDBUtil forumdetailDB;

	Handler pUpdateDBHandler;

	/**
	 * After a fresh server load, this is the very list given to the adapter, so adding to it and
	 * calling notifyDataSetChanged shows the new rows. Until then the adapter holds the database
	 * list instead.
	 */
	List<XmlForumList> forumDataList = new ArrayList<XmlForumList>();

	ForumListAdapter forumlistAdapter;

	/**
	 * Paging cursor sent as the "ForumID" post field. "0" asks for the first page; otherwise it
	 * holds the ForumID of the last row received, so after a page ending in "120" the next pull-up
	 * sends "120". Worker threads read it and the main thread writes it.
	 */
	String ForumID = "0";

	/**
	 * Posted once from onCreateView; it resets the cursor and starts both network requests.
	 */
	Runnable updateServerForumList = new Runnable() {

		@Override
		public void run()
		{
			FragmentForumList.this.getFirstForumList();
			FragmentForumList.this.getMessageNum();
		}
	};

	/**
	 * Posted with a 60000 ms delay, so the hint bar disappears one minute after the view is
	 * created.
	 */
	Runnable CloseHint = new Runnable() {
		@Override
		public void run()
		{
			layoutHint.setVisibility(View.GONE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View convertView = inflater.inflate(R.layout.forum_forumlist,
				container, true);
		// Must be set before initLocalForumList reads from it and before pUpdateDBHandler writes
		// to it.
		forumdetailDB = ForumDetailDBUtil.getInstance(getActivity());
		this.initView(convertView);
		this.initClick();
		this.initHandler();
		// The cached rows fill the screen while the first server request is still running.
		this.initLocalForumList();

		// The new Handler uses the calling main thread's looper, so both runnables run on the UI
		// thread.
		new Handler().postDelayed(updateServerForumList, 1000);
		new Handler().postDelayed(CloseHint, 60000);

		return convertView;
	}

	@Override
	public void onPause()
	{
		// Calls StopMuisc on whichever adapter is bound now: the cached one, or the one from the
		// last fresh load.
		if (forumlistAdapter != null)
			forumlistAdapter.StopMuisc();
		super.onPause();
	}

	private void initView(View mainView)
	{
		tvMenu = (TextView) mainView.findViewById(com.zaldevel.im.R.id.tvMenu);
		tvHint = (TextView) mainView.findViewById(R.id.tvHint);
		layoutHint = (LinearLayout) mainView.findViewById(R.id.layoutHint);
		lvDatalist = (MyListView) mainView.findViewById(R.id.lvDatalist);
		prsDataList = (PullToRefreshScrollView) mainView
				.findViewById(R.id.prsDataList);
		ivForumAdd = (ImageView) mainView.findViewById(R.id.ivForumAdd);
	}

	private void initClick()
	{
		tvHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ShowHintActivity
						.showhint(
								getActivity(),
								"1．回答悬赏积分的求教，可以获得悬赏分。\n2．回答任何求教，可以获得2个积分。 "
										+ "\n3．每个求教最多可以获得2次积分奖励。");
			}
		});

		// Opening the message screen clears the forum flag and restores the plain icon, undoing
		// the new-message icon set by messagehandler or initLocalForumList.
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						ForumMessageActivity.class);
				startActivity(intent);
				// 修改提示，通知
				AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
				Drawable drawableRight = getResources().getDrawable(
						R.drawable.nav_ic_forum);
				tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawableRight, null);
			}
		});

		ivForumAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Only logged-in users reach the add screen; everyone else gets a dialog whose
				// only action dismisses it.
				if (BaseApplication.getInstance().ifLogin())
				{
					Intent mIntent = new Intent(getActivity(),
							ForumLibrarylistActivity.class);
					startActivity(mIntent);
				}
				else
				{
					SweetAlertDialog pDialog = new SweetAlertDialog(
							getActivity(), SweetAlertDialog.NORMAL_TYPE);
					pDialog.setTitleText("登录提醒").setContentText("需要登录系统，我的->登录系统？")
							.setConfirmText("确定")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog)
								{
									sDialog.dismiss();
								}
							}).show();
				}
			}

		});

		// Pull-down restarts from the first page, and pull-up asks for the page after the cursor.
		// Both end through ListViewRefresh, which clears the pull indicator.
		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				FragmentForumList.this.getFirstForumList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				FragmentForumList.this.getForumList();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		// Created on the main thread, so sendMessage only queues the work. The cache writes run
		// after the current success callback returns, one update per row.
		pUpdateDBHandler = new Handler() {
			public void handleMessage(Message msg)
			{
				List<XmlForumList> dtList = (List<XmlForumList>) msg.obj;
				for (int i = 0; i < dtList.size(); i++)
				{
					forumdetailDB.update(dtList.get(i));
				}
			}
		};

		// Both callbacks finish by running ListViewRefresh, so the pull indicator is dismissed
		// after success, parse errors and failed requests alike.
		getForumListhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode)
			{
				try
				{
					XmlForumList dataXML = new XmlForumList();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					List<XmlForumList> dataList = XmlUtils
							.streamText2ModelList(is, dataXML);
					if (dataList != null)
					{
						// A first row whose ForumID is "noData" marks an empty page: the list,
						// cursor and cache all stay unchanged.
						if (!dataList.get(0).ForumID.equals("noData"))
						{
							// A "0" cursor means this response answers a fresh load, so the
							// adapter is rebuilt from this page alone.
							if (ForumID.equals("0"))
							{
								forumDataList = dataList;
								forumlistAdapter = new ForumListAdapter(
										getActivity(), dataList);
								lvDatalist.setAdapter(forumlistAdapter);
								// The next pull-up continues from the last row of this page.
								ForumID = dataList.get(dataList.size() - 1).ForumID;
							}
							else
							{
								if (dataList.size() > 0)
								{
									for (int i = 0; i < dataList.size(); i++)
									{
										forumDataList.add(dataList.get(i));
									}
									forumlistAdapter.notifyDataSetChanged();
									ForumID = dataList.get(dataList.size() - 1).ForumID;
									// Posted so it runs after the appended rows are laid out. It
									// scrolls by the current scroll offset plus the pixel value
									// dip2px gives for 100. For example, with scrollY 0 it moves
									// by just that 100 value in pixels.
									prsDataList.post(new Runnable() {

										@Override
										public void run()
										{
											prsDataList
													.getRefreshableView()
													.scrollBy(
															0,
															prsDataList
																	.getScrollY()
																	+ CommFunClass
																			.dip2px(
																					getActivity(),
																					100f));
										}
									});
								}
							}
							// 异步更新缓存
							Message httpMessage = pUpdateDBHandler
									.obtainMessage();
							httpMessage.obj = dataList;
							pUpdateDBHandler.sendMessage(httpMessage);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				new ListViewRefresh().execute();
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress)
			{
				new ListViewRefresh().execute();
			}
		});

		// A Return of "0" clears the forum flag. Any other value sets the flag, reads it back, and
		// shows the new-message icon. A failed request leaves the flag and icon unchanged.
		messagehandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode)
			{
				try
				{
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);
					if (returnXML != null)
					{
						if (returnXML.Return.equals("0"))
						{
							// 修改提示，通知
							AppWarnHelper
									.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
						}
						else
						{
							AppWarnHelper
									.InsetAppWarn(AppWarnHelper.AppWarnEnum.forum);

							if (AppWarnHelper
									.getAppWarn(AppWarnHelper.AppWarnEnum.forum))
							{
								Drawable drawableRight = getResources()
										.getDrawable(
												R.drawable.nav_ic_forum_new);
								tvMenu.setCompoundDrawablesWithIntrinsicBounds(
										null, null, drawableRight, null);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress)
			{
			}
		});
	}

	private void initLocalForumList()
	{
		List<XmlForumList> dtList = forumdetailDB.getList();
		forumlistAdapter = new ForumListAdapter(getActivity(), dtList);
		lvDatalist.setAdapter(forumlistAdapter);
		// 修改提示，通知
		if (AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum))
		{
			Drawable drawableRight = getResources().getDrawable(
					R.drawable.nav_ic_forum_new);
			tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawableRight, null);
		}
	}

	private void getFirstForumList()
	{
		// Resetting the cursor first makes the success callback treat the response as a fresh load
		// and replace the list.
		ForumID = "0";
		getForumList();
	}

	private void getForumList()
	{

		// Network I/O runs off the main thread. The result code is 1 with the body on HTTP 200, -4
		// for any other status, -1 when the cached network state reports no connection, and -3 on
		// any exception. obj is null for every code except 1.
		new Thread() {
			public void run()
			{
				String inputStr = null;
				int iReturnCode;
				try
				{
					if (NetworkUtils.getCacheNetState())
					{
						Map<String, String> mapPost = new HashMap<String, String>();
						// ForumID is read when the thread runs, so a change to the cursor made
						// before then is what the server receives.
						mapPost.put("ForumID", ForumID);
						// The parameters go into the URL through getHttpRequestXML; the POST sends
						// no body.
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/getForumList/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						// Only the read timeout is set to five seconds; the connect timeout keeps
						// the connection's default.
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200)
						{
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						}
						else
						{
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
				// Sending through the handler moves the code and body to the handler's thread,
				// where its callbacks touch the views.
				Message httpMessage = getForumListhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getForumListhandler.sendMessage(httpMessage);
			}
		}.start();

	}

	/**
	 * Same request pattern and result codes as getForumList, keyed on the logged-in user's SysID
	 * instead of the cursor.
	 */
	private void getMessageNum()
	{
		new Thread() {
			public void run()
			{
				String inputStr = null;
				int iReturnCode;
				try
				{
					if (NetworkUtils.getCacheNetState())
					{
						BaseAppConfig appCon = BaseApplication.getInstance()
								.GetBaseAppConfig();

						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/getForumMessageNum/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200)
						{
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						}
						else
						{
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
				Message httpMessage = messagehandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				messagehandler.sendMessage(httpMessage);
			}
		}.start();

	}
	

	/**
	 * doInBackground does nothing. onPostExecute runs on the UI thread after the callback that
	 * started the task, and that is where onRefreshComplete hides the pull indicator.
	 */
	private class ListViewRefresh extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			prsDataList.onRefreshComplete();
		}
	}
}
