// Stand-in for the Baidu TTS SDK's SpeechSynthesizer. Speech synthesis is a cloud service and
// playback a device; here neither exists, so no sound is made. speak() queues the text, and the
// listener is called back for each utterance in turn as the engine does: onSynthesizeStart,
// onSynthesizeDataArrived per character (no audio data), onSynthesizeFinish, onSpeechStart,
// onSpeechProgressChanged per character, onSpeechFinish. Speaking takes time, so an utterance is
// only spoken after what the main thread was doing when speak() was called: its callbacks come
// from a task queued on the main looper. Utterance ids are "0", "1", ... in the order of speak().
// stop() drops what is queued or under way, with no further callbacks for it.
package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	public static final String PARAM_SPEAKER = "speaker";
	public static final String PARAM_SPEED = "speed";
	public static final String PARAM_VOLUME = "volume";

	private static SpeechSynthesizer instance;

	private SpeechSynthesizerListener listener;
	private int nextUtterance = 0;
	// raised by stop(): utterances queued under an older value are dropped
	private volatile int generation = 0;
	private Handler engine = new Handler(Looper.getMainLooper());

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	/** No sound is made, so the speaker, speed and volume change nothing. */
	public int setParam(String key, String value) {
		return 0;
	}

	/** Queues the text; returns 0, or -1 when there is no listener or no text. */
	public synchronized int speak(final String text) {
		final SpeechSynthesizerListener target = listener;
		if (target == null || text == null || text.length() == 0) {
			return -1;
		}
		final String utteranceId = String.valueOf(nextUtterance++);
		final int gen = generation;
		engine.post(new Runnable() {
			@Override
			public void run() {
				if (gen != generation) return;
				target.onSynthesizeStart(utteranceId);
				for (int i = 1; i <= text.length(); i++) {
					if (gen != generation) return;
					target.onSynthesizeDataArrived(utteranceId, new byte[0], i);
				}
				if (gen != generation) return;
				target.onSynthesizeFinish(utteranceId);
				target.onSpeechStart(utteranceId);
				for (int i = 1; i <= text.length(); i++) {
					if (gen != generation) return;
					target.onSpeechProgressChanged(utteranceId, i);
				}
				if (gen != generation) return;
				target.onSpeechFinish(utteranceId);
			}
		});
		return 0;
	}

	public synchronized int stop() {
		generation++;
		return 0;
	}

	public synchronized void release() {
		generation++;
		listener = null;
	}
}
