// Stand-in for the Baidu TTS SDK's SpeechSynthesizerListener: the callbacks of one utterance.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
	void onSynthesizeStart(String utteranceId);

	/** progress: number of characters synthesized so far. */
	void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);

	void onSynthesizeFinish(String utteranceId);

	void onSpeechStart(String utteranceId);

	/** progress: number of characters spoken so far. */
	void onSpeechProgressChanged(String utteranceId, int progress);

	void onSpeechFinish(String utteranceId);

	void onError(String utteranceId, SpeechError error);
}
