/*
 * Before each test's application is set up, nulls the private static field service of every class
 * named in TABLES, found by reflection. The class is loaded without initialising it, and any
 * lookup failure stops setup with IllegalStateException.
 */
package support;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before each test sets up its application: the app's table helpers are singletons
 * bound to the first app's context, so each test's app starts without those of the previous test's app.
 */
public class FreshApp implements TestEnvironmentLifecyclePlugin {

	/**
	 * Fully qualified names; each class must declare a static field called service, and a new
	 * table helper must be added here.
	 */
	private static final String[] TABLES = { "data.database.InitDBUtil", "data.database.ForumDetailDBUtil",
			"data.database.LibrarylistDBUtil", "data.database.TestlistDBUtil", "data.database.PracticelistDBUtil",
			"data.database.MuisclistDBUtil", "com.zaldevel.database.BootAppCacheDBUtil",
			"com.zaldevel.database.CitysDBUtil", "com.zaldevel.database.FriendListDBUtil" };

	@Override
	public void onSetupApplicationState() {
		try {
			for (String table : TABLES) {
				// Passing false loads the class through the thread's context class loader without
				// running its static initialisers.
				Field service = Class.forName(table, false, Thread.currentThread().getContextClassLoader())
						.getDeclaredField("service");
				service.setAccessible(true);
				// The null receiver works because the field is static.
				service.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
