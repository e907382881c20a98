/*
 * Shows a payment web page in a WebView and, after the user taps a confirm button, asks the server
 * whether the user's rank was raised. onCreate reads the URL and title from the intent extras that
 * openUrl sets. It then wires the back label, the WebView clients and the download listener, and
 * loads the page with a Referer header. The button becomes visible only after a five-second delay;
 * tapping it runs getUserRank on a background thread, which posts a result code and the reply body
 * to getUserRankhandler. That handler's callback parses the XML reply, stores rank "1" or "2" in
 * the application object, shows a toast and closes the activity.
 */
package ui.baseform;

import android.annotation.SuppressLint;
import android.app.Activity;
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

//充值页面
@SuppressLint("SetJavaScriptEnabled")
public class H5payActivity extends BaseActivity {
  private WebView wvContext;
  private ProgressBar pgBar;
  private TextView tvBack;
  private Button btnLogin;
  
  /**
   * Assigned in onCreate before the button's click listener is attached, so the worker thread in
   * getUserRank always finds it set; it carries the server reply from that thread back to the
   * callback below.
   */
  HttpHandler getUserRankhandler=null; 
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.baseform_h5pay);
    pgBar=(ProgressBar) this.findViewById(R.id.pgBar);
    String openurl=this.getIntent().getStringExtra("openurl");
    String opentitle=this.getIntent().getStringExtra("opentitle");
    tvBack=(TextView) this.findViewById(R.id.tvBack);
    tvBack.setOnClickListener(new View.OnClickListener(){

      public void onClick(View v)
      {
        H5payActivity.this.finish();
      }
      
    });
    tvBack.setText(opentitle);
    
    //用户点击，判断服务端的用户级别是否提升了
    getUserRankhandler=new HttpHandler(new HandlerCallback()
    {
      @Override
      public void mHandlerSuccess(Object obj, int returnCode)
      {
        try
        {
           XmlGetReturn returnXML=new XmlGetReturn();
           // The reply string is turned back into a byte stream because XmlUtils.streamText2Model
           // reads from an InputStream and fills the fields of returnXML.
           ByteArrayInputStream is=new ByteArrayInputStream(obj.toString().getBytes());
           XmlUtils.streamText2Model(is, returnXML);
           if (returnXML == null)
                return;

           // A Return value of "1" means the rank was not raised; any other value counts as
           // success. In both branches the stored rank is overwritten and the activity closes, so
           // each tap ends this screen with one result.
           if(returnXML.Return.equals("1"))
           {//用户等级没有提升
            CommFunClass.showLongToast("购买会员失败，重新购买。");
            
            BaseApplication.getInstance().SaveUserRank("1");
            H5payActivity.this.finish();
            
           }else
           {//用户级别提升了
            CommFunClass.showLongToast("购买会员成功，重新打开APP，就可以使用了。");
            
            BaseApplication.getInstance().SaveUserRank("2");
            H5payActivity.this.finish();
           }
           
          
        } catch (Exception e)
        {
          e.printStackTrace();
        }        
      }

      @Override
      public void mHandlerFair(boolean ifHideProgress)
      {      }
      
    });
    
    btnLogin=(Button) this.findViewById(R.id.btnLogin);
    btnLogin.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v)
      {
        getUserRank();
      }
    });
    wvContext=(WebView) this.findViewById(R.id.wvContext);
    wvContext.getSettings().setJavaScriptEnabled(true);
    wvContext.getSettings().setSupportZoom(true);
    wvContext.getSettings().setBuiltInZoomControls(true);
    //链接仍在 webview 内打开，而不是调起网页浏览器打开。
    wvContext.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        view.loadUrl(url);
         return true;
      }
    });
    
    // add DownloadListener
    wvContext.setDownloadListener(new DownloadListener()
    {
      @Override
      public void onDownloadStart(String url, String userAgent,
          String contentDisposition, String mimetype, long contentLength)
      {
        // Only http and https downloads are handed to an outside viewer through ACTION_VIEW; any
        // other scheme is ignored and nothing happens.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
        {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          H5payActivity.this.startActivity(intent);
        }
      }
    });
    
        
    wvContext.setWebChromeClient(new WebChromeClient()
    {
      public void onProgressChanged(WebView view, int newProgress)
      {
        // Values below 5 are raised to 4 so a sliver of bar shows from the start: progress 0
        // displays 4, while 37 displays 37. At 100 the bar is hidden, and nothing in this class
        // makes it visible again.
        if(newProgress<5)
        {
          pgBar.setProgress(4);
        }
        else
          pgBar.setProgress(newProgress);
        if(newProgress==100)
          pgBar.setVisibility(View.GONE);
        super.onProgressChanged(view, newProgress);
      }
    });
    
    WebViewClient wvClient = new  WebViewClient(){
      public boolean shouldOverrideUrlLoading(WebView wv, String url) {
        boolean iReturn=false;
        if(url==null)
          return false;
        
        try {
           // URLs with these app schemes are passed to whichever installed app handles them. If no
           // app does, startActivity throws, the catch returns false and the WebView tries the URL
           // itself.
           if (url.startsWith("weixin://") || url.startsWith("aliplays://")
               || url.startsWith("tmast://") || url.startsWith("mailto://")
               || url.startsWith("tel://") || url.startsWith("taobao://")
               || url.startsWith("zhappurl://")) 
           {
             // 如果是微信支付等外部协议，拉起对应应用
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              H5payActivity.this.startActivity(intent);
              return true;
          }
        } 
          catch(Exception e)
        {
          return false;
        }
           // Every other URL is loaded inside the WebView with the app home page as Referer, the
           // same header used for the first load, so each navigation sends the same value.
           Map<String, String> map = new HashMap<String, String>();
           map.put("Referer", BaseConstants.App_HomePage);
        wv.loadUrl(url,map);
        iReturn=true;
        return iReturn;
      }
    };
    wvContext.setWebViewClient(wvClient);
    
        
    Map<String, String> map = new HashMap<String, String>();
    map.put("Referer", BaseConstants.App_HomePage);
    wvContext.loadUrl(openurl,map);
    
    //延迟显示按钮
    Handler dHandler=new Handler();
    // Delay is 5000 ms; until then the button that triggers the rank check is not shown.
    dHandler.postDelayed(new Runnable()
    {
      public void run()
      {
        btnLogin.setVisibility(View.VISIBLE);
      }
    },5000);   
  }
  
  /**
   * Back always closes the activity rather than stepping back through WebView history; every other
   * key returns false without calling the superclass.
   */
  public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent)
  {
    boolean result = false;
    switch (iKeyCode)
    {
      case KeyEvent.KEYCODE_BACK :
        H5payActivity.this.finish();
        result = true;        
        break;
    }    
    return result;
  }

   

  
  /**
   *  用户点击执行，判断服务端的用户级别是否提升了。
   */
  private void getUserRank()
  {
    new Thread()
    {
      public void run()
      {
        String sReturnJson=null;
        int iReturnCode=0;

        try
        {
          // Result codes are 1 for a 200 reply with its body, -4 for any other status, -1 when the
          // cached network state is offline, and -3 for any exception. sReturnJson stays null
          // unless the code is 1.
          if (NetworkUtils.getCacheNetState())
          {
            BaseAppConfig appcon=BaseApplication.getInstance().GetBaseAppConfig();
            Map<String, String> mapPost = new HashMap<String, String>();
            mapPost.put("UserID",appcon.getSysID());

            // The UserID, taken from the app config's system ID, is packed by getHttpRequestXML
            // into the URL path rather than into a POST body.
            String urlstr = BaseConstants.App_AppItfUrl + "Main/getUserRank"
                + "/" + CommFunClass.getHttpRequestXML(mapPost);
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Only the read timeout is set, at 5000 ms.
            conn.setReadTimeout(5000);

            if (conn.getResponseCode() == 200)
            {
              InputStream inputStream = conn.getInputStream();
              sReturnJson = CommFunClass.getUTF8String(inputStream);
              iReturnCode = 1;
            } else
              iReturnCode = -4;
          } else
            iReturnCode = -1;

        } catch (Exception e)
        {
          iReturnCode = -3;
          e.printStackTrace();
        }

        // The message is sent on every path, failures included, so the handler always receives a
        // code; HttpHandler decides which callback runs for each code.
        Message httpMessage = H5payActivity.this.getUserRankhandler.obtainMessage();
        httpMessage.what = iReturnCode;
        httpMessage.obj = sReturnJson;
        H5payActivity.this.getUserRankhandler.sendMessage(httpMessage);      
      }
    }.start();
  }
  
  /**
   * Lets other activities open this screen; pUrl and pTitle become the "openurl" and "opentitle"
   * extras that onCreate reads.
   */
  public static void openUrl(Activity pContext,String pUrl,String pTitle)
  {
    Intent intent = new Intent(pContext, H5payActivity.class);   
    intent.putExtra("openurl", pUrl);
    intent.putExtra("opentitle", pTitle);
    pContext.startActivity(intent);
  }

 
}
