package ui.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.compere.R;

import data.database.InitDBUtil;
import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import support.AppDriver;

/** Job: test my reading of a script from its players' record buttons: scored by recognition, or recorded and replayed. */
@RunWith(RobolectricTestRunner.class)
public class TestPracticeJobTest {
	private String id;

	@Before
	public void setUp() {
		new InitDBUtil(RuntimeEnvironment.getApplication()).initDB();
		XmlPracticeList script = new XmlPracticeList();
		script.Title = "开场";
		script.Context = "大家好\r\n欢迎收看";
		script.MuiscID = "0";
		script.MuiscName = "";
		script.SpeedValue = "5";
		script.ReadType = "1";
		script.AnchorList = "1,单人朗读,0,普通女声";
		id = PracticelistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(script) + "";
	}

	@After
	public void tearDown() {
		SpeechSynthesizer.getInstance().release();
		EventManagerFactory.setHeardText(null);
	}

	private Intent player(Class<?> screen) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), screen);
		open.putExtra("SysID", id);
		return open;
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The players open a copy of the script with this text instead. */
	private void script(String text) {
		XmlPracticeList script = PracticelistDBUtil.getInstance(RuntimeEnvironment.getApplication()).getid(id);
		script.Context = text;
		id = PracticelistDBUtil.getInstance(RuntimeEnvironment.getApplication()).insert(script) + "";
	}

	/** The test opened from the recognition player, run to its result while the user says heard. */
	private TestPracticeActivity scored(String heard) throws Exception {
		AppDriver.server();
		StudyPracticeActivity play = Robolectric.buildActivity(StudyPracticeActivity.class, player(StudyPracticeActivity.class)).setup().get();
		play.ivStudyRecord.performClick();
		TestPracticeActivity test = AppDriver.next(play, TestPracticeActivity.class);
		EventManagerFactory.setHeardText(heard);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		return test;
	}

	@Test
	public void recognitionScoresEveryLine() throws Exception {
		script("大家好[1秒]欢迎收看");
		// both segments hear the first: segment two gets 4 wrong of its 4 characters
		TestPracticeActivity test = scored("大家好");
		assertEquals("2/2", test.tvTestTitle.getText().toString());
		assertEquals(4, test.errorNum);
		SweetAlertDialog result = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		// 4 wrong of the 7 characters tested: 100 - 400 / 7
		assertEquals("测试完成(正确率：43.0%)，需要重新测试吗？", result.getContentText());
		result.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
		assertTrue(test.isFinishing());
	}

	@Test
	public void aScriptOfOneSegmentIsHeardBeforeItIsScored() throws Exception {
		script("大家好[1秒]");
		TestPracticeActivity test = scored("大家号");
		assertEquals("1/1", test.tvTestTitle.getText().toString());
		assertEquals("号", test.recordContextData.get(2).TContext);
		assertEquals(1, test.errorNum);
	}

	@Test
	public void recordAndReplayEachSegment() throws Exception {
		// the device's player: the recording lasts 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		AppDriver.server();
		StudyPracticeNewActivity play = Robolectric.buildActivity(StudyPracticeNewActivity.class, player(StudyPracticeNewActivity.class)).setup().get();
		play.ivStudyRecord.performClick();
		TestPracticeNewActivity test = AppDriver.next(play, TestPracticeNewActivity.class);
		assertEquals("开场", test.tvTestTitle.getText().toString());
		assertEquals("第1段/共2段", test.tvShowTitle.getText().toString());

		test.ivStartTest.performClick();
		assertEquals(R.mipmap.icon_volume1, background(test.ivStartTest));
		test.ivStartPlay.performClick();
		assertEquals(R.mipmap.icon_playmusic, background(test.ivStartPlay));
		test.ivStartTest.performClick();
		assertEquals(R.mipmap.icon_volume, background(test.ivStartTest));
		test.ivStartPlay.performClick();
		assertEquals(R.mipmap.icon_pausemusic, background(test.ivStartPlay));
		AppDriver.settle(300);
		assertEquals(R.mipmap.icon_playmusic, background(test.ivStartPlay));

		test.tvNext.performClick();
		assertEquals("第2段/共2段", test.tvShowTitle.getText().toString());
		assertEquals(4, test.recordContextData.size());
		test.tvPrev.performClick();
		assertEquals("第1段/共2段", test.tvShowTitle.getText().toString());
	}
}
