/*
 * Walks through making a script from the second row of the list. The row's menu copies it into
 * PracticeCreateActivity and a closing line is appended. The settings screen then takes a song
 * chosen from a list, a speed, a read type and a voice per role. The song and role screens answer
 * for a result, and those answers are passed back to the settings screen by hand through
 * receiveResult. The intent they replied to comes from the started holder, which the helpers from
 * SetupScriptJobTest fill. After play and save, the test reads the first database row, reloads the
 * main list by pausing and resuming the main activity, and opens the new row's model-audio player,
 * whose download fails.
 */
package ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.main.SetupScriptJobTest.chooseSong;
import static ui.main.SetupScriptJobTest.forResult;
import static ui.main.SetupScriptJobTest.pickVoice;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;
import ui.dialog.Dialog_Practice_OprMenu;
import ui.dialog.Dialog_Practice_Speed;
import ui.dialog.Dialog_Practice_Type;
import ui.main.MainformActivity;

/** Job: set up a script edited from the list (music from the server, speed, voices per role), play it and save it as one new row of the list. */
@RunWith(RobolectricTestRunner.class)
public class SetupPracticeJobTest {

	@Before
	public void setUp() {
		// Resets the practice list before each test, so the row count and positions checked after
		// saving start from a known state.
		AppDriver.emptyPracticeList();
	}

	@Test
	public void editedScriptIsSetUpAndSavedAsANewRow() throws Exception {
		MainformActivity main = AppDriver.launch();
		final ListView list = AppDriver.studyList(main);
		list.getChildAt(1).findViewById(R.id.ivOpr).performClick();
		Dialog_Practice_OprMenu.popupWin.getContentView().findViewById(R.id.layoutCopy).performClick();
		AppDriver.settle(50);
		PracticeCreateActivity edit = AppDriver.next(main, PracticeCreateActivity.class);
		((EditText) edit.findViewById(R.id.edtContext)).getText().append("\r\n女主持：谢谢大家！");
		edit.findViewById(R.id.tvGotostudy).performClick();
		PracticeSettingActivity setting = AppDriver.next(edit, PracticeSettingActivity.class);
		// A one-element holder: chooseSong and forResult store in it the intent the settings
		// screen started for a result. receiveResult needs that intent to deliver the reply.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

		// The 2 is passed to chooseSong; the song it picks shows in the saved MuiscID and
		// MuiscName checked below.
		PracticeMuisclistActivity music = chooseSong(setting, PracticeMuisclistActivity.class, 2, started);
		// The chosen song reaches the settings screen only through this hand-delivered result;
		// without it the saved row would keep the copied script's music.
		shadowOf(setting).receiveResult(started[0].intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

		setting.findViewById(R.id.btnSpeed).performClick();
		View speed = Dialog_Practice_Speed.popupWin.getContentView();
		((SeekBar) speed.findViewById(R.id.sbSpeed)).setProgress(3);
		// Progress 3 is what the saved SpeedValue "3" records. The dialog is closed through its
		// layoutCancel view from the com.zaldevel.im resources.
		speed.findViewById(com.zaldevel.im.R.id.layoutCancel).performClick();
		setting.findViewById(R.id.btnType).performClick();
		// The tvMtype choice is what the saved ReadType "2" records.
		Dialog_Practice_Type.popupWin.getContentView().findViewById(R.id.tvMtype).performClick();
		AppDriver.settle(50);

		setting.findViewById(R.id.btnAnchor).performClick();
		PracticeAnchorlistActivity anchors = forResult(setting, PracticeAnchorlistActivity.class, started);
		AppDriver.settle(50);
		ListView roles = (ListView) anchors.findViewById(R.id.lvDatalist);
		// The copied script has two roles, so the role list shows two rows, one for each voice in
		// the array below.
		assertEquals(2, roles.getChildCount());
		// Role 1 gets layoutQingganman and role 2 layoutDefaultwoman. The saved AnchorList writes
		// each role as id, role name, voice number and voice name separated by commas, with roles
		// joined by a semicolon.
		int[] voices = { R.id.layoutQingganman, R.id.layoutDefaultwoman };
		for (int i = 0; i < voices.length; i++) {
			pickVoice(roles, i, voices[i]);
		}
		anchors.findViewById(R.id.BtnSetting).performClick();
		shadowOf(setting).receiveResult(started[0].intent, shadowOf(anchors).getResultCode(), shadowOf(anchors).getResultIntent());

		// Play stores the script; a second Play and the Save update that row
		setting.findViewById(R.id.BtnPlay).performClick();
		setting.findViewById(R.id.BtnPlay).performClick();
		setting.findViewById(R.id.BtnSave).performClick();
		// Saving closes the settings screen.
		assertTrue(setting.isFinishing());

		XmlPracticeList saved = PracticelistDBUtil.getInstance(main).getlist().get(0);
		// The appended text used \r\n, while only \n plus the new line is checked. The assertion
		// therefore holds whichever line break is stored before it.
		assertTrue(saved.Context.endsWith("\n女主持：谢谢大家！"));
		assertEquals("3", saved.MuiscID);
		assertEquals("钢琴小品", saved.MuiscName);
		assertEquals("3", saved.SpeedValue);
		assertEquals("2", saved.ReadType);
		assertEquals("1,男主持,3,情感男声;2,女主持,0,普通女声", saved.AnchorList);

		// Pausing and resuming the main screen makes its list reload. It then shows four rows,
		// with the saved script's title first.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppDriver.settle(100);
		assertEquals(4, list.getChildCount());
		assertEquals(saved.Title, ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

		// the server has no model audio for it: the wait ends with a message
		list.getChildAt(0).findViewById(R.id.layoutMain).performClick();
		// The stub server has no model audio for the new row. The player first toasts that the
		// download is running, then within five seconds reports failure and returns to "noPlay".
		final StudyPracticeNewActivity play = AppDriver.next(main, StudyPracticeNewActivity.class);
		play.ivStudyPlay.performClick();
		assertEquals("标准发音下载中,请等待...", ShadowToast.getTextOfLatestToast());
		AppDriver.waitUntil("the download's end", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return "noPlay".equals(play.isPlaying) && "标准发音下载失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
