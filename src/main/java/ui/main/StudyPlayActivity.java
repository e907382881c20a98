/*
 * Plays a stored practice script aloud as a sequence of speech entries, one list row per entry.
 * initData loads the practice from the local database, parses its speaker list, and splits the
 * script into lines. It matches each line's "name:" prefix to a speaker's voice, then
 * dealExpression cuts the line at bracketed pause tags into XmlStudyPlay entries held in playData.
 * Buttons and row taps post codes to uiPlayHandler: 0 stops, 1 starts, 2 advances and keeps
 * speaking, 3 advances and stops. The synthesizer callbacks post those codes when an utterance
 * ends, while speakHandler shades the spoken part of the current row; choosePosition is the shared
 * index into playData.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldevel.yuyin.TtsPlayActivity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyPlayListAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlPracticeList;
import data.entity.XmlStudyPlay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.baseform.WeburlActivity;

public class StudyPlayActivity extends TtsPlayActivity implements
		SpeechSynthesizerListener {

	/**
	 * Message codes for speakHandler: 1 selects the spoken range in the current row's text box, 2
	 * greys the synthesized prefix of that text.
	 */
	private static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	private static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;

	/* UI相关 */
	ScrollView svMain;
	/* 标题部分按钮 */
	TextView tvBack;
	TextView tvTitle;
	TextView tvMenu;
	TextView tvPlayType;
	/* 内容区域列表 */
	MyListView lvDatalist;

	Button ivStudyFr;
	Button ivStudyPlay;
	Button ivStudyRecord;
	Button ivStudyFf;

	/* 其他变量 */
	StudyPlayListAdapter studyplaylistAdapter;
	/*
	 * 当前选中第几条
	 */
	int choosePosition = 0;
	/**
	 * onSpeechFinish reads this: in mode 1 playback runs on to the next entry (message 2); in mode
	 * 2 the highlight moves on but playback stops (message 3), so the user can repeat the entry.
	 */
	int playType = 1;// 1：连读模式 2：跟读模式
	/**
	 * 全局变量
	 */
	/* 数据变量 */
	List<XmlStudyPlay> playData;
	/* 当前练习数据及问题信息 */
	XmlPracticeList practice;
	/* 当前操作节点 */
	Handler choosehandler = null;
	Handler uiPlayHandler;
	/**
	 * Set by startPlay and cleared by messages 0 and 3; the play button toggles on it, and message
	 * 2 is ignored while it is false.
	 */
	boolean IfPlayState = false;
	Handler speakHandler;
	/*********************************
	 * 通用变量
	 *******************************/
	String practiceid;
	/**
	 * Speakers parsed from practice.AnchorList; each PlayID is passed to the synthesizer as the
	 * speaker parameter for that speaker's lines.
	 */
	List<XmlAnchorList> anchorData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_play);
		initView();
		initClick();
		initHandler();

		initData();
		// Reports this practice as read, with read type "1", on a background thread; the response
		// is not used.
		AddRead(practiceid, "1");
		// Synthesizer setup is posted to run 100 ms later on the main thread, with this activity
		// as the listener for the speech callbacks below.
		new Handler().postDelayed(TtsRunable, 100);

	}

	Runnable TtsRunable = new Runnable() {
		@Override
		public void run() {
			initialTts("0", "5", StudyPlayActivity.this);
		}
	};

	private void initView() {
		svMain = (ScrollView) findViewById(R.id.svMain);
		this.lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
		ivStudyFr = (Button) findViewById(R.id.ivStudyFr);
		ivStudyPlay = (Button) findViewById(R.id.ivStudyPlay);
		ivStudyRecord = (Button) findViewById(R.id.ivStudyRecord);
		ivStudyFf = (Button) findViewById(R.id.ivStudyFf);

		/*
		 * 标题部分按钮
		 */
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Unlike the other views, this id is looked up in the com.zaldevel.im resource class.
		tvMenu = (TextView) findViewById(com.zaldevel.im.R.id.tvMenu);
		tvPlayType = (TextView) findViewById(R.id.tvPlayType);

	}

	private void initClick() {
		/*
		 * 标题部分按键
		 */
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help page URL is formatted with "2" and opened at its "#setting" fragment.
				String surl = String.format(BaseConstants.App_ShownewsUrl, "2");
				surl += "#setting";
				WeburlActivity.openUrl(StudyPlayActivity.this, surl, "应用帮助");
			}
		});
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops playback, then refetches the practice from the server; on success the list
				// is rebuilt from the refreshed data.
				uiPlayHandler.sendEmptyMessage(0);
				initPlayStudy();
			}
		});
		tvPlayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the label and playType change; the utterance in progress is unaffected and
				// the new mode applies at the next onSpeechFinish.
				if (playType == 1) {
					tvPlayType.setText("跟读模式");
					playType = 2;
				} else {
					tvPlayType.setText("连读模式");
					playType = 1;
				}
			}
		});
		ivStudyFf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scroll target is the row above the new selection, so one earlier row stays
				// visible: moving from 2 to 3 scrolls to the top of row 2. Playback is then
				// stopped with message 0.
				if (choosePosition < playData.size() - 1) {
					choosePosition++;
					studyplaylistAdapter.gotoPosition(choosePosition);

					LinearLayout layout = (LinearLayout) lvDatalist
							.getChildAt(choosePosition - 1);
					int iTop = layout.getTop();
					svMain.scrollTo(0, iTop);
					studyplaylistAdapter.notifyDataSetChanged();

					uiPlayHandler.sendEmptyMessage(0);
				}
			}
		});
		ivStudyFr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choosePosition > 0) {
					choosePosition--;
					studyplaylistAdapter.gotoPosition(choosePosition);
					// Mirrors fast-forward by scrolling to the row above the selection, except at
					// 0, where no row exists above: moving from 1 to 0 scrolls to row 0.
					int imovePos = choosePosition;
					if (choosePosition > 0) {
						imovePos = choosePosition - 1;
					}

					LinearLayout layout = (LinearLayout) lvDatalist
							.getChildAt(imovePos);
					int iTop = layout.getTop();
					svMain.scrollTo(0, iTop);
					studyplaylistAdapter.notifyDataSetChanged();

					uiPlayHandler.sendEmptyMessage(0);
				}
			}
		});
		ivStudyPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IfPlayState) {
					uiPlayHandler.sendEmptyMessage(0);
				} else {
					uiPlayHandler.sendEmptyMessage(1);
				}
			}
		});
		ivStudyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops playback and starts whatever activity handles the "FormStudyTest" action,
				// passing the current entry's text as "TestContext"; any exception, such as no
				// handler for the action, is swallowed.
				try {
					uiPlayHandler.sendEmptyMessage(0);
					Intent intent = new Intent();
					intent.setAction("FormStudyTest");
					intent.putExtra("TestContext",
							playData.get(choosePosition).Context);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
	}

	/*********************************************************
	 * 初使化Handler和相应操作
	 ********************************************************/
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		/**
		 * 主界面操作
		 */
		// 列表选中某一条时的处理
		choosehandler = new Handler() {
			// Posted by the adapter when a row is chosen: what is the new index and arg1 a scroll
			// offset, applied only when positive; playback is stopped afterwards.
			@Override
			public void handleMessage(Message msg) {
				choosePosition = msg.what;
				if (msg.arg1 > 0) {
					svMain.scrollTo(0, msg.arg1);
				}
				studyplaylistAdapter.notifyDataSetChanged();
				uiPlayHandler.sendEmptyMessage(0);
			}
		};
		uiPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Dropping queued message 2 keeps a pending pause from startPlay from
					// advancing playback after a stop.
					uiPlayHandler.removeMessages(2);
					IfPlayState = false;
					mSpeechSynthesizer.stop();
					ivStudyPlay
							.setBackgroundResource(R.drawable.image_study_play);
				} else if (msg.what == 1) {
					ivStudyPlay
							.setBackgroundResource(R.drawable.image_study_pause);
					startPlay();
				} else if (msg.what == 2 && IfPlayState) {
					choosePosition++;
					studyplaylistAdapter.gotoPosition(choosePosition);

					studyplaylistAdapter.notifyDataSetChanged();

					LinearLayout layout = (LinearLayout) lvDatalist
							.getChildAt(choosePosition - 1);
					int iTop = layout.getTop();
					svMain.scrollTo(0, iTop);

					startPlay();
				} else if (msg.what == 3) {
					choosePosition++;
					studyplaylistAdapter.gotoPosition(choosePosition);

					studyplaylistAdapter.notifyDataSetChanged();

					LinearLayout layout = (LinearLayout) lvDatalist
							.getChildAt(choosePosition - 1);
					int iTop = layout.getTop();
					svMain.scrollTo(0, iTop);

					IfPlayState = false;
					mSpeechSynthesizer.stop();
					ivStudyPlay
							.setBackgroundResource(R.drawable.image_study_play);
				}
			}
		};
		speakHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				// The row's text box is found by child index choosePosition in the list.
				EditText edtContext = (EditText) lvDatalist.getChildAt(
						choosePosition).findViewById(R.id.edtContext);
				switch (what) {
				case UI_CHANGE_INPUT_TEXT_SELECTION:
					// arg1 is the speech progress; the selection is applied only when it fits in
					// the text.
					if (msg.arg1 <= edtContext.getText().length()) {
						edtContext.setSelection(0, msg.arg1);
					}
					break;
				case UI_CHANGE_SYNTHES_TEXT_SELECTION:
					// The span is rebuilt from plain text each time, so only the current prefix is
					// grey: progress 4 greys the first four characters.
					SpannableString colorfulText = new SpannableString(
							edtContext.getText().toString());
					if (msg.arg1 <= colorfulText.toString().length()) {
						colorfulText.setSpan(new ForegroundColorSpan(
								Color.GRAY), 0, msg.arg1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						edtContext.setText(colorfulText);
					}
					break;
				}
			};
		};
	}

	private void startPlay() {
		try {
			// A marker entry is not spoken: after its pause, without blocking the thread, message 2
			// moves playback to the next entry, the highlight with it; a marker in the last entry
			// ends playback with message 0.
			if (playData.get(choosePosition).Context.equals("开始停顿")) {
				CommFunClass.showLongToast("开始停顿一会");
				IfPlayState = true;
				uiPlayHandler.sendEmptyMessageDelayed(choosePosition == playData.size() - 1 ? 0 : 2, playData.get(choosePosition).Sleep);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The entry's PlayID selects the voice and volume is set to "9" before each entry; a
		// negative speak result only shows a toast, and IfPlayState stays true.
		IfPlayState = true;
		String text = playData.get(choosePosition).Context;
		String playid = playData.get(choosePosition).PlayID;
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, playid);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
		int result = mSpeechSynthesizer.speak(text);
		if (result < 0) {
			CommFunClass.showLongToast("播放失败！");
		}
	}

	/*******************************************************
	 * 初使化其他数据和相应操作
	 *******************************************************/
	private void initData() {

		// The "SysID" extra is the key of the practice row in the local database.
		practiceid = this.getIntent().getStringExtra("SysID");
		practice = PracticelistDBUtil.getInstance(this).getid(practiceid);

		// musicId is a base-class field, taken from the practice's MuiscID.
		musicId = practice.MuiscID;

		anchorData = new ArrayList<XmlAnchorList>();
		// AnchorList holds entries separated by ";", each "SysID,AnchorName,PlayID,PlayName";
		// "a,b,c,d;e,f,g,h" yields two speakers.
		String[] slList = practice.AnchorList.split(";");
		for (int i = 0; i < slList.length; i++) {
			String[] slValue = slList[i].split(",");
			XmlAnchorList xmldata = new XmlAnchorList();
			xmldata.SysID = slValue[0];
			xmldata.AnchorName = slValue[1];
			xmldata.PlayID = slValue[2];
			xmldata.PlayName = slValue[3];
			anchorData.add(xmldata);
		}

		playData = new ArrayList<XmlStudyPlay>();
		// Line endings are normalised and doubled breaks collapsed in one pass, so three breaks in
		// a row become two and split yields one empty line.
		String playContext = practice.Context.replace("\r\n", "\n");
		playContext = playContext.replace("\n\n", "\n");
		String[] ps = playContext.split("\n");
		for (int i = 0; i < ps.length; i++) {

			// With several speakers, each line must begin "name:" with an ASCII or full-width
			// colon. The name is compared after turning ASCII commas and semicolons into
			// full-width ones, since those characters delimit AnchorList. An unmatched name falls
			// back to the first speaker; a line with neither colon makes substring throw, and it
			// is logged and skipped.
			if (anchorData.size() > 1) {
				String sContext = ps[i];
				try {
					int iAnchor = sContext.indexOf(":");
					String sAnchor = "";
					String sPlayText = "";
					if (iAnchor == -1) {
						iAnchor = sContext.indexOf("：");
						sAnchor = sContext.substring(0, iAnchor);
						// replace removes every occurrence of the prefix, not only the leading
						// one: "A：hi A：" leaves "hi ".
						sPlayText = sContext.replace(sAnchor + "：", "");
					} else {
						sAnchor = sContext.substring(0, iAnchor);
						sPlayText = sContext.replace(sAnchor + ":", "");
					}

					int getPlayIndex = 0;
					for (int j = 0; j < anchorData.size(); j++) {
						if (sAnchor.replace(",", "，").replace(";", "；").equals(anchorData.get(j).AnchorName)) {
							getPlayIndex = j;
							break;
						}
					}

					getStudyPlayList(StudyPlayActivity.this, sPlayText,
							anchorData.get(getPlayIndex).PlayID);
				} catch (Exception e) {
					String log = e.getMessage();
					CommFunClass.LogE(log);
				}
			} else {
				// With a single speaker the whole line, prefix included, is read in that speaker's
				// voice.
				String sContext = ps[i];
				getStudyPlayList(StudyPlayActivity.this, sContext, anchorData
						.get(0).PlayID);
			}

		}

		// 初使化显示列表
		studyplaylistAdapter = new StudyPlayListAdapter(this, playData,
				choosehandler);
		// The adapter gets choosehandler so row taps reach this activity.
		lvDatalist.setAdapter(studyplaylistAdapter);
	}

	/**
	 * 获取最新练习信息
	 */
	private void initPlayStudy() {
		final HttpHandler testlisthandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(final Object obj, final int returnCode) {
				try {
					// The response XML is parsed into practice rows; "$" is turned back into CRLF
					// breaks before each row is written to the database. A null list leaves
					// everything unchanged.
					XmlPracticeList dataXML = new XmlPracticeList();
					ByteArrayInputStream is = new ByteArrayInputStream(obj
							.toString().getBytes());
					List<XmlPracticeList> getList = XmlUtils
							.streamText2ModelList(is, dataXML);
					if (getList != null) {
						for (int i = 0; i < getList.size(); i++) {
							getList.get(i).Context = getList.get(i).Context
									.replace("$", "\r\n");
							PracticelistDBUtil.getInstance(StudyPlayActivity.this)
									.updateDB(getList.get(i));
						}
						// This rebuilds playData and the adapter from the refreshed database row.
						// The new adapter starts at the first entry, and so does choosePosition.
						choosePosition = 0;
						StudyPlayActivity.this.initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void mHandlerFair(final boolean ifHideProgress) {
			}
		});

		// Result codes: 1 success, -1 no network, -4 non-200 reply, -3 exception. A message is
		// always sent, with the body or null.
		new Thread() {
			public void run() {
				int iReturnCode = 1;
				String inputStr = null;
				try {
					if (NetworkUtils.getCacheNetState()) {

						Map<String, String> mapPost = new HashMap<String, String>();

						// The request is keyed by StudyID, and the parameters are encoded into the
						// URL path by getHttpRequestXML; the POST sends no body.
						mapPost.put("SysID", practice.StudyID);
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/getPracticeInfo/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// 如果返回值正常，数据在网络中是以流的形式得到服务端返回的数据
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream(); // 获取输入流
							inputStr = CommFunClass.getUTF8String(inputStream);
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
				Message httpMessage = testlisthandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;

				testlisthandler.sendMessage(httpMessage);
			}
		}.start();
	}

	/**
	 * 分析数据信息
	 */
	public void getStudyPlayList(Context context, String str, String playid) {

		// Matches one bracketed run containing no "]", such as "[1秒]".
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]",
				Pattern.CASE_INSENSITIVE);

		try {
			// A leading pause tag gets the marker text prepended, so dealExpression finds the tag
			// past position 0 and emits a marker entry that carries the pause. "[2秒]hello" yields
			// the marker with Sleep 2000, then "hello" with Sleep 0.
			if (str.indexOf("[0.5秒]") == 0) {
				str = "开始停顿" + str;
			} else if (str.indexOf("[1秒]") == 0) {
				str = "开始停顿" + str;
			} else if (str.indexOf("[2秒]") == 0) {
				str = "开始停顿" + str;
			} else if (str.indexOf("[5秒]") == 0) {
				str = "开始停顿" + str;
			}

			dealExpression(context, str, sinaPatten, playid);
		} catch (Exception e) {
			// Entries added before a failure stay in playData.
			Log.e("dealExpression", e.getMessage());
		}
	}

	/**
	 * 分析数据信息
	 * 
	 * @param context
	 * @param dealStr
	 * @param patten
	 * @param playid
	 */
	public void dealExpression(Context context, String dealStr, Pattern patten,
			String playid) throws Exception {
		// Only the first bracketed tag is examined; a tag at the start (start 0) is dropped and the
		// rest handled, and a tag that is not one of the four known pauses ends an entry with Sleep 0.
		Matcher matcher = patten.matcher(dealStr);
		if (matcher.find()) {
			String MatcherString = matcher.group();
			if (matcher.start() > 0) {
				String value = MatcherString.substring(1,
						MatcherString.length() - 1);
				// Tags other than the four pauses leave 0: "a[0.5秒]b" gives "a" with Sleep 500 and
				// "b" with Sleep 0.
				int playTime = 0;
				if (!TextUtils.isEmpty(value)) {
					if (value.equals("0.5秒")) {
						playTime = 500;
					} else if (value.equals("1秒")) {
						playTime = 1000;
					} else if (value.equals("2秒")) {
						playTime = 2000;
					} else if (value.equals("5秒")) {
						playTime = 5000;
					}
				}
				int endmatcher = matcher.start();
				String playText = dealStr.substring(0, endmatcher);

				XmlStudyPlay xmlplay = new XmlStudyPlay();
				// SysID is the size before adding, so it equals the entry's index in playData.
				xmlplay.SysID = playData.size();
				xmlplay.Context = playText;
				xmlplay.PlayID = playid;
				xmlplay.Sleep = playTime;
				xmlplay.IsChe = 0;
				playData.add(xmlplay);

				int end = matcher.start() + MatcherString.length();
				String dealText = dealStr.substring(end);
				// A trailing tag adds no extra entry: "a[1秒]" yields only "a" with Sleep 1000.
				if (!TextUtils.isEmpty(dealText)) {
					dealExpression(context, dealText, patten, playid);
				}
			} else {
				String dealText = dealStr.substring(MatcherString.length());
				if (!TextUtils.isEmpty(dealText)) {
					dealExpression(context, dealText, patten, playid);
				}
			}
		} else {
			XmlStudyPlay xmlplay = new XmlStudyPlay();
			xmlplay.SysID = playData.size();
			xmlplay.Context = dealStr;
			xmlplay.PlayID = playid;
			xmlplay.Sleep = 0;
			xmlplay.IsChe = 0;
			playData.add(xmlplay);
		}
	}

	/**
	 * 添加读取历史
	 */
	private void AddRead(final String readid, final String readtype) {
		// The read record carries the user's SysID from the app config as CreateID;
		// getResponseCode is called only to send the request.
		new Thread() {
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig appcon = BaseApplication.getInstance()
								.GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("ReadType", readtype);
						mapPost.put("RelateID", readid);
						mapPost.put("CreateID", appcon.getSysID());
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Zhuchi/AddRead/"
								+ CommFunClass.getHttpRequestXML(mapPost);

						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						conn.getResponseCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onSpeechFinish(String utteranceId) {
		// In continuous mode the entry's Sleep is waited out with Thread.sleep on the callback's
		// thread, then message 2 speaks the next entry; after the last entry, message 0 stops.
		if (playType == 1) {
			if (choosePosition < playData.size() - 1) {
				try {
					if (playData.get(choosePosition).Sleep > 0) {
						Thread.sleep(playData.get(choosePosition).Sleep);
					}
					uiPlayHandler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				uiPlayHandler.sendEmptyMessage(0);
			}
		} else {
			// In follow-read mode message 3 moves the highlight on and stops; after the last
			// entry, message 0 stops.
			if (choosePosition < playData.size() - 1) {
				uiPlayHandler.sendEmptyMessage(3);
			} else {
				uiPlayHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onSynthesizeStart(String utteranceId) {
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data,
			int progress) {
		// Synthesis progress becomes arg1 for greying; the rows are changed only inside
		// speakHandler.
		speakHandler.sendMessage(speakHandler.obtainMessage(
				UI_CHANGE_SYNTHES_TEXT_SELECTION, progress, 0));
	}

	@Override
	public void onSynthesizeFinish(String utteranceId) {

	}

	@Override
	public void onSpeechStart(String utteranceId) {

	}

	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
		// Speech progress becomes arg1 for selecting the spoken range of the current row.
		speakHandler.sendMessage(speakHandler.obtainMessage(
				UI_CHANGE_INPUT_TEXT_SELECTION, progress, 0));
	}

	@Override
	public void onError(String utteranceId, SpeechError error) {
	}
}
