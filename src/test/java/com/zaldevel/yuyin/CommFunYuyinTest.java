package com.zaldevel.yuyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The segment rules the article tests page by, and the reading of the recogniser's results. */
public class CommFunYuyinTest {

	@Test
	public void linesWithinTheLimitStayWholeAndBlankLinesGo() {
		assertArrayEquals(new String[] { "第一行。", "第二行" },
				CommFunYuyin.parseContextData(" 第一行。\r\n\r\n第二行 \n", 10));
		assertArrayEquals(new String[] { "" }, CommFunYuyin.parseContextData("", 10));
	}

	@Test
	public void longLinesSplitAtFullStopThenQuestionMarkThenLastCommaThenTheLimit() {
		// 。 first; the second sentence is still too long, so ？ next; its first part is still too
		// long, so it is cut after the last ， within the limit; a part without ， is cut at the limit.
		String text = "春天来了。小草绿了，花儿红了，燕子飞回来了？是的。" + "一二三四五六七八九十一二";
		String[] parts = CommFunYuyin.parseContextData(text, 10);
		assertArrayEquals(new String[] { "春天来了。", "小草绿了，花儿红了，", "燕子飞回来了？", "是的。",
				"一二三四五六七八九十", "一二" }, parts);
		for (String part : parts) {
			assertTrue(part, part.length() <= 10);
		}
	}

	@Test
	public void recogniserResultsAreRead() {
		assertEquals("你好", CommFunYuyin.parseAsrPartialJsonData(
				"{\"results_recognition\":[\"你好\"],\"result_type\":\"partial_result\",\"best_result\":\"你好\"}"));
		assertEquals("", CommFunYuyin.parseAsrPartialJsonData(null));
		assertTrue(CommFunYuyin.parseAsrFinishJsonData("{\"error\":0,\"desc\":\"Speech Recognize success.\"}"));
		assertFalse(CommFunYuyin.parseAsrFinishJsonData("{\"error\":7,\"desc\":\"No recognition result match\"}"));
		assertFalse(CommFunYuyin.parseAsrFinishJsonData(null));
	}
}
