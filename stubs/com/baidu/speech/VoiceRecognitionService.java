// Stand-in for the Baidu speech SDK's VoiceRecognitionService, the recognition service that
// android.speech.SpeechRecognizer binds to (manifest: <service
// android:name="com.baidu.speech.VoiceRecognitionService"/>). There is no microphone or cloud
// service here: what the user "says" is the text given to EventManagerFactory.setHeardText
// (a test's hook). startListening answers readyForSpeech and beginningOfSpeech; the speech ends
// at stopListening ("vad" "touch", as the app asks) or at once for any other "vad". Then come
// endOfSpeech and results with that text under SpeechRecognizer.RESULTS_RECOGNITION
// ("results_recognition"), or error ERROR_NO_MATCH when nothing was said. cancel drops the session.
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class VoiceRecognitionService extends RecognitionService {
	private Callback listening;

	@Override
	protected void onStartListening(Intent recognizerIntent, Callback callback) {
		listening = callback;
		try {
			callback.readyForSpeech(new Bundle());
			callback.beginningOfSpeech();
		} catch (RemoteException e) {
			listening = null;
			return;
		}
		if (!"touch".equals(recognizerIntent.getStringExtra("vad"))) {
			onStopListening(callback);
		}
	}

	@Override
	protected void onStopListening(Callback callback) {
		if (listening == null) {
			return;
		}
		listening = null;
		String text = EventManagerFactory.getHeardText();
		try {
			callback.endOfSpeech();
			if (text == null || text.length() == 0) {
				callback.error(SpeechRecognizer.ERROR_NO_MATCH);
			} else {
				ArrayList<String> nbest = new ArrayList<String>();
				nbest.add(text);
				Bundle results = new Bundle();
				results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, nbest);
				callback.results(results);
			}
		} catch (RemoteException e) {
		}
	}

	@Override
	protected void onCancel(Callback callback) {
		listening = null;
	}
}
