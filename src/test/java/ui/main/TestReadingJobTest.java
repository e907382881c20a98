/*
 * Checks the grading of a read segment. The player's record button opens StudyTestActivity through
 * an action string, and that screen splits the segment into per-character pinyin cells. read
 * mimics speaking by pressing record twice and making the latest recognizer answer with given text
 * or with an error. A tip screen shows for a full match or a failure, but not for a partial one.
 * setUp creates the tables, and tearDown releases the shared speech engine.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.compere.R;

import data.database.InitDBUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import support.AppDriver;
import ui.dialog.Dialog_Testplay_Tip;
import ui.practice.TestPracticeJobTest;

/** Job: test my reading of a segment from the player's record button: heard characters graded, a tip for a full match. */
@RunWith(RobolectricTestRunner.class)
public class TestReadingJobTest {

	@Before
	public void setUp() {
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
	}

	@After
	public void tearDown() {
		SpeechSynthesizer.getInstance().release();
	}

	/** The user reads: the record button starts listening, a second press ends it and the recognizer answers. */
	private static void read(StudyTestActivity test, String heard) throws Exception {
		// The first press starts listening. The settle lets the recognizer be created before the
		// second press ends it.
		test.ivStudyRecord.performClick();
		AppDriver.settle(50);
		test.ivStudyRecord.performClick();
		// The shadow returns the recognizer created last, the one this screen just used.
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// null means nothing was heard and is sent as ERROR_NO_MATCH.
		if (heard == null) {
			shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		} else {
			// A one-entry candidate list, sent in the bundle under RESULTS_RECOGNITION as a
			// recognizer would.
			ArrayList<String> nbest = new ArrayList<String>();
			nbest.add(heard);
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, nbest);
			shadowOf(recognizer).triggerOnResults(results);
		}
		AppDriver.settle(50);
	}

	/**
	 * The tip is an activity started by the test screen, so it is built from that screen's next
	 * started intent.
	 */
	private static Dialog_Testplay_Tip tip(StudyTestActivity test) {
		return AppDriver.next(test, Dialog_Testplay_Tip.class);
	}

	@Test
	public void segmentReadAloudIsGraded() throws Exception {
		AppDriver.server();
		// insertScript returns the new row's id, which the player takes as text in SysID.
		int id = TestPracticeJobTest.insertScript("大家好[1秒]欢迎收看");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StudyPlayActivity.class);
		open.putExtra("SysID", id + "");
		StudyPlayActivity play = Robolectric.buildActivity(StudyPlayActivity.class, open).setup().get();
		AppDriver.settle(150);

		// The intent is implicit. Resolving its "FormStudyTest" action shows that the manifest
		// maps it to StudyTestActivity.
		play.ivStudyRecord.performClick();
		Intent record = shadowOf(play).getNextStartedActivity();
		assertEquals("FormStudyTest", record.getAction());
		ResolveInfo screen = play.getPackageManager().resolveActivity(record, 0);
		assertEquals(StudyTestActivity.class.getName(), screen.activityInfo.name);
		StudyTestActivity test = Robolectric.buildActivity(StudyTestActivity.class, record).setup().get();
		// The three cells are the three characters of the first segment; the pause tag adds no
		// cell.
		assertEquals(3, test.pinyinData.size());
		assertEquals("dà", test.pinyinData.get(0).Pinyin);

		read(test, "大家好");
		Dialog_Testplay_Tip right = tip(test);
		assertEquals("正确率:100%", ((TextView) right.findViewById(R.id.tvTips)).getText().toString());
		AppDriver.settle(100);
		// The tip is still open after 100 ms and gone after 3 s on the main looper, so it closes
		// itself on a delay in between.
		assertFalse(right.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertTrue(right.isFinishing());

		// a wrong character is shown in its cell and gives no tip
		read(test, "大家号");
		// The wrong third character is written into cell 2. No started activity means no tip.
		assertEquals("号", test.pinyinData.get(2).TContext);
		assertNull(shadowOf(test).getNextStartedActivity());

		// A recognizer error brings the failure tip.
		read(test, null);
		assertEquals("测试失败", ((TextView) tip(test).findViewById(R.id.tvTips)).getText().toString());
	}
}
