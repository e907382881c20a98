package ui.baseform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldevel.compere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The input screens hand their typed value back to the caller's request through setResult. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

	/** The screen the caller started, checked to be for the caller's request code. */
	private ShadowActivity.IntentForResult started(Activity caller, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private Activity caller() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void contextScreenReturnsTypedText() {
		Activity caller = caller();
		ImportContextActivity.OpenInputText(caller, 20, 1, "旧名", "输入昵称", "请输入你的昵称", 99905);
		Intent intent = started(caller, 99905).intent;
		ImportContextActivity screen = Robolectric.buildActivity(ImportContextActivity.class, intent).setup().get();
		EditText edt = (EditText) screen.findViewById(R.id.edtContext);
		assertEquals("旧名", edt.getText().toString());
		edt.setText(" 新名字 ");
		screen.findViewById(R.id.tvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("新名字", shadowOf(screen).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void numberScreenReturnsAnInt() {
		Activity caller = caller();
		ImportNumberActivity.OpenInputNumber(caller, 5, "0", "设置悬赏积分", "请输入悬赏多少积分", 99911);
		Intent intent = started(caller, 99911).intent;
		ImportNumberActivity screen = Robolectric.buildActivity(ImportNumberActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.edtContext)).setText("30");
		screen.findViewById(R.id.tvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(30, shadowOf(screen).getResultIntent().getIntExtra("content", 0));
	}

	@Test
	public void sexScreenReturnsTheChosenSex() {
		Activity caller = caller();
		ImportSexActivity.OpenInputSex(caller, "女", 99908);
		Intent intent = started(caller, 99908).intent;
		ImportSexActivity screen = Robolectric.buildActivity(ImportSexActivity.class, intent).setup().get();
		screen.findViewById(R.id.rbMan).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("男", shadowOf(screen).getResultIntent().getStringExtra("sex"));
	}
}
