/*
 * Checks the recording permission notice on PlayPinyinActivity. With the microphone permission
 * missing, the screen asks for it and explains why, and after a refusal it says where to grant it.
 * With all three permissions granted, it neither asks nor shows a notice. open starts the screen
 * as the pinyin chart does, by calling playPinyin from a plain activity and building the screen
 * from the intent it started. notice returns the message only while the permission layout is
 * visible, and an empty string otherwise.
 */
package ui.pinyin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaldevel.compere.R;

import data.entity.XmlPinyinPlay;
import support.AppDriver;

/** The permission chain of the recording screens (record, then read, then write), as the pinyin sound screen runs it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeTest {

	/**
	 * Fills the sound's fields, with an empty Remark, before playPinyin starts the screen with it.
	 */
	private PlayPinyinActivity open() {
		XmlPinyinPlay sound = new XmlPinyinPlay();
		sound.SysID = "0";
		sound.Pinyin = "b";
		sound.Context = "玻";
		sound.Remark = "";
		Activity chart = Robolectric.buildActivity(Activity.class).setup().get();
		PlayPinyinActivity.playPinyin(chart, sound);
		return Robolectric.buildActivity(PlayPinyinActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
	}

	private static String notice(Activity screen) {
		View layout = screen.findViewById(R.id.layoutPermission);
		return layout.getVisibility() == View.VISIBLE ? ((TextView) screen.findViewById(R.id.tvShowMsg)).getText().toString() : "";
	}

	@Test
	public void missingPermissionIsAskedExplainedAndReportedWhenRefused() throws Exception {
		PlayPinyinActivity screen = open();
		AppDriver.settle(100);
		assertEquals("获取录音权限说明：练习拼音读音，需要使用麦克风录音权限。", notice(screen));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

		// The refusal is delivered by calling the callback directly with request code 10.
		screen.onRequestPermissionsResult(10, new String[] { Manifest.permission.RECORD_AUDIO },
				new int[] { PackageManager.PERMISSION_DENIED });
		// The longer settle lets the refusal message replace the explanation.
		AppDriver.settle(1100);
		assertEquals("录音权限未授权:进入【我的】->【系统设置】->【权限设置】进行设置。", notice(screen));
	}

	@Test
	public void grantedPermissionsShowNoNotice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PlayPinyinActivity screen = open();
		AppDriver.settle(1100);
		assertEquals("", notice(screen));
		// Nothing is requested when every permission is already granted.
		assertEquals(null, shadowOf(screen).getLastRequestedPermission());
	}
}
