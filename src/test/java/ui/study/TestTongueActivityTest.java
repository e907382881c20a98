package ui.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;

import data.database.InitDBUtil;
import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The tongue-twister test hears each line through the recogniser and grades it character by character. */
@RunWith(RobolectricTestRunner.class)
public class TestTongueActivityTest {

	@After
	public void tearDown() {
		EventManagerFactory.setHeardText(null);
	}

	@Test
	public void recognisedTextIsGradedAgainstEachLine() {
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		XmlTestList test = new XmlTestList();
		test.SysID = "41";
		test.TestType = "4";
		test.Title = "春天";
		test.Context = "春天来了\r\n花儿开了";
		test.ToUrl = "";
		TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(test);
		// Both lines hear the first line: all of line one matches, of line two only 了 does.
		EventManagerFactory.setHeardText("春天来了");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestTongueActivity.class);
		intent.putExtra("TestId", "41");
		intent.putExtra("TestType", "4");
		TestTongueActivity activity = Robolectric.buildActivity(TestTongueActivity.class, intent).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}

		assertEquals(3, activity.errorNum);
		SweetAlertDialog result = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// 3 wrong of the 10 characters of the text (its line break counted): 100 - 30.0
		assertEquals("测试完成(正确率：70.0%)，需要重新测试吗？", result.getContentText());
	}
}
