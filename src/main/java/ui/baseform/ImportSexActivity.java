/*
 * Lets the user pick one of two radio buttons and returns the tapped button's label as extra
 * "sex", finishing as soon as a button is tapped. The caller's current value only decides which
 * button starts checked.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.compere.R;

/**
 * 性别选择页面：选中的“男”或“女”以 extra "sex" 返回给调用者。
 */
public class ImportSexActivity extends BaseActivity {
	TextView tvBack;
	RadioButton rbMan, rbWomen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importsex);
		tvBack = (TextView) findViewById(R.id.tvBack);
		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWomen = (RadioButton) findViewById(R.id.rbWomen);

		// Only the exact string 女 checks rbWomen; null, empty or any other value falls back to
		// rbMan.
		if ("女".equals(getIntent().getStringExtra("sex"))) {
			rbWomen.setChecked(true);
		} else {
			rbMan.setChecked(true);
		}

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One listener serves both buttons, and the value returned is the button's shown text, so
		// the layout labels must match what callers compare against, such as 女 above.
		View.OnClickListener sexClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("sex", ((RadioButton) v).getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		};
		rbMan.setOnClickListener(sexClick);
		rbWomen.setOnClickListener(sexClick);
	}

	/**
	 * 打开性别选择页面
	 * @param sex 默认性别（男/女）
	 * @param requestCode 返回码
	 */
	public static void OpenInputSex(Activity pContext, String sex, int requestCode) {
		Intent intent = new Intent(pContext, ImportSexActivity.class);
		intent.putExtra("sex", sex);
		pContext.startActivityForResult(intent, requestCode);
	}
}
