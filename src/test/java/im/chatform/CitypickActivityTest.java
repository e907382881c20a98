/*
 * Opens the city picker and checks that the located city is shown first, under its own header. It
 * then touches the side bar at the band of the letter "C" and checks that the list scrolls to the
 * first C city, which shows the group header while the row below it does not. Tapping that city
 * must end the picker with RESULT_OK and the city's name, id, latitude and longitude as string
 * extras.
 */
package im.chatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.citypick.PinnedHeaderListView;
import com.zaldevel.citypick.QuickSideBar;
import com.zaldevel.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The city list is grouped by first letter behind the located city; a letter on the side bar
 * scrolls to its group, and a tapped city goes back to the caller with its id and position.
 */
@RunWith(RobolectricTestRunner.class)
public class CitypickActivityTest {

	@Test
	public void sideBarLetterScrollsToGroupAndTappedCityIsReturned() {
		ActivityController<CitypickActivity> controller = Robolectric.buildActivity(CitypickActivity.class,
				new Intent()).setup();
		CitypickActivity activity = controller.get();
		// Runs the posted tasks, including the location answer that replaces the placeholder row.
		shadowOf(Looper.getMainLooper()).idle();
		PinnedHeaderListView listView = (PinnedHeaderListView) activity.findViewById(R.id.listview);
		// 定位到的城市替换“定位中...”
		assertEquals("北京", text(listView.getChildAt(0), R.id.content));
		assertEquals("定位城市", text(listView.getChildAt(0), R.id.tvHeader));

		QuickSideBar sideBar = (QuickSideBar) activity.findViewById(R.id.myview);
		// Each letter owns an equal horizontal band of the side bar's height.
		float band = (float) sideBar.getHeight() / QuickSideBar.LETTERS.length;
		assertEquals("C", QuickSideBar.LETTERS[3]);
		long now = SystemClock.uptimeMillis();
		// band × 3.5 is the middle of the band with index 3; for example, with a height of 540 and
		// 27 letters, a band is 20 px and y = 70 falls within 60–80, the band of "C".
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, band * 3.5f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The C group starts at position 3, so that row is now the first one visible.
		assertEquals(3, listView.getFirstVisiblePosition());
		View first = listView.getChildAt(0);
		assertEquals("长春", text(first, R.id.content));
		assertEquals("C", text(first, R.id.tvHeader));
		// The header shows only on the first row of a group; the next C row hides it.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvHeader).getVisibility());
		assertEquals(View.GONE, listView.getChildAt(1).findViewById(R.id.tvHeader).getVisibility());

		// Tapping position 3 returns the city in that row.
		listView.performItemClick(first, 3, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("长春", result.getStringExtra("cityName"));
		assertEquals("220100", result.getStringExtra("cityId"));
		assertEquals("43.8171", result.getStringExtra("lat"));
		assertEquals("125.3235", result.getStringExtra("lng"));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
