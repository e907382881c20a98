/*
 * Synthesizer listener that ignores every event except the end of playback, where it sends an
 * empty message with what=1 to the handler given at construction. The receiving screen decides
 * whether to speak the next phrase. Errors send no message.
 */
package com.zaldevel.yuyin;

import android.os.Handler;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 语音合成监听：每读完一段，向界面的Handler发送消息1，由界面决定是否继续读下一段
 */
public class SpeechTtsListener implements SpeechSynthesizerListener {
	/**
	 * The message is handled on the handler's own looper thread, whatever thread the synthesizer
	 * calls back on.
	 */
	private Handler speechHandler;

	public SpeechTtsListener(Handler handler) {
		this.speechHandler = handler;
	}

	@Override
	public void onSynthesizeStart(String utteranceId) {
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
	}

	@Override
	public void onSynthesizeFinish(String utteranceId) {
	}

	@Override
	public void onSpeechStart(String utteranceId) {
	}

	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
	}

	@Override
	public void onSpeechFinish(String utteranceId) {
		speechHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(String utteranceId, SpeechError error) {
	}
}
