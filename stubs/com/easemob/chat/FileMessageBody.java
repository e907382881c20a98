// Stand-in for the Easemob IM SDK's FileMessageBody: the file on this device that an image,
// voice or video message carries.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	protected String fileName;
	protected String localUrl;

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
