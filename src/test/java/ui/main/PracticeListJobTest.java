/*
 * Checks the Study tab's practice list, which launch fills from the server with three scripts, and
 * the row menu that opens settings, opens the edit screen or deletes. rowMenu opens a row's popup
 * and clicks one item in it. Each action is checked both on screen and through PracticelistDBUtil,
 * so the list view and the database must agree. setUp empties the list first, so the server's
 * three scripts are the only rows.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;

import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;
import ui.dialog.Dialog_Practice_OprMenu;
import ui.dialog.Dialog_Practice_Speed;
import ui.practice.PracticeCreateActivity;
import ui.practice.PracticeSettingActivity;

/** Job: my practice list in the Study tab, filled from the server, and its row menu: settings, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class PracticeListJobTest {

	@Before
	public void setUp() {
		AppDriver.emptyPracticeList();
	}

	/**
	 * The icon click shows the menu. The item is then found through the static popupWin, so that
	 * field holds the popup this click opened.
	 */
	private static void rowMenu(ListView list, int row, int item) {
		list.getChildAt(row).findViewById(R.id.ivOpr).performClick();
		Dialog_Practice_OprMenu.popupWin.getContentView().findViewById(item).performClick();
	}

	@Test
	public void rowMenuSettingsEditAndDelete() throws Exception {
		MainformActivity main = AppDriver.launch();
		final ListView list = AppDriver.studyList(main);
		PracticelistDBUtil db = PracticelistDBUtil.getInstance(main);
		// Three scripts come from the server on first launch into an emptied list.
		assertEquals(3, db.getlist().size());
		assertEquals("诗朗诵：静夜思", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("主播:男主持 等", ((TextView) list.getChildAt(1).findViewById(R.id.tvAnchor)).getText().toString());

		// Row 0's settings item opens PracticeSettingActivity for the script whose id is 3.
		rowMenu(list, 0, R.id.layoutRead);
		AppDriver.settle(50);
		PracticeSettingActivity setting = AppDriver.next(main, PracticeSettingActivity.class);
		assertEquals("钢琴小品", ((TextView) setting.findViewById(R.id.tvMuisc)).getText().toString());
		assertEquals("朗读语速4", ((TextView) setting.findViewById(R.id.tvSpeed)).getText().toString());
		setting.findViewById(R.id.btnSpeed).performClick();
		View speed = Dialog_Practice_Speed.popupWin.getContentView();
		((SeekBar) speed.findViewById(R.id.sbSpeed)).setProgress(6);
		speed.findViewById(com.zaldevel.im.R.id.layoutCancel).performClick();
		AppDriver.settle(50);
		setting.findViewById(R.id.BtnSave).performClick();
		assertTrue(setting.isFinishing());
		// Only the speed changes; the title and text stay as the server sent them.
		XmlPracticeList poem = db.getid("3");
		assertEquals("6", poem.SpeedValue);
		assertEquals("诗朗诵：静夜思", poem.Title);
		assertEquals("床前明月光，[1秒]疑是地上霜。\r\n举头望明月，[1秒]低头思故乡。", poem.Context);

		// Row 1's layoutCopy item opens the edit screen with script 2's text.
		rowMenu(list, 1, R.id.layoutCopy);
		AppDriver.settle(50);
		PracticeCreateActivity edit = AppDriver.next(main, PracticeCreateActivity.class);
		Editable text = ((EditText) edit.findViewById(R.id.edtContext)).getText();
		assertEquals(db.getid("2").Context, text.toString());
		// The pause tag shows as one image span that starts where the tag text begins.
		ImageSpan[] pauses = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, pauses.length);
		assertEquals(text.toString().indexOf("[0.5秒]"), text.getSpanStart(pauses[0]));
		assertEquals("51字", ((TextView) edit.findViewById(R.id.tvLen)).getText().toString());

		// Deleting row 2 removes script 1 from the database, and the list shrinks to two rows.
		rowMenu(list, 2, R.id.layoutDelete);
		AppDriver.settle(50);
		assertEquals(2, list.getChildCount());
		assertFalse(db.isExist("1"));
		assertEquals("晚会主持串词", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void studyTabSaysNoDataWithoutScripts() throws Exception {
		// With the cached network state false, no scripts are fetched. finally restores it for the
		// tests after this one.
		NetworkUtils.setCacheNetState(false); // first start offline: no scripts come
		try {
			MainformActivity main = AppDriver.launch();
			((RadioButton) main.findViewById(R.id.rbTabStudy)).performClick();
			View study = main.getSupportFragmentManager().findFragmentById(R.id.fragmentStudy).getView();
			assertEquals(0, ((ListView) study.findViewById(R.id.lvDatalist)).getChildCount());
			// With no rows, the no-data text is visible.
			assertEquals(View.VISIBLE, study.findViewById(R.id.tvShowNoData).getVisibility());
		} finally {
			NetworkUtils.setCacheNetState(true);
		}
	}
}
