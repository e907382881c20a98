/*
 * Helpers that drive the app screen by screen. Each step builds the next activity from the intent
 * the previous one started. The wait helpers alternate a short real sleep with advancing the
 * paused main looper by the same 10 ms, so results that worker threads post are delivered.
 * launch() and login() call server() first, so the server is listening before any request is sent.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import data.database.InitDBUtil;
import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;
import server.StubServer;
import ui.main.MainformActivity;
import ui.sysmgr.LoginActivity;
import ui.sysmgr.WelcomeActivity;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.compere.R;
import com.zaldevel.yuyin.SpeechTtsListener;

/**
 * Runs the app as a user does under Robolectric: the stub server on the port the app's setting names,
 * the launcher started with its welcome screen, the next screens built from the intents the app sends,
 * and the main looper run while the app's worker threads talk to the server.
 */
public final class AppDriver {

	/**
	 * Only static helpers; never instantiated.
	 */
	private AppDriver() {
	}

	public static StubServer server() {
		// Every helper reaches the StubServer on the same port 18765 through this one call.
		return StubServer.start(18765);
	}

	/** Runs the main looper (and the clock) until the condition holds; fails after timeoutMs of real time. */
	public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not looper time, because the awaited work runs on real
		// threads; with timeoutMs 10000 there are at most about 1000 rounds of 10 ms.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The sleep gives worker threads real time; idleFor then runs what they posted and
			// moves the paused clock so delayed messages due within those 10 ms fire too.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the app's threads and the main looper run for ms of real time. */
	public static void settle(long ms) throws Exception {
		// Unlike waitUntil there is no condition: it always spends the full ms, for steps whose
		// end has nothing to poll.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Starts the launcher, lets the welcome screen count down and close, and returns the main screen. */
	public static MainformActivity launch() throws Exception {
		server();
		// setup() takes the main screen through create, start and resume; the welcome screen must
		// be the activity it started for a result.
		final MainformActivity main = Robolectric.buildActivity(MainformActivity.class).setup().get();
		Intent welcome = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		waitUntil("the welcome screen to close", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// The welcome screen's RESULT_OK is handed to the main screen by hand, as the two built
		// activities are not linked.
		shadowOf(main).receiveResult(welcome, Activity.RESULT_OK, null);
		// A further 300 ms lets work started by that result finish.
		settle(300);
		return main;
	}

	/** Opens the Study tab and waits for the server's three scripts in its list. */
	public static ListView studyList(MainformActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.rbTabStudy)).performClick();
		// The wait counts laid-out child views, so all three scripts must fit on screen at once.
		final ListView list = (ListView) main.findViewById(R.id.lvDatalist);
		waitUntil("the server's scripts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		return list;
	}

	/** Builds the screen that the activity started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// built once; null means nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in through the login screen, typing the account and password; returns the screen. */
	public static LoginActivity login(String loginId, String password) throws Exception {
		server();
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edtLoginID)).setText(loginId);
		((EditText) screen.findViewById(R.id.edtLoginPsw)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		// A finishing screen is taken as a successful login; a login that keeps the screen open
		// ends in the timeout failure.
		waitUntil("the login answer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		return screen;
	}

	/** Builds the tables as the launcher does and empties my practice list. */
	public static void emptyPracticeList() {
		// The tables are built first so the list query has a table to read.
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		PracticelistDBUtil db = PracticelistDBUtil.getInstance(RuntimeEnvironment.getApplication());
		for (XmlPracticeList p : db.getlist()) {
			db.delete(p.SysID);
		}
	}

	/** Speaks one probe text; the engine numbers utterances in order, so two probes count what lies between. */
	public static int probe() throws InterruptedException {
		// A thread-safe list, as onSpeechFinish may run on another thread while this loop reads
		// it.
		final List<Integer> ids = new CopyOnWriteArrayList<Integer>();
		SpeechSynthesizer.getInstance().setSpeechSynthesizerListener(new SpeechTtsListener(null) {
			@Override
			public void onSpeechFinish(String utteranceId) {
				// Utterance ids arrive as strings and are parsed, so the engine's ids must be
				// numeric.
				ids.add(Integer.parseInt(utteranceId));
			}
		});
		SpeechSynthesizer.getInstance().speak("探");
		// Runs the main looper between checks so callbacks posted to it are delivered.
		while (ids.isEmpty()) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the first finish counts; probes returning 4 and 7 around a step mean 7 - 4 - 1 = 2
		// utterances were spoken between them.
		return ids.get(0);
	}
}
