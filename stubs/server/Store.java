/*
 * Stand-in for the app's backend server: its data, kept in memory. Seeded from stubs/server/seed.xml
 * (one element = one record of the table its name gives, attributes = fields), plus the files it
 * serves (incUpload/...) and the objects of the OSS stand-in (oss/<key>).
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import de.sciss.jump3r.lowlevel.LameEncoder;

class Store {
	static final String SEED = "stubs/server/seed.xml";

	final String home;
	final Map<String, String> app = new HashMap<String, String>();
	final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	/** incUpload/<path> */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** oss/<key> */
	final Map<String, byte[]> oss = new HashMap<String, byte[]>();
	byte[] silence;

	Store(String home) throws Exception {
		this.home = home;
		String seed = new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8").replaceAll("(?s)<!--.*?-->", "");
		Matcher e = RECORD.matcher(seed);
		while (e.find()) {
			if (e.group(1).equals("seed")) continue;
			Map<String, String> r = new LinkedHashMap<String, String>();
			Matcher a = ATTR.matcher(e.group(2));
			while (a.find()) {
				r.put(a.group(1), unescape(a.group(2)).replace("{home}", home));
			}
			if (r.containsKey("Ago")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(r.remove("Ago")));
				r.put("Date", date(c.getTime(), "yyyy-MM-dd"));
				r.put("CreateTime", date(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
			}
			if (e.group(1).equals("app")) {
				app.putAll(r);
			} else {
				t(e.group(1)).add(r);
			}
		}
		silence = mp3();
		files.put("welcome.png", png(new Color(0xC62828), 480, 800));
		files.put("share.png", png(new Color(0x1565C0), 120, 120));
		files.put("Ad/1.png", png(new Color(0xF9A825), 640, 200));
		files.put("App/compere.apk", "compere placeholder package".getBytes("UTF-8"));
		for (Map<String, String> f : t("forum")) {
			if (!f.get("SoundFile").isEmpty()) {
				files.put("Zhuchi/Record/" + f.get("ShowCreate") + "-" + f.get("SoundFile") + ".mp3", silence);
			}
		}
	}

	List<Map<String, String>> t(String name) {
		List<Map<String, String>> l = tables.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			tables.put(name, l);
		}
		return l;
	}

	/** First record of the table whose fields equal the given name/value pairs, or null. */
	Map<String, String> find(String table, String... kv) {
		List<Map<String, String>> l = all(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	List<Map<String, String>> all(String table, String... kv) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : t(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(r.get(kv[i]))) ok = false;
			}
			if (ok) l.add(r);
		}
		return l;
	}

	Map<String, String> add(String table, String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		t(table).add(r);
		return r;
	}

	String nextId(String table, String key, int from) {
		int max = from - 1;
		for (Map<String, String> r : t(table)) {
			max = Math.max(max, num(r, key));
		}
		return String.valueOf(max + 1);
	}

	/** One seed record: <table field="value" ... /> */
	static final Pattern RECORD = Pattern.compile("<(\\w+)((?:\\s+\\w+=\"[^\"]*\")*)\\s*/?>");
	static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	Map<String, String> user(String sysId) {
		return find("user", "SysID", sysId);
	}

	static int num(Map<String, String> r, String key) {
		try {
			return Integer.parseInt(r.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static void bump(Map<String, String> r, String key, int by) {
		r.put(key, String.valueOf(num(r, key) + by));
	}

	/** Records sorted by a numeric field, highest first. */
	static List<Map<String, String>> desc(List<Map<String, String>> l, final String key) {
		List<Map<String, String>> s = new ArrayList<Map<String, String>>(l);
		Collections.sort(s, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return num(b, key) - num(a, key);
			}
		});
		return s;
	}

	static String date(Date d, String format) {
		return new SimpleDateFormat(format).format(d);
	}

	static String now() {
		return date(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	static String today() {
		return date(new Date(), "yyyy-MM-dd");
	}

	/** Half a second of silence, 16 kHz mono, as MP3 (the model and uploaded audio of the seed). */
	static byte[] mp3() {
		LameEncoder enc = new LameEncoder(new AudioFormat(16000f, 16, 1, true, false), 32,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
		byte[] pcm = new byte[16000];
		byte[] buf = new byte[enc.getMP3BufferSize()];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int step = enc.getPCMBufferSize();
		for (int i = 0; i < pcm.length; i += step) {
			out.write(buf, 0, enc.encodeBuffer(pcm, i, Math.min(step, pcm.length - i), buf));
		}
		out.write(buf, 0, enc.encodeFinish(buf));
		enc.close();
		return out.toByteArray();
	}

	/** A plain one-colour PNG. */
	static byte[] png(Color color, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
