/*
 * Displays the daily-study list page in a WebView and routes taps on its links. onCreate finds the
 * views, sets the back label to close the activity, sets the title and loads the fixed list URL
 * with a Referer header, then configures the WebView. Listed app schemes open at once through
 * ACTION_VIEW. zhappurl links are sent to the article screen, the tongue-twister screen or
 * ACTION_VIEW, at most once per second. All other links reload in place with the Referer header.
 */
package ui.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import java.util.HashMap;
import java.util.Map;

public class DaystudyListActivity extends BaseActivity {
    private ProgressBar pgBar;
    private TextView tvBack;
    private TextView tvTitle;
    private WebView wvContext;
    
    private String mainurl;    
	/**
	 * Time in milliseconds of the last zhappurl launch. Starting at 0 lets the first tap always
	 * pass the one-second check.
	 */
	private long openActivity=0L;
	private int openActivity_Timeout=1000;	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langdu_daystudylist);
        
        // initData already loads the start URL before initWebView installs the clients and
        // settings.
        initView();
        initClick();
        initData();
        initWebView();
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
                // The back label always closes the activity, whatever page the WebView is showing.
                finish();
            }
        });
    }

    private void initData()
    {
    	// A fixed page under the app home page, with no user or id parameters.
    	mainurl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/Compere/Daystudylist.html";
    	tvTitle.setText(getText(R.string.from_langdu_tuijing));
		      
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
        			// These schemes open directly with no time check. A throw from startActivity
        			// goes to the catch, which returns false and lets the WebView try the URL.
        			if (url.startsWith("weixin://") 
        					|| url.startsWith("aliplays://") 
        					|| url.startsWith("tmast://")
        					|| url.startsWith("mailto://")
        					|| url.startsWith("tel://")
        					|| url.startsWith("taobao://")							
        			) { 
        			    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        		        startActivity(intent); 
        				return true; 
        			} else if (url.startsWith("zhappurl://")) {
	                	//防止多次打开
						if (System.currentTimeMillis()-openActivity>openActivity_Timeout)
			        	{
		                	// zhappurl links are dispatched on a substring.
		                	// compere_playarticle.com is tested before compere_playtongue.com, so
		                	// a URL containing both goes to the article screen. Any other zhappurl
		                	// goes to ACTION_VIEW.
		                	if (url.indexOf("compere_playarticle.com")>-1)
		                	{
		                		//课文
		                    	String pId=CommFunClass.readValueFromUrlStrByParamName(url,"pid");	                    	
		                    	// pid and ptype are read as named parameters out of the tapped URL
		                    	// and passed on unchanged.
		                    	String pType=CommFunClass.readValueFromUrlStrByParamName(url,"ptype");
		                        StudyArticleNewActivity.openStudyArticle(DaystudyListActivity.this,pId,pType);
		                    }else if (url.indexOf("compere_playtongue.com")>-1)
		                	{
		                		//绕口令
		                    	String pId=CommFunClass.readValueFromUrlStrByParamName(url,"pid");	                    	
		                    	String pType=CommFunClass.readValueFromUrlStrByParamName(url,"ptype");
		                        StudyTongueNewActivity.openStudyTongue(DaystudyListActivity.this,pId,pType);
		                	}else{
		                		//其它处理
		                		Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		                		startActivity(intent);
			                	        
		                	}
		                	
		                	// The timer is stored after any of the three branches. For example,
		                	// taps at 3000 and 3900 launch once, because 900 is not greater than
		                	// 1000, and both return true.
		                	openActivity=System.currentTimeMillis();
			            }
	                	
        				return true; 
        			} 					
        			

	                
        		} catch (Exception e) { 
        			return false; 
        		} 	                
                
                // Other links are reloaded with the Referer header. Returning true stops the
                // WebView's own load of the same URL.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer",AppConstants.App_HomePage);
                wvContext.loadUrl(url,extraHeaders);
                return true;
            }
        });
		
		wvContext.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            	// Only https download URLs are handed to ACTION_VIEW.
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


}
