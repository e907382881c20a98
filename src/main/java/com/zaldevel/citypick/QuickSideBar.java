/*
 * Vertical index bar that splits its height into equal slots, one per LETTERS entry, draws the
 * labels and reports the slot under the finger. It highlights the touched slot and tints its
 * background while pressed. The listener fires only when the slot changes, so sliding within one
 * letter fires once.
 */
package com.zaldevel.citypick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条，按下或滑过某个字母时回调它的序号（0为定位城市）
 */
public class QuickSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int index);
	}

	/** 与城市分组一一对应：定位城市，然后是有城市的拼音首字母 */
	public static final String[] LETTERS = { "定位", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
			"L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public QuickSideBar(Context context) {
		super(context);
	}

	public QuickSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// The text size fits both the slot height and the bar width, and each baseline sits three
		// quarters of the way down its slot.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#FF6600") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float yPos = singleHeight * i + singleHeight * 0.75f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 触点所在的字母
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Releasing resets the choice, so touching the same letter again fires the listener.
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(Color.parseColor("#22000000"));
		}
		if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(index);
			}
			invalidate();
		}
		return true;
	}
}
