/*
 * Shows a native home screen made of a daily-study card, an optional text or image advert, and a
 * test list. initBase first fills these views from two bundled assets, then posts a short-delayed
 * task that calls getHomeData and getTestList. Each of those creates an HttpHandler and starts a
 * thread that POSTs to an App_AppOprUrl path with request XML appended. The thread then sends the
 * handler a message whose what is 1, -1, -3 or -4 and whose obj is the reply text. The callbacks
 * parse that XML and repaint the same views, so server data replaces the asset defaults. homeXML
 * is shared with the click listeners, which read its id and type only when tapped.
 */
package ui.mainfragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.BackKeyFragment;
import app.commclass.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.compere.ShowAdActivity;
import ui.baseform.WeburlActivity;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.TestListAdapter;
import data.entity.XmlCourse;
import data.entity.XmlHomeData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.study.DaystudyListActivity;
import ui.study.StudyArticleNewActivity;
import ui.study.StudyTongueNewActivity;

public class FragmentHomeNew extends BackKeyFragment {

    private LinearLayout layoutTw,layoutTwList,layoutAd,layoutImage;
    private TextView tvTwTitle,tvTwContext,tvShowNoData;
    private TextView tvTitle,tvMenu,tvShowTitle;
    private MyListView lvDatalist;
    private ImageView ivAdImage;
    /**
     * Replaced on each parse; a tap made before the server reply arrives uses the values from the
     * asset.
     */
    XmlHomeData homeXML;
    /**
     * Assigned in getHomeData and getTestList before their threads start, because each thread
     * reads its field to obtain the message it sends.
     */
    HttpHandler getHomehandler,getTestListhandler;
    TestListAdapter testAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_home, container, false);
        fragmenttype="home";
        // initView must run first, because initClick and initBase both use the view fields it
        // sets.
        initView(view);
        initClick();
        initBase();
        return view;
    }

    private void initBase() {
        //展示默认的头部信息
        AssetManager assetManager=getActivity().getAssets();
        try {
            homeXML=new XmlHomeData();
            InputStream inputStream=assetManager.open("HeadInfo.xml");
            // The whole asset is read into one buffer sized from available(), decoded to a String,
            // and wrapped again as a byte stream for XmlUtils.
            int ch=inputStream.available();
            byte[] buffer=new byte[ch];
            inputStream.read(buffer);
            String strText=new String(buffer);
            ByteArrayInputStream xml=new ByteArrayInputStream(strText.getBytes());
            XmlUtils.streamText2Model(xml, homeXML);
            //展示默认的头部信息
            if (homeXML!=null) {
                // The tag stores the study id, but the click listener reads homeXML directly.
                layoutTw.setTag(homeXML.DaystudyId);
                tvTwTitle.setText(homeXML.DaystudyTitle);
                tvTwContext.setText(homeXML.DaystudySubTitle);
                //显示广告位
                if (homeXML.showUpdate.equals("none")) {
                    tvMenu.setVisibility(View.GONE);
                    layoutAd.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.GONE);
                } else {
                    //是否开启推荐，未开启则不显示广告位
                    BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                    // With the recommendation flag off, both advert layouts stay hidden whatever
                    // the advert type.
                    if (appConfig.getTuijian()) {
                        //类型为1时显示文字广告，否则显示图片广告
                        if (homeXML.showAdType.equals("1")) {
                            layoutAd.setVisibility(View.VISIBLE);
                            // Renders showType in bold red, then two non-breaking spaces, then
                            // showTitle in the default style.
                            String showTitle = "<font color='#ff0000'><b>" + homeXML.showType + "</b></font>&nbsp;&nbsp;" + homeXML.showTitle;
                            tvShowTitle.setText(Html.fromHtml(showTitle));
                        } else {
                            layoutImage.setVisibility(View.VISIBLE);
                            //更新广告图片
                            final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage") + "Ad_" + homeXML.showAdID + ".jpg_";
                            File file = new File(imagePath);
                            if (!file.exists()) {
                                // Created during onCreateView, so it is bound to the main looper
                                // and handleMessage can touch ivAdImage; only a message with what
                                // == 1 is treated as carrying a Bitmap.
                                Handler ImageHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            Bitmap bitmap = (Bitmap) msg.obj;
                                            ivAdImage.setImageBitmap(bitmap);
                                            //保存位图
                                            BitmapUtil.saveBitmap(bitmap, imagePath);
                                        }
                                    }
                                };
                                OssHelper.getUrlToImage(homeXML.showImage, ImageHandler);
                            } else {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // A sample size of 2 halves both sides, so an 800x400 file decodes
                                // to 400x200, a quarter of the pixels. A freshly downloaded bitmap
                                // is shown at full size.
                                opt.inSampleSize = 2;    // width，hight设为原来的二分之一
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
                                ivAdImage.setImageBitmap(bitmap);
                            }
                        }
                    } else {
                        layoutAd.setVisibility(View.GONE);
                        layoutImage.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure here leaves the header partly filled, but the test list below still loads,
            // because it has its own try block.
            ex.printStackTrace();
        }

        //展示默认的测试列表
        try {
            // An empty model passed to streamText2ModelList, which builds the list items from it.
            XmlCourse courseXML=new XmlCourse();
            InputStream inputStream2 = assetManager.open("HomeList.xml");
            int ch2=inputStream2.available();
            byte[] buffer2=new byte[ch2];
            inputStream2.read(buffer2);
            String strText2=new String(buffer2);
            ByteArrayInputStream xml2=new ByteArrayInputStream(strText2.getBytes());
            List<XmlCourse> xmlList= XmlUtils.streamText2ModelList(xml2, courseXML);
            // A null list leaves both views untouched. A first item whose SysID is "noData" marks
            // an empty result and shows the no-data text instead. An empty list makes get(0)
            // throw, which is caught below.
            if (xmlList!=null) {
                XmlCourse dataXML = xmlList.get(0);
                if (!dataXML.SysID.equals("noData")) {
                    tvShowNoData.setVisibility(View.GONE);
                    lvDatalist.setVisibility(View.VISIBLE);
                    // The adapter gets the whole list, including the first item that was checked.
                    testAdapter = new TestListAdapter(getActivity(), xmlList);
                    lvDatalist.setAdapter(testAdapter);
                } else {
                    tvShowNoData.setVisibility(View.VISIBLE);
                    lvDatalist.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //读取数据
        Handler asyhandler = new Handler();
        Runnable gethead=new Runnable() {
            @Override
            public void run() {
                //更新数据
                getHomeData();
                // The two requests run on separate threads and their replies may arrive in either
                // order. They do not clash, because the header callback and the list callback
                // update different views.
                getTestList();
            }
        };
        asyhandler.postDelayed(gethead, 10);
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvShowNoData=view.findViewById(R.id.tvShowNoData);
        lvDatalist= view.findViewById(R.id.lvDatalist);
        tvMenu = view.findViewById(R.id.tvMenu);
        Drawable helpimg = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_help);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(helpimg, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);
        layoutTw=view.findViewById(R.id.layoutTw);
        layoutTwList=view.findViewById(R.id.layoutTwList);
        tvTwTitle=view.findViewById(R.id.tvTwTitle);
        tvTwContext=view.findViewById(R.id.tvTwContext);
        layoutAd=view.findViewById(R.id.layoutAd);
        layoutImage=view.findViewById(R.id.layoutImage);
        tvShowTitle=view.findViewById(R.id.tvShowTitle);
        ivAdImage=view.findViewById(R.id.ivAdImage);

        tvTitle.setText(getString(R.string.main_title_home));
    }

    private void initClick(){
        tvMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Help opens here in WeburlActivity, titled 应用帮助.
                WeburlActivity.openUrl(getActivity(), AppConstants.App_HelpUrl,"应用帮助");
            }
        });
        layoutAd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The text and image advert areas both open the advert id held by the current
                // homeXML.
                ShowAdActivity.openAd(getActivity(),homeXML.showAdID);
            }
        });
        layoutImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShowAdActivity.openAd(getActivity(),homeXML.showAdID);
            }
        });
        layoutTw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A test type of "7" opens the article screen; any other value opens the tongue
                // screen. Both receive the study id and the type.
                if (homeXML.DaystudyTestType.equals("7")) {
                    //文章型
                    StudyArticleNewActivity.openStudyArticle(getActivity(), homeXML.DaystudyId, homeXML.DaystudyTestType);
                }
                else {
                    //舌诊型
                    StudyTongueNewActivity.openStudyTongue(getActivity(), homeXML.DaystudyId, homeXML.DaystudyTestType);
                }
            }
        });
        layoutTwList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DaystudyListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getHomeData() {
        // The success callback repeats initBase's header logic on the reply, so server values
        // overwrite the asset defaults in the same views.
        getHomehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try{
                    // A new object replaces the asset-based one before parsing, so from here on
                    // the click listeners read server values.
                    homeXML=new XmlHomeData();
                    ByteArrayInputStream xml=new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(xml, homeXML);
                    //展示头部信息
                    if (homeXML!=null) {
                        layoutTw.setTag(homeXML.DaystudyId);
                        tvTwTitle.setText(homeXML.DaystudyTitle);
                        tvTwContext.setText(homeXML.DaystudySubTitle);
                        //显示广告位
                        if (homeXML.showUpdate.equals("none")) {
                            tvMenu.setVisibility(View.GONE);
                            layoutAd.setVisibility(View.GONE);
                            layoutImage.setVisibility(View.GONE);
                        } else {
                            //是否开启推荐，未开启则不显示广告位
                            BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                            if (appConfig.getTuijian()) {
                                //类型为1时显示文字广告，否则显示图片广告
                                if (homeXML.showAdType.equals("1")) {
                                    layoutAd.setVisibility(View.VISIBLE);
                                    String showTitle = "<font color='#ff0000'><b>" + homeXML.showType + "</b></font>&nbsp;&nbsp;" + homeXML.showTitle;
                                    tvShowTitle.setText(Html.fromHtml(showTitle));
                                } else {
                                    layoutImage.setVisibility(View.VISIBLE);
                                    //更新广告图片
                                    final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage") + "Ad_" + homeXML.showAdID + ".jpg_";
                                    File file = new File(imagePath);
                                    if (!file.exists()) {
                                        Handler ImageHandler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (msg.what == 1) {
                                                    Bitmap bitmap = (Bitmap) msg.obj;
                                                    ivAdImage.setImageBitmap(bitmap);
                                                    //保存位图
                                                    BitmapUtil.saveBitmap(bitmap, imagePath);
                                                }
                                            }
                                        };
                                        OssHelper.getUrlToImage(homeXML.showImage, ImageHandler);
                                    } else {
                                        BitmapFactory.Options opt = new BitmapFactory.Options();
                                        opt.inSampleSize = 2;    // width，hight设为原来的二分之一
                                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opt);
                                        ivAdImage.setImageBitmap(bitmap);
                                    }
                                }
                            } else {
                                layoutAd.setVisibility(View.GONE);
                                layoutImage.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean state) {
            }
        });
        Thread xmlHeadThread = new Thread() {
            @Override
            public void run() {
                // Result codes: 1 means a 200 reply with its text in retext; -1 means the cached
                // network state is offline; -4 means any other HTTP status; -3 means an exception.
                // retext stays null except in the 1 case.
                int retype = -1;
                String retext = null;
                try {
                    boolean netflag = NetworkUtils.getCacheNetState();
                    if (netflag) {
                        GlobalApp app = GlobalApp.getGlobalApp();
                        // getActivity is called from this background thread; if the fragment is
                        // detached it returns null, the call throws, and the result becomes -3.
                        String vername = CommFunClass.getAppVerName(getActivity(), getActivity().getPackageName());
                        Map<String, String> user = new HashMap<String, String>();
                        user.put("apptype", "android");
                        user.put("vername", vername);
                        user.put("marketver", app.getMarketver());
                        // The parameters are turned into XML and appended to the URL path; nothing
                        // is written to the POST body.
                        String strxml = CommFunClass.getHttpRequestXML(user);
                        String usrurl = AppConstants.App_AppOprUrl + "Putong/getHomeData/" + strxml;
                        URL url = new URL(usrurl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // A read that takes longer than 5000 ms throws and is reported as -3.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            retext = CommFunClass.getUTF8String(inputStream);
                            retype = 1;
                        } else {
                            retype = -4;
                        }
                    } else {
                        retype = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    retype = -3;
                }
                //利用消息将结果返回到主线程的handler类
                Message msg = getHomehandler.obtainMessage();
                msg.what = retype;
                msg.obj = retext;
                getHomehandler.sendMessage(msg);
            }
        };
        xmlHeadThread.start();
    }

    private void getTestList() {
        getTestListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try{
                    XmlCourse courseXML=new XmlCourse();
                    // The same parse and show logic as the asset list in initBase, so a server
                    // reply replaces the bundled list or shows the no-data text.
                    List<XmlCourse> xmlList=XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), courseXML);
                    if (xmlList!=null) {
                        XmlCourse dataXML = xmlList.get(0);
                        if (!dataXML.SysID.equals("noData")) {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            testAdapter = new TestListAdapter(getActivity(), xmlList);
                            lvDatalist.setAdapter(testAdapter);
                        } else {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean state) {
            }
        });
        Thread xmlListThread = new Thread() {
            @Override
            public void run() {
                int retype = -1;
                String retext = null;
                try {
                    boolean netflag = NetworkUtils.getCacheNetState();
                    if (netflag) {
                        GlobalApp app = GlobalApp.getGlobalApp();
                        Map<String, String> user = new HashMap<String, String>();
                        // The list request sends the config's system id as userid plus the market
                        // version; it sends no app type or version name, unlike the home request.
                        user.put("userid", app.GetBaseAppConfig().getSysID());
                        user.put("marketver", app.getMarketver());
                        String strxml = CommFunClass.getHttpRequestXML(user);
                        String usrurl = AppConstants.App_AppOprUrl + "Putong/getZhTestList/" + strxml;
                        URL url = new URL(usrurl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            retext = CommFunClass.getUTF8String(inputStream);
                            retype = 1;
                        } else {
                            retype = -4;
                        }
                    } else {
                        retype = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    retype = -3;
                }
                //利用消息将结果返回到主线程的handler类
                Message msg = getTestListhandler.obtainMessage();
                msg.what = retype;
                msg.obj = retext;
                getTestListhandler.sendMessage(msg);
            }
        };
        xmlListThread.start();
    }

    @Override
    public void onDestroy() {
        // Unlike the WebView home, this fragment registers no receiver, so there is nothing to
        // unregister here.
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, whatever is on screen.
        return true;
    }

}
