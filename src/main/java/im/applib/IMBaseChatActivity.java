/*
 * Extends the image activity with two public fields that subclasses can set.
 */
package im.applib;

import android.os.Handler;

public class IMBaseChatActivity extends IMBaseImageActivity {
	public Handler resendOrDeleteHandler;
	public String playMsgId;
}
