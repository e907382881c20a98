/*
 * Shows the caller's hint text as a page that closes on its button; showhint starts it with
 * startActivity, so nothing is returned to the caller.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.compere.R;

/**
 * 提示信息页面：显示调用者传入的说明文字，点“知道了”关闭。
 */
public class ShowHintActivity extends BaseActivity {
	TextView tvHint;
	Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_showhint);
		tvHint = (TextView) findViewById(R.id.tvHint);
		btnClose = (Button) findViewById(R.id.btnClose);
		tvHint.setText(getIntent().getStringExtra("hint"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public static void showhint(Activity pContext, String pHint) {
		Intent intent = new Intent(pContext, ShowHintActivity.class);
		intent.putExtra("hint", pHint);
		pContext.startActivity(intent);
	}
}
