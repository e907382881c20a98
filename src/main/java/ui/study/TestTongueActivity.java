/*
 * Runs a timed, line-by-line reading test over a poem or tongue twister loaded from the database,
 * using the speech recognizer to capture what the user reads. runnableStartTest asks recordHandler
 * to either record the first line or advance to the next one, then starts the once-per-second
 * runnableTime countdown. When the countdown runs out, or the button is pressed, recognition stops
 * and the recognized characters are laid onto the current line's Chinese characters. After the
 * last line, the entries marked not equal are tallied into a correct rate shown in a dialog. The
 * Handlers, the recognizer callbacks and the counters all share this activity's fields.
 */
package ui.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TestTongueActivity extends BaseActivity implements EventListener {

	/**
	 * Both come from the launching intent; TestType "8" titles the screen as a poem and "4" as a
	 * tongue twister, and both are passed to the database lookup.
	 */
	String TestId = "";
	String TestType = "";

	TextView tvBack;
	TextView tvTitle;
	TextView tvTestTitle;
	GridView gvTest;// 测试内容
	Button ivStartTest;// 录音按钮
	TextView tvShowTime;// 显示录音时间

	EventManager asr;
	/**
	 * Each asr.partial event overwrites final_result; ok_result is cleared only when a new line
	 * begins or the test restarts, so it collects every accepted segment of the current line in
	 * order.
	 */
	String final_result = ""; // 当前阶段识别结果
	String ok_result = ""; // 最终解析结果

	// 测试内容显示
	String[] contextList;// 测试的诗歌或绕口令
	ExamineTestContextAdapter testContextAdapter;
	XmlTestList XmlTest = new XmlTestList();

	/**
	 * showLength is the number of lines to read, and showIndex is the zero-based line currently
	 * shown.
	 */
	int showLength = 0;
	int showIndex = 0;
	/**
	 * showTime counts countdown ticks for the current line and is compared against contextTime,
	 * the per-line budget in whole seconds.
	 */
	int showTime = 0;
	int contextTime = 0;// 此测试内容的时间
	List<XmlPinyinList> recordContextData;
	Handler recordHandler;
	/**
	 * errorNum adds up across all lines and is reset only when the user chooses to test again.
	 */
	int errorNum = 0;
	/**
	 * While testState is 0, the next start records line one without advancing; runnableStartTest
	 * sets it to 1 afterwards.
	 */
	int testState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_testtongue);
		initView();
		initClick();
		initHandler();
		initData();

		// This delayed start is what begins the first line; nothing else triggers recording at
		// launch.
		showtimeHandler.postDelayed(runnableStartTest, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		asr.send("asr.cancel", "{}", null, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showtimeHandler.removeCallbacks(runnableTime);
		showtimeHandler.removeCallbacks(runnableStartTest);
		recordHandler.removeCallbacksAndMessages(null);

		// 发送取消事件
		asr.send("asr.cancel", "{}", null, 0, 0);
		// 卸载事件管理器
		asr.unregisterListener(this);
	}

	@Override
	public void onEvent(String name, String params, byte[] data, int offset, int length) {
		// Any payload the recognizer attaches to an event is only logged, not used for scoring.
		if (length > 0 && data.length > 0) {
			String logTxt = "";
			logTxt += ", 语义解析结果：" + new String(data, offset, length);
			CommFunClass.ShowErrorInfo(logTxt);
		}
		if (name.equals("asr.ready")) {
			CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
		} else if (name.equals("asr.begin")) {
			CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
		} else if (name.equals("asr.end")) {
			CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
			if (params != null && !params.isEmpty()) {
				CommFunClass.ShowErrorInfo("params :" + params);
			}
		} else if (name.equals("asr.partial")) {
			CommFunClass.ShowErrorInfo("识别临时识别结果");

			if (params != null && !params.isEmpty()) {
				CommFunClass.ShowErrorInfo("params :" + params);
			}

			final_result = CommFunYuyin.parseAsrPartialJsonData(params);
		} else if (name.equals("asr.finish")) {
			if (params != null && !params.isEmpty()) {
				CommFunClass.ShowErrorInfo("params :" + params);
			}

			// A partial result is added to ok_result only when the finish event parses as
			// successful; otherwise the segment's text is dropped.
			if (CommFunYuyin.parseAsrFinishJsonData(params)) {
				ok_result += final_result;
				CommFunClass.ShowErrorInfo("最终解析结果:" + ok_result);
			}
		}
	}

	private void initView() {

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTestTitle = (TextView) findViewById(R.id.tvTestTitle);
		gvTest = (GridView) findViewById(R.id.gvTest);
		ivStartTest = (Button) findViewById(R.id.ivStartTest);
		tvShowTime = (TextView) findViewById(R.id.tvShowTime);
		// 创建语音识别事件管理器
		asr = EventManagerFactory.create(this, "asr");
		// 注册事件监听
		asr.registerListener(this);
		
		// Rotating 3,600,000 degrees over 20,000,000 ms is 180 degrees per second, linear and
		// repeating, so the button spins steadily while recording.
		animation = new RotateAnimation(0.0f, 3600f * 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 设置动画

		animation.setDuration(20000000);// 设置动画持续时间
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
	}

	private void start() {
		CommFunYuyin.StartASR(getApplicationContext(), 0, false, false, asr);
	}

	RotateAnimation animation;// 引入监视动画

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivStartTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showTime = 0;
				tvShowTime.setText("");
				ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
				// Removing the pending tick stops the countdown from ending this line a second
				// time after the manual stop, and removing a pending start (the first one, or the
				// one the countdown set) keeps the next line from starting twice.
				showtimeHandler.removeCallbacks(runnableTime);
				showtimeHandler.removeCallbacks(runnableStartTest);
				animation.cancel();// 停止动画
				asr.send("asr.stop", null, null, 0, 0);

				int contextIndex = 0;
				// Recognized characters are matched by position to Hanzi entries only. If
				// ok_result has 3 characters and the line has 5 Hanzi, the last two get "空".
				for (int index = 0; index < recordContextData.size(); index++) {
					if (recordContextData.get(index).IsHanzi.equals("true")) {
						if (ok_result.length() > contextIndex) {
							String showText = "" + ok_result.charAt(contextIndex);
							recordContextData.get(index).TContext = showText;
						} else {
							recordContextData.get(index).TContext = "空";
						}

						contextIndex++;
					}
				}
				testContextAdapter.notifyDataSetChanged();
				// 开始下一轮
				showtimeHandler.postDelayed(runnableStartTest, 100);
			}
		});
	}

	private void initData() {

		TestId = getIntent().getStringExtra("TestId");
		TestType = getIntent().getStringExtra("TestType");
		// Any other TestType leaves the title unchanged.
		if (TestType.equals("8")) {
			tvTitle.setText("诗歌");
		} else if (TestType.equals("4")) {
			tvTitle.setText("绕口令");
		}

		XmlTest = TestlistDBUtil.getInstance(this).getid(TestId, TestType);
		// Windows line endings are turned into "\n" and doubled newlines are collapsed, so blank
		// lines between verses do not become lines to read.
		String contextStry = XmlTest.Context.replace("\r\n", "\n").replace("\n\n", "\n");

		// String.split drops trailing empty strings, so a final newline adds no extra line.
		contextList = contextStry.split("\n");// 按行拆分为多个题目
		showLength = contextList.length;
		tvTestTitle.setText((showIndex + 1) + "/" + showLength);
		recordContextData = new ArrayList<XmlPinyinList>();
		String contextLong = contextList[showIndex];
		for (int index = 0; index < contextLong.length(); index++) {
			XmlPinyinList xmlPinyinList = new XmlPinyinList();
			xmlPinyinList.SysID = "" + index;
			xmlPinyinList.Context = "" + contextLong.charAt(index);
			xmlPinyinList.Pinyin = CommFunClass.toPinYin(contextLong.charAt(index));
			// A character gets IsHanzi "true" only when toPinYin returns a non-empty value.
			// Punctuation that yields no pinyin is shown but never receives recognized text.
			if (CommFunClass.IsEmpty(xmlPinyinList.Pinyin)) {
				xmlPinyinList.IsHanzi = "false";
			} else {
				xmlPinyinList.IsHanzi = "true";
			}
			recordContextData.add(xmlPinyinList);
		}
		// Half a second per character, counting punctuation, truncated: a 15-character line gets
		// 15*500/1000 = 7 seconds.
		contextTime = recordContextData.size() * 500 / 1000;// 每个字0.5秒
		testContextAdapter = new ExamineTestContextAdapter(this, recordContextData);
		gvTest.setAdapter(testContextAdapter);
	}

	private void initHandler() {
		recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The first run records the first line, however many lines there are. Later runs
				// take this branch only while another line follows the current one. After the last
				// line the remaining errors are counted and the result dialog is shown instead of
				// recording again.
				if (msg.what == 0 || showLength > (showIndex + 1)) {
					// Message 1 scores the line just finished, then rebuilds the entries and a new
					// adapter for the next line, the same way initData builds line one.
					if (msg.what == 1) {
						testContextAdapter.notifyDataSetChanged();
						for (int index = 0; index < recordContextData.size(); index++) {
							if (recordContextData.get(index).IsEqual.equals("false")) {
								errorNum++;
							}
						}
						// 继续下一个
						final_result = "";
						ok_result = "";
						showIndex++;
						tvTestTitle.setText((showIndex + 1) + "/" + showLength);
						recordContextData = new ArrayList<XmlPinyinList>();
						String contextLong = contextList[showIndex];
						for (int index = 0; index < contextLong.length(); index++) {
							XmlPinyinList xmlPinyinList = new XmlPinyinList();
							xmlPinyinList.SysID = "" + index;
							xmlPinyinList.Context = "" + contextLong.charAt(index);
							xmlPinyinList.Pinyin = CommFunClass.toPinYin(contextLong.charAt(index));
							if (CommFunClass.IsEmpty(xmlPinyinList.Pinyin)) {
								xmlPinyinList.IsHanzi = "false";
							} else {
								xmlPinyinList.IsHanzi = "true";
							}
							recordContextData.add(xmlPinyinList);
						}

						contextTime = recordContextData.size() * 500 / 1000;
						testContextAdapter = new ExamineTestContextAdapter(TestTongueActivity.this,
								recordContextData);
						gvTest.setAdapter(testContextAdapter);
					}
					// Both branches end here: the icon and spinning show that recording is active,
					// and recognition starts for the line now displayed.
					ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
					ivStartTest.startAnimation(animation);// 开始监视

					// 开始录音
					start();
				} else {
					showtimeHandler.removeCallbacks(runnableTime);// 最后一行已评分，不再计时
					for (int index = 0; index < recordContextData.size(); index++) {
						if (recordContextData.get(index).IsEqual.equals("false")) {
							errorNum++;
						}
					}

					// The denominator is the number of Chinese characters in the text, the ones every
					// line is tested on (punctuation and line breaks are never wrong and not
					// counted), and errorNum counts the entries whose IsEqual is "false" on every
					// line. With 5 errors in 200 characters, w = 2.5 and the correct rate is 97.5.
					double w = errorNum * 100.0 / XmlTest.Context.replaceAll("[^\u4e00-\u9fa5]", "").length();
					BigDecimal b = new BigDecimal(w);
					// The error percentage is rounded half-up to two decimals before subtracting.
					// For example, 3 errors in 7 characters gives 42.857…, which becomes 42.86,
					// for a correct rate of 57.14.
					double f = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					double correctRate = 100 - f;

					new SweetAlertDialog(TestTongueActivity.this, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("测试结果")
							.setContentText("测试完成(正确率：" + correctRate + "%)，需要重新测试吗？")
							.setCancelText("结束").setConfirmText("测试").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {
									finish();
									dialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// Resetting testState to 0 makes the next start send message
									// 0, and initData reloads line one, so the test replays from
									// the beginning.
									showIndex = 0;
									testState = 0;
									errorNum = 0;
									final_result = "";
									ok_result = "";
									initData();
									showtimeHandler.postDelayed(runnableStartTest, 10);
									sDialog.dismiss();
								}
							}).show();
				}

			}
		};
	}

	Handler showtimeHandler = new Handler();
	/**
	 * Message 0 records the current line as is, while message 1 advances first. Either way the
	 * countdown starts one second later.
	 */
	private Runnable runnableStartTest = new Runnable() {

		@Override
		public void run() {
			if (testState == 0) {
				recordHandler.sendEmptyMessage(0);
				testState = 1;
			} else {
				recordHandler.sendEmptyMessage(1);
			}
			showtimeHandler.postDelayed(runnableTime, 1000);
		}
	};

	private Runnable runnableTime = new Runnable() {

		@Override
		public void run() {
			showTime++;
			// With contextTime 7, the ticks show 6 down to 0 remaining, and the eighth tick stops
			// recording. With contextTime 0, the first tick stops at once.
			if (showTime > contextTime) {
				showTime = 0;
				tvShowTime.setText("");
				ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
				showtimeHandler.removeCallbacks(runnableTime);
				animation.cancel();// 停止动画
				asr.send("asr.stop", null, null, 0, 0);

				int contextIndex = 0;
				for (int index = 0; index < recordContextData.size(); index++) {
					if (recordContextData.get(index).IsHanzi.equals("true")) {
						if (ok_result.length() > contextIndex) {
							String showText = "" + ok_result.charAt(contextIndex);
							recordContextData.get(index).TContext = showText;
						} else {
							recordContextData.get(index).TContext = "空";
						}
						contextIndex++;
					}
				}
				testContextAdapter.notifyDataSetChanged();
				// 开始下一轮
				showtimeHandler.postDelayed(runnableStartTest, 3000);
			} else {
				tvShowTime.setText("剩余：" + (contextTime - showTime) + " 秒");
				showtimeHandler.postDelayed(this, 1000);
			}

		}
	};

}
