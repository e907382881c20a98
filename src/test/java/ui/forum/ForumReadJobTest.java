/*
 * Runs the whole reading flow on one bounty post against the live server and checks each step both
 * on screen and on the server. Server state is read first: the like flag, the comment count, the
 * bounty pool and the helper's points. Every later check is relative to those values, so repeated
 * runs that have already changed the data still pass. The UI is driven by clicks, and each
 * asynchronous step is awaited by polling through AppDriver.waitUntil. The static helpers row and
 * count are package-visible and serve other tests as well.
 */
package ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.forum.ForumPostJobTest.field;
import static ui.forum.ForumPostJobTest.server;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.commclass.AppConstants;

import cn.sharesdk.framework.Platform;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.compere.R;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.views.MyListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;
import ui.main.MainformActivity;

/** A post opened from the feed by its author: like, two comments through the queue, a bounty awarded, shared. */
@RunWith(RobolectricTestRunner.class)
public class ForumReadJobTest {

	@Test
	public void authorLikesCommentsAwardsAndShares() throws Exception {
		// The like flag is read as a raw string and only compared later. This lets the like step
		// pass whichever way the flag stood before the run.
		final String liked = field(server("Putong/getForumPraise", "ForumID", "2", "UserID", "123456"), "Return");
		// Counted in the raw reply. The comments wait later needs exactly this many rendered rows.
		final int comments = count(server("Putong/getForumCommList", "ForumID", "2", "CommentID", "0"), "<item>");
		// PrizeSum must be a plain integer here, or parseInt throws before the UI is touched.
		int pool = Integer.parseInt(field(server("Putong/getForumInfo", "ForumID", "2"), "PrizeSum"));
		int helperPoints = Integer.parseInt(field(server("Myself/getMyIntegral", "UserID", "123457"), "Return"));
		AppDriver.login("123456", "123456");
		MainformActivity main = AppDriver.launch();
		main.findViewById(R.id.rbTabDiscover).performClick();
		View forum = main.getSupportFragmentManager().findFragmentById(R.id.fragmentDiscover).getView();
		final MyListView feed = (MyListView) forum.findViewById(R.id.lvDatalist);
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) forum.findViewById(R.id.prsDataList);
		// The first page is considered loaded once the adapter holds at least 10 rows.
		AppDriver.waitUntil("the feed", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return feed.getAdapter() != null && feed.getAdapter().getCount() >= 10;
			}
		});
		// my bounty post 四是四, further down when newer posts came in
		while (row(feed, R.id.tvTitle, "四是四") == null) {
			// The count is taken before the pull so the wait can see the list grow. The wait also
			// requires every adapter item to be laid out as a child, because row scans children,
			// not adapter items.
			final int shown = feed.getAdapter().getCount();
			pull.pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_END);
			AppDriver.waitUntil("more posts", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return feed.getAdapter().getCount() > shown && feed.getChildCount() == feed.getAdapter().getCount();
				}
			});
		}
		// The click goes to the row's layoutContext child rather than to the row itself.
		row(feed, R.id.tvTitle, "四是四").findViewById(R.id.layoutContext).performClick();
		final ForumShowActivity show = AppDriver.next(main, ForumShowActivity.class);
		final MyListView list = (MyListView) show.findViewById(R.id.lvDatalist);
		AppDriver.waitUntil("the comments", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// Equality with the pre-read count means every existing comment has been laid out
				// as a child.
				return list.getAdapter() != null && list.getChildCount() == comments;
			}
		});
		assertEquals("悬赏积分：" + pool, ((TextView) show.findViewById(R.id.tvPrize)).getText().toString());

		// like (or unlike, if liked before): the server keeps it and the heart shows it
		show.findViewById(R.id.btnPraise).performClick();
		AppDriver.waitUntil("the like", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the server until the flag differs from the snapshot. This covers both a
				// like and an unlike with one condition.
				return !liked.equals(field(server("Putong/getForumPraise", "ForumID", "2", "UserID", "123456"), "Return"));
			}
		});
		final ImageView heart = (ImageView) show.findViewById(R.id.ivPraise);
		// A snapshot of "false" means the click switched the like on, so btn_praise_new is
		// expected. Any other Return value expects btn_praise.
		final int shows = liked.equals("false") ? R.mipmap.btn_praise_new : R.mipmap.btn_praise;
		AppDriver.waitUntil("the heart", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(heart.getDrawable()).getCreatedFromResId() == shows;
			}
		});

		// two comments, one after the other, show at once and reach the server through the queue, each once
		((EditText) show.findViewById(R.id.edtContext)).setText("谢谢大家，我再练练");
		show.findViewById(R.id.btnSave).performClick();
		((EditText) show.findViewById(R.id.edtContext)).setText("第二段我再读一遍");
		show.findViewById(R.id.btnSave).performClick();
		// After a short settle the newest comment is expected at child 0, and the input is
		// expected to be cleared, before the queue has necessarily sent anything.
		AppDriver.settle(100);
		assertEquals("第二段我再读一遍", ((TextView) list.getChildAt(0).findViewById(R.id.tvContext)).getText().toString());
		assertEquals("", ((EditText) show.findViewById(R.id.edtContext)).getText().toString());
		AppDriver.waitUntil("the queued comments sent", 20000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The cache table in BootAppCacheDBUtil holds the unsent comments. A count of zero
				// means the queue has drained, and this wait allows 20 seconds for it.
				return BootAppCacheDBUtil.getInstance(show).getCount() == 0;
			}
		});
		// A short pause lets the server finish storing before its list is read back.
		AppDriver.settle(500);
		String stored = server("Putong/getForumCommList", "ForumID", "2", "CommentID", "0");
		assertEquals(comments + 2, count(stored, "<item>"));
		// Exactly one occurrence of each text shows that neither comment was sent twice.
		assertEquals(1, count(stored, "谢谢大家，我再练练"));
		assertEquals(1, count(stored, "第二段我再读一遍"));

		// the helper's answer gets a bounty; more than the pool is refused
		View answer = row(list, R.id.tvFriendName, "主播小红");
		// The author's own comment at child 0 offers no award button, while the helper's row does.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvPrize).getVisibility());
		assertEquals(View.VISIBLE, answer.findViewById(R.id.tvPrize).getVisibility());
		answer.findViewById(R.id.tvPrize).performClick();
		AppDriver.settle(100);
		// Robolectric only records the started activity. The test therefore builds
		// ForumPrizeActivity from the same intent and later hands its result back with
		// receiveResult.
		Intent request = shadowOf(show).getNextStartedActivityForResult().intent;
		ForumPrizeActivity prize = Robolectric.buildActivity(ForumPrizeActivity.class, request).setup().get();
		EditText value = (EditText) prize.findViewById(R.id.edtContext);
		// One point above the pool is the smallest refused amount. The screen must stay open after
		// the refusal.
		value.setText(String.valueOf(pool + 1));
		prize.findViewById(R.id.btnEnter).performClick();
		assertEquals("打赏积分不能超过:" + pool, ShadowToast.getTextOfLatestToast());
		assertFalse(prize.isFinishing());
		value.setText("5");
		prize.findViewById(R.id.btnEnter).performClick();
		assertTrue(prize.isFinishing());
		shadowOf(show).receiveResult(request, shadowOf(prize).getResultCode(), shadowOf(prize).getResultIntent());
		final TextView left = (TextView) show.findViewById(R.id.tvPrize);
		// An emptied pool hides the label text. For example, a pool of 5 expects "" and a pool of
		// 12 expects the label with 7.
		final String expected = pool - 5 == 0 ? "" : "悬赏积分：" + (pool - 5);
		AppDriver.waitUntil("the bounty awarded", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return left.getText().toString().equals(expected);
			}
		});
		AppDriver.settle(100);
		// The row is looked up again because the list may rebuild its children after the award,
		// which would leave the earlier view reference outdated.
		answer = row(list, R.id.tvFriendName, "主播小红");
		assertEquals("获得积分：5", ((TextView) answer.findViewById(R.id.tvPrizeNum)).getText().toString());
		assertEquals(View.GONE, answer.findViewById(R.id.tvPrize).getVisibility());
		// The server must have added exactly the 5 awarded points to the helper's balance.
		assertEquals(String.valueOf(helperPoints + 5), field(server("Myself/getMyIntegral", "UserID", "123457"), "Return"));

		// share the post's page
		show.findViewById(R.id.tvShare).performClick();
		// The shared url must be App_ForumUrl formatted with this post's id.
		assertEquals(String.format(AppConstants.App_ForumUrl, "2"), Platform.getLastShared().toMap().get("url"));
	}

	/** The shown row whose view of that id reads text. */
	static View row(MyListView list, int id, String text) {
		// Only laid-out children are scanned. Each row must hold a TextView with that id, or the
		// cast or the lookup fails. The first match is returned, and null means no shown row
		// matches, which the paging loop relies on.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static int count(String text, String part) {
		// part is a regular expression. The -1 limit keeps trailing empty pieces, so a match at
		// the very end still counts. For example, "a<item>b<item>" splits into "a", "b" and "",
		// giving 2, while "" gives 0.
		return text.split(part, -1).length - 1;
	}
}
