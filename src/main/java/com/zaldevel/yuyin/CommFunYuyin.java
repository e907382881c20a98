/*
 * Helpers for a speech recognition and reading flow. StartASR sends an asr.start command with JSON
 * parameters, and two parsers read the JSON of the partial and final recognition events.
 * parseContextData splits text into phrases through addPhrase, which recurses from sentence ends
 * to question marks to commas and finally a hard cut. No state is shared between calls.
 */
package com.zaldevel.yuyin;

import android.content.Context;

import com.baidu.speech.EventManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别和测试内容处理的公共方法
 */
public class CommFunYuyin {

	/**
	 * 开始语音识别，结果通过EventManager注册的监听返回（asr.partial、asr.finish）
	 * @param context 上下文
	 * @param vadEndTimeout 静音多少毫秒后结束识别，0为长语音，由asr.stop结束
	 * @param acceptVolume 是否回调音量（asr.volume）
	 * @param punctuation 识别结果是否带标点
	 * @param asr 识别事件管理器
	 */
	public static void StartASR(Context context, int vadEndTimeout, boolean acceptVolume, boolean punctuation,
			EventManager asr) {
		// If building the JSON fails, "{}" is sent and recognition starts with the engine
		// defaults.
		String json = "{}";
		try {
			JSONObject params = new JSONObject();
			params.put("accept-audio-volume", acceptVolume);
			params.put("vad.endpoint-timeout", vadEndTimeout);
			// 1537为带标点的普通话模型，1536为不带标点的普通话模型
			params.put("pid", punctuation ? 1537 : 1536);
			json = params.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		asr.send("asr.start", json, null, 0, 0);
	}

	/**
	 * 解析临时识别结果（asr.partial的参数），返回当前最优结果，解析失败返回空串
	 */
	public static String parseAsrPartialJsonData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			return json.optString("best_result", "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解析识别结束（asr.finish的参数），error为0表示识别成功
	 */
	public static boolean parseAsrFinishJsonData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			return json.optInt("error", -1) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 把文章内容分成每段不超过maxLen个字的段落：先按行，过长的行按“。”分，
	 * 仍过长的按“？”分，再过长的在前maxLen个字中最后一个“，”后截断（没有逗号时按maxLen截断）
	 */
	public static String[] parseContextData(String context, int maxLen) {
		List<String> phraseList = new ArrayList<String>();
		// Windows line ends are normalized first, so "\r\n" text splits the same as "\n" text.
		String[] lines = context.replace("\r\n", "\n").split("\n");
		for (int i = 0; i < lines.length; i++) {
			addPhrase(phraseList, lines[i], maxLen, 0);
		}
		// 至少返回一段，内容为空时是一个空段
		if (phraseList.size() == 0) {
			phraseList.add("");
		}
		return phraseList.toArray(new String[0]);
	}

	/**
	 * level：0按“。”分，1按“？”分，2按“，”截断
	 */
	private static void addPhrase(List<String> phraseList, String text, int maxLen, int level) {
		// Blank pieces, such as those left between consecutive line breaks, are dropped, so no
		// whitespace-only phrase is returned apart from the single "" fallback.
		if (text.trim().length() == 0) {
			return;
		}
		// Length is checked before trimming, so leading and trailing spaces count toward maxLen.
		if (text.length() <= maxLen) {
			phraseList.add(text.trim());
		} else if (level < 2) {
			String mark = level == 0 ? "。" : "？";
			// A "\n" is inserted after each mark, so the mark stays at the end of its piece:
			// "甲。乙。" becomes "甲。" and "乙。".
			String[] parts = text.replace(mark, mark + "\n").split("\n");
			for (int i = 0; i < parts.length; i++) {
				addPhrase(phraseList, parts[i], maxLen, level + 1);
			}
		} else {
			// maxLen must be at least 1. Example with maxLen 5 on "一二，三四五六七": the first five
			// characters hold "，" at index 2, so "一二，" is emitted and "三四五六七" (5 chars) is added
			// whole; with no comma exactly maxLen characters are cut.
			int end = text.substring(0, maxLen).lastIndexOf("，");
			if (end < 0) {
				end = maxLen - 1;
			}
			phraseList.add(text.substring(0, end + 1).trim());
			addPhrase(phraseList, text.substring(end + 1), maxLen, level);
		}
	}
}
