/*
 * Writes two small PNGs into the cache directory under the file names the viewer reads, and opens
 * ImagePlayerActivity from the intent that OpenImagePlay starts. It checks that the pager opens at
 * the tapped image and that only the page on screen holds a bitmap.
 */
package com.zaldevel.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A member opens the chat's images full screen at the tapped one (1-based) and pages through
 * them; the page left behind gives up its bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePlayerActivityTest {

	@Test
	public void opensAtTappedImageAndPagesThroughSavedImages() throws Exception {
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		File saveDir = chat.getCacheDir();
		for (String key : new String[] { "a.jpg", "b.jpg" }) {// 已下载的图片：对象名后加“_”
			// Each object key gets a trailing underscore in its file name; for example, a.jpg is
			// saved as a.jpg_.
			FileOutputStream out = new FileOutputStream(new File(saveDir, key + "_"));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// Passes two comma-separated keys; the 1-based position 2 makes the pager open at index 1.
		ImagePlayerActivity.OpenImagePlay(chat, saveDir.getAbsolutePath(), "a.jpg,b.jpg", "2", "2");
		// The intent is only recorded on the chat activity, so the test builds the viewer from it
		// itself.
		Intent intent = shadowOf(chat).getNextStartedActivity();
		ImagePlayerActivity activity = Robolectric.buildActivity(ImagePlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager vpPic = (ViewPager) activity.findViewById(R.id.vpPic);
		assertEquals(2, vpPic.getAdapter().getCount());
		assertEquals(1, vpPic.getCurrentItem());
		// viewGroup holds one indicator per image.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.viewGroup)).getChildCount());
		// Both pages exist because ViewPager keeps the adjacent page alongside the current one.
		assertEquals(2, vpPic.getChildCount());
		// 页面按位置左右排列
		ImageView page0 = (ImageView) vpPic.getChildAt(0);
		ImageView page1 = (ImageView) vpPic.getChildAt(1);
		// The pager's children are not ordered by position, so they are sorted by left edge.
		if (page0.getLeft() > page1.getLeft()) {
			page0 = (ImageView) vpPic.getChildAt(1);
			page1 = (ImageView) vpPic.getChildAt(0);
		}
		assertFalse(shows(page0));
		assertTrue(shows(page1));

		// After paging back, page 1 must have released its bitmap and page 0 must have loaded one.
		vpPic.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(page0));
		assertFalse(shows(page1));
	}

	private boolean shows(ImageView page) {
		Drawable d = page.getDrawable();
		// A page counts as showing only if it holds a BitmapDrawable with a non-null bitmap.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}
}
