/*
 * Opens a payment web page for buying points inside a WebView and lets the user check the
 * resulting balance afterwards. onCreate reads the member number and amount from the launching
 * URI, builds the page URL and loads it with a Referer header. Links with app schemes are handed
 * to the system, while other links stay in the WebView. A check button appears after five seconds.
 * Tapping it runs a background POST whose result code and body go to the HttpHandler, which parses
 * the reply, shows the balance in a toast and closes the screen.
 */
package ui.baseform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") 
public class BuyintegralActivity extends BaseActivity{
	private ProgressBar pgBar;
	private WebView  wvContext;
	private Button btnLogin;
    private TextView  tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_h5pay);
		pgBar=(ProgressBar)this.findViewById(R.id.pgBar);
		Uri uri = getIntent().getData();
		String MemberNo = uri.getQueryParameter("memberno");
		String BuyValue = uri.getQueryParameter("buyvalue");
		// The amount is multiplied by 100 before formatting, so buyvalue 5 becomes "500". A
		// non-numeric value makes parseInt throw here.
		final String openurl=String.format(BaseConstants.App_WxBuyIntegralUrl, MemberNo,String.valueOf(100*Integer.parseInt(BuyValue)));
		final String opentitle="购买积分";
		
    	tvBack=(TextView) this.findViewById(R.id.tvBack);
    	tvBack.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { 
    			BuyintegralActivity.this.finish();
    		} 
    	}); 
    	tvBack.setText(opentitle);
    	
    	
		getUserIntegralhandler=new HttpHandler(new HandlerCallback() { 
			public void mHandlerSuccess(Object obj, int returnCode){
				try{
					XmlGetReturn returnXML = new XmlGetReturn(); //返回的信息
					// The reply text is turned back into bytes in the platform default charset and
					// parsed into returnXML. Its Return field is shown as the current points.
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes()); 
					XmlUtils.streamText2Model(is, returnXML); 
					if (returnXML!=null){
						CommFunClass.showLongToast("现在你的积分是："+returnXML.Return);
					}
					// The screen closes once parsing finishes, whether or not a value was shown. A
					// parse exception skips the close and is only logged.
					BuyintegralActivity.this.finish();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			public void mHandlerFair(boolean ifHideProgress){} 
		});
    	btnLogin=(Button)BuyintegralActivity.this.findViewById(R.id.btnLogin);
    	btnLogin.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
    			getUserIntegral();
    		}});
		
		wvContext=(WebView)this.findViewById(R.id.wvContext);
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setBuiltInZoomControls(true);

		// This client is replaced by the one set further down, so only that later client's URL
		// handling is in effect.
		wvContext.setWebViewClient(new WebViewClient() { 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                     view.loadUrl(url);
                     return true;
            }
        });
		wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are passed to the system viewer; null and every
                // other scheme are ignored.
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        wvContext.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// Progress below 5 is drawn as 4 so the bar never looks empty. For example, 2
            	// shows 4, 37 shows 37, and 100 also hides the bar.
            	if (newProgress < 5){
            		pgBar.setProgress(4);
            	}
            	else{
            		pgBar.setProgress(newProgress);
            	}
	            if (newProgress == 100) {
	            	pgBar.setVisibility(View.GONE);
	            }
	            super.onProgressChanged(view, newProgress);
            }
        }); 

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    // URLs with the listed app schemes open in an external activity. Everything
                    // else is reloaded in this WebView with the home page as Referer, and true
                    // marks the load as handled. If starting the activity fails, false is returned
                    // so the WebView loads the URL itself.
                    boolean ret = false;
                    if (url != null){
                    	try{
	                        if (url.startsWith("weixin://") || 
	                               url.startsWith("aliplays://") ||
	                               url.startsWith("tmast://") ||
	                               url.startsWith("mailto://")||
	                               url.startsWith("tel://") ||
	                               url.startsWith("taobao://") ||
	                               url.startsWith("zhappurl://")
	                               ) {
	                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                            startActivity(intent);
	                            return true;
	                    	}
                    	}
                    	catch(Exception e){
                    		return ret;
                    	}
                    	Map<String, String> extraHeaders = new HashMap<String, String>(); 
                    	extraHeaders.put("Referer", BaseConstants.App_HomePage);
                        wv.loadUrl(url,extraHeaders);
                        ret = true;
                    }
                    return ret;
            }
        };       
        wvContext.setWebViewClient(webViewClient);
        Map<String, String> extraHeaders = new HashMap<String, String>(); 
    	extraHeaders.put("Referer", BaseConstants.App_HomePage);
        wvContext.loadUrl(openurl,extraHeaders);
        
        // The balance-check button becomes visible only five seconds after the page starts
        // loading.
        new Handler().postDelayed(new Runnable(){
        	public void run(){
        		btnLogin.setVisibility(View.VISIBLE);
        	}
        }, 5000);
	}
	
	HttpHandler getUserIntegralhandler=null;
	/**
	 * 获取当前用户积分
	 */
	private void getUserIntegral(){
		// Runs off the UI thread, and every path ends with one message to the handler. Its what is
		// 1 on HTTP 200, -4 on any other status, -1 with no network and -3 on any exception. Its
		// obj is the response body, or null.
		new Thread(){
			public void run(){  
				InputStream inputStream = null;
				String inputStr = null;
				int iReturnCode;
	    		try{  
	    			if (NetworkUtils.getCacheNetState()){
	    				BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();
				        Map<String,String> mapPost = new HashMap<String,String>();
						String strPost;
						mapPost.put("UserID", appcon.getSysID());
						// The user id is encoded into a request string appended to the URL path;
						// the POST itself writes no body.
						strPost = CommFunClass.getHttpRequestXML(mapPost);  
						String urlstr=BaseConstants.App_AppItfUrl+"Main/getUserWealth/"+strPost;
				    	URL url = new URL(urlstr);
				    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
				    	conn.setRequestMethod("POST");      
				    	// Only reading has a timeout here; connecting uses the connection's
				    	// default.
				    	conn.setReadTimeout(5 * 1000);   
				    	if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){ //判断请求码是否是200，是则服务器连接成功
				    		inputStream = conn.getInputStream(); 
				    		inputStr = CommFunClass.getUTF8String(inputStream); 
				    		iReturnCode =1;
				    	}
				    	else{
				    		iReturnCode =-4;  //有网络但不能连接上网站
				    	}
	    			}
	    			else{
	    				iReturnCode =-1; //没有网络
	    			}
	    		}
	    		catch(Exception e){
	    			iReturnCode =-3;  //其它网络错误
	    			e.printStackTrace();
	    		} 
	    		Message httpMessage = getUserIntegralhandler.obtainMessage();
	    		httpMessage.what = iReturnCode ;
	    		httpMessage.obj =inputStr;
	    		getUserIntegralhandler.sendMessage(httpMessage);
			}
		}.start();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = false;
			// Back finishes the activity and consumes the key; every other key returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				BuyintegralActivity.this.finish();
				ret = true;
	        }
			return ret;
	}
}
