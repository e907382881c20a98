/*
 * Checks two actions of the logged-in Myself tab and then the about screen. First, clearing the
 * cache must delete a file planted in the image cache folder. Second, the update check must start
 * UpdateService when StubServer reports a newer version. The version is set back in a finally
 * block, so later tests and the about screen see the current one again.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.compere.R;
import com.zaldevel.pluginclass.UpdateService;

import server.StubServer;
import support.AppDriver;
import ui.sysmgr.AboutActivity;
import ui.sysmgr.LoginJobTest;

/** The Myself tab's update check and cache clearing, and the update check of the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageJobTest {

	@Test
	public void updateCheckAndCacheClearing() throws Exception {
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabMyself).performClick();
		View myself = main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself).getView();

		// An empty file in the ImageHead cache folder gives the clearing something to delete, and
		// its absence is checked afterwards.
		File cached = new File(BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "ImageHead", "100001.jpg"));
		new FileOutputStream(cached).close();
		myself.findViewById(R.id.tvToCrear).performClick();
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
		LoginJobTest.waitForToast("清理完毕。");
		assertFalse(cached.exists());

		// A reported version of 9.9 is newer than the app's, so the check offers an update.
		StubServer.setAppVer("9.9", "0");
		try {
			final TextView edition = (TextView) myself.findViewById(R.id.tvEdition);
			edition.performClick();
			AppDriver.waitUntil("the newer version", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return edition.getText().toString().equals("下新版本");
				}
			});
			// The intent of the started service names UpdateService and carries the download
			// address in its DownUrl extra.
			Intent update = shadowOf(main).getNextStartedService();
			assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18765/incUpload/App/compere.apk", update.getStringExtra("DownUrl"));
		} finally {
			StubServer.setAppVer("1.0", "0");
		}

		myself.findViewById(R.id.tvMySelf).performClick();
		AboutActivity about = AppDriver.next(main, AboutActivity.class);
		about.findViewById(R.id.layout_check_update).performClick();
		// The first check on the about screen shows a dialog, and the test waits for it to close.
		// The second click is then expected to toast and keep ivNew hidden.
		AppDriver.waitUntil("the about screen's check", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		about.findViewById(R.id.layout_check_update).performClick();
		LoginJobTest.waitForToast("已经是最新版本");
		assertEquals(View.GONE, about.findViewById(R.id.ivNew).getVisibility());
	}
}
