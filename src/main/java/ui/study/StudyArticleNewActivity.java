/*
 * Shows one study article, picked by an id and a type, in a WebView and chains runtime permission
 * requests for reading it aloud. The id and type come from intent extras or from the query of a
 * link that opened the activity. A locally stored record for that pair supplies the page URL.
 * Otherwise a background thread fetches XML from the server, and the main-thread handler parses it
 * into testXML, stores it and loads the URL. A separate thread reports the view to the server, and
 * the read-aloud button passes the same id and type to TestArticleNewActivity.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StudyArticleNewActivity extends BaseActivity{
    private TextView tvBack, tvTitle;
    private WebView wvContext;
    private ImageTextButton btnLangduShow;
    private ProgressBar pgBar;
    /**
     * Filled either from the database in initData or in place by the XML parser in the HTTP
     * handler; its ToUrl is the page the WebView loads.
     */
    XmlTestList testXML = new XmlTestList();
    /**
     * Database helper obtained as a singleton in onCreate; initData checks and reads it, and the
     * success callback writes to it.
     */
    TestlistDBUtil TestDB;
    String testId="", testType="";


    /*申请权限*/
    String getShowPermission="";
    /**
     * Receives results from PermissionNewUtils for request codes 10, 20 and 30, with the activity
     * in msg.obj.
     */
    Handler setPermissionHandler = new Handler() {
        public void handleMessage(Message msg) {
            Activity mActivity = (Activity)msg.obj;
            Boolean isGoto =false;
            Integer intRequestCode =0;

            // An even what is the request code itself; an odd what means code what-1 with a flag
            // to move on, so 11 continues after code 10 and 21 after code 20.
            if(msg.what%2==0){
                isGoto =false;
                intRequestCode =msg.what;
            }else{
                isGoto =true;
                intRequestCode =msg.what -1;
            }
            // Moving on from 10 requests 20, and from 20 requests 30; after 30 the chain ends.
            if(isGoto){
                if(intRequestCode==10){
                    PermissionNewUtils.settingPermissionNew(mActivity, 20,setPermissionHandler);
                }else if(intRequestCode==20){
                    PermissionNewUtils.settingPermissionNew(mActivity, 30,setPermissionHandler);
                }
            }else{
                if(intRequestCode==10){
                    getShowPermission ="<strong>获取录音权限说明</strong>：朗读推荐的美文，需要使用麦克风录音权限。";
                }else if(intRequestCode==20){
                    getShowPermission ="<strong>获取读取权限说明</strong>：推荐的美文朗读，需要读取朗读的音频文件。";
                }else if(intRequestCode==30){
                    getShowPermission ="<strong>获取存储权限说明</strong>：推荐的美文朗读，需要缓存朗读的音频文件。";
                }

                LinearLayout layoutPermission =(LinearLayout)StudyArticleNewActivity.this.findViewById(R.id.layoutPermission);
                TextView tvShowMsg =(TextView)StudyArticleNewActivity.this.findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }

        };
    };

    /**
     * Posted from onRequestPermissionsResult so the panel reflects the latest getShowPermission.
     */
    Runnable updatePermissions = new Runnable() {
        public void run() {
            LinearLayout layoutPermission =(LinearLayout)StudyArticleNewActivity.this.findViewById(R.id.layoutPermission);
            TextView tvShowMsg =(TextView)StudyArticleNewActivity.this.findViewById(R.id.tvShowMsg);

            if(CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);
            }else{
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }

        }
    };
    /**
     * Continues the same 10 → 20 → 30 chain when the user grants, and only the first permission
     * and first result are inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 请求被取消时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String callPermission =permissions[0];

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Granting 10 asks for 20 and granting 20 asks for 30; granting 30 or any other code
            // clears the text so the panel is hidden.
            if(requestCode==10){
                PermissionNewUtils.settingPermissionNew(this, 20,setPermissionHandler);
            }else if(requestCode==20){
                PermissionNewUtils.settingPermissionNew(this, 30,setPermissionHandler);
            }else{
                getShowPermission ="";
            }

        } else {
            // On denial the text points to the settings page for the matching permission; any
            // other permission keeps the previous text.
            if (callPermission.equals(Manifest.permission.RECORD_AUDIO)){
                getShowPermission ="<strong>录音权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if (callPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>读取音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if (callPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                getShowPermission ="<strong>存储音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
       }
        // Runs on the main thread one second later, so the panel updates after the permission
        // dialog has gone.
        new Handler().postDelayed(updatePermissions, 1000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with code 10, whose results arrive through
        // setPermissionHandler and onRequestPermissionsResult.
        PermissionNewUtils.settingPermissionNew(this, 10,setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_articlenew);
        TestDB =TestlistDBUtil.getInstance(this);
        initView();
        initClick();
        initWebview();
        // The HTTP handler has to exist before initData, which may start the fetch thread that
        // posts to it.
        initHandler();
        initData();

        // Runs after initData so the view count is sent with the resolved id and type.
        AddRead(testId,testType);
    }

    private void initView() {
        pgBar = (ProgressBar) findViewById(R.id.pgBar);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        btnLangduShow =(ImageTextButton)findViewById(R.id.btnLangduShow);
        wvContext =(WebView)findViewById(R.id.wvContext);
    }


    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnLangduShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the resolved id and type on, so the read-aloud screen works on the same
                // article.
                Intent intent = new Intent(StudyArticleNewActivity.this, TestArticleNewActivity.class);
                intent.putExtra("TestId",testId);
                intent.putExtra("TestType", testType);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // 没有 pId 参数时，从外部链接的 Uri 中读取
        testId = getIntent().getStringExtra("pId");
        testType = getIntent().getStringExtra("pType");
        if(CommFunClass.IsEmpty(testId)){
            Uri uri = getIntent().getData(); //获取Intent对象传递过来的数据
            // Falls back to the pid and ptype query parameters of the link in the launching
            // intent.
            testId = uri.getQueryParameter("pid");
            testType = uri.getQueryParameter("ptype");
        }

        // A stored record for this id and type avoids the network fetch; the page is loaded with
        // the app home page as Referer, as in every load here.
        if(TestDB.isExist(testId,testType)){
            testXML =TestDB.getid(testId,testType);
            Map<String, String> mapHeader = new HashMap<String, String>();
            mapHeader.put("Referer", AppConstants.App_HomePage);
            wvContext.loadUrl(testXML.ToUrl, mapHeader);
        }else{
            initTestInfo();
        }

    }

    private void initWebview() {
        wvContext.getSettings().setJavaScriptEnabled(true);      // 支持js
        wvContext.getSettings().setSupportZoom(true);          // 支持缩放
        wvContext.getSettings().setSavePassword(false);        // 不保存密码
        wvContext.getSettings().setBuiltInZoomControls(true);  // 设置此属性，可任意比例缩放

        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads only leave the app for https URLs, handed to whatever app handles
                // ACTION_VIEW; other downloads are ignored.
                if (url != null && url.startsWith("https://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        wvContext.setWebChromeClient(new WebChromeClient() {
                                          public void onProgressChanged(WebView view, int progress) {
                                              // Progress below 5 is shown as 4 so some bar is
                                              // visible at the start, e.g. 2 shows 4 and 37 shows
                                              // 37.
                                              if (progress < 5) {
                                                  pgBar.setProgress(4);
                                              } else {
                                                  pgBar.setProgress(progress);
                                              }

                                              // The bar is hidden once loading completes and is
                                              // not shown again for later pages.
                                              if (progress == 100) {
                                                  pgBar.setVisibility(View.GONE);
                                              }
                                              super.onProgressChanged(view, progress);
                                          }
                                      }
        );

        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // url 为空时不拦截
                if (url == null) {
                    return false;
                }
                try {
                    // 第三方应用 scheme 开头的链接交给系统打开
                    if (url.startsWith("weixin://") //微信  
                            || url.startsWith("aliplays://") //支付宝  
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto://")
                            || url.startsWith("tel://")
                            || url.startsWith("tbopen://")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")
                            ) {
                        // Listed app schemes are opened by the system instead of the WebView, and
                        // true tells the WebView not to load them itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)  
                    // When no app handles the scheme, startActivity throws and false lets the
                    // WebView try the URL.
                    return false;
                }

                //其余 url 带 Referer 在当前 WebView 中加载
                Map<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Referer", AppConstants.App_HomePage);
                // Reloading here rather than returning false is what adds the Referer header to
                // links followed inside the page.
                view.loadUrl(url, mapHeader);
                return true;
            }
        };
        wvContext.setWebViewClient(webClient);
    }
    /* Handler */
    HttpHandler getTestHandler;
    private  void initHandler() {
        // Callbacks run on the main thread, so they can touch the WebView after the fetch thread
        // finishes.
        getTestHandler = new HttpHandler(new HandlerCallback(){
            @Override
            public void mHandlerSuccess(Object resultString, int method) {
                try {
                    // The response text is turned back into bytes and parsed into the existing
                    // testXML object rather than a new one.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(resultString.toString().getBytes()),testXML);
                    if(testXML !=null ){
                        // Each "$" in the content becomes a line break, e.g. "a$b" is stored as
                        // "a\r\nb".
                        testXML.Context = testXML.Context.replace("$","\r\n");
                        // Storing the record means the next visit to this article takes the
                        // database path in initData.
                        TestDB.insert(testXML);

                        Map<String, String> mapHeader = new HashMap<String, String>();
                        mapHeader.put("Referer", AppConstants.App_HomePage);
                        wvContext.loadUrl(testXML.ToUrl, mapHeader);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failure leaves the page blank, with the progress bar still showing.
            @Override
            public void mHandlerFair(boolean isOffline) {

            }
        });

    }

    private void initTestInfo() {
        new Thread() {
            public void run() {
                String resultXML =null;
                // Result codes sent as message.what: 1 body read, -1 no network, -4 status other
                // than 200, -3 any exception; -9 is only the starting value.
                int resultCode =-9;
                try {
                    boolean netState =NetworkUtils.getCacheNetState();
                    if(netState){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("SysID", testId);

                        String myUrl ="";
                        // Type "3" uses the getTestInfo endpoint and every other type getDayStudy;
                        // both take the id as SysID in the request XML appended to the path.
                        if(testType.equals("3")){
                            myUrl = AppConstants.App_AppOprUrl + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(map);
                        }else{
                            myUrl = AppConstants.App_AppOprUrl + "Putong/getDayStudy/" + CommFunClass.getHttpRequestXML(map);
                        }
                        URL url = new URL(myUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Reads that stall for more than 5000 ms throw and end as code -3.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() ==200) {
                            InputStream outStream = conn.getInputStream();
                            resultXML = CommFunClass.getUTF8String(outStream);
                            resultCode =1;
                        }else{
                            resultCode =-4;
                        }
                    }else{
                        resultCode =-1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode =-3;
                }

                // The body, or null when none was read, goes to the main thread with the result
                // code.
                Message message =getTestHandler.obtainMessage();
                message.what =resultCode;
                message.obj =resultXML;
                getTestHandler.sendMessage(message);
            }
        }.start();
    }

    /*更新学习点击量*/
    private void AddRead(final String readid, final String readtype) {
        // Fire-and-forget: nothing is sent back to the UI and errors are only printed.
        new Thread() {
            public void run() {
                try {
                    boolean netState =NetworkUtils.getCacheNetState();
                    if(netState){
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        //获取登陆会员信息
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ReadType", readtype);
                        map.put("RelateID", readid);
                        // CreateID is the member id from the application config, so a view is
                        // recorded against the current member.
                        map.put("CreateID", appConfig.getSysID());

                        String myUrl =AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(map);
                        URL url = new URL(myUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        // Reading the response code is what sends the request; the code itself is
                        // not used.
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Launches the activity with the pId and pType extras that initData reads first.
     */
    public static void openStudyArticle(Activity mActivity,String testId,String testType){
        Intent intent =new Intent(mActivity,StudyArticleNewActivity.class);
        intent.putExtra("pId",testId);
        intent.putExtra("pType",testType);
        mActivity.startActivity(intent);
    }
}
