package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.yuyin.SpeechTtsListener;

import data.database.InitDBUtil;
import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The read-aloud screen speaks its lines one after the other until the last, then starts over. */
@RunWith(RobolectricTestRunner.class)
public class StudyTongueActivityTest {
	private final List<Integer> probeIds = new CopyOnWriteArrayList<Integer>();

	/** Speaks one probe text; the engine numbers utterances in order, so two probes count what lies between. */
	private int probe() throws InterruptedException {
		int before = probeIds.size();
		SpeechSynthesizer.getInstance().setSpeechSynthesizerListener(new SpeechTtsListener(null) {
			@Override
			public void onSpeechFinish(String utteranceId) {
				probeIds.add(Integer.parseInt(utteranceId));
			}
		});
		SpeechSynthesizer.getInstance().speak("探");
		while (probeIds.size() == before) {
			Thread.sleep(5);
		}
		return probeIds.get(before);
	}

	@Test
	public void continuousModeSpeaksEveryLineInTurn() throws Exception {
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		XmlTestList test = new XmlTestList();
		test.SysID = "42";
		test.TestType = "4";
		test.Title = "数字";
		test.Context = "一二三\r\n四五六\r\n七八九";
		test.ToUrl = "";
		TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(test);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyTongueActivity.class);
		intent.putExtra("pId", "42");
		intent.putExtra("pType", "4");
		StudyTongueActivity activity = Robolectric.buildActivity(StudyTongueActivity.class, intent).setup().get();
		int first = probe();
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

		activity.ivStudyPlay.performClick();
		// Each finished line (reported from the engine's thread) starts the next one; after the
		// third the screen goes back to the first line and stops.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.IfPlayState);
		assertEquals(0, activity.showIndex);
		assertEquals("three lines spoken", first + 4, probe());
	}
}
