package com.zaldevel.xmlparser;

import com.zaldevel.commutils.CommFunClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import data.entity.XmlForumComm;
import data.entity.XmlForumList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The request encoding (CommFunClass.getHttpRequestXML) and the answer parser (XmlUtils) agree:
 * what the app sends reads back field by field, and a server list answer with a noData record
 * and empty elements fills the entities as the screens expect.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlRoundTripTest {

	@Test
	public void requestEncodingReadsBackThroughTheParser() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ForumID", "34");
		map.put("MContext", "你好 <b>&'\"/");
		map.put("HeadImgUrl", null);
		String encoded = CommFunClass.getHttpRequestXML(map);
		assertFalse(encoded.matches(".*[/<>? ].*"));
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ForumID>34</ForumID>"
				+ "<MContext>你好 &lt;b&gt;&amp;&apos;&quot;/</MContext><HeadImgUrl></HeadImgUrl></root>",
				URLDecoder.decode(encoded, "UTF-8"));

		XmlForumComm comm = new XmlForumComm();
		comm.SysID = "9";
		comm.ForumID = "34";
		comm.MContext = "第一条评论 & more";
		comm.CreateID = "100002";
		comm.PrizeSum = "0";
		String xml = URLDecoder.decode(CommFunClass.getHttpRequestXML(comm, "SysID,UserRank,Sex,PrizeSum,Remark"), "UTF-8");
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><ForumID>34</ForumID>"
				+ "<MContext>第一条评论 &amp; more</MContext><CreateID>100002</CreateID><Creater></Creater>"
				+ "<HeadImgUrl></HeadImgUrl><CreateTime></CreateTime></root>", xml);

		XmlForumComm read = new XmlForumComm();
		XmlUtils.streamText2Model(new ByteArrayInputStream(xml.getBytes()), read);
		assertEquals("34", read.ForumID);
		assertEquals("第一条评论 & more", read.MContext);
		assertEquals("", read.HeadImgUrl);
		assertEquals(null, read.SysID);
	}

	@Test
	public void listAnswerGivesOneEntityPerRecordAndEmptyElementsAsEmptyStrings() throws Exception {
		String noData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><item><SysID></SysID><ForumID>noData</ForumID>"
				+ "<MContext/><PrizeSum>0</PrizeSum></item></root>";
		List<XmlForumList> empty = XmlUtils.streamText2ModelList(new ByteArrayInputStream(noData.getBytes()), new XmlForumList());
		assertEquals(1, empty.size());
		assertEquals("noData", empty.get(0).ForumID);
		assertEquals("", empty.get(0).MContext);
		assertEquals("", empty.get(0).SysID);

		String two = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><item><ForumID>35</ForumID><MContext>新的</MContext></item>"
				+ "<item><ForumID>34</ForumID><MContext>旧的</MContext></item></root>";
		List<XmlForumList> rows = XmlUtils.streamText2ModelList(new ByteArrayInputStream(two.getBytes()), new XmlForumList());
		assertEquals(2, rows.size());
		assertEquals("35", rows.get(0).ForumID);
		assertEquals("旧的", rows.get(1).MContext);

		XmlGetReturn ret = new XmlGetReturn();
		XmlUtils.streamText2Model(new ByteArrayInputStream("<root><Return></Return></root>".getBytes()), ret);
		assertEquals("", ret.Return);
	}
}
