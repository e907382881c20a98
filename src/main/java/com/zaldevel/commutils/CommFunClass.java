/*
 * Static helpers shared by the app: toasts and logs under one tag, date formatting and relative
 * timestamps, pinyin and digit matching, and device info. They also build request parameters,
 * turning a map or a model's public String fields into escaped elements inside a root element and
 * URL-encoding the whole document. Head-image paths are resolved here as well, turning relative
 * names into OSS URLs for OssHelper.
 */
package com.zaldevel.commutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 公共函数：提示、日志、日期、网络请求参数等
 */
public class CommFunClass {
	private static final String TAG = "compere";

	/**
	 * 手机信息
	 */
	public static class PhoneInfo {
		public String IMEI = "";
		public String IMSI = "";
		public String MAC = "";
		public String SDK = "";
		public String Model = "";
		public String Release = "";
		public String DeviceId = "";
	}

	/**
	 * 字符串是否为空（null或""）
	 */
	public static boolean IsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// ------------------------------------------------------------------ 提示
	public static void showShortToast(String text) {
		showShortToast(BaseApplication.getInstance(), text);
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String text) {
		Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	// ------------------------------------------------------------------ 日志
	public static void LogE(String msg) {
		// A null message, which Exception.getMessage often returns, is logged as the text null.
		Log.e(TAG, msg == null ? "null" : msg);
	}

	public static void ShowErrorInfo(String msg) {
		Log.e(TAG, "错误：" + msg);
	}

	/**
	 * 日志写入文件（SDcardCommDir/Log/日期.log）
	 */
	public static void addFilelog(String msg) {
		try {
			File dir = new File(BaseApplication.SDcardCommDir, "Log");
			if (!dir.exists()) dir.mkdirs();
			// Opened in append mode, with one file per day named by yyyyMMdd and each line
			// prefixed with HH:mm:ss.
			FileWriter fw = new FileWriter(new File(dir, getDateFarmat("yyyyMMdd") + ".log"), true);
			fw.write(getDateFarmat("HH:mm:ss") + " " + msg + "\r\n");
			fw.close();
		} catch (Exception e) {
			LogE(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ 网络
	/**
	 * 服务器返回的流转为UTF-8字符串
	 */
	public static String getUTF8String(InputStream inputStream) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			inputStream.close();
			// All bytes are collected before decoding, so multi-byte UTF-8 characters are never
			// split across reads; any failure returns an empty string.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogE(e.getMessage());
			return "";
		}
	}

	/**
	 * 请求参数：每个键值一个元素，整个XML进行URL编码后接在接口地址后面
	 */
	public static String getHttpRequestXML(Map<String, ?> mapPost) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : mapPost.entrySet()) {
			// A null value produces an empty element rather than being skipped.
			addElement(sb, entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return encodeXML(sb.toString());
	}

	/**
	 * 请求参数：实体的public String字段（按声明顺序），去掉excluded中逗号分隔的字段
	 */
	public static String getHttpRequestXML(Object model, String excluded) throws UnsupportedEncodingException {
		// Commas at both ends make contains match whole names only: "ID, Name" becomes
		// ",ID,Name,", which matches ",Name," but not ",NickName,".
		String exclude = "," + (excluded == null ? "" : excluded.replace(" ", "")) + ",";
		StringBuilder sb = new StringBuilder();
		for (Field f : model.getClass().getDeclaredFields()) {
			int mod = f.getModifiers();
			// Only public, non-static String fields declared on the model's own class are sent;
			// getDeclaredFields leaves out inherited fields.
			if (f.getType() != String.class || !Modifier.isPublic(mod) || Modifier.isStatic(mod)
					|| exclude.contains("," + f.getName() + ",")) continue;
			try {
				addElement(sb, f.getName(), (String) f.get(model));
			} catch (IllegalAccessException e) {
			}
		}
		return encodeXML(sb.toString());
	}

	private static void addElement(StringBuilder sb, String name, String value) {
		sb.append("<").append(name).append(">");
		if (value != null) {
			// & is escaped first so that the entities added by the later replacements are not
			// escaped again; for example, < becomes &lt; and not &amp;lt;.
			sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;"));
		}
		sb.append("</").append(name).append(">");
	}

	private static String encodeXML(String elements) throws UnsupportedEncodingException {
		// The XML declaration and the root wrapper are encoded together with the elements, so the
		// result is a single query-safe token.
		return URLEncoder.encode("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + elements + "</root>", "UTF-8");
	}

	/**
	 * 取地址中参数的值（?或&后的name=value）
	 */
	public static String readValueFromUrlStrByParamName(String url, String name) {
		if (IsEmpty(url)) return "";
		int index = url.indexOf("?");
		// Without a ? the whole string is treated as the query, so a bare a=1&b=2 also works.
		String query = index > -1 ? url.substring(index + 1) : url;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf("=");
			// eq > 0 skips pairs with an empty name or no equals sign, and the first matching name
			// wins.
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return Uri.decode(pair.substring(eq + 1));
			}
		}
		return "";
	}

	/**
	 * 头像地址：http地址直接使用，其它为OSS上的文件（如ImageHead/100001.jpg）
	 */
	public static String getHeadImgUrl(String headImgUrl) {
		if (IsEmpty(headImgUrl)) return "";
		// Absolute http or https addresses come back unchanged; anything else is joined as
		// App_OssUrl + App_OssRootDir + "/" + path.
		if (headImgUrl.startsWith("http://") || headImgUrl.startsWith("https://")) return headImgUrl;
		return BaseConstants.App_OssUrl + BaseConstants.App_OssRootDir + "/" + headImgUrl;
	}

	// ------------------------------------------------------------------ 日期
	public static String getDateFarmat(String format) {
		return getDateFarmat(new Date(), format);
	}

	public static String getDateFarmat(Date date, String format) {
		// A new SimpleDateFormat is made on each call, because instances are not thread-safe.
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	public static String getDateFarmat(long time, String format) {
		return getDateFarmat(new Date(time), format);
	}

	/**
	 * 字符串转日期，格式不对时返回当前时间
	 */
	public static Date StringFormatDate(String dateStr, String format) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(dateStr);
		} catch (Exception e) {
			return new Date();
		}
	}

	/**
	 * 显示用的时间：今天显示时分，昨天显示“昨天”，今年显示月日
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long diff = now.getTimeInMillis() - cal.getTimeInMillis();
		// Past times under a minute or under an hour are shown as relative; for example, 150000 ms
		// ago gives 2 minutes by integer division. Future dates skip both checks.
		if (diff >= 0 && diff < 60 * 1000) return "刚刚";
		if (diff >= 0 && diff < 60 * 60 * 1000) return (diff / 60000) + "分钟前";
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			// The day difference is counted only within the same year, so a date in the previous
			// calendar year, even the day before, goes to the full yyyy-MM-dd form.
			int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
			if (days == 0) return getDateFarmat(date, "HH:mm");
			if (days == 1) return "昨天 " + getDateFarmat(date, "HH:mm");
			return getDateFarmat(date, "M月d日 HH:mm");
		}
		return getDateFarmat(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 本月的天数
	 */
	public static int getCurrentMonthDay() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 由生日（yyyy-MM-dd）计算年龄，生日为空或格式不对时为0
	 */
	public static int getAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// Subtracts one year if this year's birthday, by day of year, is still ahead; future
			// birthdays are clamped to 0 below.
			if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ 文字
	/**
	 * 数字与汉字数字看作相同（如“1”与“一”）
	 */
	public static boolean getDiffNumber(String context, String tcontext) {
		String digits = "0123456789";
		String hanzi = "零一二三四五六七八九";
		if (IsEmpty(context) || IsEmpty(tcontext)) return false;
		// String.indexOf accepts whole strings, so the length-1 checks are what limit matching to
		// single characters; for example, 3 and 三 both sit at index 3.
		int i = digits.indexOf(context);
		int j = hanzi.indexOf(tcontext);
		if (context.length() == 1 && tcontext.length() == 1 && i > -1 && i == j) return true;
		i = hanzi.indexOf(context);
		j = digits.indexOf(tcontext);
		return context.length() == 1 && tcontext.length() == 1 && i > -1 && i == j;
	}

	/**
	 * 汉字转带声调的拼音，非汉字返回""
	 */
	public static String toPinYin(char c) {
		try {
			// Takes only the first reading of a polyphonic character, in lowercase with tone marks
			// and ü as a Unicode letter. Characters that are not Chinese give null and fall
			// through to the empty string.
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
			format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyin != null && pinyin.length > 0) return pinyin[0];
		} catch (Exception e) {
			LogE(e.getMessage());
		}
		return "";
	}

	// ------------------------------------------------------------------ 设备
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5, plus 0.5 is 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 程序的版本名称
	 */
	public static String getAppVerName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static PhoneInfo getPhoneinfo(Context context) {
		PhoneInfo info = new PhoneInfo();
		// ANDROID_ID also becomes the IMEI fallback when the telephony service returns nothing or
		// throws.
		info.DeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (info.DeviceId == null) info.DeviceId = "";
		info.IMEI = info.DeviceId;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (!TextUtils.isEmpty(tm.getDeviceId())) info.IMEI = tm.getDeviceId();
			if (tm.getSubscriberId() != null) info.IMSI = tm.getSubscriberId();
		} catch (Exception e) {
		}
		try {
			// Looked up through the application context; any failure leaves MAC empty.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			if (mac != null) info.MAC = mac;
		} catch (Exception e) {
		}
		info.SDK = String.valueOf(Build.VERSION.SDK_INT);
		info.Model = Build.MODEL;
		info.Release = Build.VERSION.RELEASE;
		return info;
	}
}
