package ui.baseform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.compere.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页显示页面：extras openurl（网址）、opentitle（标题）。
 * zhappurl:// 链接交给APP对应页面打开（APP中转）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WeburlActivity extends BaseActivity {
	WebView wvContext;
	ProgressBar pgBar;
	TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_weburl);
		String openurl = getIntent().getStringExtra("openurl");
		String opentitle = getIntent().getStringExtra("opentitle");

		pgBar = (ProgressBar) findViewById(R.id.pgBar);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setText(opentitle);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wvContext = (WebView) findViewById(R.id.wvContext);
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setBuiltInZoomControls(true);
		wvContext.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 5 is drawn as 4 so a sliver of bar shows at once; for example, 0
				// shows 4 and 37 shows 37. At 100 the bar is hidden and is not shown again.
				pgBar.setProgress(newProgress < 5 ? 4 : newProgress);
				if (newProgress == 100)
					pgBar.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
		wvContext.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// Returning false lets the WebView deal with a null URL itself.
				if (url == null)
					return false;
				if (url.startsWith("zhappurl://")) {
					// APP中转
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Loading here instead of returning false is what keeps the Referer header on
				// followed links.
				wv.loadUrl(url, getReferer());
				return true;
			}
		});
		wvContext.loadUrl(openurl, getReferer());
	}

	/**
	 * Builds a new map on each call, holding only the Referer entry.
	 */
	private Map<String, String> getReferer() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Referer", BaseConstants.App_HomePage);
		return map;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen only when the WebView has no earlier page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && wvContext.canGoBack()) {
			wvContext.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void openUrl(Activity pContext, String pUrl, String pTitle) {
		Intent intent = new Intent(pContext, WeburlActivity.class);
		intent.putExtra("openurl", pUrl);
		intent.putExtra("opentitle", pTitle);
		pContext.startActivity(intent);
	}
}
