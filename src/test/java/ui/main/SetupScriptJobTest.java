/*
 * Walks a new two-role script through every setting and checks what reaches the database and the
 * Study list. The helpers are public and static so that other tests can call them. forResult
 * builds whatever screen an activity started for a result and stores the request in the
 * one-element started array. The caller needs that request to replay the screen's result into the
 * settings screen. chooseSong drives the music list and pickVoice the voice popup. Save is checked
 * against two guards, a script with no voice at all and a role still without one, before the title
 * dialog finally saves.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldevel.compere.R;

import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;
import ui.dialog.Dialog_Practice_Anchor;
import ui.dialog.Dialog_Stuyplay_Speed;
import ui.dialog.Dialog_Stuyplay_Title;
import ui.dialog.Dialog_Stuyplay_Type;

/** Job: set up a new script (music from the server, speed, voices per role, title); it is saved and listed in the Study tab. */
@RunWith(RobolectricTestRunner.class)
public class SetupScriptJobTest {

	@Before
	public void setUp() {
		AppDriver.emptyPracticeList();
	}

	/** Builds the screen the activity started for a result. */
	public static <T extends Activity> T forResult(Activity from, Class<T> screen, ShadowActivity.IntentForResult[] started) {
		started[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0].intent).setup().get();
	}

	/** Opens the music list from the settings, waits for the server's three songs and chooses one. */
	public static <T extends Activity> T chooseSong(Activity setting, Class<T> screen, int song, ShadowActivity.IntentForResult[] started) throws Exception {
		setting.findViewById(R.id.btnMuisc).performClick();
		T music = forResult(setting, screen, started);
		final ListView songs = (ListView) music.findViewById(R.id.lvDatalist);
		// The songs come from the server, so the list is polled until it holds three rows, for up
		// to 5 s.
		AppDriver.waitUntil("the server's music", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return songs.getChildCount() == 3;
			}
		});
		// song is a zero-based row index; the test's row 1 is the song shown as 新闻片头.
		songs.getChildAt(song).findViewById(R.id.tvChoose).performClick();
		AppDriver.settle(50);
		return music;
	}

	/**
	 * The row's tvChoose opens the voice popup, and the voice view is clicked through the static
	 * popupWin. The 50 ms settle lets the row show its choice.
	 */
	public static void pickVoice(ListView roles, int row, int voice) throws Exception {
		roles.getChildAt(row).findViewById(R.id.tvChoose).performClick();
		Dialog_Practice_Anchor.popupWin.getContentView().findViewById(voice).performClick();
		AppDriver.settle(50);
	}

	@Test
	public void settingsAreSavedAndListedInTheStudyTab() throws Exception {
		final MainformActivity main = AppDriver.launch();
		final ListView list = AppDriver.studyList(main);
		main.findViewById(R.id.fragmentStudy).findViewById(R.id.tvMenu).performClick();
		StudyCreateActivity create = AppDriver.next(main, StudyCreateActivity.class);
		((EditText) create.findViewById(R.id.edtContext)).setText("男:大家好\n女:欢迎收看");
		create.findViewById(R.id.tvGotostudy).performClick();
		StudySettingActivity setting = AppDriver.next(create, StudySettingActivity.class);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

		StudyMuisclistActivity music = chooseSong(setting, StudyMuisclistActivity.class, 1, started);
		assertTrue(music.isFinishing());
		// The music list has finished, and its result is handed to the settings screen by hand.
		shadowOf(setting).receiveResult(started[0].intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
		assertEquals("新闻片头", ((TextView) setting.findViewById(R.id.tvMuisc)).getText().toString());

		setting.findViewById(R.id.btnSpeed).performClick();
		View speed = Dialog_Stuyplay_Speed.popupWin.getContentView();
		((SeekBar) speed.findViewById(R.id.sbSpeed)).setProgress(7);
		speed.findViewById(com.zaldevel.im.R.id.layoutCancel).performClick();
		setting.findViewById(R.id.btnType).performClick();
		// tvMtype selects 多人朗读, which is saved as ReadType "2".
		Dialog_Stuyplay_Type.popupWin.getContentView().findViewById(R.id.tvMtype).performClick();
		AppDriver.settle(50);
		assertEquals("朗读语速7", ((TextView) setting.findViewById(R.id.tvSpeed)).getText().toString());
		assertEquals("多人朗读", ((TextView) setting.findViewById(R.id.tvType)).getText().toString());

		setting.findViewById(R.id.BtnSave).performClick();
		// Save with no voice set only shows a toast, and nothing is saved yet.
		assertEquals("朗读主播没有设置！", ShadowToast.getTextOfLatestToast());

		setting.findViewById(R.id.btnAnchor).performClick();
		StudyAnchorlistActivity anchors = forResult(setting, StudyAnchorlistActivity.class, started);
		AppDriver.settle(50);
		ListView roles = (ListView) anchors.findViewById(R.id.lvDatalist);
		assertEquals(2, roles.getChildCount());
		pickVoice(roles, 0, R.id.layoutDefaultman);
		anchors.findViewById(R.id.BtnSetting).performClick();
		// With only the first role set, the anchor list refuses and names the role that has no
		// voice.
		assertEquals("[女],没有设置朗读主播！", ShadowToast.getTextOfLatestToast());
		pickVoice(roles, 1, R.id.layoutQingganwoman);
		assertEquals("情感女声", ((TextView) roles.getChildAt(1).findViewById(R.id.tvAnchorPlay)).getText().toString());
		anchors.findViewById(R.id.BtnSetting).performClick();
		// The result carries both voices, and the settings screen then reports them as set.
		shadowOf(setting).receiveResult(started[0].intent, shadowOf(anchors).getResultCode(), shadowOf(anchors).getResultIntent());
		assertEquals("已设置主播", ((TextView) setting.findViewById(R.id.tvAnchor)).getText().toString());

		setting.findViewById(R.id.BtnSave).performClick();
		// Save now opens the title dialog. Closing it with layoutCancel saves under the typed
		// title and finishes the settings screen.
		View title = Dialog_Stuyplay_Title.popupWin.getContentView();
		((EditText) title.findViewById(R.id.edtTitle)).setText("迎新晚会");
		title.findViewById(com.zaldevel.im.R.id.layoutCancel).performClick();
		AppDriver.settle(50);
		assertTrue(setting.isFinishing());

		// The list was emptied in setUp, so this script is the only row in the database.
		XmlPracticeList saved = PracticelistDBUtil.getInstance(main).getlist().get(0);
		assertEquals("迎新晚会", saved.Title);
		assertEquals("男:大家好\n女:欢迎收看", saved.Context);
		assertEquals("2", saved.MuiscID);
		assertEquals("7", saved.SpeedValue);
		assertEquals("2", saved.ReadType);
		// Roles are joined with ';' and each role's fields with ','. The fields are the index, the
		// role, the voice number and the voice name, so 女 got voice 4, 情感女声.
		assertEquals("1,男,1,普通男声;2,女,4,情感女声", saved.AnchorList);

		// back on the Study tab, the list is read again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppDriver.settle(100);
		assertEquals(4, list.getChildCount());
		assertEquals("迎新晚会", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
	}
}
