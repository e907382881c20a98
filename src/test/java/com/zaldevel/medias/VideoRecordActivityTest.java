/*
 * Holds the shoot button for 500 ms and checks that the take is dropped with a hint while the
 * screen stays open. It then holds past the two-second limit and checks that the screen closes on
 * its own with RESULT_OK. The result must carry a VideoName and a VideoPath whose file is
 * name.mp4, inside a subfolder of the given videoDir.
 */
package com.zaldevel.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Hold-to-record: a press under a second is discarded with a hint; holding to the longest time
 * ends the take and returns the video file to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

	@Test
	public void shortPressIsDiscardedAndFullTakeIsReturned() throws Exception {
		File videoDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Message");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class);
		// The longest take, in seconds; the second press idles 2100 ms so that it just passes this
		// limit.
		intent.putExtra("recordTime", 2);
		intent.putExtra("videoDir", videoDir.getAbsolutePath());
		VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
		Button shoot = (Button) activity.findViewById(R.id.shoot_button);
		// Advances the paused main looper by 200 ms, which runs any tasks posted during setup.
		idle(200);
		// 摄像头在后台线程打开，打开后显示拍摄按钮
		for (int i = 0; i < 250 && shoot.getVisibility() != View.VISIBLE; i++) {
			// The camera opens on another thread, so this waits in real time, up to 250 × 20 ms =
			// 5 s, and runs the posted tasks after each sleep.
			Thread.sleep(20);
			idle(0);
		}
		assertEquals(View.VISIBLE, shoot.getVisibility());
		Thread.sleep(100);

		// 500 ms is under the one-second minimum, so releasing here discards the take.
		touch(shoot, MotionEvent.ACTION_DOWN);
		idle(500);
		touch(shoot, MotionEvent.ACTION_UP);
		idle(0);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shrotTime).getVisibility());
		assertEquals("手指不要离开", ((TextView) activity.findViewById(R.id.shortTime_tv)).getText().toString());

		// No ACTION_UP follows; the take must end only because the limit is reached.
		touch(shoot, MotionEvent.ACTION_DOWN);
		idle(2100);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		String name = result.getStringExtra("VideoName");
		File video = new File(result.getStringExtra("VideoPath"));
		assertEquals(name + ".mp4", video.getName());
		// The file sits one folder below videoDir, so its grandparent, not its parent, must equal
		// videoDir.
		assertEquals(videoDir.getAbsolutePath(), video.getParentFile().getParent());
		assertTrue(video.getParentFile().isDirectory());
	}

	/**
	 * Both the down time and the event time are "now", at point (10, 10) with no meta state, which
	 * is enough for the button's touch listener.
	 */
	private void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * With 0 it only runs tasks that are already due; a larger value also moves the fake clock, so
	 * delayed timers fire.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
