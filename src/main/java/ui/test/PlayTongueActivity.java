/*
 * Reads a practice text aloud one unit at a time through a speech synthesizer, with stepping, a
 * follow-along mode and a jump to a related test. onCreate sets up views, click listeners and
 * three Handlers, then initData loads the text for the launching Uri's pid/ptype parameters from
 * the local database, or asks initPlayTongue to fetch it over HTTP, store it and call initData
 * again. getStudyPlayList and dealExpression cut each line at bracketed pause tags into
 * XmlStudyPlay units appended to playData. Playback is driven by uiPlayHandler messages (0 stop, 1
 * start, 2 advance and keep playing, 3 advance and stop), posted by the buttons and by
 * onSpeechFinish. choosePosition is the shared index of the current unit and IfPlayState records
 * whether playback is running. Speech progress callbacks post to speakHandler, which marks the
 * spoken text in the current row.
 */
package ui.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldevel.yuyin.TtsPlayActivity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyPlayListAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlStudyPlay;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends TtsPlayActivity, which supplies mSpeechSynthesizer and initialTts; the synthesizer
 * callbacks at the end of the class drive the playback chain.
 */
public class PlayTongueActivity extends TtsPlayActivity implements SpeechSynthesizerListener {
    /**
     * Filled from the Uri's "pid" and "ptype" parameters in initData; together they key the
     * database lookup, the HTTP requests and the read report.
     */
    String testId = "";
    String testType = "";
    /**
     * Index into playData of the selected unit. The step buttons, choosehandler and uiPlayHandler
     * messages 2 and 3 change it.
     */
    int choosePosition = 0;
    /**
     * 1 means continuous reading, where onSpeechFinish moves on by itself. 2 means follow-along,
     * where each finished unit advances the selection but stops.
     */
    int playType = 1;
    XmlTestList testXML = new XmlTestList();
    TestlistDBUtil TestDB;
    List<XmlAnchorList> anchorData;
    MyListView lvDatalist;
    List<XmlStudyPlay> playData;
    StudyPlayListAdapter studyplaylistAdapter;
    Button ivStudyFr, ivStudyPlay, ivStudyRecord, ivStudyFf;
    /**
     * Passed to the adapter. A message's what becomes choosePosition and a positive arg1 is a
     * scroll offset.
     */
    Handler choosehandler = null;
    Handler uiPlayHandler;
    /**
     * Message 2 only advances while this is true, so a stop (message 0) also ends a chain that is
     * already scheduled.
     */
    boolean IfPlayState = false;
    TextView tvBack, tvMenu, tvTitle, tvPlayType;
    ScrollView svMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_tongue);
        TestDB = TestlistDBUtil.getInstance(this);
        initView();
        initClick();
        initHandler();
        initData();
        // Reports the read on a background thread; it does not wait for the text to load.
        AddRead(testId, testType);
        // Posted to the main looper so initialTts runs 100 ms after onCreate returns.
        new Handler().postDelayed(TtsRunable, 100);
    }

    private void initView() {
        svMain = (ScrollView) findViewById(R.id.svMain);
        lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
        ivStudyFr = (Button) findViewById(R.id.ivStudyFr);
        ivStudyPlay = (Button) findViewById(R.id.ivStudyPlay);
        ivStudyRecord = (Button) findViewById(R.id.ivStudyRecord);
        ivStudyFf = (Button) findViewById(R.id.ivStudyFf);
        tvBack = (TextView) findViewById(R.id.tvBack);
        // This id comes from a different R class than the other views.
        tvMenu = (TextView) findViewById(com.zaldevel.im.R.id.tvMenu);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPlayType = (TextView) findViewById(R.id.tvPlayType);

    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback, then fetches the text again from the server; on success
                // initPlayTongue stores it and re-runs initData.
                uiPlayHandler.sendEmptyMessage(0);
                initPlayTongue();

            }
        });
        tvPlayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the mode and its label. The new mode takes effect at the next
                // onSpeechFinish.
                if (playType == 1) {
                    tvPlayType.setText("跟读模式");
                    playType = 2;
                } else {

                    tvPlayType.setText("连读模式");
                    playType = 1;
                }
            }
        });
        ivStudyFf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a later unit exists. The scroll uses the row above the new one,
                // so moving from 2 to 3 puts row 2 at the top and keeps one earlier row in view.
                if (playData != null && choosePosition < playData.size() - 1) {
                    choosePosition++;
                    studyplaylistAdapter.gotoPosition(choosePosition);
                    LinearLayout layout1 = (LinearLayout) lvDatalist
                            .getChildAt(choosePosition - 1);
                    int iTop = layout1.getTop();
                    svMain.scrollTo(0, iTop);
                    studyplaylistAdapter.notifyDataSetChanged();
                    // Stepping always stops playback; the user presses play to hear the new unit.
                    uiPlayHandler.sendEmptyMessage(0);
                }
            }
        });
        ivStudyFr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imovePos is one row above the new position unless that position is 0. For
                // example, going from 3 to 2 scrolls to row 1, and going from 1 to 0 scrolls to
                // row 0.
                if (choosePosition > 0) {
                    choosePosition--;
                    studyplaylistAdapter.gotoPosition(choosePosition);
                    int imovePos = choosePosition;
                    if (choosePosition > 0)
                        imovePos--;
                    LinearLayout layout1 = (LinearLayout) lvDatalist
                            .getChildAt(imovePos);
                    int iTop = layout1.getTop();
                    svMain.scrollTo(0, iTop);
                    studyplaylistAdapter.notifyDataSetChanged();
                    uiPlayHandler.sendEmptyMessage(0);
                }
            }
        });
        ivStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playData == null) {
                    return;
                }
                // Toggles playback: stop if running, otherwise start at choosePosition.
                if (IfPlayState) {
                    uiPlayHandler.sendEmptyMessage(0);
                } else {
                    uiPlayHandler.sendEmptyMessage(1);
                }
            }
        });
        ivStudyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Speech is stopped before the test screen opens. Any exception from opening
                    // it is ignored.
                    uiPlayHandler.sendEmptyMessage(0);
                    TestArticleActivity.openTest(PlayTongueActivity.this, testId, testType);
                } catch (Exception e) {
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        choosehandler = new Handler() {
            public void handleMessage(Message msg) {
                // Takes the row picked in the adapter as the new position and stops playback so
                // the old unit is not continued.
                choosePosition = msg.what;
                if (msg.arg1 > 0)
                    svMain.scrollTo(0, msg.arg1);
                studyplaylistAdapter.notifyDataSetChanged();
                uiPlayHandler.sendEmptyMessage(0);
            }
        };
        uiPlayHandler = new Handler() {
            public void handleMessage(Message msg) {
                // removeMessages(2) drops an advance still pending from a "开始停顿" wait, so stop
                // takes effect at once.
                if (msg.what == 0) {
                    uiPlayHandler.removeMessages(2);
                    IfPlayState = false;
                    mSpeechSynthesizer.stop();
                    ivStudyPlay
                            .setBackgroundResource(R.drawable.image_study_play);
                } else if (msg.what == 1) {
                    ivStudyPlay
                            .setBackgroundResource(R.drawable.image_study_pause);
                    startPlay();
                } else if (msg.what == 2 && IfPlayState) {
                    choosePosition++;
                    studyplaylistAdapter.gotoPosition(choosePosition);
                    studyplaylistAdapter.notifyDataSetChanged();
                    LinearLayout layout1 = (LinearLayout) lvDatalist
                            .getChildAt(choosePosition - 1);
                    int iTop = layout1.getTop();
                    svMain.scrollTo(0, iTop);
                    startPlay();
                } else if (msg.what == 3) {
                    choosePosition++;
                    studyplaylistAdapter.gotoPosition(choosePosition);
                    studyplaylistAdapter.notifyDataSetChanged();
                    LinearLayout layout1 = (LinearLayout) lvDatalist
                            .getChildAt(choosePosition - 1);
                    int iTop = layout1.getTop();
                    svMain.scrollTo(0, iTop);
                    IfPlayState = false;
                    mSpeechSynthesizer.stop();
                    ivStudyPlay.setBackgroundResource(R.drawable.image_study_play);
                }
            }
        };
        speakHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // The row is found by child index choosePosition in lvDatalist. arg1 is the
                // progress value passed on by the synthesizer callbacks.
                View view = lvDatalist.getChildAt(choosePosition);
                EditText edtContext = (EditText) view
                        .findViewById(R.id.edtContext);
                switch (what) {
                    case UI_CHANGE_INPUT_TEXT_SELECTION:
                        // The selection runs from 0 to arg1 and is set only when arg1 fits the
                        // current text length.
                        if (msg.arg1 <= edtContext.getText().length()) {
                            edtContext.setSelection(0, msg.arg1);
                        }
                        break;
                    case UI_CHANGE_SYNTHES_TEXT_SELECTION:
                        // Rebuilds the row text with its first arg1 characters in grey. For
                        // example, arg1 = 3 on "你好世界" greys "你好世".
                        SpannableString colorfulText = new SpannableString(
                                edtContext.getText().toString());
                        if (msg.arg1 <= colorfulText.toString().length()) {
                            colorfulText.setSpan(new ForegroundColorSpan(
                                            Color.GRAY), 0, msg.arg1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            edtContext.setText(colorfulText);
                        }
                        break;

                }

            }
        };
    }

    /**
     * A "开始停顿" unit waits its Sleep without blocking the thread, then playback moves to the next
     * unit through uiPlayHandler.
     */
    private void startPlay() {
        try {
            // An exception from this check is printed, and execution goes on to the speaking path
            // below.
            if (playData.get(choosePosition).Context.equals("开始停顿")) {
                String agentMessage2 = "开始停顿一会";
                CommFunClass.showLongToast(agentMessage2);
                IfPlayState = true;
                uiPlayHandler.sendEmptyMessageDelayed(2, playData.get(choosePosition).Sleep);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IfPlayState = true;
        String text = playData.get(choosePosition).Context;
        String playid = playData.get(choosePosition).PlayID;
        int result = 0;
        // The speaker is set from the unit's PlayID before each utterance, so units can use
        // different voices. Volume is fixed at "9".
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, playid);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        result = mSpeechSynthesizer.speak(text);
        // A negative speak result only shows a toast. IfPlayState stays true and no finish
        // callback advances the chain.
        if (result < 0) {
            String agentMessage = "播放失败！";
            CommFunClass.showLongToast(agentMessage);
        }
    }

    private void initData() {
        // The activity expects a data Uri carrying "pid" and "ptype".
        Uri uri = this.getIntent().getData();
        testId = uri.getQueryParameter("pid");
        testType = uri.getQueryParameter("ptype");
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            //测试链接处理
            if (!CommFunClass.IsEmpty(testXML.ToUrl)) {
                tvMenu.setVisibility(View.VISIBLE);
                tvMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpeechSynthesizer.stop();
                        Uri uri = Uri.parse(testXML.ToUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
            }
            //创建角色
            anchorData = new ArrayList<XmlAnchorList>();
            XmlAnchorList xmldata = new XmlAnchorList();
            xmldata.SysID = "1";
            xmldata.AnchorName = "单人朗读";
            xmldata.PlayID = "3";
            xmldata.PlayName = "情感男生";
            anchorData.add(xmldata);
            //解析处理内容成播放单元
            playData = new ArrayList<XmlStudyPlay>();
            // Line endings are normalised and doubled newlines collapsed before splitting. For
            // example, "a\r\n\r\nb" becomes "a\n\nb", then "a\nb", then ["a", "b"].
            String playContext = testXML.Context.replace("\r\n", "\n");
            playContext = playContext.replace("\n\n", "\n");
            String[] ps = playContext.split("\n");
            for (int i = 0; i < ps.length; i++) {
                // With several anchors, each line is read as "name:text" with an ASCII or
                // full-width colon. The name selects that anchor's PlayID, falling back to index
                // 0. A line with neither colon throws inside the try, is logged and is skipped.
                if (anchorData.size() > 1) {
                    String sContext = ps[i];
                    try {
                        int iAnchor = sContext.indexOf(":");
                        String sAnchor, sPlayText;
                        if (iAnchor == -1) {
                            iAnchor = sContext.indexOf("：");
                            sAnchor = sContext.substring(0, iAnchor);
                            sPlayText = sContext.replace(sAnchor + "：", "");
                        } else {
                            sAnchor = sContext.substring(0, iAnchor);
                            sPlayText = sContext.replace(sAnchor + ":", "");
                        }
                        int getPlayIndex = 0;
                        for (int j = 0; j < anchorData.size(); j++) {
                            if (sAnchor.equals(anchorData.get(j).AnchorName)) {
                                getPlayIndex = j;
                                break;
                            }
                        }
                        getStudyPlayList(PlayTongueActivity.this, sPlayText,
                                anchorData.get(getPlayIndex).PlayID);
                    } catch (Exception e1) {
                        CommFunClass.LogE(e1.getMessage());
                    }

                } else {
                    String sContext = ps[i];
                    getStudyPlayList(PlayTongueActivity.this, sContext,
                            anchorData.get(0).PlayID);
                }
            }
            //展示播放列表内容
            studyplaylistAdapter = new StudyPlayListAdapter(
                    PlayTongueActivity.this, playData, choosehandler);
            lvDatalist.setAdapter(studyplaylistAdapter);
        } else {
            initPlayTongue();
        }

    }

    private void initPlayTongue() {
        // On success the response is parsed as a list of XmlTestList records. In each record's
        // Context, "$" is turned back into CRLF before it is saved. If the requested test now
        // exists, initData rebuilds the list.
        HttpHandler testlisthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlTestList dataXML = new XmlTestList();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj
                            .toString().getBytes());
                    List<XmlTestList> getList = XmlUtils
                            .streamText2ModelList(is, dataXML);
                    if (getList != null) {
                        for (int i = 0; i < getList.size(); i++) {
                            getList.get(i).Context = getList.get(i).Context
                                    .replace("$", "\r\n");
                            TestDB.update(getList.get(i));
                        }
                    }
                    if (TestDB.isExist(testId, testType)) {
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {
            }
        });
        // The request runs off the main thread. Its result code is sent as the message's what: 1
        // for HTTP 200, -4 for another status, -1 with no network and -3 on an exception. obj
        // carries the body only when the code is 1.
        new Thread() {
            public void run() {
                int iReturnCode = 0;
                InputStream inputStream;
                String inputStr = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> mapPost = new HashMap<String, String>();
                        mapPost.put("SysID", testId);
                        final String urlstr;
                        // Type "4" requests the test list. Any other type requests the day's study
                        // item, with SysID serialised by getHttpRequestXML and appended to the
                        // path.
                        if (testType.equals("4")) {
                            urlstr = BaseConstants.App_AppItfUrl + "Zhuchi/getTestList/"
                                    + CommFunClass.getHttpRequestXML(mapPost);
                        } else {
                            urlstr = BaseConstants.App_AppItfUrl + "Zhuchi/getDayStudy/"
                                    + CommFunClass.getHttpRequestXML(mapPost);
                        }
                        URL url = new URL(urlstr);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read timeout is set, at 5 seconds.
                        conn.setReadTimeout(5 * 1000);
                        if (conn.getResponseCode() == 200) {
                            inputStream = conn.getInputStream();
                            inputStr = CommFunClass.getUTF8String(inputStream);
                            iReturnCode = 1;
                        } else {
                            iReturnCode = -4;
                        }

                    } else {
                        iReturnCode = -1;
                    }
                } catch (Exception e) {
                    iReturnCode = -3;
                    e.printStackTrace();
                }
                Message httpMessage = testlisthandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                testlisthandler.sendMessage(httpMessage);
            }
        }.start();
    }

    /**
     * These are the what codes for speakHandler: 1 selects the spoken text and 2 greys the
     * synthesized text.
     */
    private static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    private static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    Handler speakHandler;

    Runnable TtsRunable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through the Handler posted in onCreate.
            initialTts("0", "5", PlayTongueActivity.this);
        }
    };

    //解析播放内容
    public void getStudyPlayList(Context context, String str, String playid) {
        // 匹配 [..] 形式的停顿标记
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]",
                Pattern.CASE_INSENSITIVE);
        // A pause tag at index 0 would be skipped by dealExpression, which only splits on a match
        // with start() > 0. Prefixing "开始停顿" turns that leading pause into a unit of its own.
        // Example: "[1秒]你好" becomes "开始停顿[1秒]你好", giving units {"开始停顿", Sleep 1000} and {"你好",
        // Sleep 0}. startPlay recognises the "开始停顿" context and waits its Sleep instead of speaking.
        try {
            if (str.indexOf("[0.5秒]") == 0) {
                str = "开始停顿" + str;
            } else if (str.indexOf("[1秒]") == 0) {
                str = "开始停顿" + str;
            } else if (str.indexOf("[2秒]") == 0) {
                str = "开始停顿" + str;
            } else if (str.indexOf("[5秒]") == 0) {
                str = "开始停顿" + str;
            }
            dealExpression(context, str, sinaPatten, playid);
        } catch (Exception e) {
            // dealExpression adds units as it goes, so units created before a failure stay in
            // playData.
            Log.e("dealExpression", e.getMessage());
        }

    }

    /**
     * 对内容进行分析，需要添加播放单元
     */
    public void dealExpression(Context context, String dealStr, Pattern patten,
                               String playid) throws Exception {

        // Each call handles text up to the first tag and recurses on the rest, so there is one
        // level per tag. For example, "你好[1秒]再见" adds {"你好", 1000}, then recurses on "再见", which
        // has no tag and adds {"再见", 0}.
        Matcher matcher = patten.matcher(dealStr);
        if (matcher.find()) {
            String MatcherString = matcher.group();
            // A match at index 0 is dropped and the text after it processed; a tag whose text is
            // not one of the four known pauses ends a unit with Sleep 0.
            if (matcher.start() > 0) {
                String value = MatcherString.substring(1,
                        MatcherString.length() - 1);

                int playTime = 0;
                if (!TextUtils.isEmpty(value)) {
                    if (value.equals("0.5秒")) {
                        playTime = 500;
                    } else if (value.equals("1秒")) {
                        playTime = 1000;
                    } else if (value.equals("2秒")) {
                        playTime = 2000;
                    } else if (value.equals("5秒")) {
                        playTime = 5000;
                    }

                }
                // Only 0.5, 1, 2 and 5 seconds map to a delay, in milliseconds. Any other
                // bracketed text leaves playTime at 0.
                // 标记前的文字成为一个播放单元，剩余部分递归处理
                int endmatcher = matcher.start();

                // The text before the tag becomes the unit, and the tag's pause is stored as its
                // Sleep.
                String playText = dealStr.substring(0, endmatcher);
                XmlStudyPlay xmlplay = new XmlStudyPlay();
                // SysID is the unit's index in playData at the moment it is added.
                xmlplay.SysID = playData.size();
                xmlplay.Context = playText;
                xmlplay.PlayID = playid;
                xmlplay.Sleep = playTime;
                xmlplay.IsChe = 0;
                playData.add(xmlplay);
                // end points just past the closing bracket, so the tag itself is never spoken.
                int end = matcher.start() + MatcherString.length();
                String dealText = dealStr.substring(end);
                if (!TextUtils.isEmpty(dealText)) {
                    dealExpression(context, dealText, patten, playid);
                }
            } else {
                String dealText = dealStr.substring(MatcherString.length());
                if (!TextUtils.isEmpty(dealText)) {
                    dealExpression(context, dealText, patten, playid);
                }
            }

        } else {

            // Text with no tag left becomes a single unit with no pause after it.
            XmlStudyPlay xmlplay = new XmlStudyPlay();
            xmlplay.SysID = playData.size();
            xmlplay.Context = dealStr;
            xmlplay.PlayID = playid;
            xmlplay.Sleep = 0;
            xmlplay.IsChe = 0;
            playData.add(xmlplay);
        }

    }

    private void AddRead(final String readid, final String readtype) {
        // Records the read by sending ReadType, RelateID and the user's SysID from the app config.
        // getResponseCode makes the request go out; the response is not read and errors are only
        // printed.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> mapPost = new HashMap<String, String>();
                        mapPost.put("ReadType", readtype);
                        mapPost.put("RelateID", readid);
                        mapPost.put("CreateID", appcon.getSysID());
                        String urlstr = BaseConstants.App_AppItfUrl + "Zhuchi/AddRead/"
                                + CommFunClass.getHttpRequestXML(mapPost);
                        URL url = new URL(urlstr);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5 * 1000);
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // Continuous mode: before the next unit, the thread delivering this callback sleeps for
        // the finished unit's Sleep. For example, {"你好", Sleep 1000} waits 1 second, then message
        // 2 plays the next unit. After the last unit, message 0 resets the play button.
        if (playType == 1) {
            if (choosePosition < playData.size() - 1) {
                try {
                    if (playData.get(choosePosition).Sleep > 0)
                        Thread.sleep(playData.get(choosePosition).Sleep);
                    uiPlayHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                uiPlayHandler.sendEmptyMessage(0);
            }
        } else {
            // Follow-along mode: message 3 moves to the next unit without speaking it, and the
            // last unit just stops.
            if (choosePosition < playData.size() - 1) {
                uiPlayHandler.sendEmptyMessage(3);
            } else {
                uiPlayHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {//同时选中输入框语音对应文字
        // The callback runs off the UI thread, so progress is passed to speakHandler as arg1.
        speakHandler.sendMessage(speakHandler.obtainMessage(
                UI_CHANGE_INPUT_TEXT_SELECTION, progress, 0));
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        // Synthesis progress is sent the same way, so the text already synthesized turns grey
        // ahead of the spoken selection.
        speakHandler.sendMessage(speakHandler.obtainMessage(
                UI_CHANGE_SYNTHES_TEXT_SELECTION, progress, 0));//已合成文字变灰
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }
}
