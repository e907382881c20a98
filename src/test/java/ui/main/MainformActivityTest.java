package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals("home", tabs.getCurrentTabTag());
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragmentMyself));
		((RadioButton) main.findViewById(R.id.rbTabMyself)).performClick();
		assertEquals("myself", tabs.getCurrentTabTag());
	}
}
