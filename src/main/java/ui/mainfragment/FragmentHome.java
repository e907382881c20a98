/*
 * Shows the home page in a WebView whose address is formatted from the app config's system id, the
 * installed version name and the market version, and reloads it after a login broadcast.
 * onCreateView builds that address and wires a back label whose action depends on which marker the
 * current page URL contains. It also wires a help label, a progress bar fed by the chrome client,
 * a download listener, and a URL client that sends a fixed set of schemes to other apps and keeps
 * other pages in the WebView. The login receiver registered at the end of onCreateView is
 * unregistered in onDestroy, and it rewrites the shared mainUrl field.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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

import app.commclass.AppConstants;
import app.commclass.BackKeyFragment;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.compere.ShowNewsActivity;

public class FragmentHome extends BackKeyFragment {

    private ProgressBar pgBar;
    /**
     * mainUrl is loaded first and is the back label's fallback target; vername is kept because
     * LoginReceiver rebuilds mainUrl after onCreateView has returned.
     */
    private String mainUrl,vername;
    private WebView wvContext;
    private TextView tvTitle,tvMenu,tvBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_html, container, false);
        GlobalApp app = GlobalApp.getGlobalApp();
        BaseAppConfig appConfig=app.GetBaseAppConfig();
        vername= CommFunClass.getAppVerName(getContext(),getContext().getPackageName());
        // The format string takes three values in this order: system id, version name, market
        // version.
        mainUrl= String.format(AppConstants.App_MainUrl,appConfig.getSysID(),vername,app.getMarketver());
        CommFunClass.ShowErrorInfo(mainUrl);
        fragmenttype="home";

        pgBar=view.findViewById(R.id.pgBar);
        tvBack=view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Markers are tested in order and the first match wins, so a URL containing both
                // ZchiItem and NewsList goes to the ZchiList page, not to mainUrl.
                String curPage=wvContext.getUrl();
                if (curPage.indexOf("ZchiItem")>-1) {
                    // ZchiItem pages lead back to the ZchiList page rather than home, so the back
                    // label stays visible.
                    String newUrl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/compere/ZchiList.html";
                    wvContext.loadUrl(newUrl);
                    tvBack.setVisibility(View.VISIBLE);
                }
                else if (curPage.indexOf("ZchiShow")>-1) {
                    String newUrl=AppConstants.App_HomePage+"indexrun.php?s=/AppSaas/compere/ZchiList.html";
                    wvContext.loadUrl(newUrl);
                    tvBack.setVisibility(View.VISIBLE);
                }
                else if (curPage.indexOf("Daystudylist") > -1) {
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
                else if (curPage.indexOf("Librarylist") > -1) {
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
                else if (curPage.indexOf("NewsList") > -1) {
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
                else if(curPage.indexOf("NewsShow")>-1){
                    // NewsShow uses WebView history instead of a fixed URL, so it returns to
                    // whichever page opened the article.
                    wvContext.goBack();
                    tvBack.setVisibility(View.VISIBLE);
                }
                else {
                    // Any page without a known marker falls back to home.
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
            }
        });
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_home));
        tvMenu = view.findViewById(R.id.tvMenu);
        Drawable helpimg = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_help);
        // Puts the help icon to the left of the label text, with no top, right or bottom drawable.
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(helpimg, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShowNewsActivity.openUrl(getActivity(), AppConstants.App_HelpUrl,"应用帮助");
            }
        });
        wvContext = (WebView) view.findViewById(R.id.wvContext);
        //支持Javascript
        wvContext.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        wvContext.getSettings().setSupportZoom(true);
        // 关闭密码保存弹出框
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() {
            // shouldOverideUrlLoading方法控制加载的网址是在自己的webview还是用手机的自带应用打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 设置下载监听
        wvContext.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,long contentLength) {
                // Only http and https download links go to an external viewer; a null link or any
                // other scheme is ignored.
                if (url == null ||!(url.startsWith("http://") || url.startsWith("https://")))
                    return;
            // 用手机浏览器打开下载连接
                startActivity(new Intent("android.intent.action.VIEW",Uri.parse(url)));
            }
        });
        //设置进度条
        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 在进度条更新的时候调用，当进度到100%的时候隐藏进度条
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                // Hides the bar once a load reports 100 percent.
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //调用外部软件
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves it to the WebView's default handling.
                if (url == null) return false;
                try {
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto://") //邮箱
                            || url.startsWith("tel://") //电话
                            || url.startsWith("tbopen://") //淘宝
                            || url.startsWith("taobao://") //淘宝
                            || url.startsWith("zhappurl://")) { //APP中转
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Pages whose URL contains LoadApp hide the back label; every other page loaded
                // here shows it.
                if (url.indexOf("LoadApp")>-1) {
                    tvBack.setVisibility(View.GONE);
                }
                else {
                    tvBack.setVisibility(View.VISIBLE);
                }
                // Loads the page in this WebView and returns true so no outside browser is opened.
                view.loadUrl(url);
                return true;
            }
        };
        wvContext.setWebViewClient(client);

        wvContext.loadUrl(mainUrl);
        //注册登录广播接收器
        loginReceiver = new LoginReceiver();
        IntentFilter logif = new IntentFilter();
        logif.addAction("android.intent.action.AppLogin");
        BaseApplication.getInstance().registerReceiver(loginReceiver, logif);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press without looking at WebView history.
        return true;
    }

    //登录后重新加载主页
    LoginReceiver loginReceiver;
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            GlobalApp app = GlobalApp.getGlobalApp();
            BaseAppConfig appConfig=app.GetBaseAppConfig();
            mainUrl= String.format(AppConstants.App_MainUrl,appConfig.getSysID(),vername,app.getMarketver());
            wvContext.loadUrl(mainUrl);
        }
    }
}
