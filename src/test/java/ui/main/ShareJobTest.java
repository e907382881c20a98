/*
 * Checks the Myself tab's share for a logged-in user. The shared link is App_ShareUserUrl filled
 * with the user id, the title is fixed, and the link answers HTTP 200.
 */
package ui.main;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.framework.Platform;

import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.compere.R;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	@Test
	public void inviteSharesTheUsersInviteLink() throws Exception {
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabMyself).performClick();
		main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself).getView()
				.findViewById(R.id.tvShare).performClick();

		// getLastShared holds what the share call was given, read here as a map.
		Map<String, Object> shared = Platform.getLastShared().toMap();
		String link = String.format(BaseConstants.App_ShareUserUrl, "123456");
		assertEquals(link, shared.get("url"));
		assertEquals("小主持人【邀请加入】", shared.get("title"));
		// Opens a real connection, so the link must be reachable while the test runs.
		assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
	}
}
