/*
 * Checks the script editor opened from the Study tab's "+". Empty text is refused, a pause button
 * inserts a tag shown as an image, the length counter updates, and an imported .txt replaces the
 * text. The import is simulated by writing a file to the cache directory and returning its file
 * URI as the chooser's result. The final text is then checked on StudySettingActivity.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.database.InitDBUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;

/** Job: write my own script from the Study tab's "+": typed text with pause tags as images, a character count, a .txt import. */
@RunWith(RobolectricTestRunner.class)
public class WriteScriptJobTest {

	@Before
	public void setUp() {
		// the database singletons may hold an earlier test's database: give this test's one its tables too
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
	}

	@Test
	public void typedAndImportedScriptGoesToTheSettings() throws Exception {
		MainformActivity main = AppDriver.launch();
		((RadioButton) main.findViewById(R.id.rbTabStudy)).performClick();
		main.findViewById(R.id.fragmentStudy).findViewById(R.id.tvMenu).performClick();
		StudyCreateActivity create = AppDriver.next(main, StudyCreateActivity.class);
		EditText edt = (EditText) create.findViewById(R.id.edtContext);
		TextView len = (TextView) create.findViewById(R.id.tvLen);

		create.findViewById(R.id.tvGotostudy).performClick();
		// Empty text only shows a toast, and the screen stays open.
		assertEquals("朗读的台词不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		edt.setText("大家好");
		// The cursor after the three characters puts the tag at index 3.
		edt.setSelection(3);
		create.findViewById(R.id.tvSecond1).performClick();
		edt.getText().append("ok");
		Editable text = edt.getText();
		assertEquals("大家好[1秒]ok", text.toString());
		ImageSpan[] pauses = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, pauses.length);
		assertEquals(3, text.getSpanStart(pauses[0]));
		// The span covers the four characters of "[1秒]", from 3 to 7.
		assertEquals(7, text.getSpanEnd(pauses[0]));
		// a Chinese character counts 1, an ASCII one half: 3 + (0.5 + 0.5 + 1 + 0.5) + 1 = 6.5
		assertEquals("7字", len.getText().toString());

		create.findViewById(R.id.tvMenu).performClick();
		// tvMenu starts a chooser for a result, and its EXTRA_INTENT holds the actual content
		// request.
		ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("text/*", pick.getType());
		File txt = new File(create.getCacheDir(), "script.txt");
		FileOutputStream out = new FileOutputStream(txt);
		// Written as UTF-8 so the Chinese text survives the read back.
		out.write("男:各位好\n女:欢迎".getBytes("UTF-8"));
		out.close();
		// RESULT_OK with the file's URI makes the screen read the file into the editor, replacing
		// the typed text.
		shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
		assertEquals("男:各位好\n女:欢迎", edt.getText().toString());
		// Seven Chinese characters make 7, and two colons and the newline make 1.5. So 8.5 shows
		// as 9, as 6.5 showed as 7.
		assertEquals("9字", len.getText().toString());

		create.findViewById(R.id.tvGotostudy).performClick();
		StudySettingActivity setting = AppDriver.next(create, StudySettingActivity.class);
		// The settings screen receives the imported text unchanged.
		assertEquals("男:各位好\n女:欢迎", ((TextView) setting.findViewById(R.id.tvContext)).getText().toString());
	}
}
