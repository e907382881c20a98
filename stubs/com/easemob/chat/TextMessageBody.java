// Stand-in for the Easemob IM SDK's TextMessageBody: a text message's content.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
