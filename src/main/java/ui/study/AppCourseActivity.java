/*
 * Displays the course web page in a WebView, starting from a URL formatted with the system id and
 * market version. onCreate finds the views, builds that URL, wires the back label and loads the
 * URL with a Referer header, then configures the WebView. Listed app-scheme links are opened
 * through ACTION_VIEW, or LoginActivity is opened instead when ifLogin() is false. Repeated scheme
 * taps within one second are ignored. Every other link is reloaded in place with the Referer
 * header.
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
import com.zaldevel.baseclass.BaseApplication;
import ui.sysmgr.LoginActivity;
import com.zaldevel.compere.R;

import java.util.HashMap;
import java.util.Map;

public class AppCourseActivity extends BaseActivity {
    private ProgressBar pgBar;
    private TextView tvBack;
    private TextView tvTitle;
    private WebView wvContext;
  
	private String mainurl;
	/**
	 * Time in milliseconds of the last scheme launch. Starting at 0 lets the first tap always pass
	 * the one-second check.
	 */
	private long openActivity=0L;
	private int openActivity_Timeout=1000;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_appcourse);

		// initClick loads mainurl, so initData must set it first. The WebView callbacks are
		// attached afterwards in initWebView.
		initView();
		initData();
		initClick();
		initWebView();
	}
	


	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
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
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null URL becomes "" and so ends in finish(). A CourseRead page reloads the
				// start page, a CourseBuy page goes back one page, and anything else closes the
				// activity.
				String cururl=wvContext.getUrl();
				if(cururl==null) cururl="";
				if(cururl.indexOf("CourseRead")>-1){
					//阅读页面
					wvContext.loadUrl(mainurl);						
				}else if(cururl.indexOf("CourseBuy")>-1)
				{
			    	wvContext.goBack();	
			    	tvBack.setVisibility(View.VISIBLE);										
				}
				else{
					finish();
				}
				
			}
		});
		
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer",AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl,extraHeaders);
	}
	
	private void initWebView(){
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setSavePassword(false);
		wvContext.getSettings().setBuiltInZoomControls(true);

		wvContext.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url==null)
        		{
        			return false;
        		}
				
				try { 
					// A tap on a listed scheme returns true even while it is being ignored, so the
					// WebView never tries to load the scheme itself.
					if (url.startsWith("weixin://") 
							|| url.startsWith("aliplays://") 
							|| url.startsWith("tmast://")
							|| url.startsWith("mailto://")
							|| url.startsWith("tel://")
							|| url.startsWith("taobao://")
							|| url.startsWith("zhappurl://")							
					) {
						//防止多次打开
						if (System.currentTimeMillis()-openActivity>openActivity_Timeout)
			        	{
				            // If ifLogin() is true, the link goes to ACTION_VIEW. Otherwise
				            // LoginActivity opens.
				            if(BaseApplication.getInstance().ifLogin())
				            {
					            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				               startActivity(intent);
				            }else{
								Intent intent = new Intent(AppCourseActivity.this,LoginActivity.class);
								startActivity(intent);		            	
				            }
							// The timer is reset on both branches. For example, a tap at t=5000
							// opens and stores 5000, and a second tap at 5600 is skipped because
							// 600 is not greater than 1000.
							openActivity=System.currentTimeMillis();	                    				               
			        	}
	                    
						return true;
					}  

				} catch (Exception e) { 
					// If startActivity throws, the catch returns false and leaves the URL to the
					// WebView.
					return false; 
				} 	                
                	
                // Non-scheme links are reloaded with the Referer header, and returning true
                // cancels the default load.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer",AppConstants.App_HomePage);
                wvContext.loadUrl(url,extraHeaders);
                return true;
            }
        });
		
		wvContext.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            	// Only https download URLs are passed on to ACTION_VIEW. Null, http and other
            	// schemes are dropped.
            	if (url == null || !url.startsWith("https://")) {
    				return;
    			}
            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }
        });
		
		wvContext.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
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

	}
	
	private void initData(){
	
		GlobalApp globalapp=GlobalApp.getGlobalApp();		
		BaseAppConfig baseConfig = globalapp.GetBaseAppConfig();
		
		// App_JiaochenUrl is filled with the system id, then the market version.
		mainurl=String.format(AppConstants.App_JiaochenUrl, baseConfig.getSysID(),globalapp.getMarketver());
		tvTitle.setText("课程");
	}
    


}
