/*
 * Builds paths under a root directory, creating folders as it goes, and shrinks images for upload.
 * getImage reads only the bounds first, picks a power-of-two sample size that brings the longer
 * side down to UploadMaxSize, and then decodes. zipUploadImage writes that result back over the
 * original as a JPEG.
 */
package com.zaldevel.commutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 图片与文件路径工具
 */
public class BitmapUtil {
	//上传图片的最大边长
	private static final int UploadMaxSize = 800;

	/**
	 * 目录路径（不存在时创建），以/结尾
	 */
	public static String getFileDir(String rootDir, String dirName) {
		File dir = new File(rootDir, dirName);
		if (!dir.exists()) dir.mkdirs();
		// The trailing slash lets getFilePath append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 目录下文件的路径（目录不存在时创建）
	 */
	public static String getFilePath(String rootDir, String dirName, String fileName) {
		return getFileDir(rootDir, dirName) + fileName;
	}

	/**
	 * 目录下新图片的路径（随机文件名）
	 */
	public static String getImageBeginPath(String rootDir, String dirName) {
		return getImageBeginPath(rootDir, dirName, UUID.randomUUID().toString());
	}

	public static String getImageBeginPath(String rootDir, String dirName, String fileName) {
		return getFilePath(rootDir, dirName, fileName + ".jpg");
	}

	/**
	 * 保存位图为JPG文件
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) return false;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
			return false;
		}
	}

	/**
	 * 读取图片（按最大边长缩小）
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (size / sample > UploadMaxSize) sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 视频的缩略图
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 上传前压缩图片（覆盖原文件）
	 */
	public static void zipUploadImage(String path) {
		Bitmap bitmap = getImage(path);
		if (bitmap != null) saveBitmap(bitmap, path);
	}

	/**
	 * 按比例裁剪图片中间部分并缩放到指定大小
	 */
	public static Bitmap cropBitmap(Bitmap src, int aspectX, int aspectY, int outputX, int outputY) {
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		// Starts from the full width and derives the height from the ratio; if that height exceeds
		// the image, it uses the full height and derives the width. For example, 1000x600 at 1:1
		// gives ch 1000 > 600, so the crop is 600x600 starting at x=200.
		int ch = w * aspectY / aspectX;
		if (ch > h) {
			ch = h;
			cw = h * aspectX / aspectY;
		}
		Bitmap crop = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(crop, outputX, outputY, true);
	}
}
