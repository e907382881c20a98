// Stand-in for the Easemob IM SDK's VoiceMessageBody: a voice message's file and its length in
// seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
