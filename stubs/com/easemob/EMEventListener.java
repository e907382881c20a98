// Stand-in for the Easemob IM SDK's EMEventListener: hears the events of EMChatManager.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
