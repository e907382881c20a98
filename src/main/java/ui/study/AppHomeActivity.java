/*
 * Displays one of four study web sections, chosen by the pType extra and narrowed by pId, in a
 * WebView. openHome starts it with both extras. onCreate maps pType to a start URL and title,
 * wires the back label and loads that URL with a Referer header, then sets up the WebView. Link
 * clicks are split three ways. Listed app schemes open at once through ACTION_VIEW, zhappurl links
 * open the same way but at most once per second, and all other links reload in place with the
 * Referer header.
 */
package ui.study;

import android.app.Activity;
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
import com.zaldevel.compere.R;

import java.util.HashMap;
import java.util.Map;

public class AppHomeActivity extends BaseActivity {
    private ProgressBar pgBar;
    private TextView tvBack;
    private TextView tvTitle;
    private WebView wvContext;

	/**
	 * Section key from the intent. initData compares it against four fixed values.
	 */
	private String pType;
	private String pId;	
    
	private String mainurl;
	/**
	 * Time in milliseconds of the last zhappurl launch. Only zhappurl links consult it, and the
	 * first tap always passes because it starts at 0.
	 */
	private long openActivity=0L;
	private int openActivity_Timeout=1000;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_appcourse);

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
				// A null URL becomes "", which falls through to finish().
				String cururl=wvContext.getUrl();
				if(cururl==null) cururl="";

				// ZchiItem and ZchiShow pages both load the ZchiList page. That load carries no
				// userid, pid or Referer. NewsShow goes back one page, and any other URL closes
				// the activity.
				if(cururl.indexOf("ZchiItem")>-1){
					//稿件
					String basefilepath=AppConstants.App_HomePage;
					
		        	String murl=basefilepath+"indexrun.php?s=/AppSaas/compere/ZchiList.html";

		            wvContext.loadUrl(murl);						
				}else if(cururl.indexOf("ZchiShow")>-1)
				{
					//范文
					String basefilepath=AppConstants.App_HomePage;

			    	String murl=basefilepath+"indexrun.php?s=/AppSaas/compere/ZchiList.html";

			    	wvContext.loadUrl(murl);	
				}else if(cururl.indexOf("NewsShow")>-1)
				{
					//考试秘笈
			    	wvContext.goBack();										
				}else{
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
        			// These schemes open directly with no time check. If startActivity throws, the
        			// catch below returns false and the WebView gets the URL.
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
		                    // This runs only when more than 1000 ms have passed since the last
		                    // launch. For example, taps at 8000 and 8400 open once, because 400 is
		                    // not greater than 1000. Returning true drops the ignored tap.
		                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		                    startActivity(intent);                    

		                    openActivity=System.currentTimeMillis();
			            }
	                	
        				return true; 
        			} 	                 				
        			

        		} catch (Exception e) { 
        			return false; 
        		} 	                
        		
	                	
                // Other links are reloaded by hand so they carry the Referer header. Returning
                // true cancels the WebView's own load.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer",AppConstants.App_HomePage);
                wvContext.loadUrl(url,extraHeaders);
                return true;
            }
        });
		
		wvContext.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            	// Downloads go to ACTION_VIEW only for https URLs. Null and other schemes are
            	// ignored.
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
	
		Intent intent = getIntent();
		// Both extras come from openHome. A caller that skips it and omits pType makes the equals
		// call below throw.
		pType=intent.getStringExtra("pType");
		pId=intent.getStringExtra("pId");
		
		BaseAppConfig baseConfig =GlobalApp.getGlobalApp().GetBaseAppConfig();	
	
		// Only these four pType values set a URL and title. With any other value, mainurl stays
		// null when initClick loads it. The pinyin page takes only the system id, while the other
		// three also append pid.
		if (pType.equals("pinyin.com"))
		{
			//从拼音中进入
			mainurl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/Compere/PinyinList.html&userid="+baseConfig.getSysID();
			tvTitle.setText("拼音学习");		
		}else if (pType.equals("ZchiList.com"))
		{
			//从稿件范文中进入
			mainurl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/Compere/ZchiList.html&userid="+baseConfig.getSysID()+"&pid="+pId;
			tvTitle.setText("稿件范文");		

		}else if (pType.equals("NewsList.com"))
		{
			//从考试秘笈中进入
			mainurl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/Compere/NewsList.html&userid="+baseConfig.getSysID()+"&pid="+pId;
			tvTitle.setText("考试秘笈");			

		}else if (pType.equals("Librarylist.com"))
		{
			//从课程学习中进入
			mainurl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/Compere/Librarylist.html&userid="+baseConfig.getSysID()+"&pid="+pId;
			tvTitle.setText("课程学习");	
		}
	
		
	}
	
	
	/**
	 * Starts AppHomeActivity from the given activity, passing pType and pId as string extras that
	 * initData reads.
	 */
	public static void openHome(Activity activity,String pType,String pId)
	{
		Intent intent=new Intent(activity,AppHomeActivity.class);
		intent.putExtra("pType", pType);
		intent.putExtra("pId", pId);
		activity.startActivity(intent);					
	}

}
