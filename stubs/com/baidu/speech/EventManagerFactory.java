// Stand-in for the Baidu speech SDK's EventManagerFactory and its "asr" (speech recognition)
// EventManager. Recognition needs a microphone and a cloud service; here there is neither, and
// what the user "says" is the text last given to setHeardText(String) (a test's hook; none: the
// user said nothing). Commands: "asr.start" (its params are not read), "asr.stop" (results still
// come), "asr.cancel" (no more events of that session). After "asr.start" the listeners hear, on
// the main thread as from the engine, one after the other:
//   "asr.ready", "asr.begin",
//   "asr.partial" for each longer start of the text, params
//       {"results_recognition":["<text so far>"],"result_type":"partial_result","best_result":"<text so far>"},
//   "asr.end", then "asr.partial" with the whole text and "result_type":"final_result",
//   "asr.finish" with params {"error":0,"desc":"Speech Recognize success."},
//   or, when nothing was said, no "asr.partial" and {"error":7,"desc":"No recognition result match"}.
// The data of every event is null (length 0).
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
	private static String heardText;

	/** Test hook: the text the next recognitions hear. */
	public static void setHeardText(String text) {
		heardText = text;
	}

	static String getHeardText() {
		return heardText;
	}

	/** The "asr" manager; no other is stood in for (null). */
	public static EventManager create(Context context, String name) {
		if (!"asr".equals(name)) {
			return null;
		}
		return new AsrManager();
	}

	private static class AsrManager implements EventManager {
		private List<EventListener> listeners = new ArrayList<EventListener>();
		private Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void registerListener(EventListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public void unregisterListener(EventListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void send(String name, String params, byte[] data, int offset, int length) {
			if (name.equals("asr.start")) {
				// Every event of the session is queued at once, with no pause between them. The
				// real engine sends them over time as the audio comes in.
				handler.removeCallbacksAndMessages(null);
				String text = heardText == null ? "" : heardText;
				post("asr.ready", null);
				post("asr.begin", null);
				for (int i = 1; i < text.length(); i++) {
					post("asr.partial", result(text.substring(0, i), false));
				}
				post("asr.end", null);
				if (text.length() > 0) {
					post("asr.partial", result(text, true));
					post("asr.finish", finish(0, "Speech Recognize success."));
				} else {
					post("asr.finish", finish(7, "No recognition result match"));
				}
			} else if (name.equals("asr.cancel")) {
				handler.removeCallbacksAndMessages(null);
			}
		}

		private void post(final String name, final String params) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (EventListener listener : new ArrayList<EventListener>(listeners)) {
						listener.onEvent(name, params, null, 0, 0);
					}
				}
			});
		}

		private static String result(String text, boolean last) {
			try {
				JSONObject json = new JSONObject();
				json.put("results_recognition", new JSONArray().put(text));
				json.put("result_type", last ? "final_result" : "partial_result");
				json.put("best_result", text);
				return json.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		private static String finish(int error, String desc) {
			try {
				JSONObject json = new JSONObject();
				json.put("error", error);
				json.put("desc", desc);
				return json.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
