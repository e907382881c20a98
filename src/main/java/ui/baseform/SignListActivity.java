/*
 * Shows a monthly sign-in calendar for the current user and lets them sign in for today. onCreate
 * binds the views, sets up the click listeners and builds the response handlers, then starts three
 * background threads. Each thread POSTs an XML-encoded parameter map to a server path and hands
 * the status code and response body to its HttpHandler. getSignData turns the sign-list response
 * into one cell per day of the month plus a trailing summary cell, shared through currentData and
 * slAdapter. A successful sign-in updates today's cell and the signed-day counter; that counter
 * lives in getSignDayNum and is only raised through the setSignDayNum handler.
 */
package ui.baseform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.im.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyGridView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlSignList;
import com.zaldevel.xmlparser.XmlUtils;

import im.adapter.SignListAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignListActivity extends BaseActivity {

	TextView tvBack;
	TextView tvIfSign;
	TextView tvToDay;
	TextView tvSignDayNum;
	TextView tvSignAd;

	ImageTextButton BtnSignDisp;
	ImageTextButton BtnSignOk;
	MyGridView mgvSignList;

	SignListAdapter slAdapter;
	/**
	 * One entry per day of the current month in day order, followed by the summary entry. It is
	 * replaced wholesale when the sign list arrives and indexed by day minus one when today is
	 * signed.
	 */
	List<XmlSignList> currentData = new ArrayList<XmlSignList>();

	/**
	 * Each message it receives raises getSignDayNum by one and shows it. It is also passed to the
	 * adapter, and it gets a message after a successful sign-in.
	 */
	public Handler setSignDayNum = null;
	/**
	 * Number of days signed this month. It is set from the length of the sign list and raised by
	 * one per setSignDayNum message.
	 */
	int getSignDayNum = 0;

	HttpHandler getIfDaySignhandler = null;
	HttpHandler getSignListhandler = null;
	HttpHandler setSignDayhandler = null;
	HttpHandler getSignAdhandler = null;
	/**
	 * Read once when the activity is constructed. Its system ID is the UserID sent to the
	 * user-specific endpoints.
	 */
	BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_signlist);

		initView();
		initClick();
		// The handlers must exist before the request threads start, because each thread posts its
		// result through its handler field and would find it null otherwise.
		initHandler();
		// The three requests run in parallel and their responses can arrive in any order. Each
		// response updates different views, except that the sign list also sets the counter label.
		getIfDaySign();
		getSignList();
		getSignAd();

	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvIfSign = (TextView) findViewById(R.id.tvIfSign);
		tvToDay = (TextView) findViewById(R.id.tvToDay);
		tvSignDayNum = (TextView) findViewById(R.id.tvSignDayNum);
		tvSignAd = (TextView) findViewById(R.id.tvSignAd);
		BtnSignDisp = (ImageTextButton) findViewById(R.id.BtnSignDisp);
		BtnSignOk = (ImageTextButton) findViewById(R.id.BtnSignOk);
		mgvSignList = (MyGridView) findViewById(R.id.mgvSignList);

		// The date pattern puts literal prefix text before yyyy-MM-dd, so the label shows that
		// prefix followed by today's date.
		tvToDay.setText(CommFunClass
				.getDateFarmat(new Date(), "今天:yyyy-MM-dd"));
	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BtnSignDisp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sends the request. The screen switches to the signed state once the server
				// returns a value other than "false".
				setSignDay();
			}
		});

		tvSignAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// no ad loaded yet
				if (v.getTag() == null) {
					return;
				}
				// The tag holds the raw ad value in the form id#title. Part 0 fills the news URL
				// template and part 1 becomes the page title; for a tag "42#Offer", the URL is
				// App_ShownewsUrl formatted with "42".
				String[] slUrl = v.getTag().toString().split("#");
				String purl = String.format(
						BaseConstants.App_ShownewsUrl, slUrl[0]);
				WeburlActivity.openUrl(SignListActivity.this,
						purl,
						slUrl[1]);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {

		// Created on the UI thread during onCreate, so the counter and its label change only on
		// that thread.
		setSignDayNum = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getSignDayNum++;
				tvSignDayNum.setText(getSignDayNum + "");
			}
		};

		getSignAdhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					// The literal "false" means there is no ad. Any other value is kept as the
					// view tag for the click handler, and the part after '#' becomes the label
					// text.
					if (returnXML != null
							&& !returnXML.Return.equals("false")) {
						String[] slUrl = returnXML.Return.split("#");
						tvSignAd.setTag(returnXML.Return);
						tvSignAd.setText(slUrl[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
			}
		});

		getIfDaySignhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					if (returnXML != null) {
						// A Return of "1" means today is already signed, so the signed text is
						// shown and the sign button is swapped for the done button. Any other
						// value shows the unsigned state.
						if (returnXML.Return.equals("1")) {
							tvIfSign.setText(getString(R.string.from_signlist_signok));
							BtnSignDisp.setVisibility(View.GONE);
							BtnSignOk.setVisibility(View.VISIBLE);
						} else {
							tvIfSign.setText(getString(R.string.from_signlist_signdisp));
							BtnSignDisp.setVisibility(View.VISIBLE);
							BtnSignOk.setVisibility(View.GONE);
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

		setSignDayhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					if (returnXML != null) {
						// The server returns "false" on failure; otherwise it returns the number
						// of coins granted, which is shown in the toast.
						if (returnXML.Return.equals("false")) {
							CommFunClass.showLongToast("签到失败！");
						} else {
							CommFunClass.showLongToast("签到成功，获得"
									+ returnXML.Return + "币");

							tvIfSign.setText(getString(R.string.from_signlist_signok));
							BtnSignDisp.setVisibility(View.GONE);
							BtnSignOk.setVisibility(View.VISIBLE);

							// Day d of the month sits at index d-1 in currentData, so on the 15th
							// index 14 is updated. Its title becomes the day number and it is
							// marked signed before the grid refreshes.
							int toDay = Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH);
							currentData.get(toDay - 1).Title = toDay + "";
							currentData.get(toDay - 1).IfSign = "true";
							slAdapter.notifyDataSetChanged();
							// The counter is raised through the handler rather than set directly,
							// so the same increment path is used everywhere.
							setSignDayNum.sendEmptyMessage(0);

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

		getSignListhandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					XmlUtils.streamText2Model(is, returnXML);

					if (returnXML != null) {
						// An empty Return means no days are signed. Otherwise it is a
						// comma-separated list of day numbers; "3,7,15" gives a count of 3.
						if (CommFunClass.IsEmpty(returnXML.Return)) {
							getSignDayNum = 0;
							currentData = getSignData(null);
						} else {
							String[] slSign = returnXML.Return.split(",");
							getSignDayNum = slSign.length;
							currentData = getSignData(slSign);
						}
						// A new adapter is built for every list response. It shares currentData
						// and the counter handler.
						slAdapter = new SignListAdapter(SignListActivity.this,
								currentData, setSignDayNum);
						mgvSignList.setAdapter(slAdapter);

						tvSignDayNum.setText(getSignDayNum + "");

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
	 * Builds maxDay day cells plus one summary cell. Example on the 15th of a 30-day month with
	 * slSign {"3","15"}: day 3 is signed and titled "3"; day 10 keeps the past-day title with
	 * white text and is unsigned; day 15 is signed and titled "15"; day 20 is titled "20" in gray.
	 * A null slSign leaves every day unsigned.
	 */
	private List<XmlSignList> getSignData(String[] slSign) {
		List<XmlSignList> getDataList = new ArrayList<XmlSignList>();

		int toDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int maxDay = CommFunClass.getCurrentMonthDay();

		for (int i = 1; i <= maxDay; i++) {
			XmlSignList dataXML = new XmlSignList();
			dataXML.Day = i + "";

			if (i < toDay) {
				dataXML.Title = "补";
				dataXML.FontColor = "#ffffff";
			} else if (i == toDay) {
				dataXML.Title = "今";
				dataXML.FontColor = "#ffffff";
			} else {
				dataXML.Title = i + "";
				dataXML.FontColor = "#9c9c9c";
			}

			// Each list entry must parse as an integer. A signed day replaces its marker title
			// with the day number.
			boolean bSign = false;
			if (slSign != null) {
				for (int j = 0; j < slSign.length; j++) {
					if (Integer.parseInt(slSign[j]) == i) {
						bSign = true;
						break;
					}
				}
			}

			if (bSign) {
				dataXML.IfSign = "true";
				dataXML.Title = i + "";
			} else {
				dataXML.IfSign = "false";
			}

			getDataList.add(dataXML);
		}

		// The summary cell has Day "99". It is marked signed only when the number of entries
		// equals the days in the month, for example 31 entries in a 31-day month.
		XmlSignList lastXML = new XmlSignList();
		lastXML.Day = "99";
		if (slSign != null) {
			if (maxDay == slSign.length) {
				lastXML.IfSign = "true";
			} else {
				lastXML.IfSign = "false";
			}
		} else {
			lastXML.IfSign = "false";
		}
		lastXML.FontColor = "#ffffff";
		getDataList.add(lastXML);

		return getDataList;
	}

	/**
	 * Asks whether today is already signed. Like the other request methods it runs off the UI
	 * thread, and every path through the try block ends in one posted message.
	 */
	private void getIfDaySign() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode;

				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appcon.getSysID());

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Main/IfDaySign/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST"); // GET / POST
						// The read timeout is 5000 ms.
						conn.setReadTimeout(5000);

						// The code posted in what is 1 with the UTF-8 body on HTTP 200, -4 for any
						// other HTTP status, -1 when the cached network state reports no network,
						// and -3 on any exception. obj is null for every code except 1.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass
									.getUTF8String(inputStream);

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

				Message httpMessage = getIfDaySignhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getIfDaySignhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Sends today's sign-in; setSignDayhandler receives the result.
	 */
	private void setSignDay() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode;

				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appcon.getSysID());

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Main/SignDay/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST"); // GET / POST
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass
									.getUTF8String(inputStream);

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

				Message httpMessage = setSignDayhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				setSignDayhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * Fetches the comma-separated list of signed days; getSignListhandler receives the result.
	 */
	private void getSignList() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode;

				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appcon.getSysID());

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Main/SignList/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST"); // GET / POST
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass
									.getUTF8String(inputStream);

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

				Message httpMessage = getSignListhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getSignListhandler.sendMessage(httpMessage);
			}
		}.start();
	}

	private void getSignAd() {
		new Thread() {
			public void run() {
				String inputStr = null;
				int iReturnCode;

				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						// The ad request is keyed by the app ID, not by the user.
						mapPost.put("AppID",
								BaseConstants.ServerAppID);

						String urlstr = BaseConstants.App_AppItfUrl
								+ "Main/getSignAd/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST"); // GET / POST
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass
									.getUTF8String(inputStream);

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

				Message httpMessage = getSignAdhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getSignAdhandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
