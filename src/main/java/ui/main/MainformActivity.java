/*
 * Runs the app's main screen: four tabs in a TabHost, switched by separate radio buttons, plus
 * startup work that onCreate performs in a fixed order. Permissions are requested and the local
 * database is set up before the layout is inflated. A welcome screen is then launched for a
 * result, and an OK result triggers a device and usage report. Several background threads send
 * POST requests whose parameters are packed into the URL by CommFunClass.getHttpRequestXML, and
 * most ignore the reply. The version check alone passes its response back to a handler as a
 * Message. Back presses go to whichever registered fragment openFragment selects, and a badge on
 * the Myself tab follows stored warning flags on every resume.
 */
package ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import app.commclass.BackKeyFragment;
import app.commclass.BackKeyInterface;
import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.SystemStatusManager;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.pluginclass.UpdateService;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.InitDBUtil;

import im.commclass.IMSDKHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.sysmgr.WelcomeActivity;

/**
 * @ClassName: MainformActivity
 * @Description: 主窗体
 */

public class MainformActivity extends FragmentActivity implements
        BackKeyInterface {

    /**
     * Holds four tabs tagged home, study, discover and myself. initClick switches tabs by these
     * same tag strings, so renaming a tag means changing both places.
     */
    private TabHost tabHost;
    /**
     * These buttons are the visible tab bar. They are not grouped in a RadioGroup, so each click
     * listener unchecks the other three by hand to keep exactly one checked.
     */
    private RadioButton rbTabHome, rbTabStudy, rbTabDiscover, rbTabMyself;
    private LinearLayout layoutHint; // 热门提示条

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press after launch always shows the hint instead of exiting.
     */
    long firstTime = 0; // 首次点击退出的时间
    /**
     * Chooses which fragment onBackPressed consults. The Home listener sets 1 and the other three
     * tab listeners set 0.
     */
    int openFragment = 1; // 打开的Fragment:默认为1 首页；0 其他
    /**
     * Receives a login response. Its success path is defined in initHandler, and its failure path
     * does nothing.
     */
    HttpHandler loginhandler = null;

    // 判断权限
    int Int_Permission_RECORD_AUDIO = 101;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * They only need to differ from each other.
     */
    int Int_Permission_WRITE_EXTERNAL_STORAGE = 102;
    int Int_Permission_READ_EXTERNAL_STORAGE = 103;

    // 声明的Fragment
    private BackKeyFragment mHomeFragment;
    /**
     * The fragments fill these in themselves through setSelectedFragment. Each stays null until
     * its fragment registers, and onBackPressed checks for null before calling it.
     */
    private BackKeyFragment mDiscoverFragment;

    /**
     * checkAllPermissions and initDataBase run before super.onCreate and setContentView, so
     * neither may touch views. The version check is posted on a Handler created here on the main
     * thread, so runAppNewVer runs on the UI thread after 6000 ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 判断全部权限
        checkAllPermissions();

        // 初始化数据库
        initDataBase();

        // 设置Android状态栏透明效果
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        setContentView(R.layout.main_mainform);
        // initView must run before initClick and initMainWarn, because both dereference the
        // buttons and layoutHint that it looks up. With the calls reordered, initClick would throw
        // a NullPointerException.
        initView();
        initClick();
        initHandler();
        // Launches the welcome screen with request code 102. onActivityResult matches that code to
        // post the user-stat report once the welcome screen returns RESULT_OK.
        initMain();
        // 检测appVer
        new Handler().postDelayed(runAppNewVer, 6000);
        // 环信IM用户注册和登录
        BaseApplication gApp = BaseApplication.getInstance();
        // 刷新IM环信用户
        setIMRegUser(gApp.GetBaseAppConfig().getSysID());
        // setIMRegUser runs on its own thread, so this IM login is not ordered after the
        // registration request and may start before it completes.
        loginIM();
        // Sets the Myself tab icon now. onResume repeats this each time the screen comes back to
        // the front.
        initMainWarn();
    }

    /**
     * Builds the callback for a login response. The body is parsed as XML into XmlGetRegAppLogin
     * and then handled by SysID. A SysID equal to "noLogin" causes nothing to happen. One
     * containing "loginInvalid" opens the login screen with a toast. Any other value is saved as
     * login info and, when the IM state is "0", re-registers the IM user.
     */
    public void initHandler() {
        loginhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    // 获取用户基本信息
                    XmlGetRegAppLogin apploginXML = new XmlGetRegAppLogin();
                    // The response object is turned into text with toString, so a null body throws
                    // a NullPointerException that the catch below prints and drops. getBytes uses
                    // the platform default charset.
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, apploginXML);
                    if (apploginXML != null) {
                        if (!apploginXML.SysID.equals("noLogin")) {
                            // indexOf is used rather than equals, so any SysID that contains the
                            // marker anywhere counts as a banned account.
                            if (apploginXML.SysID.indexOf("loginInvalid") > -1) {
                                // 登录过后用户被禁止
                                FormHelper.OpenLoginHelper(MainformActivity.this);
                                CommFunClass.showShortToast(MainformActivity.this, "登录账户已经被禁止！");
                            } else {
                                BaseApplication gApp = BaseApplication.getInstance();
                                GlobalApp.getGlobalApp().SaveLoginInfo(apploginXML, "");
                                // Only an IM state of exactly "0" triggers re-registration. Any
                                // other value leaves the IM account alone.
                                if (gApp.GetBaseAppConfig().getIMState().equals("0")) {
                                    // IM环信用户刷新
                                    setIMRegUser(gApp.GetBaseAppConfig().getSysID());
                                }

                            }
                        }
                    } else {
                        // 登录不成功
                        BaseApplication.getInstance().OpenLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {
            }
        });

    }

    public void initMain() {
        // 引导页的初始化
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Request code 102 is the same number as Int_Permission_WRITE_EXTERNAL_STORAGE. They do
        // not clash, because activity results and permission results arrive in different
        // callbacks.
        startActivityForResult(intent, 102);
    }

    /**
     * @return void
     * @Title: setTranslucentStatus
     * @Description: Android状态栏透明效果
     */
    @SuppressLint("InlinedApi")
    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), hence the guard. On older devices
        // only the SystemStatusManager calls below take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // 设置透明状态栏,这样才能让 ContentView 向上
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(0);
    }

    public void initView() {
        layoutHint = (LinearLayout) findViewById(R.id.layoutHint);

        rbTabHome = (RadioButton) findViewById(R.id.rbTabHome);
        rbTabStudy = (RadioButton) findViewById(R.id.rbTabStudy);
        rbTabDiscover = (RadioButton) findViewById(R.id.rbTabDiscover);
        rbTabMyself = (RadioButton) findViewById(R.id.rbTabMyself);
        Resources res = getResources();
        // The TabHost must be found under the framework id android.R.id.tabhost, and setup() must
        // be called before any addTab. setup() locates the tab widget and content frame that
        // addTab depends on.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Each tab's content is a view that already exists in the layout, such as R.id.TabHome.
        // Switching tabs therefore only changes which view is visible, and nothing is rebuilt.
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator(
                res.getText(R.string.main_button_home), res.getDrawable(R.drawable.main_button_home))
                .setContent(R.id.TabHome));
        tabHost.addTab(tabHost.newTabSpec("study").setIndicator(
                res.getText(R.string.main_button_study), res.getDrawable(R.drawable.main_button_study))
                .setContent(R.id.TabStudy));
        tabHost.addTab(tabHost.newTabSpec("discover").setIndicator(
                res.getText(R.string.main_button_discover), res.getDrawable(R.drawable.main_button_discover))
                .setContent(R.id.TabDiscover));
        tabHost.addTab(tabHost.newTabSpec("myself").setIndicator(
                res.getText(R.string.main_button_myself), res.getDrawable(R.drawable.main_button_myself))
                .setContent(R.id.TabMyself));
        // Opens on home, which matches openFragment's initial value of 1.
        tabHost.setCurrentTabByTag("home");
    }

    public void initClick() {
        // All four listeners follow the same steps: switch the tab by tag, check only their own
        // button, and set openFragment. Adding or removing a tab means updating every block.
        rbTabHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tabHost.setCurrentTabByTag("home");
                rbTabHome.setChecked(true);
                rbTabStudy.setChecked(false);
                rbTabDiscover.setChecked(false);
                rbTabMyself.setChecked(false);
                openFragment = 1;
            }
        });
        rbTabStudy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tabHost.setCurrentTabByTag("study");
                rbTabHome.setChecked(false);
                rbTabStudy.setChecked(true);
                rbTabDiscover.setChecked(false);
                rbTabMyself.setChecked(false);
                openFragment = 0;
            }
        });
        rbTabDiscover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tabHost.setCurrentTabByTag("discover");
                rbTabHome.setChecked(false);
                rbTabStudy.setChecked(false);
                rbTabDiscover.setChecked(true);
                rbTabMyself.setChecked(false);
                openFragment = 0;
            }
        });
        rbTabMyself.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tabHost.setCurrentTabByTag("myself");
                rbTabHome.setChecked(false);
                rbTabStudy.setChecked(false);
                rbTabDiscover.setChecked(false);
                rbTabMyself.setChecked(true);
                openFragment = 0;
            }
        });
        // The empty listener makes the hint bar clickable, so taps on it are consumed rather than
        // passed to the views underneath.
        layoutHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * @return void
     * @Title: initDataBase
     * @Description: 初始数据库
     */
    public void initDataBase() {
        // Any exception from database setup is discarded, so the activity keeps starting even if
        // the database could not be prepared.
        try {
            InitDBUtil.getInstance(getBaseContext()).initDB();
        } catch (Exception e) {
        }
    }

    /**
     * Fragments call this to register themselves under a type string. Only "home" and "discover"
     * are stored, and any other type is ignored. A later call with the same type replaces the
     * earlier fragment. A null fragmentType throws.
     */
    @Override
    public void setSelectedFragment(BackKeyFragment selectedFragment,
                                    String fragmentType) {
        if (fragmentType.equals("home")) {
            this.mHomeFragment = selectedFragment;
        } else if (fragmentType.equals("discover")) {
            this.mDiscoverFragment = selectedFragment;
        }
    }

    /**
     * Gives the current section's fragment a first chance to handle the press. Then, whatever that
     * returns, a double-press exit rule applies. A press more than 2000 ms after the last hint
     * shows the hint and records the time, and a press within 2000 ms finishes the activity. For
     * example, presses at 10000 and 11500 give a hint and then finish (difference 1500). Presses
     * at 10000 and 12500 give two hints (difference 2500).
     */
    @Override
    public void onBackPressed() {
        if (openFragment == 1) {// 首页操作
            // The fragment's onBackPressed returns true when it consumed the press. In that case
            // the rest of this branch is skipped, but the exit rule below still runs.
            if (mHomeFragment == null || !mHomeFragment.onBackPressed()) {
                // With an empty fragment back stack, the press falls through to the default
                // activity handling. Otherwise the fragment is asked to handle it once more.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    mHomeFragment.onBackPressed();
                }
            }
        } else if (openFragment == 2) {// 发现页操作
            if (mDiscoverFragment == null || !mDiscoverFragment.onBackPressed()) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    super.onBackPressed();
                } else {
                    mDiscoverFragment.onBackPressed();
                }
            }
        }

        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
            CommFunClass.showShortToast(MainformActivity.this, "再按一次退出程序");
            firstTime = secondTime;// 更新firstTime
        } else {
            finish();
        }
    }

    /**
     * @return void
     * @Title: loginIM
     * @Description: 登录IM
     */
    private void loginIM() {
        // The IM account uses the stored SysID as its username and the stored IM password. If
        // either is empty, no login is attempted.
        BaseApplication gApp = BaseApplication.getInstance();
        BaseAppConfig appCon = gApp.GetBaseAppConfig();
        // 登录的用户名和密码
        String currentUsername = appCon.getSysID();
        String currentPassword = appCon.getIMPassword();
        if (CommFunClass.IsEmpty(currentUsername)
                || CommFunClass.IsEmpty(currentPassword)) {
            return;
        }

        // login is asynchronous and reports through this callback. Success is only logged, and an
        // error calls IMSDKHelper.logout with true and no callback.
        EMChatManager.getInstance().login(currentUsername, currentPassword,
                new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // 登陆成功
                        CommFunClass.LogE("IM登录成功");

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // 登陆失败
                        IMSDKHelper.getInstance().logout(true, null);
                    }
                });
    }

    /**
     * @param pSysID
     * @return void
     * @Title: setIMRegUser
     * @Description: 设置刷新IM
     */
    private void setIMRegUser(final String pSysID) {
        // Runs on a new thread because network I/O is not allowed on the main thread. The SysID
        // travels in the URL path built by getHttpRequestXML, and no request body is written.
        // Nothing is sent when the cached network state is false. Every exception is printed and
        // dropped.
        Thread t = new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 1、网络连接正确
                        String urlstr; // 请求路径
                        URL url;
                        HttpURLConnection conn;
                        Map<String, String> mapPost = new HashMap<String, String>();

                        mapPost.put("SysID", pSysID);
                        urlstr = BaseConstants.App_AppItfUrl
                                + "Main/IMRegUser/"
                                + CommFunClass.getHttpRequestXML(mapPost);

                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        // getResponseCode is what actually sends the request, since openConnection
                        // alone makes no network call. The code it returns is not checked, and the
                        // response body is never read.
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * @param pUserID
     * @return void
     * @Title: setAppraise
     * @Description: 设置主播被好评
     */
    private void setAppraise(final String pUserID) {
        // Uses the same send-and-ignore pattern as setIMRegUser but posts UserID to
        // Zhuchi/sendAppraise. Its only caller is runAppNewVer, which calls it only while the
        // stored OpenZhuan flag is false.
        Thread t = new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 1、网络连接正确
                        String urlstr; // 请求路径
                        URL url;
                        HttpURLConnection conn;
                        Map<String, String> mapPost = new HashMap<String, String>();

                        mapPost.put("UserID", pUserID);
                        urlstr = BaseConstants.App_AppItfUrl
                                + "Zhuchi/sendAppraise/"
                                + CommFunClass.getHttpRequestXML(mapPost);

                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * @return void
     * @Title: getPostUserStat
     * @Description: 推送登陆用户的状态信息到服务器
     */
    private void getPostUserStat() {
        // Collects device identifiers from BaseApplication.phoneinfo, the current SysID, the
        // installed version name and screen metrics, and posts them to Main/UserStat. The read
        // timeout here is 1 second, compared with 5 seconds for the other requests. A null
        // phoneinfo throws inside the try, and the error is only printed.
        Thread t = new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {

                        // The metrics go only into the Remark text. For example, density 2.0 at
                        // 1080 by 1920 pixels produces a Remark containing 2.0, 1080 and 1920
                        // after the three labels.
                        Display display = getWindowManager()
                                .getDefaultDisplay();
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        display.getMetrics(displayMetrics); // 分辨率
                        CommFunClass.PhoneInfo pInfo = BaseApplication.phoneinfo;
                        GlobalApp gApp = GlobalApp.getGlobalApp();
                        // 1、网络连接正确
                        String urlstr; // 请求路径
                        URL url;
                        HttpURLConnection conn;
                        Map<String, String> mapPost = new HashMap<String, String>();

                        mapPost.put("LoginType", "安卓登陆");
                        mapPost.put("IMEI", pInfo.IMEI);
                        mapPost.put("IMSI", pInfo.IMSI);
                        mapPost.put("MAC", pInfo.MAC);
                        mapPost.put("SDK", pInfo.SDK);
                        mapPost.put("Model", pInfo.Model);
                        mapPost.put("Release", pInfo.Release);
                        mapPost.put("CreateID", gApp.GetBaseAppConfig().getSysID());
                        mapPost.put("AppVer", CommFunClass.getAppVerName(MainformActivity.this, MainformActivity.this.getPackageName()));
                        mapPost.put("Remark", "密度:" + displayMetrics.density + " 宽度:" + displayMetrics.widthPixels + " 高度:" + displayMetrics.heightPixels);

                        urlstr = BaseConstants.App_AppItfUrl
                                + "Main/UserStat/"
                                + CommFunClass.getHttpRequestXML(mapPost);
                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(1 * 1000);
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * 获取新版本信息
     */
    Runnable runAppNewVer = new Runnable() {
        @Override
        public void run() {
            // Runs six seconds after onCreate. It starts the version check first. Then, for a
            // logged-in user whose OpenZhuan flag is still false, it sends the appraise request
            // and saves the flag as true, so later runs skip it. Exceptions are dropped silently.
            try {
                initAppNewVer();
                BaseApplication bapp = BaseApplication.getInstance();

                if (bapp.ifLogin()) {
                    if (!bapp.GetBaseAppConfig().getOpenZhuan()) {
                        setAppraise(bapp.GetBaseAppConfig().getSysID());
                        bapp.SaveIfOpenZhuan(true);
                    }
                }

            } catch (Exception e) {

            }
        }
    };

    /**
     * @return void
     * @Title: initAppNewVer
     * @Description: 请求新版本信息
     */
    private void initAppNewVer() {
        // Works in two halves. The handler is created in this method, which runAppNewVer calls on
        // the main thread. A worker thread fetches the version XML and passes it to the handler as
        // a Message. The Message's what field holds a status (1 success, -1 no network, -3
        // exception, -4 non-200 reply), and its obj field holds the body or null.
        final HttpHandler settinghandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    // 获取版本信息
                    XmlGetAppver appverXML = new XmlGetAppver();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, appverXML);
                    if (appverXML != null) {
                        // 判断版本信息
                        String getBeginVer = CommFunClass.getAppVerName(MainformActivity.this, MainformActivity.this.getPackageName());
                        // The server's VerName is compared as a plain string with the installed
                        // version name. An exact match clears the newver warning. Any difference
                        // sets it, whether the server's version is older or newer.
                        if (appverXML.VerName.equals(getBeginVer)) {
                            AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        } else {
                            // 有版本更新
                            AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
                            final String downurlStr = appverXML.DownUrl;
                            // Only UpdateType "1" shows the upgrade dialog. Other values just
                            // record the warning, which initMainWarn turns into a badge on its
                            // next run.
                            if (appverXML.UpdateType.equals("1")) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(MainformActivity.this, SweetAlertDialog.NORMAL_TYPE);
                                pDialog.setTitleText("升级")
                                        .setContentText("你的程序版本比较低，需要升级才可以使用？")
                                        .setCancelText("取消")
                                        .setConfirmText("升级")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // 直接退出应用
                                                BaseApplication.getInstance().exitApp(MainformActivity.this.getBaseContext());
                                                sDialog.dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // The update service receives the app name, the
                                                // download URL and the server app id as extras. The
                                                // activity finishes right after starting the
                                                // service, and the dialog is then dismissed.
                                                Intent updateIntent = new Intent(MainformActivity.this, UpdateService.class);
                                                updateIntent.putExtra("AppName", getResources().getString(com.zaldevel.im.R.string.app_name));
                                                updateIntent.putExtra("DownUrl", downurlStr);
                                                updateIntent.putExtra("DownID", BaseConstants.ServerAppID);
                                                startService(updateIntent);
                                                finish();
                                                sDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {

            }
        });

        new Thread() {
            public void run() {
                // Starts at 0, but every path below overwrites it: 1 on success, -4 on a non-200
                // reply, -1 without network and -3 on an exception.
                int iReturnCode = 0;
                String inputStr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 1、网络连接正确
                        String urlstr; // 请求路径
                        URL url;
                        HttpURLConnection conn;
                        Map<String, String> mapPost = new HashMap<String, String>();

                        //appID
                        mapPost.put("AppID", BaseConstants.ServerAppID);

                        urlstr = BaseConstants.App_AppItfUrl
                                + "Main/GetAppVer/"
                                + CommFunClass.getHttpRequestXML(mapPost);

                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);

                        // Only HTTP 200 reads the body. Any other status leaves inputStr null and
                        // reports -4.
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            // 将输入流转换为字符串
                            inputStr = CommFunClass.getUTF8String(inputStream);
                            iReturnCode = 1;

                        } else {
                            // 网络请求出错
                            iReturnCode = -4;
                        }
                    } else {
                        // 网络出错
                        iReturnCode = -1;
                    }
                } catch (Exception e) {
                    iReturnCode = -3;
                    e.printStackTrace();
                }

                // 消息返回成功
                Message httpMessage = settinghandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                settinghandler.sendMessage(httpMessage);
            }
        }.start();

    }

    /**
     * @return void
     * @Title: initMainWarn
     * @Description: 主窗体的警报事件
     */
    public void initMainWarn() {
        // For a logged-in user, checks the stored message, lookme and newver flags in that order
        // and stops at the first one that is true. If any flag is set, the Myself tab gets the
        // icon with the new-item marker; otherwise it gets the plain icon. When no user is logged
        // in, the icon is left as it is, and exceptions are dropped.
        try {
            if (BaseApplication.getInstance().ifLogin()) {
                Boolean ifMessage = AppWarnHelper
                        .getAppWarn(AppWarnHelper.AppWarnEnum.message);
                if (!ifMessage) {
                    ifMessage = AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.lookme);
                    if (!ifMessage) {
                        // 判断myselft的版本更新信息.
                        ifMessage = AppWarnHelper
                                .getAppWarn(AppWarnHelper.AppWarnEnum.newver);
                    }
                }
                if (ifMessage) {
                    Drawable drawableWo = getResources().getDrawable(
                            R.drawable.main_button_myself_new);
                    // setCompoundDrawables draws nothing useful unless bounds have been set.
                    // Bounds are therefore fixed at the drawable's minimum size before the
                    // drawable is placed above the text.
                    drawableWo.setBounds(0, 0,
                            drawableWo.getMinimumWidth(),
                            drawableWo.getMinimumHeight());
                    rbTabMyself.setCompoundDrawables(null, drawableWo, null,
                            null);
                } else {
                    Drawable drawableWo = getResources().getDrawable(
                            R.drawable.main_button_myself);
                    drawableWo.setBounds(0, 0,
                            drawableWo.getMinimumWidth(),
                            drawableWo.getMinimumHeight());
                    rbTabMyself.setCompoundDrawables(null, drawableWo, null,
                            null);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so warnings recorded while the screen was away, such as
        // newver from the version check, show without a restart.
        initMainWarn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the welcome screen's request code 102 with RESULT_OK is handled, so a cancelled
        // welcome screen sends no report. The 200 ms delay posts the report after this callback
        // returns, and getPostUserStat then starts its own thread.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102: {
                    // 推送登陆用户的状态信息到服务器
                    new Handler().postDelayed(updateUserStat, 200);

                    break;
                }

            }
        }
    }

    /**
     * 判断全部权限
     */
    private void checkAllPermissions() {
        // Runtime permissions exist from API 23 (M). Each call requests at most one missing
        // permission, checking write storage, then read storage, then record audio.
        // onRequestPermissionsResult calls back here after some grants, which moves the chain on
        // to the next missing permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(MainformActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainformActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Int_Permission_WRITE_EXTERNAL_STORAGE);
            }
            // 判断读权限
            else if (ContextCompat.checkSelfPermission(MainformActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainformActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Int_Permission_READ_EXTERNAL_STORAGE);
            }
            // 判断录音权限
            else if (ContextCompat.checkSelfPermission(MainformActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainformActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, Int_Permission_RECORD_AUDIO);
            }
        }
    }

    /**
     * 系统回调函数（防止 权限设置错误）
     */
    @Override
    @SuppressLint("Override")
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //正常情况下如果用户同意权限,执行我们的操作;如果不同意权限,给出相应提示
        if (grantResults.length > 0) {
            // Only the first result is inspected, because each request asks for a single
            // permission. A grant of write storage or record audio runs checkAllPermissions again,
            // while a grant of read storage ends the chain. A denial shows a dialog: cancel exits
            // the app, and confirm asks again. The early returns skip the super call below, so it
            // runs only after denials, empty results or codes that match none of the three.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == Int_Permission_RECORD_AUDIO) {
                    checkAllPermissions();
                    return;
                } else if (requestCode == Int_Permission_WRITE_EXTERNAL_STORAGE) {
                    checkAllPermissions();
                    return;
                } else if (requestCode == Int_Permission_READ_EXTERNAL_STORAGE) {
                    return;
                }
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(MainformActivity.this, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText("设置权限")
                        .setContentText("程序运行需要设置允许权限，需要重新设置吗？")
                        .setCancelText("取消")
                        .setConfirmText("设置")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // 直接退出应用
                                BaseApplication.getInstance().exitApp(MainformActivity.this.getBaseContext());
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // 设置权限
                                checkAllPermissions();
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 刷新用户状态
     */
    Runnable updateUserStat = new Runnable() {
        // getPostUserStat starts its own thread, so running this on the main thread through
        // postDelayed does not block the UI.
        public void run() {
            getPostUserStat();
        }
    };
}
