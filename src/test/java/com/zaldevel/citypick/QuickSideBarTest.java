package com.zaldevel.citypick;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSideBarTest {

	@Test
	public void reportsIndexOfTouchedLetterOncePerLetter() {
		QuickSideBar bar = new QuickSideBar(RuntimeEnvironment.getApplication());
		int band = 20;
		bar.layout(0, 0, 30, band * QuickSideBar.LETTERS.length);
		final List<Integer> touched = new ArrayList<Integer>();
		bar.setOnTouchingLetterChangedListener(new QuickSideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(int s) {
				touched.add(s);
			}
		});
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));// 定位
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 8, 0));// 同一个字母
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, band * 3 + 10, 0));// C
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, band * 9 + 1, 0));// J
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, band * 9 + 1, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, band * 9 + 1, 0));// 再按J
		assertEquals("[0, 3, 9, 9]", touched.toString());
		assertEquals("C", QuickSideBar.LETTERS[3]);
		assertEquals("J", QuickSideBar.LETTERS[9]);
	}
}
