/*
 * Hosts the home page in a WebView, with its URL built from the stored SysID and the app's version
 * name through App_MainUrl. Links that match a fixed set of app schemes are handed to outside
 * apps. Every other link loads inside the view, and its URL decides whether the back label is
 * shown. The back label maps the current URL to a parent page by substring. A broadcast receiver
 * on the app-login action rebuilds the home URL with the new SysID and reloads it.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.BackKeyFragment;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

/**
 * MainActivity的子栏：程序首页
 */
public class FragmentHome extends BackKeyFragment {
	
	private ProgressBar pgBar; // 程序进度
	private TextView tvBack; // 返回
	private TextView tvTitle; // 标题
	private WebView wvContext; // web控件
	private String mainUrl; // 内容传递页
	private String vername; // 版本号名称

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View convertView=inflater.inflate(R.layout.main_html5, container,true);
		
		// 参数初始化
		BaseAppConfig appcon=GlobalApp.getGlobalApp().GetBaseAppConfig();
		// Kept in a field because LoginReceiver reuses it when rebuilding mainUrl after a login.
		vername=CommFunClass.getAppVerName(this.getContext(), this.getContext().getPackageName());
		mainUrl=String.format(BaseConstants.App_MainUrl,appcon.getSysID(),vername);
		fragmenttype="home";
		
		// 得到控件
		pgBar=(ProgressBar) convertView.findViewById(R.id.pgBar);
		tvBack=(TextView) convertView.findViewById(R.id.tvBack);
		tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_title_home));
		wvContext=(WebView) convertView.findViewById(R.id.wvContext);
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setBuiltInZoomControls(true);
		
		// 界面webview使用自己控件打开
		wvContext.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// 下载链接交给外部程序打开
		wvContext.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,String contentDisposition,String mimetype, long contentLength) {
				// Only http and https links go to an outside app; other downloads are ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				}
			}
		});
		
		wvContext.setWebChromeClient(new WebChromeClient() {
			// Progress below 5 is shown as 4 so the bar never looks empty; for example 0 becomes 4
			// and 37 stays 37. At 100 the bar is hidden.
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress < 5){
					pgBar.setProgress(4);
				}else {
					pgBar.setProgress(newProgress);
				}
				if (newProgress == 100)
					pgBar.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
		
		// 特定协议调用外部程序，其余在本控件内打开
		WebViewClient webViewClient=new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				boolean bReturn=false;
				// Returning false lets the WebView load the URL itself.
				if (url == null) return false;
				try {
					// These schemes open through ACTION_VIEW in whatever app claims them; if
					// startActivity throws, false is returned and the WebView tries the URL
					// itself.
					if (url.startsWith("weixin://") || url.startsWith("aliplays://")
						 || url.startsWith("tmast://") || url.startsWith("mailto://")
						 || url.startsWith("tel://") || url.startsWith("tbopen://")
						 || url.startsWith("taobao://") || url.startsWith("zhappurl://")) {
						Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				bReturn=true;
				// A URL containing LoadApp hides the back label; any other in-view link shows it.
				if (url.indexOf("LoadApp")>-1){
					tvBack.setVisibility(View.GONE);
				}else{
					tvBack.setVisibility(View.VISIBLE);
				}
				wv.loadUrl(url);
				return bReturn;
			}
		};
		
		// A WebView keeps one client, so this replaces the client set above, and all later link
		// handling goes through the scheme check.
		wvContext.setWebViewClient(webViewClient);
		wvContext.loadUrl(mainUrl);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first matching substring wins. Chapter play and
				// chapter content pages go to the chapter list, and the chapter list goes to the
				// book list. List pages return to mainUrl with the label hidden, while news and
				// point-purchase pages step back in history. For example, a URL ending in
				// Rbook/ChapterList.html loads BookList.html and keeps the label visible.
				String url=wvContext.getUrl();
				// 章节播放页
				if (url.indexOf("ReadChapter")>-1){
					String backurl=BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Rbook/ChapterList.html";
					wvContext.loadUrl(backurl);
					tvBack.setVisibility(View.VISIBLE);
					return;
				}
	
				// 章节内容页
				if (url.indexOf("ShowChapter")>-1){
					String backurl=BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Rbook/ChapterList.html";
					wvContext.loadUrl(backurl);
					tvBack.setVisibility(View.VISIBLE);
					return;
				}
				
				// 图书章节页
				if (url.indexOf("ChapterList")>-1){
					String backurl=BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Rbook/BookList.html";
					wvContext.loadUrl(backurl);
					tvBack.setVisibility(View.VISIBLE);
					return;
				}
				
				// 图书列表
				if (url.indexOf("BookList")>-1){
					wvContext.loadUrl(mainUrl);
					tvBack.setVisibility(View.GONE);
					return;
				}
				
				// 每日一读列表
				if (url.indexOf("Daystudylist")>-1){
					wvContext.loadUrl(mainUrl);
					tvBack.setVisibility(View.GONE);
					return;
				}
	
				// 图书馆列表
				if (url.indexOf("Librarylist")>-1){
					wvContext.loadUrl(mainUrl);
					tvBack.setVisibility(View.GONE);
					return;
				}
				
				// 新闻列表
				if (url.indexOf("NewsList")>-1){
					wvContext.loadUrl(mainUrl);
					tvBack.setVisibility(View.GONE);
					return;
				}
				
				// 新闻查看页
				if (url.indexOf("ShowNews")>-1){
					wvContext.goBack();
					tvBack.setVisibility(View.VISIBLE);
					return;
				}
				
				// 手机购买积分界面
				if (url.indexOf("AppBuyIntegral")>-1){
					wvContext.goBack();
					tvBack.setVisibility(View.VISIBLE);
					return;
				}
				
				// 除特定的界面外，所有的界面都返回主页
				wvContext.loadUrl(mainUrl);
				tvBack.setVisibility(View.GONE);
			}
		});
		
		// 接收用户登录广播
		loginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.AppLogin"); 
		BaseApplication.getInstance().registerReceiver(loginReceiver, filter);
		return convertView;
	}

	// 栏目回退事件
	@Override
	public boolean onBackPressed() {
		// Always returns true without touching the web view's history.
		return true;
	}
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
	    BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }
	
	// 接收广播的广播接收者
	LoginReceiver loginReceiver;
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds mainUrl with the SysID stored after login, so later back presses also
			// return to the new home page.
			BaseAppConfig appcon=GlobalApp.getGlobalApp().GetBaseAppConfig();
			mainUrl=String.format(BaseConstants.App_MainUrl,appcon.getSysID(),vername);
			wvContext.loadUrl(mainUrl);
		}
	}
}
