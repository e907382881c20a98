package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.compere.R;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainformActivityTest {

	@Test
	public void launcherShowsItsFourTabsAfterTheWelcome() throws Exception {
		MainformActivity main = AppDriver.launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("home", tabs.getCurrentTabTag());
		int[] buttons = { R.id.rbTabStudy, R.id.rbTabDiscover, R.id.rbTabMyself, R.id.rbTabHome };
		int[] fragments = { R.id.fragmentStudy, R.id.fragmentDiscover, R.id.fragmentMyself, R.id.fragmentHome };
		String[] tags = { "study", "discover", "myself", "home" };
		for (int i = 0; i < tags.length; i++) {
			((RadioButton) main.findViewById(buttons[i])).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertTrue(((RadioButton) main.findViewById(buttons[i])).isChecked());
			assertNotNull(main.getSupportFragmentManager().findFragmentById(fragments[i]).getView());
		}
	}
}
