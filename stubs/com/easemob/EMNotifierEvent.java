// Stand-in for the Easemob IM SDK's EMNotifierEvent: one event of EMChatManager and its data
// (an EMMessage, or a list of them for EventOfflineMessage).
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventNewCMDMessage, EventReadAck, EventDeliveryAck, EventOfflineMessage
	}

	private Event event;
	private Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
