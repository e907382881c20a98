/*
 * Copies files byte for byte, reads UTF-8 text, and resolves a Uri to a readable local path.
 * getPath returns file URIs directly and tries the media store's DATA column for content URIs.
 * When that gives nothing usable, it copies the content into the app cache, and it returns null
 * for other schemes or when the copy fails.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 复制文件
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			InputStream in = new FileInputStream(oldPath);
			OutputStream out = new FileOutputStream(newPath);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
			return false;
		}
	}

	/**
	 * Uri对应的本地文件路径（file或媒体库的content地址；其它content地址复制到缓存目录）
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			try {
				Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null) {
					String path = null;
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index > -1 && cursor.moveToFirst()) path = cursor.getString(index);
					cursor.close();
					// The column may be missing or point to a file that no longer exists, so the
					// path is used only if it is present on disk.
					if (path != null && new File(path).exists()) return path;
				}
			} catch (Exception e) {
			}
			try {
				// The timestamped name keeps successive copies from overwriting each other, and
				// the copies are left in the cache.
				File file = new File(context.getCacheDir(), "open_" + System.currentTimeMillis());
				InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				return file.getAbsolutePath();
			} catch (Exception e) {
				CommFunClass.LogE(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 读取文本文件（UTF-8）
	 */
	public static String readTextFile(File file) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are rejoined with \n, which drops any trailing newline and turns \r\n into \n.
			if (sb.length() > 0) sb.append("\n");
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
}
