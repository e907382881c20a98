/*
 * Tests the word-group screen opened from a zhappurl link. It waits for the words to load from the
 * stub server and plays the first page's model audio, checking that paging is refused while it
 * plays. It then moves to the second page, opens the test screen, and records and replays each
 * page with the helpers from StudyArticleJobTest.
 */
package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.study.StudyArticleJobTest.grid;
import static ui.study.StudyArticleJobTest.open;
import static ui.study.StudyArticleJobTest.text;

import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.commclass.GlobalApp;

import com.zaldevel.compere.R;

import support.AppDriver;

/** Word groups: a page of words with their pinyin and model audio, then recording the page. */
@RunWith(RobolectricTestRunner.class)
public class StudyPhraseJobTest {

	@Test
	public void wordGroupsPlayPageByPageThenTheRecordingReplays() throws Exception {
		StudyArticleJobTest.appReady();
		final StudyPhraseNewActivity study = open("zhappurl://studyphrase?pid=201&ptype=2", StudyPhraseNewActivity.class);
		// showLength reaches 2 only once the words have loaded, giving two pages.
		AppDriver.waitUntil("the words", 5000, () -> study.showLength == 2);
		assertEquals("双音节词语", text(study.findViewById(R.id.tvStudyTitle)));
		assertEquals("第1段/共2段", text(study.findViewById(R.id.tvShowTitle)));
		GridView words = (GridView) study.findViewById(R.id.gvContext);
		// Page one has 28 cells, and the first carries its pinyin in tvPinyin.
		assertEquals(28, words.getAdapter().getCount());
		assertEquals("péng yŏu", text(words.getAdapter().getView(0, null, words).findViewById(R.id.tvPinyin)));

		// the page's model audio is fetched and played, the first word marked
		String audio = GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_201_0.mp3";
		// Registered before play, so the file downloaded to this path plays for one second.
		StudyArticleJobTest.playable(audio);
		study.findViewById(R.id.tvPlay).performClick();
		// (the mark comes from a timer thread, after the audio has started)
		AppDriver.waitUntil("the page's audio", 5000, () -> "Playing".equals(study.isPlaying) && study.playCurrent == 0);
		// The file's presence shows the page's model audio was saved under the Muisc folder.
		assertTrue(new File(audio).exists());
		study.findViewById(R.id.tvNext).performClick();
		// While isPlaying is "Playing", next only toasts and the page stays.
		assertEquals("播放需要暂停后，才能操作", ShadowToast.getTextOfLatestToast());
		AppDriver.waitUntil("the page's end", 5000, () -> "noPlay".equals(study.isPlaying));

		study.findViewById(R.id.tvNext).performClick();
		assertEquals("第2段/共2段", text(study.findViewById(R.id.tvShowTitle)));
		// Page two's cells join to 形象风格.
		assertEquals("形象风格", grid(study.findViewById(R.id.gvContext)));

		study.findViewById(R.id.tvTest).performClick();
		TestPhraseNewActivity test = AppDriver.next(study, TestPhraseNewActivity.class);
		assertEquals("双音节词语", text(test.findViewById(R.id.tvTestTitle)));
		assertEquals("第1段/共2段", text(test.findViewById(R.id.tvShowTitle)));
		// The first eight characters of page one's grid in the test screen.
		assertEquals("朋友学习祖国春天", grid(test.findViewById(R.id.gvTest)).substring(0, 8));
		StudyArticleJobTest.recordAndReplay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_0.mp3");
		test.findViewById(R.id.tvNext).performClick();
		// Page two of the test shows 14 cells.
		assertEquals(14, ((GridView) test.findViewById(R.id.gvTest)).getAdapter().getCount());
		StudyArticleJobTest.recordAndReplay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_1.mp3");
		test.findViewById(R.id.tvPrev).performClick();
		// Back on page 1, its recording is replayed untouched by page 2's.
		StudyArticleJobTest.replay(test, GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_0.mp3");
	}
}
