/*
 * Uses the app's "Me" tab to reach the fans and follows lists, which are filled from the server.
 * One test follows a fan back, then unfollows that user from the follows list and reopens the list
 * to check that the server also dropped the user and the total went down by one. The other test
 * checks that a user with neither follows nor fans sees the no-data text on both screens.
 */
package im.chatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.im.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppDriver;
import ui.main.MainformActivity;

/** Me → fans: follow a fan back; Me → follows: the new follow is listed, and unfollowing removes it. */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndFansJobTest {

	/**
	 * Scans only the rows that are laid out, and returns null when no row shows that name.
	 */
	static View named(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvFriendName)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The row of that user once the server's page and count have shown. */
	static View row(final ListView list, final TextView count, final String name) throws Exception {
		// The count text starts with "共" only after the server's answer is shown, so this waits
		// for the row and the count together.
		AppDriver.waitUntil(name + " in the list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return named(list, name) != null && count.getText().toString().startsWith("共");
			}
		});
		return named(list, name);
	}

	static int count(TextView tvNum) {
		String s = tvNum.getText().toString();
		// Drops the first and the last character; for example, "共12" followed by one character
		// gives 12.
		return Integer.parseInt(s.substring(1, s.length() - 1));
	}

	@Test
	public void followFanBackThenUnfollowFromFollows() throws Exception {
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(com.zaldevel.compere.R.id.rbTabMyself).performClick();

		// 粉丝：播音员阿华关注了我，我还没关注他
		main.findViewById(com.zaldevel.compere.R.id.LayoutFans).performClick();
		MyFanListActivity fans = AppDriver.next(main, MyFanListActivity.class);
		// In the fans list, the row's action button follows the user back.
		final Button follow = (Button) row((ListView) fans.findViewById(R.id.lvFriendlist),
				(TextView) fans.findViewById(R.id.tvNum), "播音员阿华").findViewById(R.id.btnOpr);
		assertEquals("加关注", follow.getText().toString());
		follow.performClick();
		AppDriver.waitUntil("the follow answer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The label changes only after the server confirms the follow.
				return follow.getText().toString().equals("已关注");
			}
		});

		// 关注：新关注的人在列表里，取消关注后移出
		main.findViewById(com.zaldevel.compere.R.id.LayoutFriends).performClick();
		MyFriendListActivity follows = AppDriver.next(main, MyFriendListActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.lvFriendlist);
		TextView tvNum = (TextView) follows.findViewById(R.id.tvNum);
		Button unfollow = (Button) row(list, tvNum, "播音员阿华").findViewById(R.id.btnOpr);
		int before = count(tvNum);
		// The whole list fits on screen, so the row count equals the total shown.
		assertEquals(before, list.getChildCount());
		unfollow.performClick();
		((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		AppDriver.waitUntil("the row removed", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list.getChildCount() == before - 1;
			}
		});
		assertNull(named(list, "播音员阿华"));

		// 服务器上也已取消：重新打开关注列表
		main.findViewById(com.zaldevel.compere.R.id.LayoutFriends).performClick();
		follows = AppDriver.next(main, MyFriendListActivity.class);
		final TextView again = (TextView) follows.findViewById(R.id.tvNum);
		AppDriver.waitUntil("the follows count", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return again.getText().toString().startsWith("共");
			}
		});
		assertEquals(before - 1, count(again));
		assertNull(named((ListView) follows.findViewById(R.id.lvFriendlist), "播音员阿华"));
	}

	@Test
	public void noFollowsNoFansSayNoData() throws Exception {
		// User 123460 has no follows and no fans.
		AppDriver.login("123460", "123460");
		MainformActivity main = AppDriver.launch();
		main.findViewById(com.zaldevel.compere.R.id.rbTabMyself).performClick();
		main.findViewById(com.zaldevel.compere.R.id.LayoutFriends).performClick();
		assertNoData(AppDriver.next(main, MyFriendListActivity.class));
		main.findViewById(com.zaldevel.compere.R.id.LayoutFans).performClick();
		assertNoData(AppDriver.next(main, MyFanListActivity.class));
	}

	/** Lets the screen's empty answer come; the list says so. */
	static void assertNoData(Activity screen) throws Exception {
		// Waits 500 ms for the empty answer, then expects the no-data text to be visible.
		AppDriver.settle(500);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvShowNoData).getVisibility());
	}
}
