/*
 * Tests the article screens and provides helpers the other job tests import. appReady sets up the
 * stub server, tables and permissions. open resolves a zhappurl link through the manifest and
 * builds the screen from it. playable registers a one-second sound for the shadow MediaPlayer.
 * icon and text read a view's background resource and text, and grid joins a test page's
 * characters. recordAndReplay and replay work any test screen that has ivStartTest and ivStartPlay
 * views and fields named recorder and music. The two tests open an article from the server and
 * from the local test list, then page through the read-aloud test.
 */
package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.compere.R;

import data.database.InitDBUtil;
import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import support.AppDriver;

/** A recommended article: its page from the server or the cache, then reading it aloud page by page. */
@RunWith(RobolectricTestRunner.class)
public class StudyArticleJobTest {

	/** The stub server runs, the app's tables exist (the launcher made them) and the user has granted recording and storage. */
	public static void appReady() throws Exception {
		AppDriver.server();
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		// Both recording and storage are granted up front, so screens that check them go straight
		// to their work.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The screen a zhappurl link opens, built as the system starts it. */
	public static <T extends android.app.Activity> T open(String link, Class<T> screen) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Fails if the manifest sends the link to another screen, before anything is built.
		assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, view).setup().get();
	}

	/** The device can play the sound file at path (a second long). */
	public static void playable(String path) {
		// Every path given gets 1000 ms; callers idle the looper past that to see playback finish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static int icon(View view) {
		// Compares icons by the drawable resource id the background was made from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The characters the grid of a test page shows. */
	public static String grid(View view) {
		StringBuilder b = new StringBuilder();
		GridView grid = (GridView) view;
		// Item views are made straight from the adapter, not taken from the laid-out grid, so
		// every item counts even if the grid has not drawn it.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			b.append(text(grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvContext)));
		}
		return b.toString();
	}

	/** Records on the test page into the page's own sound file, stops, and plays it back. */
	public static void recordAndReplay(android.app.Activity test, String soundFile) {
		View record = test.findViewById(R.id.ivStartTest);
		record.performClick();
		// The record button's background shows the state: icon_volume1 while recording,
		// icon_volume once stopped.
		assertEquals(R.mipmap.icon_volume1, icon(record));
		// recorder is read by reflection, so every screen passed in must have a field of that
		// name. Its output path must be the page's own file.
		assertEquals(soundFile, shadowOf((MediaRecorder) ReflectionHelpers.getField(test, "recorder")).getOutputPath());
		record.performClick();
		assertEquals(R.mipmap.icon_volume, icon(record));
		replay(test, soundFile);
	}

	/** Plays the page's recording (the sound file) back to its end. */
	public static void replay(android.app.Activity test, String soundFile) {
		View play = test.findViewById(R.id.ivStartPlay);
		playable(soundFile);
		play.performClick();
		assertEquals(R.mipmap.icon_pausemusic, icon(play));
		// The player must be reading the same path the recording went to.
		assertEquals(DataSource.toDataSource(soundFile), shadowOf((MediaPlayer) ReflectionHelpers.getField(test, "music")).getDataSource());
		// 1100 ms passes the one-second length, so the button returns to icon_playmusic.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(R.mipmap.icon_playmusic, icon(play));
	}

	@Before
	public void setUp() throws Exception {
		appReady();
	}

	@Test
	public void articleFromTheServerIsReadAndRecordedPageByPage() throws Exception {
		final StudyArticleNewActivity study = open("zhappurl://studyarticle?pid=301&ptype=3", StudyArticleNewActivity.class);
		final WebView web = (WebView) study.findViewById(R.id.wvContext);
		// The page loads only after the stub server answers, so the test waits for any load before
		// checking the URL.
		AppDriver.waitUntil("the article page", 5000, () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = AppConstants.App_HomePage + "indexrun.php?s=/AppSaas/Compere/ZchiShow.html&id=301";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(ui.main.HomeJobTest.page(url).contains("春耕时节"));

		study.findViewById(R.id.btnLangduShow).performClick();
		TestArticleNewActivity test = AppDriver.next(study, TestArticleNewActivity.class);
		assertEquals("新闻稿：春耕时节", text(test.findViewById(R.id.tvTestTitle)));
		assertEquals("第1段/共3段", text(test.findViewById(R.id.tvShowTitle)));
		assertEquals("眼下正是春耕时节，各地农民抢抓农时。", grid(test.findViewById(R.id.gvTest)));
		// Page 0's recording goes to audio_article_0.mp3 in the Muisc folder; page 1's goes to
		// audio_article_1.mp3.
		String soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_0.mp3");
		recordAndReplay(test, soundFile);

		// each page has its own recording: page 2's does not overwrite page 1's
		test.findViewById(R.id.tvNext).performClick();
		assertEquals("第2段/共3段", text(test.findViewById(R.id.tvShowTitle)));
		assertEquals("田间地头，一派繁忙景象。", grid(test.findViewById(R.id.gvTest)));
		recordAndReplay(test, BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_1.mp3"));
		test.findViewById(R.id.tvPrev).performClick();
		replay(test, soundFile);
	}

	@Test
	public void cachedArticleOpensWithoutTheServerAndLongLinesSplitIntoPages() throws Exception {
		XmlTestList cached = new XmlTestList();
		cached.SysID = "9701";
		cached.TestType = "7";
		cached.Title = "春";
		cached.ToUrl = AppConstants.App_HomePage + "indexrun.php?s=/AppSaas/Compere/ZchiShow.html&id=9701";
		// a line over 70 characters is cut after its full stops; blank lines go
		String first = "盼望着，盼望着，东风来了，春天的脚步近了。一切都像刚睡醒的样子，欣欣然张开了眼。";
		String second = "山朗润起来了，水涨起来了，太阳的脸红起来了。小草偷偷地从土里钻出来，嫩嫩的，绿绿的。";
		// first and second form one line of more than 70 characters. Cut after its four full
		// stops, it gives four pages, the blank line adds none, and the last line makes the fifth.
		cached.Context = first + second + "\r\n\r\n园子里，田野里，瞧去，一大片一大片满是的。";
		// The row sits in the local test list, so the screen opens it from there and loads its
		// ToUrl.
		TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(cached);

		StudyArticleNewActivity study = open("zhappurl://compere_playarticle.com?pid=9701&ptype=7", StudyArticleNewActivity.class);
		assertEquals(cached.ToUrl, shadowOf((WebView) study.findViewById(R.id.wvContext)).getLastLoadedUrl());
		study.findViewById(R.id.btnLangduShow).performClick();
		TestArticleNewActivity test = AppDriver.next(study, TestArticleNewActivity.class);
		assertEquals("第1段/共5段", text(test.findViewById(R.id.tvShowTitle)));
		assertEquals("盼望着，盼望着，东风来了，春天的脚步近了。", grid(test.findViewById(R.id.gvTest)));
		// On page 1, back stays put and only toasts.
		test.findViewById(R.id.tvPrev).performClick();
		assertEquals("已经是第一段", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Four forward presses go from page 1 to 5; one more only toasts.
		for (int i = 0; i < 4; i++) {
			test.findViewById(R.id.tvNext).performClick();
		}
		assertEquals("第5段/共5段", text(test.findViewById(R.id.tvShowTitle)));
		assertEquals("园子里，田野里，瞧去，一大片一大片满是的。", grid(test.findViewById(R.id.gvTest)));
		test.findViewById(R.id.tvNext).performClick();
		assertEquals("已经是最后一段", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
