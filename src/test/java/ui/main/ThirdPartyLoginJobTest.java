/*
 * Checks that every third-party sign-in leaves the user logged out when the platform reports
 * cancel. It tries both the Myself tab's login popup and LoginActivity's icons. From the popup,
 * each choice must close it, start no activity and leave the name reading 用户未登录. On the login
 * screen, the activity must stay open after each icon.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.compere.R;

import support.AppDriver;
import ui.dialog.Dialog_Mainmyself_Login;
import ui.sysmgr.LoginActivity;

/** QQ, WeChat and Weibo sign-in: the share stand-in reports cancel, and the app stays logged out. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest {

	@Test
	public void platformLoginCancelLeavesTheUserLoggedOut() throws Exception {
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabMyself).performClick();
		View myself = main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself).getView();
		// Clears starts queued by the launch, so the null check below sees only what each choice
		// starts.
		shadowOf(main).clearNextStartedActivities();
		for (int row : new int[] { R.id.layoutQQlogin, R.id.layoutWXlogin, R.id.layoutWBlogin }) {
			// The popup is opened again for each choice because picking one closes it.
			myself.findViewById(R.id.tvLogin).performClick();
			Dialog_Mainmyself_Login menu = Dialog_Mainmyself_Login.popupWin;
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(row).performClick();
			// The 300 ms lets the cancel reply run on the main thread before the checks.
			AppDriver.settle(300);
			assertFalse(menu.isShowing());
			assertFalse(BaseApplication.getInstance().ifLogin());
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals("用户未登录", ((TextView) myself.findViewById(R.id.tvFriendName)).getText().toString());
		}

		// LoginActivity is built on its own, with no intent from the launcher.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int icon : new int[] { R.id.ivLoginQQ, R.id.ivLoginWeixin, R.id.ivLoginWeibo }) {
			login.findViewById(icon).performClick();
			AppDriver.settle(300);
			assertFalse(login.isFinishing());
			assertFalse(BaseApplication.getInstance().ifLogin());
		}
	}
}
