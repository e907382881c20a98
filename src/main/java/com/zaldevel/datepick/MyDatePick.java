/*
 * Shows a DatePicker inside MyAlertDialog, opened on a parsed yyyy-MM-dd date and limited to whole
 * years from minYear through maxYear. Pressing 确定 formats the chosen day back to yyyy-MM-dd and
 * passes it to the callback, if one was given.
 */
package com.zaldevel.datepick;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zaldevel.compere.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择
 */
public class MyDatePick {

	/**
	 * 显示日期选择框
	 * @param value 初始日期 yyyy-MM-dd，无法识别时取当天
	 * @param title 标题
	 * @param minYear 可选的最小年份
	 * @param maxYear 可选的最大年份
	 * @param chooseDate 确定后以yyyy-MM-dd返回所选日期
	 */
	public static void showDataPick(Activity context, String value, String title,
			int minYear, int maxYear, final MyAlertDialog.IChooseDateValue chooseDate) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(value));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final DatePicker datePicker = (DatePicker) context.getLayoutInflater().inflate(R.layout.datepick_dialog, null);
		Calendar limit = Calendar.getInstance();
		// clear() zeroes the time fields, so the lower bound is midnight on 1 January of minYear
		// and the upper bound is midnight starting 31 December of maxYear.
		limit.clear();
		limit.set(minYear, Calendar.JANUARY, 1);
		datePicker.setMinDate(limit.getTimeInMillis());
		limit.set(maxYear, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(limit.getTimeInMillis());
		// Calendar and DatePicker both count months from 0, so MONTH passes through unchanged.
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		MyAlertDialog dialog = new MyAlertDialog(context, title, datePicker, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits any value still being typed into the picker's fields
				// before it is read.
				datePicker.clearFocus();
				Calendar choose = Calendar.getInstance();
				// Starting from a cleared calendar keeps the current time of day out of the value;
				// only the date part is formatted.
				choose.clear();
				choose.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (chooseDate != null) {
					chooseDate.onChooseDateValue(sdf.format(choose.getTime()));
				}
			}
		});
		dialog.show();
	}
}
