/*
 * Covers the two ways of buying from BuylibraryActivity. Membership is bought by Alipay or WeChat,
 * with PayTask and StubServer flags deciding whether a payment succeeds. A question library is
 * bought with points, and the screen is reached through its zhappurl deep link. The Alipay path
 * wraps the screen's pay handler to capture the answer message. The deep-link path waits until the
 * points have loaded before any purchase is tried.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import ui.dialog.Dialog_ShopPay;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.compere.R;

import support.AppDriver;

/** Buying membership (Me tab, member centre) and a question library with points (deep link). */
@RunWith(RobolectricTestRunner.class)
public class BuylibraryJobTest {

	@After
	public void unpaid() {
		// Resets both paid flags after every test, so a test that paid leaves the next one unpaid.
		PayTask.setPaid(false);
		StubServer.setPaid(false);
	}

	@Test
	public void membershipByAlipayStaysUnpaidUntilPaid() throws Exception {
		AppDriver.login("123460", "123460");
		MainformActivity main = AppDriver.launch();
		((RadioButton) main.findViewById(R.id.rbTabMyself)).performClick();
		main.findViewById(R.id.tvMemberCenter).performClick();
		final BuylibraryActivity screen = AppDriver.next(main, BuylibraryActivity.class);
		final TextView remark = (TextView) screen.findViewById(R.id.tvRemark);
		// Paying by Alipay needs both the price text and the loaded xmlZFB settings, so the test
		// waits for both.
		AppDriver.waitUntil("the price and the Alipay settings", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return remark.length() > 0 && screen.xmlZFB != null;
			}
		});
		assertEquals("会员限时特价￥12.8元，原价128元", remark.getText().toString());

		// The first attempt runs unpaid. The answer carries code 6001, the rank stays "1" and the
		// screen stays open.
		final Message[] answer = payByAlipay(screen);
		assertEquals(0, answer[0].what);
		assertTrue(answer[0].obj.toString().contains("6001"));
		assertEquals("1", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
		assertFalse(screen.isFinishing());

		// Both sides must agree that the payment went through: the client pay task and the server.
		PayTask.setPaid(true);
		StubServer.setPaid(true);
		payByAlipay(screen);
		AppDriver.waitUntil("the server to make the member", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("购买会员成功，重新登录APP，就可以使用了。", ShadowToast.getTextOfLatestToast());
		assertEquals("2", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
		// The login is cleared and repeated so the rank comes back from the server. This shows the
		// server has stored the membership.
		BaseApplication.getInstance().ClearLoginInfo();
		AppDriver.login("123460", "123460");
		assertEquals("2", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
	}

	/** Clicks buy, picks Alipay in the chooser and returns the pay task's answer once it came. */
	private Message[] payByAlipay(BuylibraryActivity screen) throws Exception {
		// A one-element array lets the anonymous handler hand the message back to this method.
		final Message[] answer = new Message[1];
		final Handler app = screen.mResultPayHandler;
		// The screen's own handler is kept and still called, so the app reacts as usual.
		// Message.obtain copies the message because the delivered message is recycled once
		// dispatch returns.
		screen.mResultPayHandler = new Handler() {
			public void handleMessage(Message msg) {
				answer[0] = Message.obtain(msg);
				app.handleMessage(msg);
			}
		};
		screen.findViewById(R.id.btnBuy).performClick();
		// The pay chooser is the static popupWin of Dialog_ShopPay, which the buy click must have
		// set.
		assertNotNull(Dialog_ShopPay.popupWin);
		Dialog_ShopPay.popupWin.getContentView().findViewById(R.id.layoutZfb).performClick();
		AppDriver.waitUntil("the Alipay answer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer;
	}

	@Test
	public void membershipByWechatStopsWhereWechatIsMissing() throws Exception {
		AppDriver.login("123460", "123460");
		// The pid "0" link opens the membership purchase.
		BuylibraryActivity screen = openLibrary("0");
		screen.findViewById(R.id.btnBuy).performClick();
		Dialog_ShopPay.popupWin.getContentView().findViewById(R.id.layoutWx).performClick();
		AppDriver.waitUntil("the WeChat order", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return "正常调起支付".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Starting the WeChat payment toasts and then closes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void libraryIsBoughtWithPointsAndRefusedWithTooFew() throws Exception {
		AppDriver.login("123460", "123460");
		BuylibraryActivity screen = openLibrary("3");
		assertEquals("选择的题库需要100积分", ((TextView) screen.findViewById(R.id.tvBuylibrary)).getText().toString());
		// The balance is read from the tag of tvSurplus, which holds the bare number; its text
		// carries a suffix.
		int points = Integer.parseInt(((TextView) screen.findViewById(R.id.tvSurplus)).getTag().toString());
		assertTrue(points >= 100);
		screen.findViewById(R.id.btnBuy).performClick();
		final BuylibraryActivity bought = screen;
		AppDriver.waitUntil("the purchase", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return bought.isFinishing();
			}
		});
		assertEquals("购买成功，重新打开APP，就可以使用了。", ShadowToast.getTextOfLatestToast());

		// Reopening fetches the balance again. It must show 100 fewer points, and the second
		// purchase must be refused. The refusal expects the remainder to be below 100, which needs
		// a starting balance under 200.
		screen = openLibrary("3");
		assertEquals((points - 100) + "积分", ((TextView) screen.findViewById(R.id.tvSurplus)).getText().toString());
		screen.findViewById(R.id.btnBuy).performClick();
		assertEquals("你的积分太少，不能购买该题库！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** The page's zhappurl://buylibrary link, as the manifest resolves it; waits for the points. */
	private BuylibraryActivity openLibrary(String pid) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://buylibrary?pid=" + pid));
		BaseApplication app = BaseApplication.getInstance();
		// The manifest must route the link to BuylibraryActivity. The screen is then built
		// directly from the same intent.
		assertEquals(BuylibraryActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		final BuylibraryActivity screen = Robolectric.buildActivity(BuylibraryActivity.class, link).setup().get();
		AppDriver.waitUntil("my points", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// tvSurplus gets its tag only once the points have arrived.
				return screen.findViewById(R.id.tvSurplus).getTag() != null;
			}
		});
		return screen;
	}
}
