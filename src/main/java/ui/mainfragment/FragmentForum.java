package ui.mainfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.compere.ShowAdActivity;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumListAdapter;
import data.database.ForumDetailDBUtil;
import data.entity.XmlAdShow;
import data.entity.XmlForumList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.forum.ForumLibrarylistActivity;
import ui.forum.ForumMessageActivity;

/***
 * 公共论坛
 * FragmentForum
 **/
public class FragmentForum extends BaseFragment {

    TextView tvMenu;
    //listview
    MyListView lvDatalist;
    //scrollview
    PullToRefreshScrollView prsDataList;
    //发起新讨论
    ImageView ivForumAdd;

    ForumListAdapter forumlistAdapter;
    HttpHandler getForumListhandler = null;
    HttpHandler messagehandler = null;
    List<XmlForumList> forumDataList = new ArrayList<>();
    //记录当前要显示的ForumID
    String ForumID = "0";
    Handler pUpdateDBHandler;
    ForumDetailDBUtil forumdetailDB;

    private LinearLayout layoutAd;
    private LinearLayout layoutImage;
    private TextView tvShowTitle;
    private ImageView ivAdImage;
    private XmlAdShow adShowXML = new XmlAdShow();
    private HttpHandler getAdShowhandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mainfragment_forum, container, false);

        //打开数据库
        forumdetailDB = ForumDetailDBUtil.getInstance(getActivity());

        //初始化控件
        initView(v);

        //注册点击事件
        initClick();

        //初始化消息接收处理
        initHandler();

        //显示本地缓存内容
        initLocalForumList();

        getAdInfo();

        new Handler().postDelayed(updateServerForumList, 1000);

        return v;
    }

    @Override
    public void onPause() {
        if (forumlistAdapter != null)
            forumlistAdapter.StopMuisc();
        super.onPause();
    }

    private void initView(View v) {
        tvMenu = (TextView) v.findViewById(R.id.tvMenu);
        lvDatalist = (MyListView) v.findViewById(R.id.lvDatalist);
        prsDataList = (PullToRefreshScrollView) v.findViewById(R.id.prsDataList);
        ivForumAdd = (ImageView) v.findViewById(R.id.ivForumAdd);

        layoutAd = (LinearLayout) v.findViewById(R.id.layoutAd);
        layoutImage = (LinearLayout) v.findViewById(R.id.layoutImage);
        tvShowTitle = (TextView) v.findViewById(R.id.tvShowTitle);
        ivAdImage = (ImageView) v.findViewById(R.id.ivAdImage);
    }

    private void initClick() {
        layoutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAdActivity.openAd(getActivity(), adShowXML.showAdID);
            }
        });
        layoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAdActivity.openAd(getActivity(), adShowXML.showAdID);

            }
        });

        //讨论消息
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForumMessageActivity.class);
                startActivity(intent);
                AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
                Drawable drawable = getResources().getDrawable(R.mipmap.nav_ic_forum);
                tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });

        //发起新讨论
        ivForumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    Intent intent = new Intent(getActivity(), ForumLibrarylistActivity.class);
                    startActivity(intent);
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                    sweetAlertDialog.setTitleText("登录提醒").
                            setContentText("需要登录系统，我的->登录系统？").
                            setConfirmText("确定").
                            setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        //下拉刷新、上拉加载更多
        prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getFirstForumList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getForumList();
            }
        });
    }

    private void initHandler() {

        //更新本地数据库
        pUpdateDBHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<XmlForumList> xmlList = (List<XmlForumList>) msg.obj;
                for (int index = 0; index < xmlList.size(); index++) {
                    forumdetailDB.update(xmlList.get(index));
                }
            }
        };

        getForumListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int statecode) {
                try {
                    XmlForumList xmlForumList = new XmlForumList();
                    List<XmlForumList> tempList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(obj.toString().getBytes()), xmlForumList);
                    if (tempList != null) {
                        String noData = tempList.get(0).ForumID;
                        if (!noData.equals("noData")) {
                            if (ForumID.equals("0")) {
                                forumDataList = tempList;
                                forumlistAdapter = new ForumListAdapter(getActivity(), tempList);
                                lvDatalist.setAdapter(forumlistAdapter);
                                //设置要显示的ForumID
                                ForumID = tempList.get(tempList.size() - 1).ForumID;
                            } else if (tempList.size() > 0) {
                                for (int i = 0; i < tempList.size(); i++) {
                                    forumDataList.add(tempList.get(i));
                                }
                                forumlistAdapter.notifyDataSetChanged();
                                //设置要显示的ForumID
                                ForumID = tempList.get(tempList.size() - 1).ForumID;
                                //加载更多后向下滚动
                                prsDataList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px(getActivity(), 100));
                                    }
                                });
                            }
                            Message msg = pUpdateDBHandler.obtainMessage();
                            msg.obj = tempList;
                            pUpdateDBHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new ListViewRefresh().execute();
            }

            @Override
            public void mHandlerFair(boolean btrue) {
                new ListViewRefresh().execute();
            }
        });
        messagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int statecode) {
                try {
                    XmlGetReturn tempXML = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), tempXML);
                    if (tempXML.Return.equals("0")) {
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.forum);
                    } else {
                        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.forum);
                        if (AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum)) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.nav_ic_forum_new);
                            tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean btrue) {

            }
        });

    }

    private void initLocalForumList() {
        List<XmlForumList> tempList = forumdetailDB.getList();
        forumlistAdapter = new ForumListAdapter(getActivity(), tempList);
        lvDatalist.setAdapter(forumlistAdapter);
        if (AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.forum)) {
            Drawable drawable = getResources().getDrawable(R.mipmap.nav_ic_forum_new);
            tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    private void getFirstForumList() {
        //重置ForumID
        ForumID = "0";
        getForumList();
    }

    private void getForumList() {
        Runnable ForumListThread = new Runnable() {
            @Override
            public void run() {
                int resultCode = -1;
                String tempstr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("ForumID", ForumID);
                        String serviceUrl = AppConstants.App_AppOprUrl + "Putong/getForumList/" + CommFunClass.getHttpRequestXML(nameValuePairs);
                        URL url = new URL(serviceUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            tempstr = CommFunClass.getUTF8String(inputStream);
                            resultCode = 1;
                        } else {
                            resultCode = -4;
                        }
                    } else {
                        resultCode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = -3;
                }

                Message msg = getForumListhandler.obtainMessage();
                msg.what = resultCode;
                msg.obj = tempstr;
                getForumListhandler.sendMessage(msg);
            }
        };
        new Thread(ForumListThread).start();
    }

    private void getMessageNum() {
        Runnable getMessageNum = new Runnable() {
            @Override
            public void run() {
                int resultCode = -1;
                String tempstr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appconfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("UserID", appconfig.getSysID());
                        String serviceUrl = AppConstants.App_AppOprUrl + "Putong/getForumMessageNum/" + CommFunClass.getHttpRequestXML(nameValuePairs);
                        URL url = new URL(serviceUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            tempstr = CommFunClass.getUTF8String(inputStream);
                            resultCode = 1;
                        } else {
                            resultCode = -4;
                        }
                    } else {
                        resultCode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = -3;
                }
                Message msg = messagehandler.obtainMessage();
                msg.what = resultCode;
                msg.obj = tempstr;
                messagehandler.sendMessage(msg);
            }
        };
        new Thread(getMessageNum).start();
    }

    Runnable updateServerForumList = new Runnable() {
        @Override
        public void run() {
            getFirstForumList();
            getMessageNum();
        }
    };

    private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            prsDataList.onRefreshComplete();
        }
    }

    ///////////////////////////////广告/////////////////////////////////////////
    private void getAdInfo() {
        getAdShowhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int statecode) {
                try {
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), adShowXML);
                    if (adShowXML != null) {
                        if (adShowXML.showUpdate.equals("none")) {
                            layoutAd.setVisibility(View.GONE);
                            layoutImage.setVisibility(View.GONE);
                        } else if (BaseApplication.getInstance().GetBaseAppConfig().getTuijian()) {
                            if (adShowXML.showAdType.equals("1")) {
                                layoutAd.setVisibility(View.VISIBLE);
                                String tempText = "<font color='#ff0000'><b>" + adShowXML.showType + "</b></font>&nbsp;&nbsp;" + adShowXML.showTitle;
                                tvShowTitle.setText(Html.fromHtml(tempText));
                            } else {
                                layoutImage.setVisibility(View.VISIBLE);
                                String binFilePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage") + "Ad_" + adShowXML.showAdID + ".jpg_";
                                File binFile = new File(binFilePath);
                                if (!binFile.exists()) {
                                    Handler iconhandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {
                                                Bitmap bitmap = (Bitmap) msg.obj;
                                                ivAdImage.setImageBitmap(bitmap);
                                                BitmapUtil.saveBitmap(bitmap, binFilePath);
                                            }
                                        }
                                    };
                                    OssHelper.getUrlToImage(adShowXML.showImage, iconhandler);
                                } else {
                                    BitmapFactory.Options bo = new BitmapFactory.Options();
                                    bo.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(binFilePath, bo);
                                    ivAdImage.setImageBitmap(bitmap);
                                }
                            }
                        } else {
                            layoutAd.setVisibility(View.GONE);
                            layoutImage.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean btrue) {

            }
        });
        Runnable messageRunnable = new Runnable() {
            @Override
            public void run() {
                int resultCode = -1;
                String tempstr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        GlobalApp global = GlobalApp.getGlobalApp();
                        String appVerName = CommFunClass.getAppVerName(getActivity(), getActivity().getPackageName());
                        Map<String, String> nameValuePairs = new HashMap<>();
                        nameValuePairs.put("apptype", "android");
                        nameValuePairs.put("vername", appVerName);
                        nameValuePairs.put("marketver", global.getMarketver());
                        String serviceUrl = AppConstants.App_AppOprUrl + "Putong/getAdInfo/" + CommFunClass.getHttpRequestXML(nameValuePairs);
                        URL url = new URL(serviceUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            InputStream inputStream = conn.getInputStream();
                            tempstr = CommFunClass.getUTF8String(inputStream);
                            resultCode = 1;
                        } else {
                            resultCode = -4;
                        }
                    } else {
                        resultCode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = -3;
                }

                Message msg = getAdShowhandler.obtainMessage();
                msg.what = resultCode;
                msg.obj = tempstr;
                getAdShowhandler.sendMessage(msg);
            }
        };
        new Thread(messageRunnable).start();
    }

}
