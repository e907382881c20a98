/*
 * Logs in as 123457 and opens the recharge deep link twice, first with the StubServer reporting
 * unpaid, then paid, reading the points the screen reports each time. Paying must add exactly 100
 * points. The paid flag is static on StubServer, so @After resets it for later tests.
 */
package ui.baseform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.compere.R;

import support.AppDriver;

/** Buying points: the deep link opens the H5 pay page; "paid" asks the server for my points. */
@RunWith(RobolectricTestRunner.class)
public class BuyintegralJobTest {

	@After
	public void unpaid() {
		StubServer.setPaid(false);
	}

	@Test
	public void payPageOpensAndThePointsComeFromTheServer() throws Exception {
		AppDriver.login("123457", "123457");
		// The unpaid round records the starting points, so the check needs no fixed balance.
		String unpaid = pay();
		assertTrue(unpaid.contains("订单未支付"));
		int before = pointsShown();

		StubServer.setPaid(true);
		assertTrue(pay().contains("支付成功"));
		assertEquals(before + 100, pointsShown());
	}

	/**
	 * Set by pay() and read by pointsShown(), so pay must run first in each round.
	 */
	private BuyintegralActivity screen;

	/** Opens the home page's recharge link and loads the pay page it shows, as its WebView does. */
	private String pay() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://buyintegral?memberno=123457&buyvalue=10"));
		// Checks that the manifest routes this link to the activity before building it directly.
		assertEquals(BuyintegralActivity.class.getName(),
				BaseApplication.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		screen = Robolectric.buildActivity(BuyintegralActivity.class, link).setup().get();
		String url = shadowOf((WebView) screen.findViewById(R.id.wvContext)).getLastLoadedUrl();
		// The link's buyvalue=10 must appear as price=1000 in the page URL; the page is then
		// fetched directly with URL.openStream.
		assertEquals(BaseConstants.App_HomePage + "indexrun.php?s=/AppCom/Pay/AppBuyIntegral.html&memberno=123457&price=1000", url);
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes next() return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return page;
	}

	/** Clicks the button that shows after 5 s and returns the points its toast tells. */
	private int pointsShown() throws Exception {
		// Moves the paused clock 5 s so the delayed button shows, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLogin).getVisibility());
		screen.findViewById(R.id.btnLogin).performClick();
		// The screen finishes once the server has answered, and its toast then holds the points.
		AppDriver.waitUntil("my points", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("现在你的积分是："));
		// Parses what follows the fixed prefix, so the toast must end in a bare integer.
		return Integer.parseInt(toast.substring("现在你的积分是：".length()));
	}
}
