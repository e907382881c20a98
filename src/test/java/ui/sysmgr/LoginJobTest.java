/*
 * Checks login through the app's screens against a server. A successful account login is followed
 * by the Myself tab showing the user's name and counts. Failed logins must each raise a specific
 * toast and leave the app logged out. Expected counts are asked of the server directly with ask(),
 * in the same request form the app uses. ask() and waitForToast() are shared with the other sysmgr
 * test classes.
 */
package ui.sysmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import support.AppDriver;
import ui.main.MainformActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/** The server's Return to a call, made as the app makes it. */
	public static String ask(String call, String... keyValues) throws Exception {
		// Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and
		// a repeated key keeps its last value.
		Map<String, String> mapPost = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			mapPost.put(keyValues[i], keyValues[i + 1]);
		}
		// The parameters, encoded by getHttpRequestXML, follow the call name as one more path
		// segment.
		HttpURLConnection conn = (HttpURLConnection) new URL(BaseConstants.App_AppItfUrl + call + "/"
				+ CommFunClass.getHttpRequestXML(mapPost)).openConnection();
		conn.setRequestMethod("POST");
		XmlGetReturn returnXML = new XmlGetReturn();
		// The reply is parsed into an XmlGetReturn, and only its Return field is handed back.
		XmlUtils.streamText2Model(conn.getInputStream(), returnXML);
		return returnXML.Return;
	}

	public static void waitForToast(final String text) throws Exception {
		AppDriver.waitUntil(text, 10000, new Callable<Boolean>() {
			public Boolean call() {
				// If no toast has been shown, the latest text is not the expected one and the wait
				// goes on.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void accountLoginShowsNameAndCountsOnMyselfTab() throws Exception {
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabMyself).performClick();
		View myself = main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself).getView();
		final TextView fans = (TextView) myself.findViewById(R.id.tvFans);
		assertEquals("用户未登录", ((TextView) myself.findViewById(R.id.tvFriendName)).getText().toString());

		Instrumentation screens = InstrumentationRegistry.getInstrumentation();
		// The main screen is paused while the login screen runs, then resumed, so it goes through
		// a resume after the login.
		screens.callActivityOnPause(main);
		LoginActivity login = AppDriver.login("123456", "123456");
		assertTrue(login.isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		screens.callActivityOnResume(main);

		// The expected count is read from the server rather than written into the test, so the
		// test holds whatever the server's data is.
		final String fanNum = ask("Friend/getMyfanNum", "UserID", "123456");
		// Only the fans count is waited for; the other values are checked right after it with no
		// wait of their own.
		AppDriver.waitUntil("the counts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return fans.getText().toString().equals(fanNum);
			}
		});
		assertEquals("小明", ((TextView) myself.findViewById(R.id.tvFriendName)).getText().toString());
		assertEquals(ask("Friend/getMyfriendNum", "UserID", "123456"),
				((TextView) myself.findViewById(R.id.tvFriends)).getText().toString());
		assertEquals(ask("Main/getUserWealth", "UserID", "123456"),
				((TextView) myself.findViewById(R.id.tvIntegrals)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndBannedAccount() throws Exception {
		AppDriver.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case is an account, a password and the toast expected: empty account, empty
		// password, wrong password, and a banned account.
		String[][] cases = { { "", "123456", "账号不能为空" }, { "123456", "", "密码不能为空" },
				{ "123456", "654321", "登录账户或密码输入错误！" }, { "123458", "123458", "登录账户已经被禁止！" } };
		for (String[] c : cases) {
			// Resetting toasts stops the previous case's toast from satisfying this case's wait.
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.edtLoginID)).setText(c[0]);
			((EditText) login.findViewById(R.id.edtLoginPsw)).setText(c[1]);
			login.findViewById(R.id.btnLogin).performClick();
			waitForToast(c[2]);
			assertFalse(login.isFinishing());
			assertFalse(BaseApplication.getInstance().ifLogin());
		}
	}
}
