/*
 * Tests the two test screens opened from the practice players' record buttons. setUp builds the
 * tables and stores a one-voice script. Each test calls script to store another copy with its own
 * text and moves id to it, and player builds intents carrying that id as SysID. scored opens the
 * recognition test, sets the text the stub recognizer reports, and runs listen. listen steps the
 * main looper in 100 ms slices, records each segment title shown and presses the start button once
 * per segment. recorder opens the record-and-replay test instead. tearDown releases the
 * synthesizer and clears the heard text so neither leaks into the next test.
 */
package ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.compere.R;

import data.database.InitDBUtil;
import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.commclass.GlobalApp;

import support.AppDriver;
import ui.study.StudyArticleJobTest;

/** Job: test my reading of a script from its players' record buttons: scored by recognition, or recorded and replayed. */
@RunWith(RobolectricTestRunner.class)
public class TestPracticeJobTest {
	/**
	 * The SysID handed to the players, kept as a string; setUp and script both set it from the row
	 * id the insert returns.
	 */
	private String id;

	/** Stores a one-voice script "开场" with this text in the practice list; returns its row id. */
	public static int insertScript(String text) {
		XmlPracticeList script = new XmlPracticeList();
		script.Title = "开场";
		script.Context = text;
		script.MuiscID = "0";
		script.MuiscName = "";
		script.SpeedValue = "5";
		script.ReadType = "1";
		// One role in the same comma form SetupPracticeJobTest checks: role id 1, role name, voice
		// 0, voice name.
		script.AnchorList = "1,单人朗读,0,普通女声";
		return PracticelistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(script);
	}

	@Before
	public void setUp() {
		// initDB runs first so the practice table exists before the insert.
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		id = insertScript("大家好\r\n欢迎收看") + "";
	}

	@After
	public void tearDown() {
		SpeechSynthesizer.getInstance().release();
		EventManagerFactory.setHeardText(null);
	}

	private Intent player(Class<?> screen) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), screen);
		open.putExtra("SysID", id);
		return open;
	}

	/** The players open a copy of the script with this text instead. */
	private void script(String text) {
		// The earlier row stays in the list; only id moves to the new one.
		id = insertScript(text) + "";
	}

	/**
	 * The test opened from the recognition player, run to its result while the user says heard and
	 * presses the button a moment after each segment's time has run out; tested gets the segments shown.
	 */
	private TestPracticeActivity scored(String heard, List<String> tested) throws Exception {
		AppDriver.server();
		StudyPracticeActivity play = Robolectric.buildActivity(StudyPracticeActivity.class, player(StudyPracticeActivity.class)).setup().get();
		play.ivStudyRecord.performClick();
		TestPracticeActivity test = AppDriver.next(play, TestPracticeActivity.class);
		// Set once, so every segment of the run is scored against the same recognized text.
		EventManagerFactory.setHeardText(heard);
		listen(test, tested);
		return test;
	}

	private static void listen(TestPracticeActivity test, List<String> tested) {
		// Stops at the first dialog that is showing, the result dialog. Failing that, it stops
		// after 300 slices of 100 ms, 30 seconds of looper time, so a run that never ends fails on
		// the assertions instead of looping.
		for (int s = 0, pressed = 0; s < 300 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			String title = test.tvTestTitle.getText().toString();
			// Titles read as segment/total, so the part before the slash is the current segment:
			// "2/3" gives 2.
			int segment = Integer.parseInt(title.split("/")[0]);
			if (!tested.contains(title)) {
				tested.add(title);
			}
			// Presses only when ok_result holds something, the segment has not been pressed yet
			// and the button shows icon_volume2. pressed keeps it to one press per segment.
			if (!test.ok_result.isEmpty() && segment > pressed
					&& shadowOf(test.ivStartTest.getBackground()).getCreatedFromResId() == R.mipmap.icon_volume2) {
				test.ivStartTest.performClick();
				pressed = segment;
			}
		}
	}

	@Test
	public void recognitionScoresEveryLine() throws Exception {
		script("大家好[1秒]欢迎收看[1秒]再见");
		// every segment hears the first: segment two gets 4 wrong of its 4 characters, three 2 of 2
		List<String> tested = new ArrayList<String>();
		TestPracticeActivity test = scored("大家好", tested);
		// Each title is listed once, in order, because listen adds only titles it has not seen.
		assertEquals(Arrays.asList("1/3", "2/3", "3/3"), tested);
		assertEquals(6, test.errorNum);
		SweetAlertDialog result = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// 6 wrong of the 9 characters tested: 100 - 600 / 9
		assertEquals("测试完成(正确率：34.0%)，需要重新测试吗？", result.getContentText());
		// Cancel declines a retest and closes the screen.
		result.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
		assertTrue(test.isFinishing());
	}

	@Test
	public void aScriptOfOneSegmentIsHeardBeforeItIsScored() throws Exception {
		script("大家好[1秒]");
		TestPracticeActivity test = scored("大家号", new ArrayList<String>());
		assertEquals("1/1", test.tvTestTitle.getText().toString());
		// recordContextData holds one entry per character. Index 2 carries the heard "号" in place
		// of 好, the single error.
		assertEquals("号", test.recordContextData.get(2).TContext);
		assertEquals(1, test.errorNum);
		// tested again, it is scored afresh: 1 wrong of 3
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
		listen(test, new ArrayList<String>());
		assertEquals(1, test.errorNum);
		// Again 1 wrong of 3 characters. The shown rate is 67.0%, just as 6 of 9 showed 34.0%.
		assertEquals("测试完成(正确率：67.0%)，需要重新测试吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
	}

	/** The test opened from the record-and-replay player's record button. */
	private TestPracticeNewActivity recorder() {
		AppDriver.server();
		StudyPracticeNewActivity play = Robolectric.buildActivity(StudyPracticeNewActivity.class, player(StudyPracticeNewActivity.class)).setup().get();
		play.ivStudyRecord.performClick();
		return AppDriver.next(play, TestPracticeNewActivity.class);
	}

	@Test
	public void aPauseAtTheEndOfALineGivesNoEmptySegment() throws Exception {
		// Two pauses in a row at a line's end, then a line break: the script still gives three
		// segments, one per sentence.
		script("大家好。[1秒][2秒]\r\n欢迎收看。[0.5秒]再见。");
		List<String> tested = new ArrayList<String>();
		scored("大家好", tested);
		assertEquals(Arrays.asList("1/3", "2/3", "3/3"), tested);
		// The same script opened in the record-and-replay test also counts three segments.
		TestPracticeNewActivity test = recorder();
		assertEquals("第1段/共3段", test.tvShowTitle.getText().toString());
		test.tvNext.performClick();
		assertEquals("第2段/共3段", test.tvShowTitle.getText().toString());
		// Segment two, 欢迎收看。, has one entry per character with the full stop included, so 5.
		assertEquals(5, test.recordContextData.size());
	}

	@Test
	public void recordAndReplayEachSegment() throws Exception {
		script("大家好[1秒]欢迎收看");
		TestPracticeNewActivity test = recorder();
		// The title is the script's Title, "开场", set by insertScript.
		assertEquals("开场", test.tvTestTitle.getText().toString());
		assertEquals("第1段/共2段", test.tvShowTitle.getText().toString());
		String dir = GlobalApp.SDcardCommDir + "/Muisc/";
		// Segment index 0 records to audio_practice_0.mp3 in the Muisc folder under SDcardCommDir.
		StudyArticleJobTest.recordAndReplay(test, dir + "audio_practice_0.mp3");

		// each segment has its own recording: segment 2's does not overwrite segment 1's
		test.tvNext.performClick();
		assertEquals("第2段/共2段", test.tvShowTitle.getText().toString());
		// 欢迎收看 has four characters, one entry each.
		assertEquals(4, test.recordContextData.size());
		StudyArticleJobTest.recordAndReplay(test, dir + "audio_practice_1.mp3");
		test.tvPrev.performClick();
		assertEquals("第1段/共2段", test.tvShowTitle.getText().toString());
		// Going back replays segment 0's file without recording again.
		StudyArticleJobTest.replay(test, dir + "audio_practice_0.mp3");
	}
}
