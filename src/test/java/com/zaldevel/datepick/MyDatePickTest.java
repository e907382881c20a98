/*
 * Opens the date dialog limited to the years 1900 to 2016, sets the picker outside that range, and
 * checks the clamped value passed to the callback when OK is tapped.
 */
package com.zaldevel.datepick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDatePickTest {

	private String chosen;

	private AlertDialog show(String value) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyDatePick.showDataPick(activity, value, "选择出生年月", 1900, 2016, new MyAlertDialog.IChooseDateValue() {
			public void onChooseDateValue(String v) {
				chosen = v;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work posted by the click runs before chosen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keepsDateWithinYearRange() {
		AlertDialog dialog = show("1990-01-01");
		((DatePicker) dialog.findViewById(com.zaldevel.compere.R.id.dpDate)).updateDate(2020, 5, 1);
		ok(dialog);
		assertEquals("2016-12-31", chosen);
		dialog = show("1990-01-01");
		((DatePicker) dialog.findViewById(com.zaldevel.compere.R.id.dpDate)).updateDate(1850, 5, 1);
		ok(dialog);
		assertEquals("1900-01-01", chosen);
	}
}
