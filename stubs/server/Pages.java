/*
 * Stand-in for the app's backend server: the web pages its WebViews load
 * (indexrun.php?s=/<Module>/<Controller>/<Page>.html&k=v...). Plain HTML built from the stored
 * data; links to the app's own screens use the zhappurl:// scheme the app registers
 * (zhappurl://<host>?pid=&ptype=, ?bookid=, ?memberno=&buyvalue=).
 */
package server;

import java.util.List;
import java.util.Map;

class Pages {
	final Store db;

	Pages(Store db) {
		this.db = db;
	}

	String url(String s) {
		return db.home + "indexrun.php?s=" + s;
	}

	static String a(String href, String text) {
		return "<li><a href=\"" + Api.esc(href) + "\">" + Api.esc(text) + "</a></li>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + Api.esc(title) + "</title></head><body><h3>" + Api.esc(title) + "</h3>" + body + "</body></html>";
	}

	static String text(String context) {
		return "<p>" + Api.esc(context).replace("$", "<br>") + "</p>";
	}

	/** The page for s ("/Module/Controller/Page.html"), null if there is none. */
	String page(String s, Map<String, String> q) {
		String[] parts = s.replaceFirst("^/", "").split("/");
		String module = parts[0];
		String name = parts[parts.length - 1].replace(".html", "");
		String user = q.get("userid") == null ? "" : q.get("userid");
		String id = q.get("id") == null ? "" : q.get("id");
		Map<String, String> r;
		StringBuilder b = new StringBuilder("<ul>");
		switch (name) {
		case "LoadApp":
			b.append(a(url("/AppSaas/Compere/Daystudylist.html"), "每日一读"));
			b.append(a(url("/" + module + "/Rbook/BookList.html&userid=" + user), "图书"));
			b.append(a(url("/" + module + "/Compere/NewsList.html&userid=" + user), "考试秘笈"));
			b.append(a(url("/" + module + "/Compere/Librarylist.html&userid=" + user), "课程学习"));
			b.append(a(url("/" + module + "/Compere/PinyinList.html&userid=" + user), "拼音学习"));
			b.append(a(url("/" + module + "/Compere/ZchiList.html&userid=" + user), "稿件范文"));
			b.append(a(url("/AppSaas/Course/CourseRead.html&userid=" + user), "主持教程"));
			b.append(a(url("/AppCom/News/Help.html"), "应用帮助"));
			b.append(a(url("/AppCom/Pay/AppBuyIntegral.html&memberno=" + user + "&price=1000"), "购买积分（网页）"));
			b.append("</ul><h4>练习</h4><ul>");
			for (Map<String, String> t : db.t("test")) {
				b.append(testLinks(t));
			}
			b.append("</ul><h4>服务</h4><ul>");
			for (Map<String, String> bk : db.t("book")) {
				b.append(a("zhappurl://appbook?bookid=" + bk.get("SysID"), "小说：" + bk.get("Title")));
			}
			b.append(a("zhappurl://buylibrary?pid=0", "开通会员"));
			b.append(a("zhappurl://buyintegral?memberno=" + user + "&buyvalue=10", "充值10元积分"));
			b.append(a("zhappurl://kdpay", "支付快递费"));
			return html("主持人学堂", b + "</ul>");
		case "Daystudylist":
			for (Map<String, String> t : db.t("test")) {
				String type = t.get("TestType");
				if (type.equals("7") || type.equals("3")) {
					b.append(a("zhappurl://compere_playarticle.com?pid=" + t.get("SysID") + "&ptype=" + type, t.get("Title")));
				} else if (type.equals("4") || type.equals("8")) {
					b.append(a("zhappurl://compere_playtongue.com?pid=" + t.get("SysID") + "&ptype=" + type, t.get("Title")));
				}
			}
			return html("每日一读", b + "</ul>");
		case "PinyinList":
			b.append(a("zhappurl://pinyin", "拼音发音表"));
			for (Map<String, String> t : db.all("test", "TestType", "2")) {
				b.append(testLinks(t));
			}
			return html("拼音学习", b + "</ul>");
		case "ZchiList":
			for (Map<String, String> t : db.all("test", "TestType", "3")) {
				b.append(a(url("/" + module + "/Compere/ZchiItem.html&id=" + t.get("SysID")), t.get("Title")));
			}
			return html("稿件范文", b + "</ul>");
		case "ZchiItem":
			r = db.find("test", "SysID", id);
			if (r == null) return null;
			b.append(a(url("/" + module + "/Compere/ZchiShow.html&id=" + id), "范文"));
			b.append(testLinks(r));
			return html(r.get("Title"), text(r.get("Context")) + b + "</ul>");
		case "ZchiShow":
			r = db.find("test", "SysID", id);
			return r == null ? null : html(r.get("Title"), text(r.get("Context")));
		case "NewsList":
			for (Map<String, String> n : db.t("news")) {
				String show = module.equals("AppSaas") ? "/AppSaas/Compere/NewsShow.html&id=" : "/AppCom/News/ShowNews.html&id=";
				b.append(a(url(show + n.get("SysID")), n.get("Title")));
			}
			return html("考试秘笈", b + "</ul>");
		case "Help":
		case "ShowNews":
		case "NewsShow":
			r = db.find("news", "SysID", name.equals("Help") ? "2" : id);
			// the news texts may hold markup (the help page's anchors)
			return r == null ? null : html(r.get("Title"), "<div>" + r.get("Context") + "</div>");
		case "Librarylist":
			for (Map<String, String> l : db.t("library")) {
				if (Store.num(l, "Price") > 0) {
					b.append(a("zhappurl://buylibrary?pid=" + l.get("LibraryID"), l.get("Title") + "（" + l.get("Price") + "积分）"));
				} else {
					b.append("<li>" + Api.esc(l.get("Title")) + text(l.get("Context")) + "</li>");
				}
			}
			return html("课程学习", b + "</ul>");
		case "CourseRead":
			for (Map<String, String> pr : db.t("practice")) {
				b.append("<li>" + Api.esc(pr.get("Title")) + text(pr.get("Context")) + "</li>");
			}
			b.append(a(url("/AppSaas/Course/CourseBuy.html&userid=" + user), "开通会员学习全部课程"));
			return html("主持教程", b + "</ul>");
		case "CourseBuy":
			b.append(a("zhappurl://buylibrary?pid=0", "会员价 " + Store.num(db.app, "MemberBuy") / 10.0 + " 元，立即开通"));
			return html("开通会员", b + "</ul>");
		case "BookList":
			for (Map<String, String> bk : db.t("book")) {
				if (q.get("bookid") == null || q.get("bookid").equals(bk.get("SysID"))) {
					b.append(a(url("/" + module + "/Rbook/ChapterList.html&bookid=" + bk.get("SysID")), bk.get("Title")));
				}
			}
			return html("图书", b + "</ul>");
		case "ChapterList":
			List<Map<String, String>> chapters = q.get("bookid") == null ? db.t("chapter") : db.all("chapter", "BookID", q.get("bookid"));
			for (Map<String, String> c : chapters) {
				b.append(a(url("/" + module + "/Rbook/ShowChapter.html&id=" + c.get("SysID")), c.get("Title")));
			}
			return html("章节", b + "</ul>");
		case "ShowChapter":
		case "ReadChapter":
			r = db.find("chapter", "SysID", id);
			if (r == null) return null;
			if (name.equals("ShowChapter")) {
				b.append(a(url("/" + module + "/Rbook/ReadChapter.html&id=" + id), "朗读本章"));
			}
			return html(r.get("Title"), text(r.get("Context")) + b + "</ul>");
		case "AppBuyIntegral":
			return buyIntegral(q.get("memberno"), q.get("price"));
		case "AppBuyMember":
			return buyMember(q.get("memberno"));
		case "ShowForum":
			r = db.find("forum", "ForumID", id);
			return r == null ? null : html(r.get("SoundTitle"), "<p>" + Api.esc(r.get("Creater")) + "：" + Api.esc(r.get("MContext")) + "</p>"
					+ "<audio controls src=\"" + db.home + "incUpload/Zhuchi/Record/" + r.get("ShowCreate") + "-" + r.get("SoundFile") + ".mp3\"></audio>");
		case "ShareUser":
			r = db.user(user);
			return html("邀请你一起练主持", "<p>" + Api.esc(r == null ? "" : r.get("UserName")) + " 邀请你下载主持人学堂，一起朗读、练习、求教。</p>"
					+ "<img src=\"" + db.home + "incUpload/share.png\">");
		case "AppManage":
			r = db.user(user);
			if (r == null) return null;
			b.append("<li>" + Api.esc(r.get("UserName")) + " 积分：" + r.get("Integral") + " 等级：" + r.get("UserRank") + "</li>");
			for (Map<String, String> st : db.all("stat", "CreateID", user)) {
				b.append("<li>" + Api.esc(st.get("StatTime") + " " + st.get("Model") + " " + st.get("IMEI") + " " + st.get("AppVer")) + "</li>");
			}
			return html("后台管理", b + "</ul>");
		}
		return null;
	}

	/** The app screens that play a test of that type. */
	static String testLinks(Map<String, String> t) {
		String q = "?pid=" + t.get("SysID") + "&ptype=" + t.get("TestType");
		String title = t.get("Title");
		switch (t.get("TestType")) {
		case "2":
			return a("zhappurl://studyphrase" + q, "词组练习：" + title) + a("zhappurl://playphrase" + q, "词组跟读：" + title);
		case "3":
		case "7":
			return a("zhappurl://studyarticle" + q, "文章朗读：" + title) + a("zhappurl://playarticle" + q, "文章跟读：" + title);
		case "4":
			return a("zhappurl://studytonguenew" + q, "绕口令：" + title) + a("zhappurl://playtongue" + q, "绕口令跟读：" + title);
		default:
			return a("zhappurl://studytongue" + q, "诗歌：" + title) + a("zhappurl://studytonguenew" + q, "诗歌朗读：" + title);
		}
	}

	/** The H5 page that buys points: records the order; only a paid one (StubServer.setPaid) adds the points. */
	String buyIntegral(String memberNo, String price) {
		Map<String, String> u = db.user(memberNo);
		int fen;
		try {
			fen = Integer.parseInt(price);
		} catch (Exception e) {
			return null;
		}
		boolean paid = StubServer.isPaid() && u != null;
		db.add("payment", "PayType", "h5", "MemberNo", memberNo, "Price", price, "Paid", paid ? "1" : "0", "CreateTime", Store.now());
		if (paid) Store.bump(u, "Integral", fen / 10);
		return html("购买积分", "<p>购买 " + fen / 10 + " 积分，支付 " + fen / 100.0 + " 元。</p><p>"
				+ (paid ? "支付成功。" : "订单未支付。") + "</p>");
	}

	/** The H5 membership order: a member after a paid order (set by a test), else the order stays unpaid. */
	String buyMember(String memberNo) {
		Map<String, String> u = db.user(memberNo);
		boolean paid = StubServer.isPaid() && u != null;
		db.add("payment", "PayType", "h5", "MemberNo", memberNo, "Price", "1280", "Paid", paid ? "1" : "0", "CreateTime", Store.now());
		if (paid) u.put("UserRank", "2");
		return html("购买会员", "<p>开通会员，支付 12.8 元。</p><p>" + (paid ? "支付成功。" : "订单未支付。") + "</p>");
	}
}
