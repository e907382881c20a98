/*
 * EditText that lets a registered ITextContext take over paste. When a listener is set, paste is
 * reported with its menu id and consumed, so the default insertion does not run; other items, and
 * the case with no listener, use the normal behaviour.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 编辑框：粘贴等菜单项交给调用处处理（设置了ITextContext时）
 */
public class CreateEditText extends EditText {
	private ITextContext mTextContext;

	public interface ITextContext {
		/**
		 * @param id 菜单项ID（如android.R.id.paste）
		 */
		public void onTextContext(int id);
	}

	public CreateEditText(Context context) {
		super(context);
	}

	public CreateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTextContext(ITextContext textContext) {
		mTextContext = textContext;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste && mTextContext != null) {
			mTextContext.onTextContext(id);
			// Returning true marks the item as handled.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
