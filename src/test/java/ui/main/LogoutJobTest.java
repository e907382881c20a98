/*
 * Logs out through the Myself tab of a logged-in session. It checks that the tab switches to its
 * logged-out texts, that the stored user fields are cleared and that only the login ID is kept.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.compere.R;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	@Test
	public void logoutShowsLoggedOutTabAndClearsConfig() throws Exception {
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabMyself).performClick();
		View myself = main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself).getView();
		TextView name = (TextView) myself.findViewById(R.id.tvFriendName);
		TextView login = (TextView) myself.findViewById(R.id.tvLogin);
		assertEquals("退出登录", login.getText().toString());

		// While logged in, the login button logs out.
		login.performClick();
		assertEquals("用户未登录", name.getText().toString());
		assertEquals("登录", login.getText().toString());
		BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
		assertFalse(BaseApplication.getInstance().ifLogin());
		// All five values are concatenated so that one check covers them. Each must be an empty
		// string, because a null would add the text "null" and fail.
		assertEquals("", config.getUserName() + config.getUserRank() + config.getSex() + config.getHeadImgUrl()
				+ config.getIMPassword());
		// The login ID survives the logout.
		assertEquals("123456", config.getLoginID());
	}
}
