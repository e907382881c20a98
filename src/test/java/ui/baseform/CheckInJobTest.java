/*
 * Signs today for 123457 and checks the reward on the screen and on the server. It then makes up
 * day 1, checks its cost and that a signed day offers no second make-up, and checks that a user
 * with fewer than 15 coins is refused. open logs in and waits for the grid and the status, month
 * reads the grid's adapter, makeUpDayOne drives the prompt, and coins asks the server directly.
 */
package ui.baseform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.compere.R;

import im.adapter.SignListAdapter;
import support.AppDriver;
import ui.sysmgr.LoginJobTest;

@RunWith(RobolectricTestRunner.class)
public class CheckInJobTest {

	static SignListActivity open(String user) throws Exception {
		AppDriver.login(user, user);
		final SignListActivity sign = Robolectric.buildActivity(SignListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SignListActivity.class)).setup().get();
		// Both the grid adapter and a non-empty status text must be present before tests read
		// them.
		AppDriver.waitUntil("the month and whether today is signed", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) sign.findViewById(R.id.mgvSignList)).getAdapter() != null
						&& ((TextView) sign.findViewById(R.id.tvIfSign)).length() > 0;
			}
		});
		return sign;
	}

	static SignListAdapter month(SignListActivity sign) {
		return (SignListAdapter) ((GridView) sign.findViewById(R.id.mgvSignList)).getAdapter();
	}

	/** Asks for a make-up of day 1, confirming the 15-coin prompt, and gives the cell's row. */
	static View makeUpDayOne(SignListAdapter month) {
		// getView needs a parent; a fresh GridView serves, and the returned row is not attached to
		// the screen.
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		View row = month.getView(0, null, grid);
		View cell = row.findViewById(R.id.tvSign);
		// Day 1 must still show the make-up label, i.e. be unsigned, before the click.
		assertEquals("补", ((TextView) cell).getText().toString());
		cell.performClick();
		// The click's prompt is taken as the latest dialog shown.
		SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("每次补签，需要扣15个币？", prompt.getContentText());
		prompt.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
		return row;
	}

	static int coins(String user) throws Exception {
		// Reads the balance from the server, so it reflects what the server stored rather than
		// what the screen shows.
		return Integer.parseInt(LoginJobTest.ask("Main/getUserWealth", "UserID", user));
	}

	@Test
	public void signTodayAndMakeUpAnEarlierDay() throws Exception {
		AppDriver.server();
		// Days are 1-based and mData is 0-based, so today sits at index today - 1; the 12th is
		// index 11.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Taken before signing so the reward is checked as a difference.
		int coins = coins("123457");
		SignListActivity sign = open("123457");
		SignListAdapter month = month(sign);
		sign.findViewById(R.id.BtnSignDisp).performClick();
		LoginJobTest.waitForToast("签到成功，获得5币");
		assertEquals("今天已经签到", ((TextView) sign.findViewById(R.id.tvIfSign)).getText().toString());
		assertEquals("true", month.mData.get(today - 1).IfSign);
		assertEquals("1", ((TextView) sign.findViewById(R.id.tvSignDayNum)).getText().toString());
		assertEquals(coins + 5, coins("123457"));
		assertEquals("1", LoginJobTest.ask("Main/IfDaySign", "UserID", "123457"));

		if (today > 1) { // on the first of a month there is no earlier day to make up
			View row = makeUpDayOne(month);
			LoginJobTest.waitForToast("补签成功，获得5币");
			assertEquals("true", month.mData.get(0).IfSign);
			// the day, now signed and bound again in the same row, asks for no second make-up
			Dialog prompt = ShadowDialog.getLatestDialog();
			// Passing the old row as convertView rebinds it to the day, now signed.
			month.getView(0, row, new GridView(sign)).findViewById(R.id.tvSign).performClick();
			assertSame(prompt, ShadowDialog.getLatestDialog());
			// Sign +5, make-up -15, make-up reward +5: a start of 20 ends at 15.
			assertEquals(coins + 5 - 15 + 5, coins("123457"));
			assertTrue(LoginJobTest.ask("Main/SignList", "UserID", "123457").startsWith("1,"));

			int few = coins("123459");
			assertTrue("123459 needs fewer than 15 coins", few < 15);
			BaseApplication.getInstance().ClearLoginInfo(); // logged out, as the Myself tab does
			month = month(open("123459"));
			makeUpDayOne(month);
			LoginJobTest.waitForToast("补到失败！");
			// A refused make-up leaves day 1 unsigned and the balance unchanged.
			assertEquals("false", month.mData.get(0).IfSign);
			assertEquals(few, coins("123459"));
		}
	}
}
