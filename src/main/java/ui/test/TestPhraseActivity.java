/*
 * Runs a spoken test over phrases loaded from a stored test record. The record's text is split
 * into phrases and shown in pages on a grid. A tap on the record button steps through the current
 * page, recognizing one phrase at a time, highlighting it, storing the recognized text on it and
 * then moving to the next. Message 1 on uiRecordHandler is the central step. Recognition results,
 * recognition errors and grid taps all lead back to it, and IfRecordState records whether the page
 * is idle, listening or finished.
 */
package ui.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.commclass.GlobalApp;

import com.baidu.speech.VoiceRecognitionService;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.adapter.PhraseRecordAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestPhraseActivity extends BaseActivity implements RecognitionListener {

	TestlistDBUtil TestDB;

	ImageView ivClose;

	TextView tvShowTime;
	TextView tvShowTitle;

	GridView gvContext;
	Button ivStudyRecord;

	/**
	 * Only runs runnableRecord after a delay; each step removes its callbacks first, so at most
	 * one pending stop exists.
	 */
	Handler recordHandler;
	Handler uiRecordHandler;
	PhraseRecordAdapter recordAdapter;
	Handler clickHandler;

	String testId = "";
	/**
	 * The current page's slice of phraseList, shared with the adapter; it holds the same objects,
	 * so Pinyin written here also changes phraseList entries.
	 */
	List<XmlPinyinList> recordData;
	/**
	 * Index in recordData of the phrase being recognized; a value equal to recordData.size() means
	 * the page is finished.
	 */
	int recordLen = -1;
	int showLength = 0;
	/**
	 * Current page, counted from 1; showLength is the page count.
	 */
	int showIndex = 1;
	/**
	 * Characters per phrase, taken from the last phrase parsed; it sets the grid columns, pageSize
	 * and the listening time.
	 */
	int phraseLen = 2;
	int pageSize = 32;

	List<XmlPinyinList> phraseList;
	XmlTestList testXML = new XmlTestList();

	/**
	 * 0 idle, 1 listening, 2 page finished.
	 */
	int IfRecordState = 0; // 语音识别状态

	private SpeechRecognizer speechRecognizer; // 语音识别

	// 初始化程序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_phrase);
		TestDB = TestlistDBUtil.getInstance(this);
		initView();
		initClick();
		initHandler();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending stop so runnableRecord cannot call into the destroyed recognizer.
		speechRecognizer.destroy();
		recordHandler.removeCallbacks(runnableRecord);
		super.onDestroy();
	}

	private void initView() {
		ivClose = (ImageView) findViewById(R.id.ivClose);
		tvShowTime = (TextView) findViewById(R.id.tvShowTime);
		tvShowTitle = (TextView) findViewById(R.id.tvShowTitle);
		gvContext = (GridView) findViewById(R.id.gvContext);
		ivStudyRecord = (Button) findViewById(R.id.ivStudyRecord);
	}

	@SuppressLint("HandlerLeak")
	private void initClick() {
		ivStudyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 0 restarts the page from its first phrase, state 1 ignores the tap, and
				// state 2 moves to the next page.
				if (IfRecordState == 0) {
					recordLen = 0;
					recordHandler.removeCallbacks(runnableRecord);
					uiRecordHandler.sendEmptyMessage(1);
				} else if (IfRecordState == 2) {
					// Pages wrap around, e.g. with showLength 3 they go 1, 2, 3, 1.
					if (showIndex == showLength) {
						showIndex = 1;
					} else {
						showIndex++;
					}
					recordData = new ArrayList<XmlPinyinList>();
					for (int i = 0; i < pageSize; i++) {
						// With pageSize 32 and showIndex 2 this reads indexes 32 to 63; indexes
						// past the list end are skipped, so the last page can be shorter.
						int getIndex = (showIndex - 1) * pageSize + i;
						if (getIndex < phraseList.size()) {
							recordData.add(phraseList.get(getIndex));
						}
					}
					recordAdapter = new PhraseRecordAdapter(TestPhraseActivity.this, recordData, clickHandler,
							phraseLen);
					gvContext.setAdapter(recordAdapter);
					tvShowTitle.setText("第" + showIndex + "段/共" + showLength + "段");
					recordLen = 0;
					uiRecordHandler.sendEmptyMessage(1);
				}
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		clickHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the tapped grid position; its old result is cleared and recognition
				// restarts from that phrase.
				recordData.get(msg.what).Pinyin = "";
				recordHandler.removeCallbacks(runnableRecord);
				recordLen = msg.what;
				uiRecordHandler.sendEmptyMessage(1);
			}
		};

		recordHandler = new Handler();
		uiRecordHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					recordHandler.removeCallbacks(runnableRecord);
					IfRecordState = 0;
					speechRecognizer.stopListening();
					ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_00);
				} else if (msg.what == 1) {
					recordHandler.removeCallbacks(runnableRecord);
					// Only the phrase at recordLen is marked current; when recordLen is 0, every
					// result on the page is also cleared.
					for (int i = 0; i < recordData.size(); i++) {
						if (i == recordLen) {
							recordData.get(recordLen).IsPinyin = "OK";
						} else {
							recordData.get(i).IsPinyin = "";
						}
						if (recordLen == 0) {
							recordData.get(i).Pinyin = "";
						}
					}
					recordAdapter.notifyDataSetChanged();

					// The listening time grows with phrase length: 4500 ms for four characters,
					// 3500 for three, 2500 otherwise.
					if (recordLen < recordData.size()) {
						tvShowTime.setText("第 " + (recordLen + 1) + " 组");
						if (phraseLen == 4) {
							recordHandler.postDelayed(runnableRecord, 4500);
						} else if (phraseLen == 3) {
							recordHandler.postDelayed(runnableRecord, 3500);
						} else {
							recordHandler.postDelayed(runnableRecord, 2500);
						}

						IfRecordState = 1;

						// Every step starts a new session, so any session still running is
						// cancelled first.
						speechRecognizer.cancel();// 取消本次识别
						Intent intent = new Intent();
						bindParams(intent);
						// Replaces the "input" value that bindParams sets for this key.
						intent.putExtra("vad", "touch");

						speechRecognizer.startListening(intent);
					} else {
						recordHandler.removeCallbacks(runnableRecord);
						IfRecordState = 2;
						speechRecognizer.stopListening();
						ivStudyRecord.setBackgroundResource(R.drawable.test_go_on);
					}
				}
			}
		};
	}

	private void initData() {
		Intent intent = this.getIntent();
		testId = intent.getStringExtra("pid");

		// If no record matches, phraseList and recordData stay null, but the recognizer below is
		// still created.
		if (TestDB.isExist(testId, "2")) {
			testXML = TestDB.getid(testId, "2");
			phraseList = new ArrayList<XmlPinyinList>();
			// Each space-separated piece becomes one phrase, with its position as SysID.
			String[] slValue = testXML.Context.split(" ");
			for (int i = 0; i < slValue.length; i++) {
				phraseLen = slValue[i].length();
				XmlPinyinList xmldata = new XmlPinyinList();
				xmldata.SysID = i + "";
				xmldata.Context = slValue[i];
				xmldata.Pinyin = "";
				xmldata.IsPinyin = "";
				phraseList.add(xmldata);
			}

			if (phraseLen == 4) {
				gvContext.setNumColumns(2);
				pageSize = 16;
			} else if (phraseLen == 3) {
				gvContext.setNumColumns(3);
				pageSize = 24;
			} else {
				gvContext.setNumColumns(4);
				pageSize = 32;
			}

			// Rounds up, e.g. 40 phrases with pageSize 32 give 40 / 32 = 1, then 40 > 32 makes 2
			// pages.
			showLength = phraseList.size() / pageSize;
			if (phraseList.size() > showLength * pageSize) {
				showLength++;
			}

			recordData = new ArrayList<XmlPinyinList>();
			int len;
			// len is the smaller of the list size and the page size for this phrase length.
			if (phraseLen == 4) {
				if (phraseList.size() < 16) {
					len = phraseList.size();
				} else {
					len = 16;
				}
			} else if (phraseLen == 3) {
				if (phraseList.size() < 24) {
					len = phraseList.size();
				} else {
					len = 24;
				}
			} else {
				if (phraseList.size() < 32) {
					len = phraseList.size();
				} else {
					len = 32;
				}
			}

			for (int i = 0; i < len; i++) {
				recordData.add(phraseList.get(i));
			}
			recordAdapter = new PhraseRecordAdapter(this, recordData, clickHandler, phraseLen);
			gvContext.setAdapter(recordAdapter);

			tvShowTitle.setText("第" + showIndex + "段/共" + showLength + "段");
		}

		// The recognizer runs in the speech service component and reports back to this activity as
		// its listener.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,
				new ComponentName(this, VoiceRecognitionService.class));
		speechRecognizer.setRecognitionListener(this);
	}

	/**
	 * SDK内部的录音资源 设置一些音频参数
	 * 
	 * @param intent
	 */
	public void bindParams(Intent intent) {
		intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
		intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
		intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
		intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
		intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
		// The recording is written to outfile.pcm under GlobalApp.SDcardCommDir.
		intent.putExtra("outfile", GlobalApp.SDcardCommDir + "/OutFile/" + "outfile.pcm");
		intent.putExtra("sample", 16000);
		intent.putExtra("language", "cmn-Hans-CN");
		intent.putExtra("prop", 100021);
		intent.putExtra("nlu", "disable");
		intent.putExtra("vad", "input");
	}

	/**
	 * Ends listening when the time runs out; the recognizer then reports a result or an error, and
	 * either one moves the test on.
	 */
	private Runnable runnableRecord = new Runnable() {
		public void run() {
			speechRecognizer.stopListening();
		}
	};

	// =======================录音回调函数（重载方法）===================//

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		// Chooses one of nine volume icons, one step for each 1000 of rmsdB below 9000.
		if (rmsdB < 2000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_10);
		} else if (rmsdB < 3000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_20);
		} else if (rmsdB < 4000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_30);
		} else if (rmsdB < 5000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_40);
		} else if (rmsdB < 6000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_50);
		} else if (rmsdB < 7000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_60);
		} else if (rmsdB < 8000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_70);
		} else if (rmsdB < 9000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_80);
		} else if (rmsdB > 9000) {
			ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_90);
		}

	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		StringBuilder sb = new StringBuilder();
		// The numeric code is appended after the text in every case, so a code not listed is
		// logged with the code alone.
		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO:
			sb.append("音频问题");
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			sb.append("连接超时");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			sb.append("没有匹配的识别结果");
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			sb.append("权限不足");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			sb.append("网络问题");
			break;
		case SpeechRecognizer.ERROR_SERVER:
			sb.append("服务端错误");
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			sb.append("其它客户端错误");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			sb.append("没有语音输入");
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			sb.append("引擎忙");
			break;
		}
		sb.append(":" + error);
		CommFunClass.LogE("识别失败：" + sb.toString());

		// recordLen is not advanced, so message 1 listens for the same phrase again.
		uiRecordHandler.sendEmptyMessage(1);
	}

	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	@Override
	public void onResults(Bundle results) {
		// The candidates are joined through Arrays.toString with the brackets removed, e.g. ["a",
		// "b"] becomes "a, b".
		ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		final String getContext = Arrays.toString(nbest.toArray(new String[nbest.size()])).replace("[", "")
				.replace("]", "");// 将识别结果转换为字符串
		// Stores the text on the current phrase, advances recordLen and lets message 1 start the
		// next phrase or finish the page.
		new Handler() {
			public void handleMessage(Message msg) {
				recordData.get(recordLen).Pinyin = getContext;
				recordLen = recordLen + 1;
				uiRecordHandler.sendEmptyMessage(1);
			}
		}.sendEmptyMessage(0);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (nbest.size() > 0) {
			// Partial results are only logged.
			CommFunClass.LogE(Arrays.toString(nbest.toArray(new String[0])));
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	/*
	 * 打开测试窗口
	 */
	public static void openTest(Activity pActivity, String pid) {
		// initData reads the "pid" extra as the test id.
		Intent intent = new Intent(pActivity, TestPhraseActivity.class);
		intent.putExtra("pid", pid);
		pActivity.startActivity(intent);
	}
}
