/*
 * Draws a bitmap as a centered circle: the bitmap is scaled so its shorter side equals the view's
 * shorter side, centered with a matrix, and painted through a clamped BitmapShader. Drawables that
 * are not BitmapDrawable, and views with no size yet, fall back to normal ImageView drawing. The
 * paint and matrix fields are reused on every draw.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按短边缩放后裁成圆形
 */
public class RoundImageView extends ImageView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// A ColorDrawable or vector drawable, for example, has no bitmap, so it is drawn unclipped
		// by ImageView.
		if (!(drawable instanceof BitmapDrawable) || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) return;
		int size = Math.min(width, height);
		// Example: a 200x100 view and a 400x300 bitmap give size 100 and scale 100/300 ≈ 0.333, so
		// the bitmap becomes about 133x100.
		float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Continuing the example: the offsets are (200-133)/2 ≈ 33 and 0, so the circle of radius
		// 50 at (100,50) lies fully inside the scaled bitmap.
		mMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, size / 2f, mPaint);
	}
}
