/*
 * Sends real HTTP requests to the stub server, the way every screen does, and parses each answer
 * back into the entity classes. The first test covers a login with good and bad passwords, then a
 * music search that finds rows and one that finds none. The second test checks the encoding
 * directly: one escaped element per map entry, null sent as an empty element, and an entity
 * written with excluded fields and then read back.
 */
package com.zaldevel.xmlparser;

import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import data.entity.XmlForumComm;
import data.entity.XmlMuiscList;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The request encoding (CommFunClass.getHttpRequestXML), the stub server and the answer parser
 * (XmlUtils) agree: parameters with Chinese text and XML characters reach the server, single and
 * list answers fill the entities, a list without rows is one noData record, an empty element is "".
 */
@RunWith(RobolectricTestRunner.class)
public class XmlRoundTripTest {

	@BeforeClass
	public static void startServer() {
		// Runs once before any test in the class; every post below depends on the server already
		// listening.
		StubServer.start(18765);
	}

	/** As every screen calls the server: POST to the endpoint with the encoded XML appended. */
	private static String post(String endpoint, Map<String, String> mapPost) throws Exception {
		// The XML request is URL-encoded and appended to the path, not sent as the body, which is
		// why the encoding may not leave '/', '<', '>', '?' or spaces in it.
		URL url = new URL(BaseConstants.App_AppItfUrl + endpoint + CommFunClass.getHttpRequestXML(mapPost));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setReadTimeout(5000);
		// Checking the status first makes a server error fail here, not later as a parse error.
		assertEquals(200, conn.getResponseCode());
		return CommFunClass.getUTF8String(conn.getInputStream());
	}

	@Test
	public void requestsReachTheServerAndAnswersFillTheEntities() throws Exception {
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("LoginID", "123457");
		mapPost.put("Password", "123457");
		XmlGetRegAppLogin login = new XmlGetRegAppLogin();
		XmlUtils.streamText2Model(new ByteArrayInputStream(post("Main/AppLogin/", mapPost).getBytes()), login);
		assertEquals("123457", login.SysID);
		assertEquals("主播小红", login.UserName);
		// An element that is present but empty fills the field with "", not null.
		assertEquals("", login.HeadImgUrl);

		// The XML characters must arrive escaped and intact; they make the password wrong, and the
		// server answers with SysID "noLogin".
		mapPost.put("Password", "123457 <&>");
		login = new XmlGetRegAppLogin();
		XmlUtils.streamText2Model(new ByteArrayInputStream(post("Main/AppLogin/", mapPost).getBytes()), login);
		assertEquals("noLogin", login.SysID);

		mapPost = new HashMap<String, String>();
		mapPost.put("SearchText", "钢琴");
		List<XmlMuiscList> music = XmlUtils.streamText2ModelList(
				new ByteArrayInputStream(post("Zhuchi/getMuiscList/", mapPost).getBytes()), new XmlMuiscList());
		assertEquals(1, music.size());
		assertEquals("钢琴小品", music.get(0).MuiscName);

		// A search with no match still yields a one-item list: one record whose SysID is "noData"
		// and whose other fields are "".
		mapPost.put("SearchText", "没有这首 & <歌>");
		music = XmlUtils.streamText2ModelList(
				new ByteArrayInputStream(post("Zhuchi/getMuiscList/", mapPost).getBytes()), new XmlMuiscList());
		assertEquals(1, music.size());
		assertEquals("noData", music.get(0).SysID);
		assertEquals("", music.get(0).MuiscName);
	}

	@Test
	public void encodingIsOneEscapedElementPerEntryAndReadsBack() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ForumID", "34");
		map.put("MContext", "你好 <b>&'\"/");
		// A null value is written as an empty element, as the expected string shows for
		// HeadImgUrl.
		map.put("HeadImgUrl", null);
		String encoded = CommFunClass.getHttpRequestXML(map);
		// After URL encoding, none of these characters may remain anywhere in the string.
		assertFalse(encoded.matches(".*[/<>? ].*"));
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ForumID>34</ForumID>"
				+ "<MContext>你好 &lt;b&gt;&amp;&apos;&quot;/</MContext><HeadImgUrl></HeadImgUrl></root>",
				URLDecoder.decode(encoded, "UTF-8"));

		XmlForumComm comm = new XmlForumComm();
		comm.SysID = "9";
		comm.ForumID = "34";
		comm.MContext = "第一条评论 & more";
		comm.PrizeSum = "0";
		// The second argument lists the fields to leave out, so SysID and PrizeSum are dropped
		// even though they are set; the fields that are not set still appear, as empty elements.
		String xml = URLDecoder.decode(CommFunClass.getHttpRequestXML(comm, "SysID,UserRank,Sex,PrizeSum,Remark"), "UTF-8");
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ForumID>34</ForumID>"
				+ "<MContext>第一条评论 &amp; more</MContext><CreateID></CreateID><Creater></Creater>"
				+ "<HeadImgUrl></HeadImgUrl><CreateTime></CreateTime></root>", xml);
		XmlForumComm read = new XmlForumComm();
		XmlUtils.streamText2Model(new ByteArrayInputStream(xml.getBytes()), read);
		assertEquals("第一条评论 & more", read.MContext);
		assertEquals("", read.HeadImgUrl);
		// SysID had no element at all, so it stays null; this differs from HeadImgUrl, whose
		// element was empty and reads as "".
		assertEquals(null, read.SysID);
	}
}
