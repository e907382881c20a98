/*
 * Follows the novel pages inside a ShadowWebView. The test asks the screen's WebViewClient to
 * handle each link, then checks the load it issues and its Referer header. It pushes each URL onto
 * the shadow's history by hand, so back navigation sees it. Page bodies come from
 * HomeJobTest.page, and links are picked out of them with HomeJobTest.link. The back button is
 * pressed at several depths to check where each page returns.
 */
package ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.commclass.AppConstants;

import com.zaldevel.compere.R;

import support.AppDriver;
import ui.main.HomeJobTest;

/** A novel from the portal's link: book, chapter list and chapter pages, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class AppBookJobTest {
	/**
	 * Set by the test once the screen is built, then used by tap along with engine.
	 */
	private WebView web;
	private ShadowWebView engine;

	/** Taps the link of the shown page that holds part; returns the page it loads (kept in the history). */
	private String tap(String page, String part) throws Exception {
		String link = HomeJobTest.link(page, part);
		// true means the client handled the load itself instead of letting the WebView follow the
		// link.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, engine.getLastLoadedUrl());
		assertEquals(AppConstants.App_HomePage, engine.getLastAdditionalHttpHeaders().get("Referer"));
		// Pushed so that the history holds the page when the back button's checks run.
		engine.pushEntryToHistory(link);
		return HomeJobTest.page(link);
	}

	@Test
	public void novelLinkShowsTheBookItsChaptersAndGoesBackToTheBooks() throws Exception {
		AppDriver.server();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://appbook?bookid=1"));
		assertEquals(AppBookActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		AppBookActivity screen = Robolectric.buildActivity(AppBookActivity.class, link).setup().get();
		web = (WebView) screen.findViewById(R.id.wvContext);
		engine = shadowOf(web);
		// The book URL format takes an empty first argument and the book id "1".
		String bookUrl = String.format(AppConstants.App_BookUrl, "", "1");
		assertEquals(bookUrl, engine.getLastLoadedUrl());
		engine.pushEntryToHistory(bookUrl);

		String book = HomeJobTest.page(bookUrl);
		assertTrue(book, book.contains("西游记"));
		// The first book's page names only its own book. 朗读者手记 appears only later, on the list of
		// all books.
		assertFalse(book, book.contains("朗读者手记"));
		// Goes from the book page to the chapter list to a chapter page, each step through tap.
		String chapter = tap(tap(book, "ChapterList"), "ShowChapter");
		assertTrue(chapter, chapter.contains("花果山"));
		tap(chapter, "ReadChapter");

		// the reading page goes to the book list (all books)
		View back = screen.findViewById(R.id.tvBack);
		String books = AppConstants.App_HomePage + "indexrun.php?s=/AppCom/Rbook/BookList.html";
		back.performClick();
		assertEquals(books, engine.getLastLoadedUrl());
		engine.pushEntryToHistory(books);
		String chapters = HomeJobTest.page(books);
		assertTrue(chapters.contains("朗读者手记"));

		// a chapter page steps back to its list, the list goes to the book list, the book list closes
		String list = HomeJobTest.link(chapters, "ChapterList.html&bookid=2");
		tap(tap(chapters, "ChapterList.html&bookid=2"), "ShowChapter");
		back.performClick();
		// A chapter page steps back within the WebView history to its chapter list, so the URL is
		// read from web rather than from the last load.
		assertEquals(list, web.getUrl());
		back.performClick();
		assertEquals(books, engine.getLastLoadedUrl());
		// From the chapter list, back loads the book list instead of closing the screen.
		assertFalse(screen.isFinishing());
		engine.pushEntryToHistory(books);
		back.performClick();
		// Only on the book list does back finish the screen.
		assertTrue(screen.isFinishing());
	}
}
