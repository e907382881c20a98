/*
 * Exercises posting a help request from the Discover tab against the stub server, reached over
 * HTTP. The main test feeds the shadow microphone a synthetic tone, records about three seconds,
 * and waits for the issue screen to turn the raw file into an MP3. It then checks the bounty limit
 * and reads the stored post, points and uploaded file back from the server, sending requests
 * encoded the way the app encodes them. Two shorter tests check that a guest gets a login prompt
 * instead of the text list, and that a text unknown to the server is requested exactly twice.
 */
package ui.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.commclass.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import support.AppDriver;
import ui.baseform.ImportNumberActivity;
import ui.main.MainformActivity;

/** Discover "+": a text picked, read into the microphone, the MP3 and a bounty posted as a help request. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostJobTest {

	@After
	public void tearDown() {
		// The audio source is held statically by ShadowAudioRecord, so clearing it keeps later
		// tests from recording this tone.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordingIsPostedWithABountyWithinMyPoints() throws Exception {
		// Granting these up front lets the app's permission checks for the microphone and external
		// storage pass without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the microphone hears a 440 Hz tone, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter persists across reads, so the sine wave continues without a jump
			// from one buffer to the next.
			long sample;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// At 16000 samples per second, sample n has phase 2π·440·n/16000, about 0.173
					// rad per sample; an amplitude of 8000 stays well inside the 16-bit range of
					// ±32767.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
				}
				try {
					// Sleeping size/16 ms paces reads at real time, since 16 kHz is 16 samples per
					// millisecond: a 1600-sample read waits 100 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// The starting points are read from the server before login, so the later asserts can
		// compare against points and points - 3.
		int points = Integer.parseInt(field(server("Myself/getMyIntegral", "UserID", "123456"), "Return"));
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover).getView().findViewById(R.id.ivForumAdd).performClick();

		// pick the text
		final ForumLibrarylistActivity library = AppDriver.next(main, ForumLibrarylistActivity.class);
		final MyListView texts = (MyListView) library.findViewById(R.id.lvDatalist);
		AppDriver.waitUntil("the texts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return texts.getAdapter() != null && texts.getChildCount() > 0;
			}
		});
		assertEquals("春（节选）", ((TextView) texts.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		texts.getChildAt(0).findViewById(R.id.layoutContext).performClick();

		// read it aloud for about three seconds
		final ForumRecordActivity recorder = AppDriver.next(library, ForumRecordActivity.class);
		AppDriver.waitUntil("the text", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) recorder.findViewById(R.id.tvContext)).getText().toString().startsWith("春（节选）\n\n盼望着");
			}
		});
		TextView record = (TextView) recorder.findViewById(R.id.tvRecord);
		record.performClick();
		AppDriver.settle(3300);
		// After 3.3 s, the button label must show the remaining-time text starting at 8, which
		// shows a countdown is running; the next click stops recording.
		assertTrue(record.getText().toString().startsWith("录音剩余 8"));
		record.performClick();

		// the issue screen converts the recording to MP3
		final ForumIssueActivity issue = AppDriver.next(recorder, ForumIssueActivity.class);
		String soundFile = issue.getIntent().getStringExtra("soundFile");
		int seconds = Integer.parseInt(issue.getIntent().getStringExtra("soundTime"));
		// The range 2 to 4 allows for timing slack around the 3.3 s the recording ran.
		assertTrue(seconds >= 2 && seconds <= 4);
		File dir = new File(BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Record", ""));
		final File raw = new File(dir, soundFile + ".raw");
		final File mp3 = new File(dir, soundFile + ".mp3");
		// With 16-bit samples, 2 * 16000 bytes is one second at 16 kHz, so the raw file must hold
		// more than a second of audio.
		assertTrue(raw.length() > 2 * 16000);
		// Conversion runs in the background; waiting for more than 8000 bytes and then settling
		// another second gives it time to finish before the bytes are compared later.
		AppDriver.waitUntil("the MP3", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return mp3.length() > 8000;
			}
		});
		AppDriver.settle(1000);
		byte[] mp3Bytes = Files.readAllBytes(mp3.toPath());
		// An MPEG audio frame starts with an 11-bit sync of all ones: the first byte is 0xFF, and
		// the top three bits of the second byte are set, which the mask 0xE0 isolates.
		assertEquals(0xFF, mp3Bytes[0] & 0xFF);
		assertEquals(0xE0, mp3Bytes[1] & 0xE0);

		// a bounty above my points is refused, one within them is taken
		setBounty(issue, points + 1);
		issue.findViewById(R.id.tvAddForum).performClick();
		// The refusal toast quotes the points read at the start, so it also confirms that the app
		// and the server agree on the balance.
		assertEquals("你只有[" + points + "]积分，不够悬赏！", ShadowToast.getTextOfLatestToast());
		setBounty(issue, 3);
		assertEquals("悬赏积分 3 个", ((TextView) issue.findViewById(R.id.tvGold)).getText().toString());
		((EditText) issue.findViewById(R.id.edtContext)).setText("第二段总是读快，请老师指点");
		issue.findViewById(R.id.tvAddForum).performClick();
		// The issue screen finishing is the sign that the post was accepted; the toast then
		// confirms it was submitted.
		AppDriver.waitUntil("the post", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return issue.isFinishing();
			}
		});
		assertEquals("求教内容已经提交，等待管理员审核！", ShadowToast.getTextOfLatestToast());

		// the server holds the post, its recording, and my points less the bounty
		String post = server("Zhuchi/getMyForumList", "UserID", "123456");
		assertEquals(soundFile, field(post, "SoundFile"));
		assertEquals("春（节选）", field(post, "SoundTitle"));
		assertEquals("第二段总是读快，请老师指点", field(post, "MContext"));
		assertEquals("3", field(post, "PrizeSum"));
		assertEquals(String.valueOf(seconds), field(post, "SoundTime"));
		// Points fall by exactly the bounty: if the server answered 10 at the start, it must now
		// answer 7.
		assertEquals(String.valueOf(points - 3), field(server("Myself/getMyIntegral", "UserID", "123456"), "Return"));
		// The uploaded file's path joins the current day as yyyyMMdd, a dash, and the sound file
		// name with .mp3.
		final String url = AppConstants.App_HomePage + "incUpload/Zhuchi/Record/"
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + soundFile + ".mp3";
		// The upload can finish after the post is accepted, so the test polls until the URL
		// answers 200 before comparing bytes.
		AppDriver.waitUntil("the uploaded recording", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
			}
		});
		assertArrayEquals(mp3Bytes, read(new URL(url).openStream()));
	}

	@Test
	public void postingAsksAGuestToLogInFirst() throws Exception {
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover).getView().findViewById(R.id.ivForumAdd).performClick();
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登录提醒", dialog.getTitleText());
		// peekNextStartedActivity gives null when nothing was started, and String.valueOf turns
		// that into "null", so the check holds whether no activity or some other one was started.
		assertFalse(String.valueOf(shadowOf(main).peekNextStartedActivity()).contains("ForumLibrarylistActivity"));
	}

	@Test
	public void aTextTheServerDoesNotHoldIsAskedForOnceMoreOnly() throws Exception {
		AppDriver.server();
		// The request count is taken first, because earlier work in the same stub server may
		// already have served this action.
		int asked = StubServer.served("Putong/getLibraryContext");
		Robolectric.buildActivity(ForumRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ForumRecordActivity.class).putExtra("libraryID", "999")).setup();
		AppDriver.settle(2000);
		// Exactly two more requests means the first request and one retry for ID 999, with no
		// further retries during the 2 s settle.
		assertEquals(asked + 2, StubServer.served("Putong/getLibraryContext"));
	}

	/** Taps the bounty, types the value into the number screen and saves it back. */
	private static void setBounty(ForumIssueActivity issue, int value) {
		issue.findViewById(R.id.tvGold).performClick();
		Intent request = shadowOf(issue).getNextStartedActivityForResult().intent;
		// Robolectric records the started intent but does not launch it, so the number screen is
		// built from that intent, and its result code and data are handed back through
		// receiveResult.
		ImportNumberActivity input = Robolectric.buildActivity(ImportNumberActivity.class, request).setup().get();
		((EditText) input.findViewById(R.id.edtContext)).setText(String.valueOf(value));
		input.findViewById(R.id.tvSave).performClick();
		assertTrue(input.isFinishing());
		shadowOf(issue).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** The server's answer to an API call, sent as the app sends one. */
	static String server(String action, String... keysAndValues) throws Exception {
		// LinkedHashMap keeps the keys in argument order, so the encoded request lists them as
		// given; an odd number of arguments fails on keysAndValues[i + 1].
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		AppDriver.server();
		// The action name and the XML encoding of the map that CommFunClass produces both go into
		// the URL path, and the request is sent as POST.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConstants.App_AppOprUrl + action + "/"
				+ CommFunClass.getHttpRequestXML(map)).openConnection();
		conn.setRequestMethod("POST");
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	/** The first element of that name in an answer. */
	static String field(String xml, String name) {
		// The name goes into the pattern unquoted, and [^<]* only matches text without nested
		// tags; for "<Return>12</Return>", field(xml, "Return") gives "12", and an absent element
		// gives null.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop stops when read returns -1 at the end of the stream; the stream is closed
		// afterwards, not in a finally block.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
