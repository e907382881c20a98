/*
 * Lets the user pick a music entry from a list that is read from a local store, or else fetched
 * from a server, with an optional search. onCreate opens the store, wires the views and buttons,
 * and builds both handlers before showing the local list. If the store holds no entries, a server
 * request with empty search text follows shortly. Server requests run on a background thread and
 * post the outcome to getMuisclisthandler, which parses the XML reply, shows it and writes the
 * entries back to the store. A choice arrives as a message on choosehandler and is returned to the
 * caller with RESULT_OK.
 */
package ui.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.SearchMuiscListAdapter;
import data.database.MuisclistDBUtil;
import data.entity.XmlMuiscList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PracticeMuisclistActivity extends BaseActivity {

    TextView tvBack;
    TextView tvSearch;
    EditText edtSearch;
    TextView tvShowNoData;
    MyListView lvDatalist;

    SearchMuiscListAdapter searchMuisclistAdapter;
    HttpHandler getMuisclisthandler = null;
    /**
     * Passed to each list adapter; a message on it carries the music id in what and the name in
     * obj.
     */
    Handler choosehandler = null;
    MuisclistDBUtil muisclistDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_muisclist);
        muisclistDB = new MuisclistDBUtil(this);
        initView();
        initClick();//初始化点击事件
        // Must run before getLocalMuisclist, because that method hands choosehandler to the
        // adapter and may start a request that posts to getMuisclisthandler.
        initHandler();
        getLocalMuisclist();
    }

    /**
     * 初始化动作
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvShowNoData = (TextView) findViewById(R.id.tvShowNoData);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SearchText = edtSearch.getText().toString();
                if (CommFunClass.IsEmpty(SearchText)) {
                    CommFunClass.showLongToast("请输入查询内容");
                } else {
                    getServerMuisclist(SearchText);
                }
            }
        });
    }

    /**
     * 初始化HANDLER数据
     */
    private void initHandler() {
        getMuisclisthandler = new HttpHandler(new HandlerCallback() {

            @Override
            public void mHandlerSuccess(Object msg, int flag) {
                try {
                    XmlMuiscList item = new XmlMuiscList();
                    // The response text is turned back into bytes with the default charset and
                    // parsed into XmlMuiscList entries.
                    List<XmlMuiscList> list = XmlUtils.streamText2ModelList(new ByteArrayInputStream(msg.toString().getBytes()), item);
                    if (list != null) {
                        // A first entry with SysID "noData" marks an empty result, and the no-data
                        // text is shown instead of the list.
                        if (list.get(0).SysID.equals("noData")) {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        } else {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            searchMuisclistAdapter = new SearchMuiscListAdapter(PracticeMuisclistActivity.this, list, choosehandler);
                            lvDatalist.setAdapter(searchMuisclistAdapter);
                        }
                        // Every returned entry except the "noData" marker is passed to the
                        // local store so later opens can list it without a request.
                        for (int i = 0; i < list.size(); i++) {
                            if (!"noData".equals(list.get(i).SysID)) {
                                muisclistDB.update(list.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void mHandlerFair(boolean ret) {
            }
        });

        choosehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The reply carries MuiscID as an int and MuiscName as a string; calling finish
                // right away ends the picker after a single choice.
                Intent dataxml = new Intent();
                dataxml.putExtra("MuiscID", msg.what);
                dataxml.putExtra("MuiscName", msg.obj.toString());
                setResult(Activity.RESULT_OK, dataxml);
                finish();
            }
        };
    }

    /**
     * 获取本地保存的音乐列表
     */
    private void getLocalMuisclist() {
        List<XmlMuiscList> list = muisclistDB.getlist();
        if (list != null) {
            // A non-empty store is shown as it is. An empty one triggers the server fetch, while a
            // null list leaves the screen unchanged.
            if (list.size() > 0) {
                tvShowNoData.setVisibility(View.GONE);
                lvDatalist.setVisibility(View.VISIBLE);
                searchMuisclistAdapter = new SearchMuiscListAdapter(this, list, choosehandler);
                lvDatalist.setAdapter(searchMuisclistAdapter);
            } else {
                Handler refreshhandler = new Handler();
                Runnable refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getServerMuisclist("");
                    }
                };
                // The fetch is posted 100 ms later on a Handler created on this thread, rather
                // than started directly from onCreate.
                refreshhandler.postDelayed(refreshRunnable, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (searchMuisclistAdapter != null) {
            // Calls StopMuisc on the current adapter before teardown; this is skipped when no
            // adapter was ever created.
            searchMuisclistAdapter.StopMuisc();
        }
        super.onDestroy();
    }

    /**
     * 开始从网络获取音乐列表
     */
    private void getServerMuisclist(final String searchtext) {
        final String serviceUrl = AppConstants.App_AppOprUrl + "Putong/getMuiscList";
        new Thread() {
            @Override
            public void run() {
                // intstate records the outcome: 1 for a 200 reply, -4 for any other status, -1
                // when the cached network state reports no network, and -3 when an exception is
                // thrown. putStr stays null unless the reply was 200.
                int intstate = 1;
                String putStr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("SearchText", searchtext);
                        // getHttpRequestXML packs the search text, which is appended as a path
                        // segment after the service URL; the request uses POST with a 5 second
                        // read timeout.
                        URL url = new URL(serviceUrl + "/" + CommFunClass.getHttpRequestXML(map));
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        con.setReadTimeout(5000);
                        if (con.getResponseCode() == 200) {
                            InputStream value = con.getInputStream();
                            intstate = 1;
                            putStr = CommFunClass.getUTF8String(value);
                        } else {
                            intstate = -4;
                        }
                    } else {
                        intstate = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    intstate = -3;
                }
                // The outcome is handed to getMuisclisthandler as a Message, so the worker thread
                // itself touches no views.
                Message myMsg = getMuisclisthandler.obtainMessage();
                myMsg.what = intstate;
                myMsg.obj = putStr;
                getMuisclisthandler.sendMessage(myMsg);

            }
        }.start();
    }

    /**
     * 打开选择面板
     */
    public static void OpenMuisclist(Activity activity, int requestCode) {
        // Callers read MuiscID and MuiscName from the result Intent in their onActivityResult for
        // this requestCode.
        Intent intent = new Intent(activity, PracticeMuisclistActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
