package com.zaldevel.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordViewTest {

	private boolean finished;

	@Test
	public void recordsUntilMaxTimeThenReportsFinish() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoRecordView view = new VideoRecordView(activity);
		activity.setContentView(view);
		File dir = activity.getCacheDir();
		view.setMyParam(2, dir.getAbsolutePath(), "take");
		view.setCallBack();
		view.initCamera();
		view.cancelVolumn(activity);
		view.record(new VideoRecordView.OnRecordFinishListener() {
			public void onRecordFinish() {
				finished = true;
			}
		});
		assertEquals(new File(dir, "take.mp4"), view.getmRecordFile());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(finished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(finished);
		assertEquals(20, view.getTimeCount());
		view.stop();
	}

	@Test
	public void shortStopDiscardsTakeAndAllowsAnother() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoRecordView view = new VideoRecordView(activity);
		activity.setContentView(view);
		view.setMyParam(10, activity.getCacheDir().getAbsolutePath(), "take");
		view.setCallBack();
		view.initCamera();
		view.record(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		view.shortStop();
		assertEquals(0, view.getTimeCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, view.getTimeCount());
		view.record(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(view.getTimeCount() > 10);// 超过1秒，松开时不算过短
		view.stop();
	}
}
