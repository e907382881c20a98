/*
 * Drives the Discover tab end to end: it launches the main screen, waits for ten posts, opens the
 * rules hint, then pages with pull-up and pull-down and checks the row count after each. It then
 * taps the top row's volume icon twice. The first tap downloads an MP3 into the Record directory,
 * and the second plays it through a Robolectric shadow player that a create listener captures.
 * Pausing the main activity is checked twice: before any tap, no download toast may appear, and
 * after playback, the player must be stopped.
 */
package ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.AudioPlayClickListener;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import support.AppDriver;
import ui.baseform.ShowHintActivity;
import ui.main.MainformActivity;

/** The Discover tab: the server's posts, the rules hint, pull down / pull up, and a post's recording played. */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseJobTest {

	@Test
	public void discoverTabListsPagesAndPlaysPosts() throws Exception {
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		View forum = main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover).getView();
		final MyListView list = (MyListView) forum.findViewById(R.id.lvDatalist);
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) forum.findViewById(R.id.prsDataList);
		// The adapter is only set once the first load has arrived, so it is null-checked before
		// counting; the same count of 10 is expected again after pull-down, so both waits take one
		// page to hold ten posts.
		AppDriver.waitUntil("the first page of posts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 10;
			}
		});

		// the hint bar explains the rules
		forum.findViewById(R.id.tvHint).performClick();
		ShowHintActivity hint = AppDriver.next(main, ShowHintActivity.class);
		assertTrue(((TextView) hint.findViewById(R.id.tvHint)).getText().toString().contains("悬赏积分"));
		// leaving the main screen only stops playback: no recording is fetched
		Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// No row's icon has been tapped yet, so the pause must not raise the toast that a first
		// tap on a post's recording shows.
		system.callActivityOnPause(main);
		assertNotEquals("下载中,下载完成后点击播放", ShadowToast.getTextOfLatestToast());
		system.callActivityOnResume(main);

		// pulling up adds the next page below, pulling down goes back to the first page
		pull.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
		// Requiring isRefreshing to be false keeps the next pull from starting while this one
		// still runs; a count above 10 means rows were appended, not replaced.
		AppDriver.waitUntil("the next page", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 10 && !pull.isRefreshing();
			}
		});
		pull.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
		// Pull-down reloads from the start, so the appended rows are dropped and the count returns
		// to exactly 10.
		AppDriver.waitUntil("the first page again", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10 && !pull.isRefreshing();
			}
		});

		// the newest post: its recording is fetched on the first tap, played on the next
		AppDriver.settle(200);
		// getChildAt only sees laid-out rows, so the settle above gives the refreshed list time to
		// lay out; index 0 is the top row.
		View row = list.getChildAt(0);
		assertNotNull(row);
		// The Record directory must start empty, so after the download exactly one file there is
		// this post's recording.
		final File dir = new File(BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Record", ""));
		assertEquals(0, mp3s(dir).length);
		final View play = row.findViewById(R.id.ivVolume);
		play.performClick();
		assertEquals("下载中,下载完成后点击播放", ShadowToast.getTextOfLatestToast());
		// The row replaces its click listener with an AudioPlayClickListener once the file is
		// saved, so the wait detects completion through the listener rather than by polling the
		// file.
		AppDriver.waitUntil("the recording downloaded", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(play).getOnClickListener() instanceof AudioPlayClickListener;
			}
		});
		assertEquals(1, mp3s(dir).length);
		File mp3 = mp3s(dir)[0];
		// The shadow player can only prepare a source that has media info registered; this one is
		// declared 30000 ms long with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// A one-element array lets the anonymous listener hand the created player back to the
		// test.
		final MediaPlayer[] played = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				played[0] = player;
			}
		});
		play.performClick();
		assertNotNull(played[0]);
		assertTrue(played[0].isPlaying());
		assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(played[0]).getDataSource());
		// leaving the main screen stops it, though the row bound last has no recording yet
		system.callActivityOnPause(main);
		assertFalse(played[0].isPlaying());
	}

	/**
	 * listFiles gives null for a directory that does not exist yet, so this returns an empty array
	 * and the count starts at 0 either way.
	 */
	static File[] mp3s(File dir) {
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}
}
