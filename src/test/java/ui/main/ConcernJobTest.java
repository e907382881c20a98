/*
 * Opens ConcernActivity for a logged-in user and checks it against the server's own answer. It
 * also checks that tapping the member number and the account name copies them to the clipboard.
 * Finally, the help button must open WeburlActivity with the news page App_ShownewsUrl formatted
 * with "3".
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.compere.R;

import support.AppDriver;
import ui.baseform.WeburlActivity;
import ui.sysmgr.LoginJobTest;

@RunWith(RobolectricTestRunner.class)
public class ConcernJobTest {

	@Test
	public void concernShowsTheAccountAndCopiesTheMemberNumber() throws Exception {
		AppDriver.login("123456", "123456");
		final ConcernActivity concern = Robolectric.buildActivity(ConcernActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConcernActivity.class)).setup().get();
		// The expected account text comes straight from the server, so the test follows whatever
		// data the server holds.
		final String account = LoginJobTest.ask("Main/getConcern", "UserID", "123456");
		AppDriver.waitUntil("the account", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) concern.findViewById(R.id.tvWorkUnit)).getText().toString().equals(account);
			}
		});
		TextView memberNo = (TextView) concern.findViewById(R.id.tvMemberNo);
		assertEquals("123456", memberNo.getText().toString());
		// The click copies the member number to the clipboard and toasts.
		memberNo.performClick();
		ClipboardManager clipboard = (ClipboardManager) concern.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456", clipboard.getText().toString());
		assertEquals("会员编号已经拷贝", ShadowToast.getTextOfLatestToast());
		TextView name = (TextView) concern.findViewById(R.id.tvGzhName);
		assertEquals("示例公众号", name.getText().toString());
		// Tapping the name copies the displayed name, replacing the member number on the
		// clipboard.
		name.performClick();
		assertEquals(name.getText().toString(), clipboard.getText().toString());

		concern.findViewById(R.id.btnZhuan).performClick();
		Intent help = shadowOf(concern).getNextStartedActivity();
		assertEquals(WeburlActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(String.format(BaseConstants.App_ShownewsUrl, "3"), help.getStringExtra("openurl"));
	}
}
