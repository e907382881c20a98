/*
 * Drives the launcher through its welcome and its four tabs, and checks the startup version check
 * against the stub server in both outcomes. Every test launches MainformActivity through
 * AppDriver. Results that arrive later, such as the version check's reply, a dialog or a started
 * installer, are awaited with AppDriver.waitUntil rather than read at once. The reminder flag
 * AppWarnHelper newver is state shared across tests: the first test plants it and expects it
 * cleared, and the last expects it set. The last test raises the server's version and puts the
 * default back in finally.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.compere.R;
import com.zaldevel.pluginclass.UpdateService;

import server.StubServer;
import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainformActivityTest {

	@Test
	public void launcherShowsItsFourTabsAfterTheWelcome() throws Exception {
		// a reminder left from an older version: the check against the server's (same) version clears it
		AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
		MainformActivity main = AppDriver.launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("home", tabs.getCurrentTabTag());
		// The three arrays are parallel, so index i pairs a tab button with its fragment container
		// and its tab tag. Home comes last, so each click moves away from the tab selected before,
		// and the loop ends where launch started.
		int[] buttons = { R.id.rbTabStudy, R.id.rbTabDiscover, R.id.rbTabMyself, R.id.rbTabHome };
		int[] fragments = { R.id.fragmentStudy, R.id.fragmentDiscover, R.id.fragmentMyself, R.id.fragmentHome };
		String[] tags = { "study", "discover", "myself", "home" };
		for (int i = 0; i < tags.length; i++) {
			((RadioButton) main.findViewById(buttons[i])).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertTrue(((RadioButton) main.findViewById(buttons[i])).isChecked());
			// A non-null view shows that the tab's fragment was created and inflated, not only
			// that the tab was selected.
			assertNotNull(main.getSupportFragmentManager().findFragmentById(fragments[i]).getView());
		}
		// The check answers asynchronously, so the test waits for the flag to go false. With the
		// server reporting the same version, the reminder planted above is cleared.
		AppDriver.waitUntil("the version check", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return !AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver);
			}
		});
		// No dialog means the equal version asked for no update, and the launcher is still open.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(main.isFinishing());
	}

	@Test
	public void studyTabWorksWhenTheQueueOpensTheDatabaseFirst() throws Exception {
		AppDriver.server();
		AppDriver.settle(3500); // the queue's first replay, 3 s after the start
		MainformActivity main = AppDriver.launch();
		// The Study list is opened only after the queue's first replay, so the tab meets a
		// database that the queue opened first.
		AppDriver.studyList(main);
	}

	@Test
	public void newerVersionOnTheServerAsksToUpdate() throws Exception {
		AppDriver.server();
		// Sets the server's reported version above the app's so the check asks for an update. The
		// finally block restores the default for the other tests that share the stub server.
		StubServer.setAppVer("9.9", "1");
		try {
			MainformActivity main = AppDriver.launch();
			// The dialog appears only after the version check's reply, hence the wait.
			AppDriver.waitUntil("the update dialog", 15000, new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null;
				}
			});
			SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("升级", dialog.getTitleText());
			// Finding a newer version also sets the reminder flag.
			assertTrue(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));

			// Confirming starts UpdateService with the download address in the DownUrl extra and
			// finishes the launcher.
			dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
			Intent update = shadowOf(main).getNextStartedService();
			assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18765/incUpload/App/compere.apk", update.getStringExtra("DownUrl"));
			assertTrue(main.isFinishing());

			// the package downloads and goes to the system installer
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			// Robolectric records a started service without running it, so the service is built
			// and started by hand with the captured intent.
			Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
			// peek leaves the intent queued, so getNextStartedActivity below still returns it.
			AppDriver.waitUntil("the installer", 15000, new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
				}
			});
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The package is handed to the installer as a content URI, not a file URI.
			assertEquals("content", install.getData().getScheme());
		} finally {
			// Runs even when an assertion fails, so a raised version never reaches later tests.
			StubServer.setAppVer("1.0", "0");
		}
	}
}
