package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyArticleJobTest.icon;
import static ui.study.StudyArticleJobTest.open;
import static ui.study.StudyArticleJobTest.text;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.commclass.GlobalApp;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.zaldevel.compere.R;

import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import support.AppDriver;

/** A poem or tongue twister: with model audio and a recording to replay, or read aloud by TTS and graded. */
@RunWith(RobolectricTestRunner.class)
public class StudyTongueJobTest {

	/**
	 * Runs the main thread one message at a time while the engines call back and its clock keeps
	 * up with the time that passes, and returns the values the screen's state takes (no repeats)
	 * until it has changed and come to last.
	 */
	public static List<String> steps(Callable<String> state, String last) throws Exception {
		ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		List<String> seen = new ArrayList<String>();
		seen.add(state.call());
		long end = System.currentTimeMillis() + 10000;
		while (seen.size() < 2 || !seen.get(seen.size() - 1).equals(last)) {
			assertTrue("stopped at " + seen, System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(1);
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			} else {
				main.runOneTask();
			}
			String now = state.call();
			if (!now.equals(seen.get(seen.size() - 1))) {
				seen.add(now);
			}
		}
		return seen;
	}

	/** The threads the players are made on, from now on. */
	public static List<Thread> playerThreads() {
		final List<Thread> threads = new ArrayList<Thread>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> threads.add(Thread.currentThread()));
		return threads;
	}

	/** Leaving the screen while it plays releases its player and gives back the normal audio mode. */
	public static void leaveWhilePlaying(Activity screen, MediaPlayer player) {
		assertTrue(player.isPlaying());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(screen);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(AudioManager.MODE_NORMAL,
				((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).getMode());
	}

	@Before
	public void setUp() throws Exception {
		StudyArticleJobTest.appReady();
	}

	@After
	public void tearDown() {
		EventManagerFactory.setHeardText(null);
	}

	@Test
	public void modelAudioPlaysLineByLineThenTheRecordingReplays() throws Exception {
		final StudyTongueNewActivity study = open("zhappurl://studytonguenew?pid=401&ptype=4", StudyTongueNewActivity.class);
		AppDriver.waitUntil("the twister's lines", 5000, () -> study.showLength == 4);
		assertEquals("绕口令", text(study.findViewById(R.id.tvTitle)));
		assertEquals("连读模式", text(study.findViewById(R.id.tvPlayType)));
		String dir = GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_401_";
		for (int i = 0; i < 4; i++) {
			StudyArticleJobTest.playable(dir + i + ".mp3");
		}

		// continuous mode: each line's model audio is fetched, played on the main thread, and the next follows
		List<Thread> players = playerThreads();
		study.ivStudyPlay.performClick();
		AppDriver.waitUntil("the last line played", 10000, () -> study.showIndex == 3 && "noPlay".equals(study.isPlaying)
				&& new File(dir + "3.mp3").exists());
		assertEquals(R.mipmap.image_study_play, icon(study.ivStudyPlay));
		assertEquals(Collections.nCopies(4, Looper.getMainLooper().getThread()), players);

		// the first line's audio is now kept: playing it again needs no download
		study.ivStudyFr.performClick();
		study.ivStudyFr.performClick();
		study.ivStudyFr.performClick();
		assertEquals("Playing", study.isPlaying);
		study.ivStudyRecord.performClick();
		TestTongueNewActivity test = AppDriver.next(study, TestTongueNewActivity.class);
		assertEquals("第1段/共4段", text(test.findViewById(R.id.tvShowTitle)));
		assertEquals("四是四，十是十，", StudyArticleJobTest.grid(test.findViewById(R.id.gvTest)));
		StudyArticleJobTest.recordAndReplay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_tongue_0.mp3");
		test.findViewById(R.id.tvNext).performClick();
		assertEquals("十四是十四，四十是四十。", StudyArticleJobTest.grid(test.findViewById(R.id.gvTest)));
		StudyArticleJobTest.recordAndReplay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_tongue_1.mp3");
		test.findViewById(R.id.tvPrev).performClick();
		StudyArticleJobTest.replay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_tongue_0.mp3");

		study.ivStudyPlay.performClick();
		leaveWhilePlaying(study, study.mediaPlayer);
	}

	@Test
	public void poemReadAloudLineByLineThenGradedAgainstWhatWasHeard() throws Exception {
		final StudyTongueActivity study = open("zhappurl://studytongue?pid=801&ptype=8", StudyTongueActivity.class);
		AppDriver.waitUntil("the poem's lines", 5000, () -> study.showLength == 4);
		AppDriver.settle(200);
		assertEquals("诗歌", text(study.findViewById(R.id.tvTitle)));

		// continuous mode speaks line after line (the index passes each), then goes back to the first
		study.ivStudyPlay.performClick();
		assertEquals(Arrays.asList("1+", "2+", "3+", "4+", "0"),
				steps(() -> study.showIndex + (study.IfPlayState ? "+" : ""), "0"));
		ListView lines = (ListView) study.findViewById(R.id.lvDatalist);
		assertEquals(4, lines.getChildCount());
		// follow mode speaks one line a press
		study.findViewById(R.id.tvPlayType).performClick();
		study.ivStudyPlay.performClick();
		assertEquals(Arrays.asList("1+", "1"), steps(() -> study.showIndex + (study.IfPlayState ? "+" : ""), "1"));
		study.ivStudyPlay.performClick();
		assertEquals(Arrays.asList("2+", "2"), steps(() -> study.showIndex + (study.IfPlayState ? "+" : ""), "2"));

		// the test listens to each line in turn; once a line is heard the reader reads the next,
		// saying 天 for 地 in the second, and presses the button to go on, a moment after the
		// line's time has run out
		String[] said = { "床前明月光", "疑是天上霜", "举头望明月", "低头思故乡" };
		EventManagerFactory.setHeardText(said[0]);
		study.ivStudyRecord.performClick();
		TestTongueActivity test = AppDriver.next(study, TestTongueActivity.class);
		View title = test.findViewById(R.id.tvTestTitle);
		List<String> tested = new ArrayList<String>();
		for (int s = 0, pressed = -1; s < 600 && ShadowDialog.getLatestDialog() == null; s++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			int line = Integer.parseInt(text(title).split("/")[0]) - 1;
			if (tested.size() == line) {
				tested.add(text(title));
			}
			if (!test.ok_result.isEmpty() && line < 3) {
				EventManagerFactory.setHeardText(said[line + 1]);
			}
			if (!test.ok_result.isEmpty() && line > pressed && icon(test.ivStartTest) == R.mipmap.icon_volume2) {
				test.ivStartTest.performClick();
				pressed = line;
			}
		}
		assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), tested);
		assertEquals(1, test.errorNum);
		SweetAlertDialog result = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// one wrong of the 20 characters tested
		assertEquals("测试完成(正确率：95.0%)，需要重新测试吗？", result.getContentText());
		assertFalse(test.isFinishing());
		result.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		assertTrue(test.isFinishing());
	}

	/** Stores a text on the device, as a fetched one is kept, so its screens open it offline. */
	public static void cache(String id, String type, String title, String context) {
		XmlTestList cached = new XmlTestList();
		cached.SysID = id;
		cached.TestType = type;
		cached.Title = title;
		cached.ToUrl = "";
		cached.Context = context;
		TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(cached);
	}

	@Test
	public void aTwisterOfOneLineIsHeardBeforeItIsGraded() throws Exception {
		cache("9401", "4", "红凤凰", "红凤凰，粉凤凰。");
		StudyTongueActivity study = open("zhappurl://studytongue?pid=9401&ptype=4", StudyTongueActivity.class);
		// the user says every character wrong
		EventManagerFactory.setHeardText("一二三四五六");
		study.ivStudyRecord.performClick();
		TestTongueActivity test = AppDriver.next(study, TestTongueActivity.class);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertEquals("1/1", text(test.tvTestTitle));
		assertEquals("一", test.recordContextData.get(0).TContext);
		assertEquals(6, test.errorNum);
		assertEquals("测试完成(正确率：0.0%)，需要重新测试吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
	}
}
