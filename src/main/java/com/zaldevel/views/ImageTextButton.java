/*
 * Adds nothing to Button except setShowText, which forwards to setText; the three constructors
 * pass through so the view works from code and XML.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 图文按钮：图片用android:drawableTop等设置，文字用android:text或setShowText
 */
public class ImageTextButton extends Button {

	public ImageTextButton(Context context) {
		super(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowText(String text) {
		setText(text);
	}
}
