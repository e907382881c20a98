/*
 * Opens another member's profile while logged in as 123459. The test checks the profile data and
 * posts against the server, then follows and unfollows, each checked against the server's follow
 * count. Last it files a report, checked on the stub server's records. A second test presses
 * follow while the server withholds the profile reply.
 */
package ui.sysmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BasePopupWindow_Report;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.compere.R;

import server.StubServer;
import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ShowFriendJobTest {

	@Test
	public void friendProfileShowsDataAndPostsFollowsAndReports() throws Exception {
		AppDriver.login("123459", "123459");
		final ShowFriendActivity show = Robolectric.buildActivity(ShowFriendActivity.class,
				FormHelper.getShowFriend("123457")).setup().get();
		final ListView posts = (ListView) show.findViewById(R.id.lvDatalist);
		// Both the name and the posts adapter must be in place before the checks, since they can
		// arrive separately.
		AppDriver.waitUntil("the profile and posts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) show.findViewById(R.id.tvFriendName)).getText().toString().equals("主播小红")
						&& posts.getAdapter() != null;
			}
		});
		assertEquals("会员号:123457", ((TextView) show.findViewById(R.id.tvFriendID)).getText().toString());
		assertEquals(LoginJobTest.ask("Main/getUserWealth", "UserID", "123457"),
				((TextView) show.findViewById(R.id.tvIntegral)).getText().toString());
		assertEquals(LoginJobTest.ask("Friend/getMyfanNum", "UserID", "123457"),
				((TextView) show.findViewById(R.id.tvFans)).getText().toString());
		assertEquals(1, posts.getAdapter().getCount());
		// The post's row is built from the adapter, so the check does not depend on the list
		// having laid out its children.
		View post = posts.getAdapter().getView(0, null, posts);
		assertEquals("春（节选）", ((TextView) post.findViewById(R.id.tvTitle)).getText().toString());

		// Following adds one to the count. Unfollowing needs the dialog's confirm and then brings
		// the count back to this value.
		String follows = LoginJobTest.ask("Friend/getMyfriendNum", "UserID", "123459");
		show.findViewById(R.id.BtnAddFriend).performClick();
		LoginJobTest.waitForToast("加关注成功！");
		assertEquals(Integer.parseInt(follows) + 1, Integer.parseInt(LoginJobTest.ask("Friend/getMyfriendNum", "UserID", "123459")));
		show.findViewById(R.id.BtnAddFriend).performClick();
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
		LoginJobTest.waitForToast("取消关注成功！");
		assertEquals(follows, LoginJobTest.ask("Friend/getMyfriendNum", "UserID", "123459"));

		// The number of reports before the press is also the index the new report will take in the
		// records.
		int reports = StubServer.records("report").size();
		show.findViewById(R.id.BtnReport).performClick();
		BasePopupWindow_Report.popupWin.getContentView().findViewById(R.id.layoutXjsf).performClick();
		AppDriver.waitUntil("the report", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.records("report").size() > reports;
			}
		});
		Map<String, String> report = StubServer.records("report").get(reports);
		// The report names the profile owner, report type 2 and the reporting user.
		assertEquals("123457 2 123459", report.get("FriendID") + " " + report.get("ReportType") + " " + report.get("CreateID"));
		// The popup's static field is cleared once a reason has been chosen.
		assertNull(BasePopupWindow_Report.popupWin);
	}

	@Test
	public void followBeforeTheProfileArrives() throws Exception {
		AppDriver.login("123459", "123459");
		// The profile call is held back so that follow is pressed before the profile data arrives.
		// finally releases the hold with null, so later tests get their replies.
		StubServer.hold("Friend/getFriendAllInfo");
		try {
			ShowFriendActivity show = Robolectric.buildActivity(ShowFriendActivity.class,
					FormHelper.getShowFriend("100001")).setup().get();
			show.findViewById(R.id.BtnAddFriend).performClick();
			LoginJobTest.waitForToast("加关注成功！");
		} finally {
			StubServer.hold(null);
		}
	}
}
