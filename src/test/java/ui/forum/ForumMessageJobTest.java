/*
 * Creates an unread forum message for 123456 on the StubServer and finds its row position in the
 * server's message list. It then walks the app from the unread mark on the Discover menu through
 * the message list to the post screen. It borrows server and field from ForumPostJobTest, reading
 * answers from the server's XML by regex. It ends when the server's unread count has dropped by
 * one. A second test checks that a guest sees the empty-list view.
 */
package ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.forum.ForumPostJobTest.field;
import static ui.forum.ForumPostJobTest.server;

import android.view.View;
import android.widget.TextView;

import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import data.database.ForumDetailDBUtil;
import server.StubServer;
import support.AppDriver;
import ui.main.MainformActivity;

/** The Discover messages: the unread mark, the list, a tap that opens the post and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class ForumMessageJobTest {

	@Test
	public void unreadMessageIsListedOpenedAndMarkedRead() throws Exception {
		// 主播小红 answers my bounty post 四是四
		server("Putong/AddComment", "ForumID", "2", "MContext", "平舌音舌尖抵住上齿背。", "CreateID", "123457", "Creater", "主播小红");
		// The unread count before opening; the end of the test expects exactly one fewer.
		final int unread = Integer.parseInt(field(server("Zhuchi/getForumMessageNum", "UserID", "123456"), "Return"));
		assertTrue(unread > 0);
		String messages = server("Putong/getForumMessage", "UserID", "123456", "MessageID", "0");
		// Splitting on <item> leaves the text before the first item at index 0, so item k is at k
		// + 1 and position is the zero-based row; the second item gives position 1.
		String[] items = messages.split("<item>");
		int position = 0;
		// Stops at the first item whose IfRead is 0; unread > 0 was asserted before the scan.
		while (!"0".equals(field(items[position + 1], "IfRead"))) {
			position++;
		}
		String forumID = field(items[position + 1], "ForumID");
		String text = field(items[position + 1], "MContext");

		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		final TextView menu = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover)
				.getView().findViewById(R.id.tvMenu);
		AppDriver.waitUntil("the unread mark", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// Index 2 of the compound drawables is the right-hand one; its source resource
				// distinguishes the new-message icon from the plain one.
				return menu.getCompoundDrawables()[2] != null
						&& shadowOf(menu.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.nav_ic_forum_new;
			}
		});
		menu.performClick();
		// Tapping the menu switches back to the plain icon at once.
		assertEquals(R.drawable.nav_ic_forum, shadowOf(menu.getCompoundDrawables()[2]).getCreatedFromResId());

		final ForumMessageActivity screen = AppDriver.next(main, ForumMessageActivity.class);
		final MyListView list = (MyListView) screen.findViewById(R.id.lvDatalist);
		// One child view per item, so all messages must fit on screen.
		final int rows = items.length - 1;
		AppDriver.waitUntil("the messages", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == rows;
			}
		});
		View row = list.getChildAt(position);
		assertEquals(text, ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// The row's creator text is expected in the context_title color.
		assertEquals(screen.getResources().getColor(com.zaldevel.utils.R.color.context_title),
				((TextView) row.findViewById(R.id.tvCreater)).getCurrentTextColor());
		// the post is not in the feed's cache, and its answer comes after the comments': the award is still offered
		ForumDetailDBUtil.getInstance(screen).delete();
		// getForumInfo is held until the comments have shown, and the hold is released in finally
		// even if the wait fails.
		StubServer.hold("Putong/getForumInfo");
		ForumShowActivity show;
		final MyListView comments;
		try {
			row.findViewById(R.id.layoutMain).performClick();
			show = AppDriver.next(screen, ForumShowActivity.class);
			comments = (MyListView) show.findViewById(R.id.lvDatalist);
			AppDriver.waitUntil("the comments", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return comments.getChildCount() > 0;
				}
			});
		} finally {
			StubServer.hold(null);
		}
		// The post screen is opened with the message's ForumID as its forumID extra.
		assertEquals(forumID, show.getIntent().getStringExtra("forumID"));
		AppDriver.waitUntil("the award offered", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// ForumReadJobTest.row finds the comment's row by its text; its award view must
				// become visible.
				return ForumReadJobTest.row(comments, R.id.tvContext, "平舌音舌尖抵住上齿背。").findViewById(R.id.tvPrize).getVisibility() == View.VISIBLE;
			}
		});
		// Polls the server until the unread count is exactly one lower.
		AppDriver.waitUntil("the message read on the server", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Integer.parseInt(field(server("Zhuchi/getForumMessageNum", "UserID", "123456"), "Return")) == unread - 1;
			}
		});
	}

	@Test
	public void guestHasNoMessages() throws Exception {
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover).getView().findViewById(R.id.tvMenu).performClick();
		ForumMessageActivity screen = AppDriver.next(main, ForumMessageActivity.class);
		// A guest's list has nothing to poll for, so a fixed 500 ms passes before the no-data view
		// is checked.
		AppDriver.settle(500);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvShowNoData).getVisibility());
	}
}
