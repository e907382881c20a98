/*
 * Tests the read-aloud screens for an article, a tongue twister and word groups, then the
 * recognition tests that follow each one. The playing index is recorded with steps(), and say()
 * delivers a recogniser result to the latest SpeechRecognizer. row() and red() read the test grid
 * cell by cell to compare what was heard with the text. The looper is idled for set spans so the
 * screens' timers run out and listening stops.
 */
package ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyArticleJobTest.open;
import static ui.study.StudyArticleJobTest.text;
import static ui.study.StudyTongueJobTest.cache;
import static ui.study.StudyTongueJobTest.steps;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.compere.R;

import support.AppDriver;
import ui.study.StudyArticleJobTest;

/**
 * Read-aloud by TTS (an article, a tongue twister, word groups) and the recognition tests after it:
 * the text steps through its segments, the test shows what was heard against what was expected.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudJobTest {

	@Before
	public void setUp() throws Exception {
		StudyArticleJobTest.appReady();
	}

	/** The recogniser (the device's) hears the user say text, after the screen stops listening. */
	static void say(String text) {
		// Wraps the text as the only recognition candidate and fires onResults on the latest
		// recogniser. It then idles the main looper so the screen handles the result before the
		// caller checks anything.
		ArrayList<String> heard = new ArrayList<String>();
		heard.add(text);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		ShadowLooper.idleMainLooper();
	}

	/** Row r of each cell of a test grid (R.id.tvPinyin above: what was heard; R.id.tvContext below). */
	static String row(GridView grid, int r) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every cell is built fresh from the adapter. An empty cell becomes "_", so the string
			// keeps one character or group per cell.
			String t = text(grid.getAdapter().getView(i, null, grid).findViewById(r));
			b.append(t.isEmpty() ? "_" : t);
		}
		return b.toString();
	}

	static boolean red(GridView grid, int cell, int r) {
		TextView view = (TextView) grid.getAdapter().getView(cell, null, grid).findViewById(r);
		// A cell counts as red when its text color equals the im module's red resource.
		return view.getCurrentTextColor() == grid.getResources().getColor(com.zaldevel.im.R.color.red);
	}

	@Test
	public void articleIsReadSegmentBySegmentThenEachHeardCharacterShowsAgainstTheText() throws Exception {
		final PlayArticleActivity play = open("zhappurl://playarticle?pid=301&ptype=3", PlayArticleActivity.class);
		AppDriver.waitUntil("the article", 5000, () -> play.showLength == 3);
		AppDriver.settle(200);
		assertEquals("新闻稿：春耕时节", text(play.tvTitle));
		play.ivPlay.performClick();
		// The state is "1" before play starts. Play moves from 1 to 4 with "+", then rests on 4
		// with play stopped.
		assertEquals(Arrays.asList("1", "1+", "2+", "3+", "4+", "4"),
				steps(() -> play.showIndex + (play.IfPlayState ? "+" : ""), "4"));
		assertEquals("第3段/共3段", text(play.tvShowTitle));
		// read to the end, next stays on the last paragraph
		play.tvNext.performClick();
		// At the end, next shows this toast and stays on the last paragraph.
		assertEquals("已经是最后一段", ShadowToast.getTextOfLatestToast());
		assertEquals("第3段/共3段", text(play.tvShowTitle));

		play.tvTest.performClick();
		final TestArticleActivity test = AppDriver.next(play, TestArticleActivity.class);
		GridView grid = (GridView) test.findViewById(R.id.gvContext);
		assertEquals("眼下正是春耕时节，各地农民抢抓农时。", row(grid, R.id.tvContext));
		test.ivStudyRecord.performClick();
		ShadowLooper.idleMainLooper();
		// The recogniser is started with a "vad" extra of "touch".
		assertEquals("touch", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
				.getLastRecognizerIntent().getStringExtra("vad"));
		// the paragraph's time (a tick of 0.72 s for two characters) runs out, listening stops
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		// IfRecordState 2 marks that listening has stopped.
		assertEquals(2, test.IfRecordState);
		// the user says 浓 (sounds as 农, counts) and stops before 时 (shown as 空, wrong)
		say("眼下正是春耕时节各地浓民抢抓农");
		// Each of the 18 cells holds one character or mark. Punctuation cells are shown as "_",
		// and the missing 时 is shown as 空. Cell 16 is 时, shown in red. Cell 11 is 农, heard as 浓,
		// and is not red.
		assertEquals("眼下正是春耕时节_各地浓民抢抓农空_", row(grid, R.id.tvPinyin));
		assertTrue(red(grid, 16, R.id.tvContext));
		assertTrue(!red(grid, 11, R.id.tvContext));

		// then the next paragraph
		test.ivStudyRecord.performClick();
		SweetAlertDialog next = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// Confirm moves the test to the next paragraph, with IfRecordState back to 1.
		assertEquals("重新测试本段，还是继续测试下一段？", next.getContentText());
		next.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("第2段/共3段", text(test.tvShowTitle));
		assertEquals("田间地头，一派繁忙景象。", row(grid, R.id.tvContext));
		assertEquals(1, test.IfRecordState);
	}

	@Test
	public void tongueTwisterIsReadLineByLineThenTested() throws Exception {
		final PlayTongueActivity play = open("zhappurl://playtongue?pid=402&ptype=4", PlayTongueActivity.class);
		AppDriver.waitUntil("the twister", 5000, () -> play.playData != null);
		AppDriver.settle(200);
		assertEquals(2, play.playData.size());
		assertEquals("连读模式", text(play.findViewById(R.id.tvPlayType)));
		play.ivStudyPlay.performClick();
		// choosePosition counts from 0 and ends on the last of the two lines with play stopped.
		assertEquals(Arrays.asList("0", "0+", "1+", "1"),
				steps(() -> play.choosePosition + (play.IfPlayState ? "+" : ""), "1"));

		play.ivStudyRecord.performClick();
		TestArticleActivity test = AppDriver.next(play, TestArticleActivity.class);
		assertEquals("第1段/共2段", text(test.tvShowTitle));
		assertEquals("吃葡萄不吐葡萄皮，", row((GridView) test.findViewById(R.id.gvContext), R.id.tvContext));
	}

	@Test
	public void aLongLineWithNoCommaIsCutIntoTestSegments() throws Exception {
		// 80 copies of one character with no comma; the test screen cuts them into two segments.
		cache("399", "3", "长句", new String(new char[80]).replace("\0", "春"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestArticleActivity.class);
		intent.putExtra("pid", "399");
		intent.putExtra("ptype", "3");
		TestArticleActivity test = Robolectric.buildActivity(TestArticleActivity.class, intent).setup().get();
		assertEquals("第1段/共2段", text(test.tvShowTitle));
	}

	@Test
	public void wordGroupsAreReadOneByOneThenEachGroupIsHeardInTurn() throws Exception {
		final PlayPhraseActivity play = open("zhappurl://playphrase?pid=202&ptype=2", PlayPhraseActivity.class);
		AppDriver.waitUntil("the words", 5000, () -> play.showLength == 1);
		AppDriver.settle(200);
		assertEquals("四字词语", text(play.tvTitle));
		// each group is marked while it is spoken, with a pause after it; the user stops it at the second
		play.ivPlay.performClick();
		// playLen is -1 before play, and each group is marked in turn while play is on. The wait
		// ends on the second group, and the press after it resets playLen to -1.
		assertEquals(Arrays.asList("-1", "0+", "1+"), steps(() -> play.playLen + (play.IfPlayState ? "+" : ""), "1+"));
		play.ivPlay.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-1, play.playLen);

		play.tvTest.performClick();
		TestPhraseActivity test = AppDriver.next(play, TestPhraseActivity.class);
		GridView grid = (GridView) test.findViewById(R.id.gvContext);
		// The grid has one cell per four-character group, eight groups in all.
		assertEquals("春暖花开风和日丽万紫千红鸟语花香字正腔圆抑扬顿挫声情并茂一气呵成", row(grid, R.id.tvContext));
		test.ivStudyRecord.performClick();
		// each group is listened to for 4.5 s; 河 sounds as 和 and counts, 黄 for 红 does not
		String[] said = { "春暖花开", "风河日丽", "万紫千黄" };
		// Each round checks the group label, lets the 4.5 s listening time pass, then delivers
		// that group's speech.
		for (int i = 0; i < said.length; i++) {
			ShadowLooper.idleMainLooper();
			assertEquals("第 " + (i + 1) + " 组", text(test.tvShowTime));
			ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
			say(said[i]);
		}
		assertEquals("第 4 组", text(test.tvShowTime));
		// Three groups were heard and the other five cells are empty. Cell 1 (风和日丽) is not red
		// because 河 counts, and cell 2 is red because of 黄.
		assertEquals("春暖花开风和日丽万紫千黄_____", row(grid, R.id.tvPinyin));
		assertTrue(!red(grid, 1, R.id.tvPinyin));
		assertTrue(red(grid, 2, R.id.tvPinyin));
	}
}
