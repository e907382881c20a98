package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyTongueJobTest.steps;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.compere.R;

import data.database.PracticelistDBUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;
import support.AppDriver;
import ui.dialog.Dialog_Practice_Anchor;

/** Job: play my script by speech synthesis, segment by segment, continuous or one segment at a time. */
@RunWith(RobolectricTestRunner.class)
public class PlayScriptJobTest {
	@Before
	public void setUp() {
		AppDriver.emptyPracticeList();
	}

	@After
	public void tearDown() {
		// the engine is one for the JVM: no later test's speech reaches this test's screen
		SpeechSynthesizer.getInstance().release();
	}


	private static void waitAt(final StudyPlayActivity play, final int segment) throws Exception {
		AppDriver.waitUntil("segment " + segment + " played", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return play.choosePosition == segment && !play.IfPlayState;
			}
		});
	}

	/** The segment read (+ while playing) and the segment highlighted. */
	private static String readAndLit(StudyPlayActivity play) {
		int lit = 0;
		while (play.playData.get(lit).IsChe == 0) {
			lit++;
		}
		return play.choosePosition + (play.IfPlayState ? "+" : "") + "/" + lit;
	}

	@Test
	public void continuousThenFollowMode() throws Exception {
		AppDriver.server();
		StudyCreateActivity create = Robolectric.buildActivity(StudyCreateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyCreateActivity.class)).setup().get();
		((EditText) create.findViewById(R.id.edtContext)).setText("大家好[0.5秒]欢迎收看\n[0.5秒]再见\n[0.5秒]");
		create.findViewById(R.id.tvGotostudy).performClick();
		StudySettingActivity setting = AppDriver.next(create, StudySettingActivity.class);
		setting.findViewById(R.id.btnAnchor).performClick();
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		StudyAnchorlistActivity anchors = Robolectric.buildActivity(StudyAnchorlistActivity.class, started.intent).setup().get();
		AppDriver.settle(50);
		((ListView) anchors.findViewById(R.id.lvDatalist)).getChildAt(0).findViewById(R.id.tvChoose).performClick();
		Dialog_Practice_Anchor.popupWin.getContentView().findViewById(R.id.layoutDefaultwoman).performClick();
		AppDriver.settle(50);
		anchors.findViewById(R.id.BtnSetting).performClick();
		shadowOf(setting).receiveResult(started.intent, shadowOf(anchors).getResultCode(), shadowOf(anchors).getResultIntent());
		setting.findViewById(R.id.BtnPlay).performClick();
		StudyPlayActivity play = AppDriver.next(setting, StudyPlayActivity.class);
		// two pause rows: one before 再见, one that ends the script
		assertEquals(5, play.playData.size());
		assertEquals("大家好", play.playData.get(0).Context);
		assertEquals(500, play.playData.get(0).Sleep);
		assertEquals("连读模式", play.tvPlayType.getText().toString());
		int first = AppDriver.probe();
		AppDriver.settle(150);

		// the highlight rests on the pause row for its pause; the last pause row ends the play
		play.ivStudyPlay.performClick();
		assertEquals(Arrays.asList("0/0", "0+/0", "1+/1", "2+/2", "3+/3", "4+/4", "4/4"),
				steps(() -> readAndLit(play), "4/4"));

		play.tvPlayType.performClick();
		play.ivStudyFr.performClick();
		assertEquals(3, play.choosePosition);
		play.ivStudyPlay.performClick();
		// follow mode speaks the one segment, moves on and stops
		waitAt(play, 4);
		AppDriver.settle(100);
		assertFalse(play.IfPlayState);
		assertEquals(4, play.choosePosition);
		play.ivStudyFf.performClick();
		assertEquals(4, play.choosePosition);
		assertEquals("three segments, then one", first + 5, AppDriver.probe());

		// Play again, then Save: the script stays one row
		setting.findViewById(R.id.BtnPlay).performClick();
		setting.findViewById(R.id.BtnSave).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(1, PracticelistDBUtil.getInstance(setting).getlist().size());
	}

	@Test
	public void aScriptFetchedAgainWithFewerSegmentsPlaysFromTheFirst() throws Exception {
		AppDriver.studyList(AppDriver.launch());
		StudyPlayActivity play = Robolectric.buildActivity(StudyPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudyPlayActivity.class).putExtra("SysID", "3")).setup().get();
		AppDriver.settle(50);
		assertEquals(4, play.playData.size());
		play.ivStudyFf.performClick();
		play.ivStudyFf.performClick();
		play.ivStudyFf.performClick();
		assertEquals(3, play.choosePosition);

		// the title fetches the script again: on the server it is one line now
		Map<String, String> poem = StubServer.records("practice").get(2);
		String text = poem.get("Context");
		poem.put("Context", "床前明月光。");
		try {
			play.tvTitle.performClick();
			AppDriver.waitUntil("the shorter script", 10000, () -> play.playData.size() == 1);
		} finally {
			poem.put("Context", text);
		}
		play.ivStudyPlay.performClick();
		assertEquals(Arrays.asList("0/0", "0+/0", "0/0"), steps(() -> readAndLit(play), "0/0"));
	}
}
