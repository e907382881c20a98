/*
 * Combines a camera preview on a SurfaceView with MediaRecorder video capture and a progress bar
 * that fills over the maximum length. Callers set parameters with setMyParam, register
 * setCallBack, then call initCamera; the preview starts once both the camera is open and the
 * surface exists, whichever happens last. record hands the camera to MediaRecorder and starts
 * timeRunnable, which ticks every 100 ms on the main looper and stops at the limit. stop,
 * shortStop, surface loss and recorder errors all go through stopRecord, which relocks the camera
 * and unmutes the system sound if cancelVolumn muted it.
 */
package com.zaldevel.medias;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * 视频录制视图：摄像头预览 + MediaRecorder录制 + 录制进度条
 * 录制时长以0.1秒计，达到最长时间后自动停止并回调OnRecordFinishListener
 */
public class VideoRecordView extends LinearLayout implements MediaRecorder.OnErrorListener {

	/** 录制到最长时间后回调 */
	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	/**
	 * Set and cleared under this view's lock by the surface callbacks; startPreview checks it, so
	 * the camera is never bound to a surface that is not ready.
	 */
	private boolean mSurfaceCreated = false;
	private int mRecordMaxTime = 10;// 最长录制时间，秒
	private int mTimeCount;// 已录制时间，0.1秒
	/**
	 * Uptime when recording began; elapsed time is measured from it rather than by counting ticks,
	 * so late handler posts do not slow the progress bar.
	 */
	private long mStartTime;
	private String mVideoDir;
	private String mFileName;
	private File mRecordFile = null;
	private OnRecordFinishListener mOnRecordFinishListener;
	private AudioManager mAudioManager = null;
	/**
	 * Bound to the main looper, so timer ticks update the progress bar on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public VideoRecordView(Context context) {
		this(context, null);
	}

	public VideoRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.videorecord_view, this, true);
		mSurfaceView = (SurfaceView) findViewById(R.id.svRecord);
		mProgressBar = (ProgressBar) findViewById(R.id.pbRecord);
		mSurfaceHolder = mSurfaceView.getHolder();
	}

	/**
	 * 设置录制参数
	 * @param recordMaxTime 最长录制时间（秒）
	 * @param videoDir 保存目录
	 * @param fileName 文件名（不含扩展名）
	 */
	public void setMyParam(int recordMaxTime, String videoDir, String fileName) {
		mRecordMaxTime = recordMaxTime;
		mVideoDir = videoDir;
		mFileName = fileName;
		// Progress is counted in tenths of a second, so a 10 s limit sets the maximum to 100.
		mProgressBar.setMax(mRecordMaxTime * 10);
	}

	/** 监听预览画面的创建与销毁 */
	public void setCallBack() {
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				synchronized (VideoRecordView.this) {
					mSurfaceCreated = true;
					// Covers the case where initCamera ran before the surface existed; whichever
					// comes second starts the preview.
					startPreview();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				synchronized (VideoRecordView.this) {
					mSurfaceCreated = false;
				}
				// Losing the surface ends any recording and releases the camera, so initCamera
				// must be called again for a new preview.
				stop();
			}
		});
	}

	/**
	 * 打开摄像头并开始预览，打不开时抛出IOException
	 */
	public synchronized void initCamera() throws IOException {
		// Reopening releases any camera held from before, so only one is open at a time.
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			throw new IOException("无法打开摄像头");
		}
		// Rotates the preview 90 degrees for portrait display; setOrientationHint(90) in
		// initRecord applies the same turn to the saved file.
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceCreated) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 关闭系统提示音，避免录制开始的声音 */
	public void cancelVolumn(Activity activity) {
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
	}

	private void resumeVolumn() {
		if (mAudioManager != null) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
			mAudioManager = null;
		}
	}

	/**
	 * 开始录制，启动失败时不计时（松开后按时间过短处理）
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		mOnRecordFinishListener = onRecordFinishListener;
		mTimeCount = 0;
		mRecordFile = new File(mVideoDir, mFileName + ".mp4");
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		// The bar is reset and tinted before the recorder starts, so a failed start still shows an
		// empty bar.
		setProgressBarRecord();
		try {
			initRecord();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			// On failure the recorder is released and the camera relocked, and no timer is posted,
			// so getTimeCount stays 0.
			releaseRecord();
			return;
		}
		mStartTime = SystemClock.uptimeMillis();
		mHandler.postDelayed(timeRunnable, 100);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null) {
			// The camera must be unlocked before MediaRecorder can use it; releaseRecord locks it
			// back afterwards.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// MediaRecorder needs this order: sources, output format, then size, bitrate and encoders,
		// then output file, prepare and start; it throws IllegalStateException if the order is
		// broken.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(640, 480);
		// 1024 * 1024 gives 1,048,576 bits per second.
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// For example, 3,456 ms elapsed gives 34 tenths; the cap at mRecordMaxTime * 10, which
			// is 100 for 10 s, keeps the bar from overshooting.
			mTimeCount = Math.min((int) ((SystemClock.uptimeMillis() - mStartTime) / 100), mRecordMaxTime * 10);
			mProgressBar.setProgress(mTimeCount);
			if (mTimeCount >= mRecordMaxTime * 10) {// 达到最长时间
				// Recording stops and the file is finalized before the listener runs.
				stopRecord();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
			} else {
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private void stopRecord() {
		// Removing the tick first keeps the timer from firing after recording has stopped.
		mHandler.removeCallbacks(timeRunnable);
		if (mMediaRecorder != null) {
			// Clearing the listener keeps an error raised during stop from re-entering stopRecord
			// through onError.
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 开始后立即停止时没有数据
				e.printStackTrace();
			}
			releaseRecord();
		}
		// Runs even when no recorder exists, so a muted system stream is always restored here.
		resumeVolumn();
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null) {
				try {
					// Relocking takes the camera back from MediaRecorder so the preview can go on.
					mCamera.lock();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 停止录制并释放摄像头 */
	public void stop() {
		stopRecord();
		freeCameraResource();
	}

	/** 放弃本次录制，摄像头保留以便重新录制 */
	public void shortStop() {
		stopRecord();
		// stopRecord leaves the count as it was, so it is reset here along with the bar.
		mTimeCount = 0;
		mProgressBar.setProgress(0);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stopRecord();
	}

	public void setProgressBarRecord() {
		// setProgressTintList exists only on API 21 and later.
		mProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.record)));
	}

	public void setProgressBarCancel() {
		mProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.cancel)));
	}

	public void hideProgressBar() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/** 已录制时间，单位0.1秒 */
	public int getTimeCount() {
		// In tenths of a second; for example, 25 means 2.5 s. stop does not reset it, so it still
		// holds the last recording's length.
		return mTimeCount;
	}

	public File getmRecordFile() {
		// Set when record begins and null before the first call; if the recorder failed to start,
		// the file may not exist.
		return mRecordFile;
	}
}
