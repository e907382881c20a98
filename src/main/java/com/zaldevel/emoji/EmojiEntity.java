/*
 * Holds one emoji's drawable name and resource ID; EmojiLayout fills in the ID by looking up the
 * name, and the ID stays 0 if no drawable has that name.
 */
package com.zaldevel.emoji;

/**
 * 表情：图片名即drawable的名称，id为该drawable的资源ID
 */
public class EmojiEntity {
	private int id;
	private String imageName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
