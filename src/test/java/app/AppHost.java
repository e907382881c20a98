/*
 * Starts the app through AppDriver, waits 2000 ms for the welcome screen to count down and close,
 * then prints the main screen's title, current tab tag and a tree of what is shown. print walks
 * the decor view depth first, indenting two spaces per level. It prints each non-empty text and,
 * for each WebView, the last URL it loaded.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;
import ui.main.MainformActivity;

/**
 * Starts the app in its host, as README says: `mvn -q test -Dtest=AppHost`. Launches the launcher against the
 * stub server, lets the welcome screen count down and close, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		MainformActivity main = AppDriver.launch();
		AppDriver.settle(2000);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		System.out.println("== " + main.getTitle() + " — tab: " + tabs.getCurrentTabTag());
		print(main.getWindow().getDecorView(), "", tabs);
	}

	/** Prints the shown texts and pages; of the tab contents, only the current tab's. */
	private static void print(View view, String indent, TabHost tabs) {
		// && binds tighter than ||, so a view is skipped when it is hidden, or when it is a tab
		// page other than the current one; its whole subtree is skipped with it.
		if (view.getVisibility() != View.VISIBLE
				|| view.getParent() == tabs.getTabContentView() && view != tabs.getCurrentView()) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", tabs);
			}
		}
	}
}
