/*
 * Shows the practice list, preferring rows stored in the local database and fetching from the
 * server only when that store returns an empty list. Each onResume reloads from the database. An
 * empty result starts a background thread that posts the HTTP result as a Message to an
 * HttpHandler built in onCreateView, so the handler already exists when any fetch begins. The
 * handler's success callback parses the XML body into XmlPracticeList items, stores them, then
 * rereads the database to fill the list view.
 */
package ui.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.PracticeListAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ui.practice.PracticeCreateActivity;

//应用主界面，按首页、学习、练习的显示方式设计
public class FragmentStudy extends BaseFragment {
    //控件区
    TextView tvShowNoData;
    TextView tvMenu;
    MyListView lvDatalist;
    //对象区
    HttpHandler getPracticeListhandler = null;
    PracticeListAdapter practicelistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // The layout is inflated with attachToRoot false, so the returned view is the layout's
        // root, and the IDs below are found through it.
        view = inflater.inflate(R.layout.mainfragment_study, container, false);
        initView(view);
        initClick();
        initHandler();
        return view;
    }

    private void initView(View view) {
        tvShowNoData=(TextView) view.findViewById(R.id.tvShowNoData);
        tvMenu=(TextView) view.findViewById(R.id.tvMenu);
        lvDatalist=(MyListView) view.findViewById(R.id.lvDatalist);
    }

    /**
     * The menu text opens PracticeCreateActivity from the hosting activity, and no result is
     * expected back.
     */
    private void initClick() {
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), PracticeCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * There are three outcomes: a non-empty stored list hides the no-data text and binds the list,
     * an empty list triggers a server fetch, and a null list changes nothing on screen.
     */
    private void initData() {
        List<XmlPracticeList> list;
        list = PracticelistDBUtil.getInstance(getActivity()).getlist();
        if (list!=null) {
            if (list.size()> 0) {
                tvShowNoData.setVisibility(View.GONE);
                lvDatalist.setVisibility(View.VISIBLE);
                practicelistAdapter=new PracticeListAdapter(getActivity(), list);
                lvDatalist.setAdapter(practicelistAdapter);
            } else {
                getServerPracticeList();
            }
        }
    }

    /**
     * Messages posted by getServerPracticeList arrive here, with msg.obj carried as the response
     * text.
     */
    private void initHandler(){
        getPracticeListhandler=new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object resObject, int backCode) {
                try {
                    XmlPracticeList model=new XmlPracticeList();
                    List<XmlPracticeList> list= XmlUtils.streamText2ModelList(new
                            ByteArrayInputStream(resObject.toString().getBytes()),model);
                    if (list!=null) {
                        PracticelistDBUtil dbUtil=PracticelistDBUtil.getInstance(getActivity());
                        for (int i=0;i<list.size();i++) {
                            // Each '$' in Context becomes a CRLF line break before the row is
                            // saved, so "a$b" is stored as "a", CRLF, "b".
                            list.get(i).Context=list.get(i).Context.replace("$","\r\n");
                            dbUtil.insert(list.get(i));
                        }

                        //这里重新显示初始化的控件
                        List<XmlPracticeList> lst;
                        // The list is reread from the database rather than taken from the parsed
                        // items, so the view shows what was stored. A parse or insert exception
                        // falls into the catch and leaves the screen unchanged.
                        lst= PracticelistDBUtil.getInstance(getActivity()).getlist();
                        if (lst!=null&&lst.size()>0) {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            practicelistAdapter=new PracticeListAdapter(getActivity(), lst);
                            lvDatalist.setAdapter(practicelistAdapter);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isNetWork) {

            }
        });
    }

    //从服务器获取练习列表
    private void getServerPracticeList(){
        new Thread() {
            public void run(){
                // reqCode records the outcome: 1 with the UTF-8 body on HTTP 200, -4 for any other
                // status, -1 when the cached network state is offline, and -3 on any exception.
                // getStr stays null on every path but the first.
                int reqCode;
                String getStr=null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        String requestUrl = AppConstants.App_AppOprUrl+"Putong/getPracticeList/";
                        URL url = new URL(requestUrl);

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read timeout is set, to 5000 ms, and the connect timeout keeps
                        // the HttpURLConnection default.
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream inStream = conn.getInputStream();
                            getStr= CommFunClass.getUTF8String(inStream);
                            reqCode=1;
                        } else {
                            reqCode=-4;	//返回状态非服务器数据
                        }
                    } else {
                        reqCode=-1;		//非联网状态
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    reqCode=-3;
                }
                // The message is sent after the try on every path, so the handler hears back once
                // per fetch.
                Message msg = getPracticeListhandler.obtainMessage();
                msg.what = reqCode;
                msg.obj = getStr;
                getPracticeListhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Reloading here means that coming back from PracticeCreateActivity redisplays the stored
     * list, and an empty store retries the server each time.
     */
    @Override
    public void onResume() {
        initData();
        super.onResume();
    }
}
