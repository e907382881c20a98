/*
 * Draws a gray ring, a blue arc clockwise from the top in proportion to progress/max, and the
 * percentage in white text at the center. setProgress clamps the value and calls postInvalidate,
 * so worker threads may call it while onDraw reads the field on the UI thread.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（0-100），中间显示百分比；setProgress可在任意线程调用
 */
public class RoundProgressBar extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	/**
	 * Kept within 0..max by setProgress.
	 */
	private int progress = 0;
	private int max = 100;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Example: setProgress(150) stores 100 and setProgress(-5) stores 0.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) progress = 0;
		if (progress > max) progress = max;
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Example: a 200 px view gives stroke 20 and radius 80; because the stroke reaches only 10
		// px past the radius, the ring ends 10 px inside the view edge.
		float ringWidth = size / 10;
		float radius = size / 2 - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// One paint is shared by ring, arc and text, so its style, width and color are set again
		// before each part.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees starts at 12 o'clock; with progress 50 the sweep is 360 * 50 / 100 = 180,
		// half the ring.
		canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(radius / 2);
		// Integer math: with max 100 this is just the progress, e.g. 37 gives "37%".
		String text = progress * 100 / max + "%";
		// The text is centered by its measured width, and cy + radius / 6 lowers the baseline so
		// the digits sit near the vertical middle.
		canvas.drawText(text, cx - mPaint.measureText(text) / 2, cy + radius / 6, mPaint);
	}
}
