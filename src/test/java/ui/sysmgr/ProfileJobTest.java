/*
 * Edits the logged-in user's profile through its input screens, then checks the results in three
 * places: the server, the local config, and the edit screen opened again. Each field opens a child
 * screen for a result; input() builds that screen from the pending request, and answer() returns
 * its result to the caller. Server values are read with userInfo(), and the original values are
 * written back in finally. The avatar is taken with a faked camera result, then checked on the
 * object store and in the user record.
 */
package ui.sysmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;

import support.AppDriver;
import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/**
	 * Reads user 123456's profile straight from the server, without going through the app, so the
	 * test can compare what the app sent.
	 */
	static XmlUserInfo userInfo() throws Exception {
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("UserID", "123456");
		HttpURLConnection conn = (HttpURLConnection) new URL(BaseConstants.App_AppItfUrl + "Main/getUserInfo/"
				+ CommFunClass.getHttpRequestXML(mapPost)).openConnection();
		conn.setRequestMethod("POST");
		XmlUserInfo info = new XmlUserInfo();
		XmlUtils.streamText2Model(conn.getInputStream(), info);
		return info;
	}

	/**
	 * The screen is ready once its member number shows the logged-in user, meaning the user's data
	 * has loaded.
	 */
	static EditUserInfoActivity open() throws Exception {
		final EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)).setup().get();
		AppDriver.waitUntil("the user's data", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return text(edit, R.id.tvMemberNo).equals("123456");
			}
		});
		return edit;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Builds the input screen the caller opened; answer() hands its result back. */
	static <T extends Activity> T input(Activity caller, Class<T> screen) {
		// peek leaves the request queued. answer() removes it, so for any request input() must
		// come before answer().
		ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	static void answer(Activity caller, Activity screen) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// Passes the child screen's result code and result intent to the caller, as if the child
		// had finished.
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Opens the text input screen for one field, types the value and saves it, then passes the
	 * result back.
	 */
	static void type(EditUserInfoActivity edit, int field, String value) {
		edit.findViewById(field).performClick();
		ImportContextActivity screen = input(edit, ImportContextActivity.class);
		((EditText) screen.findViewById(R.id.edtContext)).setText(value);
		screen.findViewById(R.id.tvSave).performClick();
		answer(edit, screen);
	}

	/** Waits for an edit's answer to be saved locally, as a user sees it before the next edit. */
	static void saved(final String value, String what) throws Exception {
		AppDriver.waitUntil(what, 10000, new Callable<Boolean>() {
			public Boolean call() {
				BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
				// Name and sex are joined, so a value found in either one ends the wait.
				return (config.getUserName() + config.getSex()).contains(value);
			}
		});
	}

	@Test
	public void profileEditsReachTheServerAndShowAfterRestart() throws Exception {
		AppDriver.login("123456", "123456");
		// The server's values are read first so that finally can put them back.
		XmlUserInfo before = userInfo();
		try {
			EditUserInfoActivity edit = open();
			type(edit, R.id.tvUserName, "小明同学");
			saved("小明同学", "the name");
			type(edit, R.id.tvSignature, "每天朗读两篇");
			edit.findViewById(R.id.tvSex).performClick();
			ImportSexActivity sex = input(edit, ImportSexActivity.class);
			sex.findViewById(R.id.rbWomen).performClick();
			answer(edit, sex);
			saved("女", "the sex");
			edit.findViewById(R.id.tvBirthday).performClick();
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			((DatePicker) pick.findViewById(R.id.dpDate)).updateDate(2000, 5, 6);
			pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			AppDriver.waitUntil("the server to store the profile", 10000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					XmlUserInfo info = userInfo();
					// The wait needs the server to hold all four fields and the birthday to be
					// saved locally too.
					return (info.UserName + info.Signature + info.Sex + info.Birthday).equals("小明同学每天朗读两篇女2000-06-06")
							&& BaseApplication.getInstance().GetBaseAppConfig().getBirthday().equals("2000-06-06");
				}
			});
			assertEquals("小明同学", BaseApplication.getInstance().GetBaseAppConfig().getUserName());
			assertEquals("女", BaseApplication.getInstance().GetBaseAppConfig().getSex());

			edit.finish();
			EditUserInfoActivity again = open();
			assertEquals("小明同学", text(again, R.id.tvUserName));
			assertEquals("每天朗读两篇", text(again, R.id.tvSignature));
			// The edit screen shows the stored "女" as "美女".
			assertEquals("美女", text(again, R.id.tvSex));
			assertEquals("2000-06-06", text(again, R.id.tvBirthday));

			// the avatar: a photo taken, cropped, queued and uploaded to the object store
			again.findViewById(R.id.ivHeadIcon).performClick();
			// The first item of the avatar dialog starts the camera, whose capture request is
			// checked next.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
			final URL avatar = new URL(BaseConstants.App_OssUrl + BaseConstants.App_OssRootDir + "/ImageHead/123456.jpg");
			AppDriver.waitUntil("the avatar upload", 15000, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The upload is complete when the object answers HTTP 200 and the
					// BootAppCacheDBUtil table has no rows left.
					return ((HttpURLConnection) avatar.openConnection()).getResponseCode() == 200
							&& BootAppCacheDBUtil.getInstance(RuntimeEnvironment.getApplication()).getCount() == 0;
				}
			});
			assertEquals("ImageHead/123456.jpg", userInfo().HeadImgUrl);
		} finally {
			// Puts the four profile fields back on the server, and runs even when an assertion
			// above fails.
			LoginJobTest.ask("Main/setUserName", "UserID", "123456", "UserName", before.UserName);
			LoginJobTest.ask("Main/setSignature", "UserID", "123456", "Signature", before.Signature);
			LoginJobTest.ask("Main/setUserSex", "UserID", "123456", "Sex", before.Sex);
			LoginJobTest.ask("Main/setBirthday", "UserID", "123456", "Birthday", before.Birthday);
		}
	}
}
