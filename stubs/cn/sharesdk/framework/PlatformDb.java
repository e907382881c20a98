// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform. No account is ever
// made here (sign-in reports cancel), so all is empty.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}
}
