/*
 * Records microphone audio into mDir/mFileName and stops by itself once a time limit is reached.
 * setMyParam must run before record(), because startAudio builds the output path from mDir and
 * mFileName. record() starts the MediaRecorder and, only if that worked, runs a one-second Timer.
 * Each tick sends message 1 to the handler to update the countdown label. Once the count passes
 * the limit, a short thread sends message 0, which stops the timer, releases the recorder and
 * calls the listener. Callers read the result through getmRecordFile and getTimeCount.
 */
package com.zaldevel.medias;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class AudioRecordManager implements  MediaRecorder.OnErrorListener {
	private MediaRecorder mediaRecorder;
	/**
	 * Limit in timer ticks of one second each; setMyParam replaces the default of 30.
	 */
	private int mRecorderMaxTime = 30;
	private String mDir;
	private String mFileName;
	private File fileAudio;
	private OnRecordFinishListener mOnRecordFinishListener;
	private Timer mTimer;
	/**
	 * Goes up by one on each timer tick and is reset to 0 by record().
	 */
	private int mTimeCount;
	private TextView timeTV;
	/**
	 * While this is non-null, no further finish thread is created. Both the thread itself and
	 * timerStop clear it.
	 */
	public Thread checkRecorderThread = null;
	@SuppressLint("HandlerLeak")
	private Handler recordFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				timerStop();
				stopAudion();
				if (mOnRecordFinishListener != null) {
					mOnRecordFinishListener.onRecordFinish();
				}
				break;
			case 1:
				// Shows the seconds left as max - count + 1; with the default 30 and a count of 1
				// this reads 30秒.
				timeTV.setText((mRecorderMaxTime - mTimeCount + 1)+"秒");
				break;
			default:
				break;
			}
		}
	};
	public AudioRecordManager(Context context,TextView timeTV) {
		this.timeTV=timeTV;
	}
	
	public void setMyParam(int recorderMaxTime,String dir,String filename){
		this.mRecorderMaxTime = recorderMaxTime;
		mDir = dir;
		this.mFileName =filename+"."+ "mp3"; // 文件名 + .音频扩展名(mp3)
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
				mr.reset();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startAudio() {
		// MediaRecorder needs this order: source, then output format, then encoder, then file,
		// then prepare and start. Calling them out of order throws IllegalStateException.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setOnErrorListener(this);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setOutputFile(mDir+"/"+mFileName);
		fileAudio=null;
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// fileAudio is set only when prepare and start succeed; after a failure it stays null.
			fileAudio=new File(mDir+"/"+mFileName);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the listener and starts recording, then ticks once right away and every 1000 ms after
	 * that.
	 */
	public void record(OnRecordFinishListener onRecordFinishListener) {
		mOnRecordFinishListener = onRecordFinishListener;
		startAudio();
		mTimeCount = 0;
		// A recorder that failed to start gets no timer, so the release counts as too short.
		if (fileAudio == null) return;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				recordFinishHandler.sendEmptyMessage(1);
				// With a limit of 30 the count first exceeds it at 31, which is the 32nd tick at
				// about 31 s.
				if (mTimeCount > mRecorderMaxTime && checkRecorderThread == null) {
					checkRecorderThread = new Thread() {
						public void run() {
							recordFinishHandler.obtainMessage(0, null)
							.sendToTarget();
							checkRecorderThread = null;
						}
					};
					checkRecorderThread.start();
				}
				mTimeCount++;
			}
		}, 0, 1000);
	}
	/**
	 * Cancels the timer and clears the finish guard so that a later record() starts fresh.
	 */
	public void timerStop(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		checkRecorderThread=null;
	}
	public File getmRecordFile() {
		return fileAudio;
	}
	public int getTimeCount(){
		return mTimeCount;
	}
	public void stopAudion() {
		if (mediaRecorder != null) {
			// The error listener is detached first so that a failing stop() does not trigger reset
			// through onError. stop() throws a RuntimeException when nothing valid was recorded,
			// and that is caught here.
			mediaRecorder.setOnErrorListener(null);
			try {
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	
	/**
	 * 录音完成后的回调
	 * 
	 */
	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}

	
}
