/*
 * Displays a book's web pages in a WebView for the book id carried in the launching intent's data
 * URI. onCreate finds the views, builds the start URL from the configured system id and that book
 * id, then sets up the back label and the WebView and loads the URL with a Referer header. The
 * back label steps from chapter or reading pages up to the book list, while the hardware back key
 * closes the activity at once.
 */
package ui.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import java.util.HashMap;
import java.util.Map;

public class AppBookActivity extends BaseActivity {
    private ProgressBar pgBar;
    private TextView tvBack;
    private TextView tvTitle;
    private WebView wvContext;
    
	/**
	 * Set in initData. It is loaded at the end of initClick, and the back handler uses it when the
	 * WebView reports no URL.
	 */
	private String mainurl;
	private String bookid;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_appcourse);

		// initData writes into tvTitle, so the views must be found first. initClick loads mainurl,
		// so initData must run before it.
		initView();
		initData();
		initClick();
	}
	


	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back finishes the activity without walking the WebView history. Other keys return false
		// and stay unconsumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
		    //此之间为在此键下进行的操作 			
            finish();
			return true; 
		} else { 
			return false; 
		} 
	} 		
	

	private void initView()
	{
		pgBar = (ProgressBar)findViewById(R.id.pgBar);
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		wvContext = (WebView)findViewById(R.id.wvContext);		
	}

	private void initClick()
	{
		// The current URL is matched in order. BookList closes the activity, ChapterList or
		// ReadChapter load the book list, and anything else goes back one page. A URL containing
		// both BookList and ChapterList closes the activity, because the first test wins.
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否返回首页
				String cururl=wvContext.getUrl();
				// A null URL is replaced by the start page, so the indexOf calls below never run
				// on null.
				if(cururl==null) cururl=mainurl;
				CommFunClass.ShowErrorInfo(cururl);
				
				if(cururl.indexOf("BookList")>-1)
				{
		            finish();
				}else if(cururl.indexOf("ChapterList")>-1)
				{
					//章节目录
		        	String murl=AppConstants.App_HomePage+"indexrun.php?s=/AppCom/Rbook/BookList.html";

		            wvContext.loadUrl(murl);	
		            tvBack.setVisibility(View.VISIBLE);										
				}else if(cururl.indexOf("ReadChapter")>-1)
				{
					//阅读页面
		        	String murl=AppConstants.App_HomePage+"indexrun.php?s=/AppCom/Rbook/BookList.html";

		            wvContext.loadUrl(murl);	
		            tvBack.setVisibility(View.VISIBLE);											
				}else{
					wvContext.goBack();
				}
				
			}
		});
		
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setBuiltInZoomControls(true);
		wvContext.getSettings().setSavePassword(false);

		wvContext.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               view.loadUrl(url);                                             
               return true;
            }
        });
		
		wvContext.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            	// Downloads are handed to an outside viewer only for http and https URLs; null or
            	// any other scheme is ignored.
            	if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
    				return;
    			}
            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
        });
		
		wvContext.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 5 is drawn as 4. For example, 2 shows 4, 37 shows 37, and 100
				// shows 100 and then hides the bar.
				if(newProgress<5)
				{
					pgBar.setProgress(4);
				}else{
					pgBar.setProgress(newProgress);
				}
				if(newProgress==100)
				{
					pgBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}			
			
		});
		// A WebView holds a single WebViewClient, so installing this one replaces the client set
		// above. Link clicks follow the rules here.
		WebViewClient wvc = new WebViewClient() { 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			    
		        Map<String, String> extraHeaders = new HashMap<String, String>();
		        extraHeaders.put("Referer",AppConstants.App_HomePage);
				if (url==null)
				{
					return false;
				}
				
				try { 
					// The listed app schemes go to ACTION_VIEW. If startActivity throws, such as
					// ActivityNotFoundException when no app matches, the catch returns false and
					// the WebView loads the URL itself.
					if (url.startsWith("weixin://") 
							|| url.startsWith("aliplays://") 
							|| url.startsWith("tmast://")
							|| url.startsWith("mailto://")
							|| url.startsWith("tel://")
							|| url.startsWith("taobao://")
							|| url.startsWith("zhappurl://")							
					) { 
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 						
						startActivity(intent);
						return true;
					}  

				} catch (Exception e) { 
					return false; 
				} 					
				
				// Any other URL is reloaded by hand so that it carries the Referer header.
				// Returning true stops the WebView's own load.
				view.loadUrl(url,extraHeaders);
				return true; 
			} 
		}; 
		wvContext.setWebViewClient(wvc); 	
		
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer",AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl,extraHeaders);
	}
	
	private void initData(){
		Intent intent = getIntent();
		
		// The activity must be started with a data URI, because getData() is null otherwise and
		// this line throws.
		bookid=intent.getData().getQueryParameter("bookid");
		
		BaseAppConfig baseConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();
		
		mainurl=String.format(AppConstants.App_BookUrl, baseConfig.getSysID(),bookid);
		tvTitle.setText("小说");
	}
    


}
