package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import data.database.InitDBUtil;
import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The read-aloud screen speaks its lines one after the other until the last, then starts over. */
@RunWith(RobolectricTestRunner.class)
public class StudyTongueActivityTest {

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
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(3, activity.showLength);

		activity.ivStudyPlay.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.IfPlayState);
		// Each finished line (reported from the engine's thread) starts the next one; after the
		// third the screen goes back to the first line and stops (only showIndex == showLength does).
		for (int i = 0; i < 200 && activity.IfPlayState; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.IfPlayState);
		assertEquals(0, activity.showIndex);
	}
}
