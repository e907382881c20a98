// Stand-in for the Easemob IM SDK's VideoMessageBody: a video message's file, thumbnail, length
// in seconds and size in bytes.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private String localThumb;
	private int length;
	private long fileLength;

	public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
		super(videoFile);
		this.localThumb = thumbPath;
		this.length = length;
		this.fileLength = fileLength;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public int getLength() {
		return length;
	}

	public long getVideoFileLength() {
		return fileLength;
	}
}
