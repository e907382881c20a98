/*
 * Base screen for reading aloud. onCreate takes the shared synthesizer; initialTts sets listener,
 * speaker, speed and volume, then starts background music. The music is played from local storage
 * or first downloaded through OssHelper with a handler that plays it on any message. The destroyed
 * flag stops a late download from starting music on a closed screen. onResume and onPause resume
 * and pause the player, and onDestroy releases it and stops speech.
 */
package com.zaldevel.yuyin;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;

import java.io.File;

/**
 * 朗读界面的基类：初始化语音合成（发音人、语速、音量），并循环播放选定的背景音乐。
 * 子类逐段调用mSpeechSynthesizer.speak，每段的开始和结束由传入的监听回调。
 */
public class TtsPlayActivity extends BaseActivity {
	/** 语音合成 */
	protected SpeechSynthesizer mSpeechSynthesizer;
	/** 背景音乐编号，"0"或空为不播放 */
	protected String musicId = "0";
	/**
	 * Null until playback starts, and null again after onDestroy.
	 */
	private MediaPlayer musicPlayer = null;
	/**
	 * Set at the start of onDestroy so a download that finishes later is ignored by playMuisc.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
	}

	/**
	 * 初始化语音合成，音量为默认的5
	 * @param speaker 发音人（0女声 1男声 3情感男声 4情感童声）
	 * @param speed 语速（0-9）
	 */
	public void initialTts(String speaker, String speed, SpeechSynthesizerListener listener) {
		initialTts(speaker, speed, "5", listener);
	}

	/**
	 * 初始化语音合成
	 * @param speaker 发音人
	 * @param speed 语速（0-9）
	 * @param volume 音量（0-9）
	 * @param listener 每段合成和朗读的回调
	 */
	public void initialTts(String speaker, String speed, String volume, SpeechSynthesizerListener listener) {
		mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, volume);
		// musicId is read here, so a subclass must set it before calling initialTts.
		startMuisc();
	}

	/**
	 * 背景音乐在本地（SDcardCommDir/Muisc/编号.mp3）时直接播放，否则先下载
	 */
	@SuppressLint("HandlerLeak")
	private void startMuisc() {
		// An empty or null id and "0" both mean no music.
		if (CommFunClass.IsEmpty(musicId) || musicId.equals("0")) {
			return;
		}
		final String muiscPath = BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Muisc", musicId + ".mp3");
		if (new File(muiscPath).exists()) {
			playMuisc(muiscPath);
		} else {
			// The handler is created on the calling thread and ignores the message content; the
			// file-exists test in playMuisc covers a download that left no file.
			Handler downH = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					playMuisc(muiscPath);
				}
			};
			OssHelper.downloadFileOss(OssHelper.appRootDir + "/Muisc/" + musicId + ".mp3", muiscPath, downH);
		}
	}

	private void playMuisc(String muiscPath) {
		// isFinishing also covers the time between finish() and onDestroy.
		if (destroyed || isFinishing() || !new File(muiscPath).exists()) {
			return;
		}
		try {
			musicPlayer = new MediaPlayer();
			musicPlayer.setDataSource(muiscPath);
			musicPlayer.setLooping(true);
			// 背景音乐压低音量，不盖过朗读
			musicPlayer.setVolume(0.3f, 0.3f);
			// prepare is synchronous and reads the local file on the calling thread.
			musicPlayer.prepare();
			musicPlayer.start();
		} catch (Exception e) {
			// Errors are only logged; reading continues without music.
			CommFunClass.LogE(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts music paused in onPause.
		if (musicPlayer != null) {
			musicPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isPlaying avoids pausing a player that is not running.
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
		// 合成引擎是全局单例，下一个朗读界面会重新设置监听，这里只停止朗读
		mSpeechSynthesizer.stop();
		super.onDestroy();
	}
}
