/*
 * Drives the home tab's WebView against the server's real pages. page fetches a page body
 * directly, and links and link pull addresses out of it. tap and back imitate user navigation on
 * the Robolectric shadow. The shadow does not record history on its own, so the test pushes every
 * loaded address itself. home must run first, because it sets the shared web and back fields and
 * pushes the portal as the first history entry.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.compere.R;

import support.AppDriver;
import ui.study.AppBookActivity;

/** The home tab: the server's portal page in a WebView, its back button, and its links to the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/** The page the server answers for url, as the WebView would get it. */
	public static String page(String url) throws Exception {
		// Fetches the page over plain HTTP and decodes the whole body as UTF-8. Reading stops at
		// end of stream, when read returns -1.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The links of a page, in order. */
	public static List<String> links(String html) {
		List<String> links = new ArrayList<String>();
		// Only double-quoted href values are matched. The &amp; entity is unescaped, so query
		// strings equal the address the WebView would load.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		return links;
	}

	/**
	 * Returns the first link containing part and fails the test when none matches.
	 */
	public static String link(String html, String part) {
		for (String link : links(html)) {
			if (link.contains(part)) return link;
		}
		throw new AssertionError("no link with " + part);
	}

	/**
	 * The WebView of the home tab and its back button, both set by home.
	 */
	private WebView web;
	private View back;

	/** Taps a link of the page the WebView shows; returns the page it loads (kept in its history). */
	private String tap(String link) throws Exception {
		// The client must handle the link itself. The address it then loads is pushed to the
		// shadow history by hand, so later back presses can walk it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		return page(shadowOf(web).getLastLoadedUrl());
	}

	/** Taps the back button; returns the address the WebView then shows. */
	private String back() throws Exception {
		// The goBack count is compared to see what the button did. If it did not call goBack, the
		// client loaded an address itself, and that address is pushed so the history matches the
		// WebView.
		int backs = shadowOf(web).getGoBackInvocations();
		back.performClick();
		if (shadowOf(web).getGoBackInvocations() == backs) {
			shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		}
		return web.getUrl();
	}

	private MainformActivity home() throws Exception {
		MainformActivity main = AppDriver.launch();
		View tab = main.getSupportFragmentManager().findFragmentById(R.id.fragmentHome).getView();
		web = (WebView) tab.findViewById(R.id.wvContext);
		back = tab.findViewById(R.id.tvBack);
		// The portal becomes the first history entry, which back returns to.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		return main;
	}

	@Test
	public void portalLoadsAndItsAppLinksOpenTheirScreens() throws Exception {
		MainformActivity main = home();
		// App_MainUrl formatted with an empty first value and the version "1.0".
		String mainUrl = String.format(BaseConstants.App_MainUrl, "", "1.0");
		assertEquals(mainUrl, shadowOf(web).getLastLoadedUrl());
		String html = page(mainUrl);
		assertTrue(html, html.contains("主持人学堂"));

		// every app link of the portal names a screen the app registers
		WebViewClient client = shadowOf(web).getWebViewClient();
		int appLinks = 0;
		for (String link : links(html)) {
			// Only app links are tried, and web links are skipped. Each one must start an activity
			// whose data is the link, and the manifest must resolve it.
			if (!link.startsWith("zhappurl://")) continue;
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(link, view.getDataString());
			ResolveInfo screen = main.getPackageManager().resolveActivity(view, 0);
			assertNotNull("no screen for " + link, screen);
			appLinks++;
		}
		// More than 10 app links are expected. The WebView must still show the portal, which
		// proves that no app link navigated the page.
		assertTrue(appLinks > 10);
		assertEquals(mainUrl, shadowOf(web).getLastLoadedUrl());

		// the novel link opens the book reader
		client.shouldOverrideUrlLoading(web, link(html, "zhappurl://appbook"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(AppBookActivity.class.getName(),
				main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
	}

	@Test
	public void backButtonWalksUpFromChapterToBooksToThePortal() throws Exception {
		home();
		String mainUrl = shadowOf(web).getLastLoadedUrl();
		String portal = page(mainUrl);
		// The back button stays hidden while the portal is shown.
		assertEquals(View.GONE, back.getVisibility());

		String books = tap(link(portal, "Rbook/BookList"));
		assertEquals(View.VISIBLE, back.getVisibility());
		String chapters = tap(link(books, "ChapterList"));
		String chapter = tap(link(chapters, "ShowChapter"));
		assertTrue(chapter, chapter.contains("花果山"));
		tap(link(chapter, "ReadChapter"));

		// reading and chapter pages go to the chapter list, the chapter list to the book list,
		// the book list home
		assertTrue(back().endsWith("/Zhyun/Rbook/ChapterList.html"));
		// The page reached by going back must be the chapter list itself, checked by its content.
		assertTrue(page(web.getUrl()).contains("第二回"));
		assertTrue(back().endsWith("/Zhyun/Rbook/BookList.html"));
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(mainUrl, back());
		assertEquals(View.GONE, back.getVisibility());

		// a news page steps back through the history to its list, the list goes home
		String news = tap(link(portal, "NewsList"));
		// tap returns the page body, so the list's address is read from the WebView instead.
		String newsList = web.getUrl();
		tap(link(news, "ShowNews"));
		assertEquals(newsList, back());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(mainUrl, back());
		assertEquals(View.GONE, back.getVisibility());
	}
}
