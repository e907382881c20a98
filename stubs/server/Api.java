/*
 * Stand-in for the app's backend server: the API calls under Main/, Myself/, Friend/, Zhuchi/,
 * Putong/ and Pay/. Each call gets its parameters as name -> text and answers the XML the app's
 * models read (every element of the model, value or empty), or the failure values the app checks
 * (noLogin, loginInvalid, noData, false, noIntegral, 0). The two WeChat calls answer JSON.
 */
package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {
	static final String[] LOGIN = { "SysID", "UserName", "UserRank", "Birthday", "Sex", "CityID", "HeadImgUrl", "IMState", "IMPassword" };
	static final String[] APPVER = { "VerName", "DownUrl", "UpdateType" };
	static final String[] USERINFO = { "SysID", "UserName", "Sex", "Birthday", "WorkUnit", "UserRank", "Signature", "HeadImgUrl" };
	static final String[] FRIEND = { "SysID", "FriendID", "FriendName", "UserRank", "Birthday", "Sex", "Signature", "CityID", "Pym", "HeadImgUrl", "Enable", "MyIntegral", "MyFans", "MyFriend", "IfFriend", "CreateTime", "IfSendWealth" };
	static final String[] FORUM = { "SysID", "ForumID", "SoundID", "SoundFile", "SoundTime", "SoundTitle", "MContext", "PrizeSum", "Creater", "CreateID", "ShowCreate", "CreateTime", "ReadNum", "CommNum", "PraiseNum", "HeadImgUrl", "Sex", "UserRank", "Remark" };
	static final String[] COMM = { "SysID", "ForumID", "MContext", "CreateID", "Creater", "HeadImgUrl", "Sex", "UserRank", "CreateTime", "PrizeSum", "Remark" };
	static final String[] MESSAGE = { "SysID", "ForumID", "MContext", "IfRead", "MessageID", "CreateID", "Creater", "CreateTime" };
	static final String[] LIBRARY = { "SysID", "LibraryID", "Title", "Context" };
	static final String[] MUSIC = { "SysID", "MuiscName" };
	static final String[] PRACTICE = { "SysID", "StudyID", "Title", "Context", "MuiscID", "MuiscName", "SpeedValue", "ReadType", "AnchorList" };
	static final String[] TEST = { "SysID", "TestType", "Title", "Context", "ToUrl" };
	static final String[] HOME = { "showAdType", "showAdID", "showType", "showTitle", "showImage", "showUpdate", "DaystudyId", "DaystudyTitle", "DaystudySubTitle", "DaystudyTestType" };
	static final String[] AD = { "showAdType", "showAdID", "showType", "showTitle", "showImage", "showUpdate" };
	static final String[] COURSE = { "SysID", "Title", "ImgName", "OpenUrl", "Remark" };
	static final int PAGE = 10;

	final Store db;
	Map<String, String> p;

	Api(Store db) {
		this.db = db;
	}

	String p(String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** Answers one call; action is "Controller/action" (any ".html" cut off). */
	String call(String action, Map<String, String> params) throws Exception {
		p = params;
		Map<String, String> me = db.user(p("UserID"));
		Map<String, String> r;
		switch (action) {
		// ---------------- Main ----------------
		case "Main/AppLogin":
			return login(p("LoginID").isEmpty() ? null : db.find("user", "LoginID", p("LoginID"), "Password", p("Password")));
		case "Main/QQAppLogin":
			return login(p("QQID").isEmpty() ? null : db.find("user", "QQID", p("QQID")));
		case "Main/WXAppLogin":
			return login(p("WXID").isEmpty() ? null : db.find("user", "WXID", p("WXID")));
		case "Main/WBAppLogin":
			return login(p("WBID").isEmpty() ? null : db.find("user", "WBID", p("WBID")));
		case "Main/QQRegUser":
			return ret(register("QQID"));
		case "Main/WXRegUser":
			return ret(register("WXID"));
		case "Main/WBRegUser":
			return ret(register("WBID"));
		case "Main/IMRegUser":
			r = db.user(p("SysID"));
			if (r == null) return ret("false");
			r.put("IMState", "1");
			return ret("true");
		case "Main/GetAppVer":
			return one(APPVER, db.app);
		case "Main/getGuolv":
			return ret(db.app.get("Guolv"));
		case "Main/getWelcome":
			return ret(db.app.get("Welcome"));
		case "Main/UserStat":
			r = new LinkedHashMap<String, String>(p);
			r.put("StatTime", Store.now());
			db.t("stat").add(r);
			return ret("true");
		case "Main/getUserInfo":
			return me == null ? one(USERINFO, noData("SysID")) : one(USERINFO, me);
		case "Main/setUserName":
			return ret(set(me, "UserName"));
		case "Main/setSignature":
			return ret(set(me, "Signature"));
		case "Main/setBirthday":
			return ret(set(me, "Birthday"));
		case "Main/setUserSex":
			return ret(set(me, "Sex"));
		case "Main/setUserHeadIcon":
			r = db.user(p("SysID"));
			if (r == null) return ret("false");
			r.put("HeadImgUrl", "ImageHead/" + r.get("SysID") + ".jpg");
			return ret(r.get("HeadImgUrl"));
		case "Main/getConcern":
			return ret(db.app.get("Concern"));
		case "Main/IfDaySign":
			return ret(db.find("sign", "UserID", p("UserID"), "Date", Store.today()) == null ? "0" : "1");
		case "Main/SignDay":
			if (me == null || db.find("sign", "UserID", p("UserID"), "Date", Store.today()) != null) return ret("false");
			return ret(sign(me, Store.today()));
		case "Main/SignList":
			return ret(signList(p("UserID")));
		case "Main/getSignAd":
			r = db.find("news", "SysID", db.app.get("SignAd"));
			return ret(r == null ? "false" : r.get("SysID") + "#" + r.get("Title"));
		case "Main/BuSignDay":
			return ret(buSign(me));
		case "Main/getSignSend":
			return ret(signSend(me));
		case "Main/SendIntegral":
			return ret(sendIntegral(me, db.user(p("FriendID")), p("SendValue")));
		case "Main/UserOpenIM":
			db.add("openim", "UserID", p("UserID"), "FriendID", p("FriendID"), "CreateTime", Store.now());
			return ret("true");
		case "Main/getUserRank":
			return ret(me == null ? "1" : me.get("UserRank"));
		case "Main/getUserWealth":
		case "Myself/getMyIntegral":
			return ret(me == null ? "0" : me.get("Integral"));
		// ---------------- Myself / Friend ----------------
		case "Myself/getMyselfInfo":
			if (me == null) return ret("0,0,0");
			return ret(fans(p("UserID")).size() + "," + follows(p("UserID")).size() + "," + me.get("Integral"));
		case "Friend/getFriendAllInfo":
			r = db.user(p("FriendID"));
			if (r == null) return one(FRIEND, noData("FriendID"));
			Map<String, String> f = person(r, p("UserID"), "", "");
			f.put("IfFriend", isFollowing(p("UserID"), p("FriendID")) ? "true" : "false");
			return one(FRIEND, f);
		case "Friend/addFriend":
			if (me == null || db.user(p("FriendID")) == null || p("UserID").equals(p("FriendID"))) return ret("false");
			if (!isFollowing(p("UserID"), p("FriendID"))) {
				db.add("friend", "SysID", db.nextId("friend", "SysID", 1), "UserID", p("UserID"), "FriendID", p("FriendID"), "CreateTime", Store.now());
			}
			return ret("true");
		case "Friend/delFriend":
			r = db.find("friend", "UserID", p("UserID"), "FriendID", p("FriendID"));
			if (r == null) return ret("false");
			db.t("friend").remove(r);
			return ret("true");
		case "Friend/addLookMe":
			return ret(lookMe());
		case "Friend/getFriendInfo":
		case "Friend/getFriendNameInfo":
			r = db.user(p("FriendID"));
			return one(FRIEND, r == null ? noData("FriendID") : person(r, "", "", ""));
		case "Friend/getIfSendWealth":
			r = db.user(p("FriendID"));
			if (r == null || db.find("wealth", "UserID", p("UserID"), "FriendID", p("FriendID")) != null) return ret("0");
			return ret(r.get("SendWealth"));
		case "Friend/getMyFriendList":
			return friendList(follows(p("UserID")), "FriendID", p("MyFriendID"));
		case "Friend/getMyfriendNum":
			return ret(follows(p("UserID")).size());
		case "Friend/getMyFanList":
			return friendList(fans(p("UserID")), "UserID", p("MyFriendID"));
		case "Friend/getMyfanNum":
			return ret(fans(p("UserID")).size());
		case "Friend/getLookMeNum":
			return ret(lookMeNum(p("MSysID")));
		case "Friend/getLookmeList":
			return lookMeList();
		case "Friend/FriendReport":
			db.add("report", "FriendID", p("FriendID"), "ReportType", p("ReportType"), "KfID", p("KfID"), "CreateID", p("CreateID"), "CreateTime", Store.now());
			return ret("true");
		// ---------------- Zhuchi / Putong ----------------
		case "Zhuchi/getForumList":
		case "Putong/getForumList":
			return list(FORUM, forums(page(Store.desc(db.t("forum"), "ForumID"), "ForumID", p("ForumID"))), "ForumID");
		case "Zhuchi/getForumMessageNum":
		case "Putong/getForumMessageNum":
			return ret(db.all("message", "UserID", p("UserID"), "IfRead", "0").size());
		case "Zhuchi/getMyForumList":
			return list(FORUM, forums(Store.desc(db.all("forum", "CreateID", p("UserID")), "ForumID")), "ForumID");
		case "Zhuchi/getPracticeList":
		case "Putong/getPracticeList":
			return list(PRACTICE, practices(db.t("practice")), null);
		case "Zhuchi/getPracticeInfo":
		case "Putong/getPracticeInfo":
			return list(PRACTICE, practices(db.all("practice", "StudyID", p("SysID"))), null);
		case "Zhuchi/getMuiscList":
		case "Putong/getMuiscList":
			List<Map<String, String>> music = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : db.t("music")) {
				if (m.get("MuiscName").contains(p("SearchText"))) music.add(m);
			}
			return list(MUSIC, music, "SysID");
		case "Zhuchi/getSigleTest":
		case "Putong/getTestInfo":
		case "Putong/getDayStudy":
		case "Putong/getTongue":
			r = db.find("test", "SysID", p("SysID"));
			return one(TEST, r == null ? noData("SysID") : r);
		case "Zhuchi/getTestList":
		case "Zhuchi/getDayStudy":
			return list(TEST, db.all("test", "SysID", p("SysID")), null);
		case "Zhuchi/AddRead":
		case "Putong/AddTestRead":
			db.add("read", "ReadType", p("ReadType"), "RelateID", p("RelateID"), "CreateID", p("CreateID"), "CreateTime", Store.now());
			return ret("true");
		case "Zhuchi/sendAppraise":
			return ret(set(me, "Appraise", "1"));
		case "Zhuchi/getLibraryInfo":
			r = db.find("library", "LibraryID", p("LibraryID"));
			return ret((me == null ? "0" : me.get("Integral")) + "," + (r == null ? "0" : r.get("Price")));
		case "Zhuchi/buyLibraryInfo":
			return ret(buyLibrary(me, db.find("library", "LibraryID", p("LibraryID"))));
		case "Zhuchi/buildVipRMBMember":
			return ret(payMember(me, "zfb", p("OrderNo"), p("PayPrice")) ? "true" : "false");
		case "Putong/getHomeData":
			return one(HOME, db.find("home"));
		case "Putong/getAdInfo":
			return one(AD, db.find("home"));
		case "Putong/getZhTestList":
			return list(COURSE, db.t("course"), "SysID");
		case "Putong/getForumInfo":
			r = db.find("forum", "ForumID", p("ForumID"));
			if (r != null) Store.bump(r, "ReadNum", 1);
			return list(FORUM, forums(db.all("forum", "ForumID", p("ForumID"))), "ForumID");
		case "Putong/ForumPraise":
			return ret(praise(me, db.find("forum", "ForumID", p("ForumID"))));
		case "Putong/getForumPraise":
			return ret(db.find("praise", "ForumID", p("ForumID"), "UserID", p("UserID")) == null ? "false" : "true");
		case "Putong/getForumFristPraise":
			List<Map<String, String>> praisers = new ArrayList<Map<String, String>>();
			for (Map<String, String> pr : db.all("praise", "ForumID", p("ForumID"))) {
				Map<String, String> u = db.user(pr.get("UserID"));
				if (u != null && praisers.size() < PAGE) praisers.add(person(u, "", "", pr.get("CreateTime")));
			}
			return list(FRIEND, praisers, "FriendID");
		case "Putong/getForumCommList":
			return list(COMM, withUser(page(Store.desc(db.all("comment", "ForumID", p("ForumID")), "SysID"), "SysID", p("CommentID"))), "SysID");
		case "Putong/AddComment":
			return ret(addComment(db.find("forum", "ForumID", p("ForumID"))));
		case "Putong/savePrizeSum":
			return ret(savePrize(db.find("forum", "ForumID", p("ForumID")), db.find("comment", "SysID", p("CommID"))));
		case "Putong/getLibraryContext":
			r = db.find("library", "LibraryID", p("SysID"));
			return list(LIBRARY, r == null ? new ArrayList<Map<String, String>>() : libraries(r, true), null);
		case "Putong/getLibraryList":
			List<Map<String, String>> libs = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : db.t("library")) {
				libs.addAll(libraries(l, false));
			}
			return list(LIBRARY, libs, "LibraryID");
		case "Putong/setForumList":
			return ret(addForum(db.user(p("CreateID"))));
		case "Putong/getForumMessage":
			return list(MESSAGE, page(Store.desc(db.all("message", "UserID", p("UserID")), "SysID"), "SysID", p("MessageID")), "SysID");
		case "Putong/readForumMessage":
			r = db.find("message", "SysID", p("SysID"));
			if (r == null) return ret("false");
			r.put("IfRead", "1");
			return ret("true");
		// ---------------- Pay ----------------
		case "Pay/getZfbPayInfo":
		case "Pay/zfbPayInfo":
			r = db.find("zfb");
			return one(r.keySet().toArray(new String[0]), r);
		case "Pay/getMemberBuy":
			return ret(db.app.get("MemberBuy"));
		case "Pay/getWxPayMember":
			payMember(db.user(p("memberno")), "wx", "", db.app.get("MemberBuy"));
			return wxPay(p("memberno"));
		case "Pay/getWxPayAll":
			db.add("payment", "PayType", "wx", "MemberNo", p("memberno"), "PayID", p("payid"), "ReateID", p("reateid"),
					"Title", p("title"), "Price", p("price"), "Paid", StubServer.isPaid() ? "1" : "0", "CreateTime", Store.now());
			return wxPay(p("memberno"));
		case "Pay/setZfbPayAll":
			db.add("payment", "PayType", "zfb", "MemberNo", p("UserID"), "PayID", p("PayID"), "ReateID", p("ReateID"),
					"OrderNo", p("OrderNo"), "Price", p("Price"), "Paid", StubServer.isPaid() ? "1" : "0", "CreateTime", Store.now());
			return ret(StubServer.isPaid() ? "true" : "false");
		}
		return null;
	}

	// ------------------------------------------------------------------ answers

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String doc(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + inner + "</root>";
	}

	static String fields(String[] nodes, Map<String, String> r) {
		StringBuilder sb = new StringBuilder();
		for (String n : nodes) {
			sb.append('<').append(n).append('>').append(esc(r == null ? "" : r.get(n))).append("</").append(n).append('>');
		}
		return sb.toString();
	}

	static String ret(Object value) {
		return doc("<Return>" + esc(String.valueOf(value)) + "</Return>");
	}

	static String one(String[] nodes, Map<String, String> r) {
		return doc(fields(nodes, r));
	}

	/** Records as <item>s; none = one record whose key field is noData (key null: no record at all). */
	static String list(String[] nodes, List<Map<String, String>> rows, String key) {
		if (rows.isEmpty() && key != null) {
			rows = new ArrayList<Map<String, String>>();
			rows.add(noData(key));
		}
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> r : rows) {
			sb.append("<item>").append(fields(nodes, r)).append("</item>");
		}
		return doc(sb.toString());
	}

	static Map<String, String> noData(String key) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put(key, "noData");
		return r;
	}

	/** Rows (highest key first) below the cursor ("0" = from the top), one page of them. */
	List<Map<String, String>> page(List<Map<String, String>> rows, String key, String cursor) {
		int below;
		try {
			below = cursor.isEmpty() || cursor.equals("0") ? Integer.MAX_VALUE : Integer.parseInt(cursor);
		} catch (NumberFormatException e) {
			below = Integer.MAX_VALUE;
		}
		int size = p("PageSize").isEmpty() ? PAGE : Integer.parseInt(p("PageSize"));
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			if (Store.num(r, key) < below && l.size() < size) l.add(r);
		}
		return l;
	}

	// ------------------------------------------------------------------ users

	String login(Map<String, String> u) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		if (u == null || u.get("Enable").equals("0")) {
			r.put("SysID", u == null ? "noLogin" : "loginInvalid");
			return one(LOGIN, r);
		}
		u.put("LastLogin", Store.now());
		return one(LOGIN, u);
	}

	String register(String idField) {
		if (p("RegId").isEmpty()) return "false";
		Map<String, String> u = db.find("user", idField, p("RegId"));
		if (u != null) return u.get("SysID");
		u = db.add("user", "SysID", db.nextId("user", "SysID", 123456), "LoginID", "", "Password", "",
				"UserName", p("RegName"), "UserRank", "1", "Sex", "", "Birthday", "", "CityID", "", "WorkUnit", "",
				"Signature", "", "HeadImgUrl", p("RegIcon"), "IMState", "0", "IMPassword", "", "Enable", "1",
				"Integral", "0", "SendWealth", "0", "Pym", "", idField, p("RegId"), "Market", p("Market"),
				"DeviceId", p("DeviceId"), "CreateTime", Store.now());
		u.put("IMPassword", "im" + u.get("SysID"));
		return u.get("SysID");
	}

	String set(Map<String, String> u, String field) {
		return set(u, field, p(field));
	}

	String set(Map<String, String> u, String field, String value) {
		if (u == null) return "false";
		u.put(field, value);
		return "true";
	}

	/** Adds today's (or a missed day's) sign-in and its coins; answers the coins. */
	String sign(Map<String, String> u, String day) {
		db.add("sign", "UserID", u.get("SysID"), "Date", day, "CreateTime", Store.now());
		Store.bump(u, "Integral", Integer.parseInt(db.app.get("SignCoin")));
		return db.app.get("SignCoin");
	}

	String signList(String userId) {
		String month = Store.date(new Date(), "yyyy-MM-");
		StringBuilder sb = new StringBuilder();
		for (int d = 1; d <= 31; d++) {
			if (db.find("sign", "UserID", userId, "Date", month + (d < 10 ? "0" : "") + d) != null) {
				sb.append(sb.length() > 0 ? "," : "").append(d);
			}
		}
		return sb.toString();
	}

	/** A make-up sign-in for an earlier day of this month; costs BuSignCost coins. */
	String buSign(Map<String, String> u) {
		int day;
		try {
			day = Integer.parseInt(p("BuDay"));
		} catch (NumberFormatException e) {
			return "false";
		}
		String date = Store.date(new Date(), "yyyy-MM-") + (day < 10 ? "0" : "") + day;
		int cost = Integer.parseInt(db.app.get("BuSignCost"));
		if (u == null || day < 1 || day >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
				|| db.find("sign", "UserID", u.get("SysID"), "Date", date) != null || Store.num(u, "Integral") < cost) {
			return "false";
		}
		Store.bump(u, "Integral", -cost);
		return sign(u, date);
	}

	/** The full-month chest: once a month, when every day of it is signed. */
	String signSend(Map<String, String> u) {
		String month = Store.date(new Date(), "yyyy-MM");
		int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		if (u == null || month.equals(u.get("SignSendMonth")) || signList(u.get("SysID")).split(",").length != days) {
			return "";
		}
		u.put("SignSendMonth", month);
		Store.bump(u, "Integral", Integer.parseInt(db.app.get("SignSend")));
		return db.app.get("SignSend");
	}

	String sendIntegral(Map<String, String> from, Map<String, String> to, String value) {
		int n;
		try {
			n = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return "false";
		}
		if (from == null || to == null || from == to || n <= 0) return "false";
		if (Store.num(from, "Integral") < n) return "noIntegral";
		Store.bump(from, "Integral", -n);
		Store.bump(to, "Integral", n);
		db.add("wealth", "UserID", from.get("SysID"), "FriendID", to.get("SysID"), "SendValue", value, "CreateTime", Store.now());
		return String.valueOf(n);
	}

	// ------------------------------------------------------------------ friends

	boolean isFollowing(String userId, String friendId) {
		return db.find("friend", "UserID", userId, "FriendID", friendId) != null;
	}

	List<Map<String, String>> follows(String userId) {
		return db.all("friend", "UserID", userId);
	}

	List<Map<String, String>> fans(String userId) {
		return db.all("friend", "FriendID", userId);
	}

	/** A user as an XmlFriendList record, seen by viewer. */
	Map<String, String> person(Map<String, String> u, String viewer, String relId, String time) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		String id = u.get("SysID");
		r.put("SysID", relId.isEmpty() ? id : relId);
		r.put("FriendID", id);
		r.put("FriendName", u.get("UserName"));
		for (String k : new String[] { "UserRank", "Birthday", "Sex", "Signature", "CityID", "Pym", "HeadImgUrl", "Enable" }) {
			r.put(k, u.get(k));
		}
		r.put("MyIntegral", u.get("Integral"));
		r.put("MyFans", String.valueOf(fans(id).size()));
		r.put("MyFriend", String.valueOf(follows(id).size()));
		r.put("IfFriend", isFollowing(viewer, id) ? "1" : "0");
		r.put("CreateTime", time);
		r.put("IfSendWealth", db.find("wealth", "UserID", viewer, "FriendID", id) == null ? "0" : "1");
		return r;
	}

	/** Follow rows as people (the other side in field other); IfFriend = they and I follow each other. */
	String friendList(List<Map<String, String>> rels, String other, String cursor) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> rel : page(Store.desc(rels, "SysID"), "SysID", cursor)) {
			Map<String, String> u = db.user(rel.get(other));
			if (u == null) continue;
			Map<String, String> r = person(u, p("UserID"), rel.get("SysID"), rel.get("CreateTime"));
			r.put("IfFriend", isFollowing(p("UserID"), rel.get(other)) && isFollowing(rel.get(other), p("UserID")) ? "1" : "0");
			l.add(r);
		}
		return list(FRIEND, l, "FriendID");
	}

	/** One record per viewer and profile; a new look only moves its time. */
	String lookMe() {
		if (db.user(p("MSysID")) == null || db.user(p("CreateID")) == null || p("MSysID").equals(p("CreateID"))) return "false";
		Map<String, String> r = db.find("lookme", "MSysID", p("MSysID"), "CreateID", p("CreateID"));
		if (r == null) {
			r = db.add("lookme", "SysID", db.nextId("lookme", "SysID", 1), "MSysID", p("MSysID"), "CreateID", p("CreateID"));
		}
		r.put("CreateTime", Store.now());
		return "true";
	}

	String lookMeNum(String userId) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		String since = Store.date(c.getTime(), "yyyy-MM-dd HH:mm:ss");
		List<Map<String, String>> all = db.all("lookme", "MSysID", userId);
		int recent = 0;
		for (Map<String, String> r : all) {
			if (r.get("CreateTime").compareTo(since) >= 0) recent++;
		}
		return all.size() + "," + recent;
	}

	String lookMeList() {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(db.all("lookme", "MSysID", p("UserID")));
		Collections.sort(all, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("CreateTime").compareTo(a.get("CreateTime"));
			}
		});
		int size = p("PageSize").isEmpty() ? PAGE : Integer.parseInt(p("PageSize"));
		int index = p("PageIndex").isEmpty() ? 1 : Integer.parseInt(p("PageIndex"));
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
			Map<String, String> u = db.user(all.get(i).get("CreateID"));
			if (u != null) l.add(person(u, p("UserID"), all.get(i).get("SysID"), all.get(i).get("CreateTime")));
		}
		return list(FRIEND, l, "FriendID");
	}

	// ------------------------------------------------------------------ forum

	/** Copies with the author's head icon, sex and rank. */
	List<Map<String, String>> withUser(List<Map<String, String>> rows) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> r = new LinkedHashMap<String, String>(row);
			Map<String, String> u = db.user(row.get("CreateID"));
			if (u != null) {
				r.put("HeadImgUrl", u.get("HeadImgUrl"));
				r.put("Sex", u.get("Sex"));
				r.put("UserRank", u.get("UserRank"));
			}
			l.add(r);
		}
		return l;
	}

	List<Map<String, String>> forums(List<Map<String, String>> rows) {
		List<Map<String, String>> l = withUser(rows);
		for (Map<String, String> r : l) {
			r.put("SysID", r.get("ForumID"));
		}
		return l;
	}

	String praise(Map<String, String> u, Map<String, String> forum) {
		if (u == null || forum == null) return "false";
		Map<String, String> r = db.find("praise", "ForumID", forum.get("ForumID"), "UserID", u.get("SysID"));
		if (r != null) {
			db.t("praise").remove(r);
			Store.bump(forum, "PraiseNum", -1);
			return "del";
		}
		db.add("praise", "ForumID", forum.get("ForumID"), "UserID", u.get("SysID"), "CreateTime", Store.now());
		Store.bump(forum, "PraiseNum", 1);
		return "add";
	}

	/** Stores the comment, counts it on the post and tells the post's author. */
	String addComment(Map<String, String> forum) {
		if (forum == null || p("MContext").isEmpty()) return "false";
		String time = p("CreateTime").isEmpty() ? Store.now() : p("CreateTime");
		String id = db.nextId("comment", "SysID", 1);
		db.add("comment", "SysID", id, "ForumID", p("ForumID"), "MContext", p("MContext"), "CreateID", p("CreateID"),
				"Creater", p("Creater"), "CreateTime", time, "PrizeSum", "0", "Remark", "");
		Store.bump(forum, "CommNum", 1);
		if (!forum.get("CreateID").equals(p("CreateID"))) {
			db.add("message", "SysID", db.nextId("message", "SysID", 1), "UserID", forum.get("CreateID"), "ForumID", p("ForumID"),
					"MContext", p("MContext"), "IfRead", "0", "MessageID", id, "CreateID", p("CreateID"), "Creater", p("Creater"),
					"CreateTime", time);
		}
		return "true";
	}

	/** Moves points from the post's reward pool to the comment's author. */
	String savePrize(Map<String, String> forum, Map<String, String> comm) {
		int n;
		try {
			n = Integer.parseInt(p("PrizeNum"));
		} catch (NumberFormatException e) {
			return "false";
		}
		if (forum == null || comm == null || n <= 0 || !comm.get("ForumID").equals(forum.get("ForumID"))
				|| !comm.get("PrizeSum").equals("0") || Store.num(forum, "PrizeSum") < n) {
			return "false";
		}
		Map<String, String> author = db.user(comm.get("CreateID"));
		if (author == null) return "false";
		Store.bump(forum, "PrizeSum", -n);
		comm.put("PrizeSum", String.valueOf(n));
		Store.bump(author, "Integral", n);
		return "true";
	}

	/** A new post; its reward comes out of the author's points. Answers the ForumID, "0" if refused. */
	String addForum(Map<String, String> u) {
		int prize;
		try {
			prize = p("PrizeSum").isEmpty() ? 0 : Integer.parseInt(p("PrizeSum"));
		} catch (NumberFormatException e) {
			return "0";
		}
		if (u == null || prize < 0 || Store.num(u, "Integral") < prize) return "0";
		Store.bump(u, "Integral", -prize);
		String time = p("CreateTime").isEmpty() ? Store.now() : p("CreateTime");
		String id = db.nextId("forum", "ForumID", 1);
		db.add("forum", "ForumID", id, "SoundID", p("SoundID").isEmpty() ? "0" : p("SoundID"), "SoundFile", p("SoundFile"),
				"SoundTime", p("SoundTime"), "SoundTitle", p("SoundTitle"), "MContext", p("MContext"), "PrizeSum", String.valueOf(prize),
				"Creater", p("Creater").isEmpty() ? u.get("UserName") : p("Creater"), "CreateID", u.get("SysID"),
				"ShowCreate", time.substring(0, 10).replace("-", ""), "CreateTime", time, "ReadNum", "0", "CommNum", "0",
				"PraiseNum", "0", "Remark", "");
		return id;
	}

	// ------------------------------------------------------------------ study, library, pay

	List<Map<String, String>> practices(List<Map<String, String>> rows) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> r = new LinkedHashMap<String, String>(row);
			r.put("SysID", row.get("StudyID"));
			l.add(r);
		}
		return l;
	}

	List<Map<String, String>> libraries(Map<String, String> row, boolean context) {
		Map<String, String> r = new LinkedHashMap<String, String>(row);
		r.put("SysID", row.get("LibraryID"));
		if (!context) r.put("Context", "");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		l.add(r);
		return l;
	}

	String buyLibrary(Map<String, String> u, Map<String, String> lib) {
		if (u == null || lib == null) return "false";
		if (db.find("buylibrary", "UserID", u.get("SysID"), "LibraryID", lib.get("LibraryID")) != null) return "true";
		int price = Store.num(lib, "Price");
		if (Store.num(u, "Integral") < price) return "false";
		Store.bump(u, "Integral", -price);
		db.add("buylibrary", "UserID", u.get("SysID"), "LibraryID", lib.get("LibraryID"), "CreateTime", Store.now());
		return "true";
	}

	/** Records a membership payment; only a paid one (StubServer.setPaid) makes the user a member. */
	boolean payMember(Map<String, String> u, String type, String orderNo, String price) {
		boolean paid = StubServer.isPaid() && u != null;
		db.add("payment", "PayType", type, "MemberNo", u == null ? p("UserID") : u.get("SysID"), "OrderNo", orderNo,
				"Price", price, "Paid", paid ? "1" : "0", "CreateTime", Store.now());
		if (paid) u.put("UserRank", "2");
		return paid;
	}

	/** A WeChat pay request for the app's PayReq. */
	String wxPay(String memberNo) throws Exception {
		String nonce = Long.toHexString(new Date().getTime()) + db.t("payment").size();
		String time = String.valueOf(new Date().getTime() / 1000);
		String prepay = "wx" + Store.date(new Date(), "yyyyMMddHHmmss") + db.t("payment").size();
		String appid = "wx00compere00";
		// The six fields are joined in name order and hashed with MD5 without any merchant key.
		// The prepayid is made up from the time and the payment count. WeChat Pay instead appends
		// the merchant key before hashing and issues the prepayid from its unified order.
		String plain = "appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + time;
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
			sign.append(String.format("%02X", b));
		}
		return "{\"appid\":\"" + appid + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"" + prepay + "\",\"noncestr\":\"" + nonce
				+ "\",\"timestamp\":\"" + time + "\",\"package\":\"Sign=WXPay\",\"sign\":\"" + sign + "\",\"memberno\":\"" + memberNo + "\"}";
	}
}
