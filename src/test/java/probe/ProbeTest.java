package probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void t() {
    assertEquals("小主持人", RuntimeEnvironment.getApplication().getString(com.zaldevel.compere.R.string.app_name));
    new android.support.v4.app.FragmentActivity();
  }
}
