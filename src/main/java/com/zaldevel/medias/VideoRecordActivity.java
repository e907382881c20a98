/*
 * Hosts a hold-to-record video screen and returns the recorded file to the caller as an activity
 * result. On each resume a delayed runnable rebuilds the VideoRecordView, and a background thread
 * opens the camera before initHandler reveals the shoot button. The button's touch listener starts
 * recording on press and cancels when the finger is dragged off and released. It discards
 * too-short clips and otherwise routes through handler to finishActivity. The isFinish flag is
 * cleared in onSaveInstanceState and set again by updateRecordView, and it decides whether a
 * result is set before finishing.
 */
package com.zaldevel.medias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * 录制视频Activity
 *
 */
public class VideoRecordActivity extends Activity {
	private View shrotTimeLayout;
	private ImageView camera_preview;
	private Button mShootBtn;
	private LinearLayout mRecorderLayout;
	private VideoRecordView mRecorderView;
	private boolean isCancel = false;
	/**
	 * Starts true; while false, finishActivity closes the screen without setting a result.
	 */
	private boolean isFinish = true;
	private TextView shortTime_tv;
	private long createDate;
	private String fileName;

	/**
	 * Non-null while a 3-second hide timer runs, so repeated short releases start only one timer.
	 */
	private Thread checkShortTimeThread = null;

	/**
	 * True while the camera is being opened; the touch listener ignores every event during that
	 * time.
	 */
	private boolean isIniting = false;

	// 初始化彻底完成
	@SuppressLint("HandlerLeak")
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once the background init thread has opened the camera,
			// swapping the placeholder image for the shoot button.
			camera_preview.setVisibility(View.GONE);
			mShootBtn.setVisibility(View.VISIBLE);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler shortTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides only if still shown, since a later touch may already have hidden the layout.
			if (shrotTimeLayout.getVisibility() == View.VISIBLE) {
				hideShortTimeLayout();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the record-finish callback and a long-enough release post here, so
			// finishActivity runs on the main thread.
			finishActivity();
		}
	};

	Runnable updateRecordView = new Runnable() {
		@Override
		public void run() {
			initRecordView();
			isIniting = true;
			// Camera setup runs off the main thread; the shoot button stays hidden until
			// initHandler gets its message.
			new Thread() {
				public void run() {
					try {
						mRecorderView.setCallBack();
						mRecorderView.initCamera();
						initHandler.sendEmptyMessage(0);
						isIniting = false;
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
			// Re-enables result delivery after onSaveInstanceState cleared it.
			isFinish = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videorecord);
		initView();
	}

	private void initView() {
		mRecorderLayout = (LinearLayout) findViewById(R.id.movieRecorderLayout);
		shrotTimeLayout = findViewById(R.id.shrotTime);
		mShootBtn = (Button) findViewById(R.id.shoot_button);
		mShootBtn.setVisibility(View.GONE);
		shortTime_tv = (TextView) findViewById(R.id.shortTime_tv);
		camera_preview = (ImageView) findViewById(R.id.camera_preview);
	}

	@SuppressLint("InlinedApi")
	private void initRecordView() {
		// Each rebuild gets a fresh timestamp and random file name, which finishActivity later
		// returns as CreateTime and VideoName.
		createDate = new Date().getTime();
		fileName = UUID.randomUUID().toString();
		// Stops and detaches the previous recorder so the layout never holds two recorder views
		// after repeated resumes.
		if (mRecorderView != null) {
			mRecorderView.stop();
			mRecorderLayout.removeView(mRecorderView);
		}
		mRecorderView = new VideoRecordView(this);
		mRecorderLayout.addView(mRecorderView);
		// Defaults to 10 when the caller passes no recordTime extra.
		int maxReordTime = getIntent().getIntExtra("recordTime", 10);
		// Clips go into a per-day subfolder named by the yyyyMMdd form of createDate under the
		// caller's videoDir, created if absent.
		String videoFileDir = getIntent().getStringExtra("videoDir") + "/"
				+ CommFunClass.getDateFarmat(createDate, "yyyyMMdd");
		File mediaStorageDir = new File(videoFileDir);
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		mRecorderView.setMyParam(maxReordTime, videoFileDir, fileName);
		// 设置按钮按住录制的触摸事件监听
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches during camera init are ignored, yet returning true below still keeps
				// this button as the target for the rest of the gesture.
				if (!isIniting) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下按钮
						hideShortTimeLayout();
						mRecorderView.cancelVolumn(VideoRecordActivity.this);
						mRecorderView
								.record(new VideoRecordView.OnRecordFinishListener() {// 拍摄结束回调事件
											@Override
											public void onRecordFinish() {
												handler.sendEmptyMessage(1);
											}
										});
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开按钮
						if (isCancel) {// 取消
							if (mRecorderView.getmRecordFile() != null)
								mRecorderView.getmRecordFile().delete();
							mRecorderView.shortStop();
							isCancel = false;
							hideShortTimeLayout();
							mShootBtn.setTextColor(getResources().getColor(
									R.color.record));
							mRecorderView.hideProgressBar();
						} else if (mRecorderView.getTimeCount() > 10) {
							handler.sendEmptyMessage(1);
						} else {// 录制时间过短，丢弃
							if (mRecorderView.getmRecordFile() != null)
								mRecorderView.getmRecordFile().delete();
							mRecorderView.shortStop();
							// Case 1 asks the user to keep the finger down; the 3-second thread
							// below then hides it through shortTimeHandler.
							showShortTimeLayout(1);
							if (checkShortTimeThread == null) {
								checkShortTimeThread = new Thread() {
									public void run() {
										try {
											sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										shortTimeHandler.obtainMessage(0, null)
												.sendToTarget();
										checkShortTimeThread = null;
									}
								};
								checkShortTimeThread.start();
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Event coordinates are relative to the button, so dragging outside its
						// bounds arms cancel mode and the following ACTION_UP deletes the file.
						boolean isInButton = isTouchInItem(mShootBtn,
								(int) event.getX(), (int) event.getY());
						if (isInButton) {
							hideShortTimeLayout();
							mShootBtn.setTextColor(getResources().getColor(
									R.color.record));
							mRecorderView.setProgressBarRecord();
							isCancel = false;
						} else {
							showShortTimeLayout(2);
							mShootBtn.setTextColor(getResources().getColor(
									R.color.cancel));
							mRecorderView.setProgressBarCancel();
							isCancel = true;
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Any value other than 1 or 2 keeps the previous text but still shows the layout.
	 */
	private void showShortTimeLayout(int mCase) {
		switch (mCase) {
		case 1:
			shortTime_tv.setText("手指不要离开");
			break;
		case 2:
			shortTime_tv.setText("松开取消");
			break;
		}
		shrotTimeLayout.setVisibility(View.VISIBLE);
	}

	private void hideShortTimeLayout() {
		shrotTimeLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Handler hander = new Handler();
		// Rebuilds the recorder 200 ms after every resume, including a return from the background.
		hander.postDelayed(updateRecordView, 200);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stops recording and blocks result delivery until updateRecordView runs again.
		isFinish = false;
		if (mRecorderView != null)
			mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void finishActivity() {
		if (isFinish) {
			// Recording is stopped before the file is opened to read its duration.
			mRecorderView.stop();

			int videoLen = 0;
			try {
				Uri videoUri = Uri.fromFile(new File(mRecorderView
						.getmRecordFile().getAbsolutePath()));
				MediaPlayer mPlayer = MediaPlayer.create(this, videoUri);
				// Duration comes in milliseconds and is truncated to whole seconds, e.g. 12500 ms
				// gives 12.
				videoLen = mPlayer.getDuration() / 1000;
				mPlayer.release();
			} catch (Exception e) {
				// 读取时长失败时保持为0
			}

			Intent intent = new Intent();
			intent.putExtra("VideoPath", mRecorderView.getmRecordFile()
					.getAbsolutePath());
			intent.putExtra("CreateTime", createDate);
			intent.putExtra("VideoName", fileName);
			intent.putExtra("VideoLen", videoLen);
			setResult(RESULT_OK, intent);
		}
		// Finishes whether or not a result was set; without one the caller receives the default
		// canceled result.
		this.finish();
	}

	/**
	 * 判断触摸点是否在某个View之内
	 */
	private boolean isTouchInItem(View dragView, int x, int y) {
		if (dragView == null)
			return false;
		// Bounds are inclusive: for a 200-pixel-wide button, x = 200 counts as inside and x = 201
		// as outside.
		if (x < 0 || x > dragView.getWidth() || y < 0
				|| y > dragView.getHeight()) {
			return false;
		}
		return true;
	}

	/**
	 * Starts the recorder for a result with request code 9903; a successful result Intent carries
	 * VideoPath, CreateTime, VideoName and VideoLen.
	 */
	public static void OpenVideo(Activity context, int recordTime,
			String videoDir) {
		android.content.Intent intent = new android.content.Intent(context,
				VideoRecordActivity.class);
		intent.putExtra("recordTime", recordTime);
		intent.putExtra("videoDir", videoDir);
		context.startActivityForResult(intent, 9903);
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

}
