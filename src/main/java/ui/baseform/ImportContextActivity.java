/*
 * Shows a text box prefilled from the caller's extras, and when Save is tapped returns the trimmed
 * text as extra "content" with RESULT_OK. OpenInputText packs maxlength, lines, content, title and
 * hint into the intent, and onCreate reads the same keys back, so the two must stay in step. Back
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

/**
 * 文字输入页面：输入的文字以 extra "content" 返回给调用者。
 */
public class ImportContextActivity extends BaseActivity {
	TextView tvBack, tvSave;
	EditText edtContext;
	/**
	 * Kept as a field because the Save handler reuses the hint as the toast shown when the box is
	 * empty.
	 */
	String strHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importcontext);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvSave = (TextView) findViewById(R.id.tvSave);
		edtContext = (EditText) findViewById(R.id.edtContext);

		Intent intent = getIntent();
		strHint = intent.getStringExtra("hint");
		tvBack.setText(intent.getStringExtra("title"));
		edtContext.setHint(strHint);
		// Caps the number of characters that can be typed; without a maxlength extra the cap is
		// 20.
		edtContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intent.getIntExtra("maxlength", 20)) });
		int lines = intent.getIntExtra("lines", 1);
		// A lines value of 1, 0 or below gives a single-line box; for example, 4 gives a box at
		// least four lines tall.
		if (lines > 1) {
			edtContext.setMinLines(lines);
		} else {
			edtContext.setSingleLine(true);
		}
		edtContext.setText(intent.getStringExtra("content"));
		// Puts the cursor after any prefilled text so typing continues from the end.
		edtContext.setSelection(edtContext.getText().length());

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, which is refused with the
				// hint as a toast while the page stays open.
				String content = edtContext.getText().toString().trim();
				if (CommFunClass.IsEmpty(content)) {
					CommFunClass.showShortToast(strHint);
					return;
				}
				Intent data = new Intent();
				data.putExtra("content", content);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 打开文字输入页面
	 * @param maxLength 最多字数
	 * @param lines 输入框行数
	 * @param content 默认内容
	 * @param title 标题
	 * @param hint 输入提示
	 * @param requestCode 返回码
	 */
	public static void OpenInputText(Activity pContext, int maxLength, int lines, String content,
			String title, String hint, int requestCode) {
		Intent intent = new Intent(pContext, ImportContextActivity.class);
		intent.putExtra("maxlength", maxLength);
		intent.putExtra("lines", lines);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);
		pContext.startActivityForResult(intent, requestCode);
	}
}
