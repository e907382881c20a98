/*
 * Drives the pinyin chart end to end under Robolectric. setUp readies the app through
 * StudyArticleJobTest.appReady, checks that the manifest sends the zhappurl pinyin link to
 * MainPinyinActivity, and builds the chart from that same intent. Each test reaches a sound's
 * PlayPinyinActivity through tap. Before clicking play it registers the sound file with playable,
 * so the shadow media player knows the file's length. It then advances the main looper to move
 * playback and recording timers forward.
 */
package ui.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyArticleJobTest.icon;
import static ui.study.StudyArticleJobTest.playable;
import static ui.study.StudyArticleJobTest.text;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.commclass.GlobalApp;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.compere.R;

import support.AppDriver;
import ui.study.StudyArticleJobTest;

/** The pinyin chart: a sound opens, its sample plays, the user records it and hears it back. */
@RunWith(RobolectricTestRunner.class)
public class PinyinJobTest {
	/**
	 * setUp builds a fresh chart before every test, and tap searches it.
	 */
	private MainPinyinActivity chart;

	@Before
	public void setUp() throws Exception {
		StudyArticleJobTest.appReady();
		// The pinyin page's link to the chart, resolved through the manifest.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://pinyin"));
		// This fails before any activity is built if the manifest's intent filter no longer sends
		// this link to the chart.
		assertEquals(MainPinyinActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		chart = Robolectric.buildActivity(MainPinyinActivity.class, link).setup().get();
	}

	/** Taps the cell showing pinyin in a grid of the chart; returns the sound's screen. */
	private PlayPinyinActivity tap(int grid, String pinyin) {
		GridView cells = (GridView) chart.findViewById(grid);
		// Only children the grid has attached are searched, so the wanted cell must be among the
		// laid-out cells. A pinyin that is absent ends in the AssertionError below instead of a
		// null screen.
		for (int i = 0; i < cells.getChildCount(); i++) {
			View cell = cells.getChildAt(i).findViewById(R.id.tvPinyin);
			if (text(cell).equals(pinyin)) {
				cell.performClick();
				return AppDriver.next(chart, PlayPinyinActivity.class);
			}
		}
		throw new AssertionError("no " + pinyin);
	}

	private static String sample(int raw) {
		// This is the android.resource URI for a raw id in the app's package, the form playable
		// registers for the sample.
		return "android.resource://com.zaldevel.compere/" + raw;
	}

	@Test
	public void soundPlaysItsSampleThenTheRecordingReplays() throws Exception {
		PlayPinyinActivity sound = tap(R.id.gvSM, "b");
		assertEquals("b 播", text(sound.tvPinyin));
		playable(sample(R.raw.pinyin_b));
		sound.ivPlay.performClick();
		assertEquals(R.raw.pinyin_b, shadowOf(sound.music).getSourceResId());
		assertTrue(sound.music.isPlaying());
		assertEquals(R.mipmap.icon_button_pause, icon(sound.ivPlay));
		// playable gives the sample 1000 ms, so 1100 ms of looper time passes its end and the icon
		// goes back to icon_button_plays.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(R.mipmap.icon_button_plays, icon(sound.ivPlay));

		// nothing to replay before a recording; recording runs three seconds
		sound.ivMuisc.performClick();
		// Before any recording exists, the replay button leaves music null instead of starting a
		// player.
		assertEquals(null, sound.music);
		sound.ivRecord.performClick();
		assertEquals("录音中，请说话", ShadowToast.getTextOfLatestToast());
		// 2900 ms leaves the three-second recording unfinished. 400 ms more brings it to 3300 ms,
		// so recordSuccess turns true only after the second idle.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertFalse(sound.recordSuccess);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(sound.recordSuccess);

		// The recording's path is built from SDcardCommDir, the Record folder and pinyin_b.mp3_.
		// It is registered so the replay finds a one-second source.
		playable(BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Record", "pinyin_b.mp3_"));
		sound.ivMuisc.performClick();
		assertTrue(sound.music.isPlaying());
	}

	@Test
	public void soundsWithUmlautPlayTheirOwnSamples() throws Exception {
		// The ü cell sits in the gvDYM grid rather than gvSM, and its sample is pinyin_u2.
		PlayPinyinActivity sound = tap(R.id.gvDYM, "ü");
		playable(sample(R.raw.pinyin_u2));
		sound.ivPlay.performClick();
		assertEquals(R.raw.pinyin_u2, shadowOf(sound.music).getSourceResId());
		assertTrue(sound.music.isPlaying());
	}
}
