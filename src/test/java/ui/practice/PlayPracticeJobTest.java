/*
 * Plays a saved practice script from the study list in two ways. The first test goes through the
 * row's menu and the settings screen to StudyPracticeActivity. Through its IfPlayState and
 * showIndex fields, it checks that continuous mode runs all four segments and returns to 0, and
 * that follow mode advances one segment per press. The second test taps a row to open
 * StudyPracticeNewActivity and gives every shadow media file a 100 ms length. It checks that all
 * four segment MP3s are saved, that each player is created on the main looper thread, and that
 * leaving while playing releases the player.
 */
package ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.compere.R;


import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import support.AppDriver;
import ui.dialog.Dialog_Practice_OprMenu;
import ui.main.MainformActivity;
import ui.study.StudyTongueJobTest;

/** Job: play a script of my list, by speech synthesis from its settings or by the model mp3s from a row tap. */
@RunWith(RobolectricTestRunner.class)
public class PlayPracticeJobTest {
	@Before
	public void setUp() {
		// Each test starts from an empty practice list, so rows saved by one test cannot shift row
		// 0 in the next.
		AppDriver.emptyPracticeList();
	}

	@After
	public void tearDown() {
		// SpeechSynthesizer.getInstance hands out one shared engine, so releasing it keeps one
		// test's speech from calling back into the next test's screen.
		SpeechSynthesizer.getInstance().release();
	}

	@Test
	public void speechPlayerContinuousAndFollow() throws Exception {
		MainformActivity main = AppDriver.launch();
		ListView list = AppDriver.studyList(main); // row 0: the poem, 4 segments between its pauses
		list.getChildAt(0).findViewById(R.id.ivOpr).performClick();
		Dialog_Practice_OprMenu.popupWin.getContentView().findViewById(R.id.layoutRead).performClick();
		AppDriver.settle(50);
		PracticeSettingActivity setting = AppDriver.next(main, PracticeSettingActivity.class);
		setting.findViewById(R.id.BtnPlay).performClick();
		final StudyPracticeActivity play = AppDriver.next(setting, StudyPracticeActivity.class);
		assertEquals(4, play.showLength);
		int first = AppDriver.probe();
		AppDriver.settle(150);

		// continuous: every segment in turn, then back to the first, stopped
		play.ivStudyPlay.performClick();
		// IfPlayState turns true as soon as the press is handled, before any segment finishes.
		assertTrue(play.IfPlayState);
		AppDriver.waitUntil("the last segment", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !play.IfPlayState;
			}
		});
		// Continuous mode ends by going back to the first segment rather than staying on the last.
		assertEquals(0, play.showIndex);

		// follow: each press speaks one segment and stops
		play.tvPlayType.performClick();
		// Starting from index 0, each follow-mode press speaks the current segment and leaves
		// showIndex on the next one, so the index is 1 after the first press and 2 after the
		// second.
		for (int i = 1; i <= 2; i++) {
			play.ivStudyPlay.performClick();
			AppDriver.settle(100);
			assertFalse(play.IfPlayState);
			assertEquals(i, play.showIndex);
		}
		play.ivStudyFf.performClick();
		assertEquals(3, play.showIndex);
		play.ivStudyFr.performClick();
		assertEquals(2, play.showIndex);
		assertEquals("four segments, then two", first + 7, AppDriver.probe());
	}

	@Test
	public void modelAudioPlayerContinuousAndFollow() throws Exception {
		// the device's player: every file it is given lasts 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		MainformActivity main = AppDriver.launch();
		ListView list = AppDriver.studyList(main);
		list.getChildAt(0).findViewById(R.id.layoutMain).performClick();
		final StudyPracticeNewActivity play = AppDriver.next(main, StudyPracticeNewActivity.class);
		assertEquals("3", play.practiceid);
		assertEquals(4, play.showLength);
		assertEquals("连读模式", play.tvPlayType.getText().toString());

		// Player creation threads are only recorded from this call on, so it must come before the
		// play press.
		List<Thread> players = StudyTongueJobTest.playerThreads();
		play.ivStudyPlay.performClick();
		AppDriver.waitUntil("the last segment played", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return play.showIndex == 3 && "noPlay".equals(play.isPlaying);
			}
		});
		for (int i = 0; i < 4; i++) {
			// Segment files are named after the practice ID and segment index: for ID 3 and index
			// 0, the file is audio_practice_3_0.mp3 under Muisc.
			assertTrue(new File(BaseApplication.SDcardCommDir + "/Muisc/audio_practice_3_" + i + ".mp3").exists());
		}
		// each segment's player is made on the main thread, once its mp3 has come
		assertEquals(Collections.nCopies(4, Looper.getMainLooper().getThread()), players);

		play.tvPlayType.performClick();
		// From index 3, the rewind press in follow mode moves to segment 2 and starts playing it
		// at once, as the Playing state shows.
		play.ivStudyFr.performClick();
		assertEquals(2, play.showIndex);
		assertEquals("Playing", play.isPlaying);
		AppDriver.waitUntil("the segment played", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return "noPlay".equals(play.isPlaying);
			}
		});
		AppDriver.settle(300);
		// A further 300 ms with the state still noPlay and the index still 2 shows follow mode
		// neither moves on nor replays.
		assertEquals("noPlay", play.isPlaying);
		assertEquals(2, play.showIndex);

		play.ivStudyPlay.performClick();
		// Play is pressed again, so a player is running when the screen is destroyed.
		StudyTongueJobTest.leaveWhilePlaying(play, play.mediaPlayer);
	}
}
