// Stand-in for ShareSDK's Platform (QQ, WeChat, Weibo). Signing in is an outside service that
// can't be had here: showUser reports onCancel and no account is made (isValid stays false).
// Sharing reports onComplete; what was shared last is kept for a test: getLastShared().
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static ShareParams lastShared;

	private String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();

	protected Platform(String name) {
		this.name = name;
	}

	/** Test hook: the parameters of the last share, or null. */
	public static ShareParams getLastShared() {
		return lastShared;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return false;
	}

	/**
	 * The body is empty here, so no account is removed. ShareSDK's removeAccount clears the
	 * platform's stored authorization.
	 */
	public void removeAccount(boolean removeCookie) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in and reads the user: the user cancels. */
	public void showUser(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	public void share(ShareParams params) {
		lastShared = params;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setFilePath(String filePath) {
			params.put("filePath", filePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}
}
