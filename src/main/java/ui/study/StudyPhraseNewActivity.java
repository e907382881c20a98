/*
 * Shows one test's phrases as pages in a grid, with the pinyin of each phrase, and plays a
 * recorded reading of the current page. The test comes from the local database when it is stored
 * there; otherwise it is fetched from the server, parsed, stored and then shown. The text is split
 * into phrases, and the length of the last phrase sets the grid's columns and page size. Prev and
 * next rebuild the adapter for the new page. Each page's audio file is downloaded once into a
 * local folder and then played, while a timer advances the adapter's highlight index. Permissions
 * are requested in a chain of request codes 10, 20 and 30, and an explanation panel shows when one
 * is not granted.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//浏览试卷词组
public class StudyPhraseNewActivity extends BaseActivity {

    /**
     * Holds the parsed test. It is replaced by the database copy, or filled in place by the XML
     * parser when the test comes from the server.
     */
    XmlTestList testXML = new XmlTestList();
    /**
     * Both are read from the "pid" and "ptype" query parameters of the launching Intent's data
     * URI. They key the database lookup, the server requests and the audio file names.
     */
    String testId = "", testType = "";//测验表ID, 类型

    TestlistDBUtil TestDB;

    TextView tvBack; //返回
    TextView tvStudyTitle;//标题
    TextView tvShowTitle;//显示 第？段/共？段

    TextView tvPrev;
    TextView tvNext;
    TextView tvPlay;
    TextView tvTest;

    Handler clickHandler;
    Handler updateUIHandler;
    HttpHandler getTestHandler;
    StudyPhraseAdapter playAdapter;

    /**
     * Takes the values "noPlay", "Download", "Playing" and "Pause". playMp3 branches on it, and
     * prev and next are refused only while it is "Playing".
     */
    String isPlaying;//播放状态
    GridView gvContext;
    /**
     * showLength is the page count and showIndex is the zero-based current page. pageSize is set
     * to 14, 21 or 28 by initAdapter. phraseLen ends up as the length of the last phrase.
     */
    int showLength = 0;
    int showIndex = 0;
    int pageSize = 28;
    int phraseLen = 2;
    /**
     * Index of the phrase the adapter highlights. A new playback resets it to -1, so the first
     * timer tick, which has no delay, makes it 0.
     */
    int playCurrent = -1;
    /**
     * Full path of the current page's audio file, rebuilt by startMp3 each time play is pressed.
     */
    String pAudioPath;//音频路径,文件名

    /**
     * Both are nulled by stopTimer, so startTimer always schedules on new objects after a stop.
     */
    TimerTask playTask;
    Timer playTimer;

    MediaPlayer mediaPlayer;

    /**
     * The slice of phraseList for the current page. A new list and a new adapter are built on
     * every page change.
     */
    List<XmlPinyinList> playPhraseData;//显示的数据;
    List<XmlPinyinList> phraseList = new ArrayList<>();//全部词组;

    /**
     * The calls run in this order for a reason. initView must run before initClick binds listeners
     * to the views. initHandler must run before initData, because initData may start a download
     * that posts to getTestHandler, and initAdapter passes clickHandler on. AddRead comes after
     * initData so that testId and testType are already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);//录音权限
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase);

        TestDB = TestlistDBUtil.getInstance(this);

        initView();
        initClick();
        initHandler();
        initData();

        //2.记录操作信息
        AddRead(testId, testType);

    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvStudyTitle = (TextView) findViewById(R.id.tvStudyTitle);
        tvShowTitle = (TextView) findViewById(R.id.tvShowTitle);
        tvPrev = (TextView) findViewById(R.id.tvPrev);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvPlay = (TextView) findViewById(R.id.tvPlay);
        tvTest = (TextView) findViewById(R.id.tvTest);
        gvContext = (GridView) findViewById(R.id.gvContext);//词组列表
    }

    /**
     * Binds back, play, previous page, next page and test.
     */
    private void initClick() {
        // 绑定界面点击事件
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMp3();
            }
        });

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous is refused on page 0. It is also refused while audio is playing, but a
                // paused or downloading state lets the page change.
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    if (!isPlaying.equals("Playing")) {//播放中
                        // The play button goes back to the play icon, because the page change
                        // below releases any paused player.
                        Drawable img = getResources().getDrawable(R.mipmap.icon_play);
                        /// 这一步必须要做,否则不会显示.
                        int minw = img.getMinimumWidth();
                        int minh = img.getMinimumHeight();
                        img.setBounds(0, 0, minw, minh);
                        tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标
                        showIndex--;
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");

                        // Takes up to pageSize phrases starting at showIndex * pageSize. For
                        // example, with 30 phrases and pageSize 28, page 1 holds only indexes 28
                        // and 29.
                        playPhraseData = new ArrayList<>();
                        for (int i = 0; i < pageSize; i++) {
                            int index = showIndex * pageSize + i;
                            CommFunClass.ShowErrorInfo(phraseList.size() + "-LogEprev-" + index);
                            if (phraseList.size() > index) {//小于最大
                                playPhraseData.add(phraseList.get(index));
                            } else {
                                break;
                            }
                        }
                        playAdapter = new StudyPhraseAdapter(StudyPhraseNewActivity.this, playPhraseData, clickHandler);
                        gvContext.setAdapter(playAdapter);
                        CommFunClass.ShowErrorInfo(phraseList.size() + "-LogEprevsize-" + playPhraseData.size());

                        // Releases the player and cancels the highlight timer, so the next play
                        // press loads the new page's audio from the start.
                        stopPlayMp3();
                        stopTimer();
                    } else {
                        CommFunClass.showShortToast("播放需要暂停后，才能操作");
                    }
                }

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showIndex + 1 == showLength means the current page is the last one. It works the
                // same way as previous, moving forward one page instead.
                if (showIndex + 1 == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    if (!isPlaying.equals("Playing")) {
                        Drawable img = getResources().getDrawable(R.mipmap.icon_play);
                        /// 这一步必须要做,否则不会显示.
                        int minw = img.getMinimumWidth();
                        int minh = img.getMinimumHeight();
                        img.setBounds(0, 0, minw, minh);
                        tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

                        showIndex++;
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");

                        // The slice loop stops at the first index past the end of phraseList, so
                        // the last page may hold fewer than pageSize phrases.
                        playPhraseData = new ArrayList<>();
                        for (int i = 0; i < pageSize; i++) {
                            int index = showIndex * pageSize + i;
                            CommFunClass.ShowErrorInfo(phraseList.size() + "-LogEnext-" + index);

                            if (phraseList.size() > index) {//小于最大
                                playPhraseData.add(phraseList.get(index));
                            } else {
                                break;
                            }
                        }
                        playAdapter = new StudyPhraseAdapter(StudyPhraseNewActivity.this, playPhraseData, clickHandler);
                        gvContext.setAdapter(playAdapter);
                        CommFunClass.ShowErrorInfo(phraseList.size() + "-LogEnextsize-" + playPhraseData.size());


                        stopPlayMp3();
                        stopTimer();
                    } else {
                        CommFunClass.showShortToast("播放需要暂停后，才能操作");
                    }
                }
            }
        });

        // Stops playback and the timer and resets the icon before the test screen opens, so no
        // audio keeps playing behind it. The test's id and type are passed on as extras.
        tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayMp3();
                stopTimer();
                //初始化播放图标
                Drawable img = getResources().getDrawable(R.mipmap.icon_play);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

                Intent mainIntent = new Intent(StudyPhraseNewActivity.this, TestPhraseNewActivity.class);
                mainIntent.putExtra("TestId", testId);
                mainIntent.putExtra("TestType", testType);
                startActivity(mainIntent);
            }
        });
    }

    //初始化数据
    private void initData() {

        // The play state starts as "noPlay" here, not in the field declaration. The click
        // listeners compare it with equals, so it must be set before any click.
        isPlaying = "noPlay";

        Intent intent = getIntent();
        Uri uri = intent.getData();
        testId = uri.getQueryParameter("pid");
        testType = uri.getQueryParameter("ptype");

        // A stored test is shown at once. Otherwise the server fetch runs on its own thread, and
        // initAdapter runs later from getTestHandler.
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            initAdapter();
        } else {
            //1.从服务器获取试卷信息
            initTestInfo();
        }
    }

    private void initHandler() {
        //2.处理点击事件
        clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        //定时更新播放进度
        updateUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread for each timer tick. It moves the highlight one phrase
                // forward and redraws the grid. playCurrent is not reset on pause, so a resumed
                // playback goes on from the phrase it stopped on.
                playCurrent++;

                playAdapter.setmCurrentLen(playCurrent);
                playAdapter.notifyDataSetChanged();
                CommFunClass.ShowErrorInfo("" + playCurrent);
            }
        };

        //1.处理返回的试卷信息
        getTestHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object mobj, int pos) {
                try {
                    // A network failure or server error reaches mHandlerFair instead.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(mobj.toString().getBytes()), testXML);//把返回数据转换生成实体

                    // The parsed test is stored, so later openings of this test are served by the
                    // database branch of initData.
                    if (testXML != null) {//2、存储到数据库
                        TestDB.insert(testXML);

                        //3.写入数据到列表中
                        initAdapter();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isShowFairToast) {
                CommFunClass.showShortToast("试卷获取失败，请检查网络后重试");
            }
        });
    }

    private void initAdapter() {
        // Builds phraseList from the test text, chooses the grid layout, counts the pages and
        // shows the first page.
        tvStudyTitle.setText(testXML.Title);

        //组装数据
        phraseList = new ArrayList<>();
        // Phrases are separated by single spaces; two spaces in a row produce an empty token,
        // which the fallback branch turns into an empty pinyin.
        String[] arrary = testXML.Context.split(" ");
        for (int i = 0; i < arrary.length; i++) {
            // phraseLen is overwritten for every phrase, so after the loop it holds the last
            // phrase's length. The layout, the page size and the timer interval all depend on that
            // one value.
            phraseLen = arrary[i].length();//取得长度

            XmlPinyinList model = new XmlPinyinList();//新对象
            model.SysID = i + "";
            model.Context = arrary[i];

            // Phrases of four or three characters get the pinyin of each character, joined by
            // spaces.
            if (phraseLen == 4) {
                String pinyin = CommFunClass.toPinYin(model.Context.charAt(0)) + " " +
                        CommFunClass.toPinYin(model.Context.charAt(1)) + " " +
                        CommFunClass.toPinYin(model.Context.charAt(2)) + " " +
                        CommFunClass.toPinYin(model.Context.charAt(3));
                model.Pinyin = pinyin;

            } else if (phraseLen == 3) {
                String pinyin = CommFunClass.toPinYin(model.Context.charAt(0)) + " " +
                        CommFunClass.toPinYin(model.Context.charAt(1)) + " " +
                        CommFunClass.toPinYin(model.Context.charAt(2));
                model.Pinyin = pinyin;
            } else {
                // Every other length, including 0, 1, 2 and 5 or more, takes at most the first two
                // characters. For example, a five-character phrase gets the pinyin of its first
                // two characters only, and an empty token gets "".
                String pinyin = "";
                for (int k = 0; k < Math.min(phraseLen, 2); k++) {
                    pinyin += (k > 0 ? " " : "") + CommFunClass.toPinYin(model.Context.charAt(k));
                }
                model.Pinyin = pinyin;//转成拼音
            }

            phraseList.add(model);//增加数据
        }

        // Four-character phrases use 2 columns, three-character phrases use 3, and any other
        // length uses 4. Each page is seven rows of the chosen column count.
        if (phraseLen == 4) {
            gvContext.setNumColumns(2);
            pageSize = 14;
        } else if (phraseLen == 3) {
            gvContext.setNumColumns(3);
            pageSize = 21;
        } else {
            gvContext.setNumColumns(4);
            pageSize = 28;
        }

        // This rounds the page count up. For example, 30 phrases with pageSize 28 give 30 / 28 =
        // 1, and since 30 > 28 the count becomes 2. No phrases give 0 pages.
        showLength = phraseList.size() / pageSize;
        if ((phraseList.size()) > (showLength * pageSize)) {
            showLength += 1;
        }

        playPhraseData = new ArrayList<>();
        // Fills page 0 with at most pageSize phrases. The title uses showIndex, which is still 0
        // on this first build.
        for (int i = 0; i < pageSize; i++) {
            if (i < phraseList.size()) {//小于最大
                playPhraseData.add(phraseList.get(i));
            }
        }
        playAdapter = new StudyPhraseAdapter(StudyPhraseNewActivity.this, playPhraseData, clickHandler);
        gvContext.setAdapter(playAdapter);
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");

    }

    //获取数据
    private void initTestInfo() {
        // Fetches the test XML on a background thread, then hands the result to getTestHandler on
        // its own looper.
        new Thread() {
            public void run() {
                // The result codes are 1 for HTTP 200, -1 when there is no network, -4 for any
                // other status and -3 for any exception. webXml stays null unless the code is 1.
                int connResult = 0;
                String webXml = null;
                try {
                    //1.网络不可用
                    if (!NetworkUtils.getCacheNetState()) {
                        connResult = -1;
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("SysID", testId);

                        // The test id is passed as a serialized parameter appended to the URL path
                        // of a POST request. The read timeout is 5 seconds.
                        String APPUrl = AppConstants.App_AppOprUrl + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(map);
                        URL url = new URL(APPUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(5000);
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream is = connection.getInputStream();
                            webXml = CommFunClass.getUTF8String(is);
                            connResult = 1;
                        } else {
                            //服务器错误
                            connResult = -4;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    connResult = -3; //连接异常
                }

                // Sends the result code in msg.what and the body in msg.obj.
                Message msg = getTestHandler.obtainMessage();
                msg.what = connResult;
                msg.obj = webXml;
                getTestHandler.sendMessage(msg);
            }
        }.start();
    }

    //添加阅读信息
    private void AddRead(final String readid, final String readtype) {
        // Records that this test was opened, with the user's id from the base config. It runs on a
        // background thread and sends nothing when there is no network. The response is never
        // read, and failures are only printed.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {

                        BaseAppConfig gApp = BaseApplication.getInstance().GetBaseAppConfig();
                        //提交参数
                        Map<String, Object> map = new HashMap<>();
                        map.put("ReadType", readtype);
                        map.put("RelateID", readid);
                        map.put("CreateID", gApp.getSysID());

                        String APPUrl = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(map);
                        URL url = new URL(APPUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(5000);
                        // Reading the response code is what sends the request, since no output is
                        // written.
                        connection.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Plays the current page's audio, downloading it first when no local copy exists. Each test id
     * and page pair gets its own file, so a file is downloaded once and reused on later plays.
     */
    private void startMp3() {
        GlobalApp gApp = GlobalApp.getGlobalApp();
        // Creates the audio folder if it is missing, before the file path is checked against it.
        String filePath = gApp.SDcardCommDir + "/Muisc";
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }

        //生成文件名
        String fileName = "audio_phrase_" + testId + "_" + showIndex + ".mp3";
        pAudioPath = filePath + "/" + fileName;

        File tempFile = new File(pAudioPath);
        // Aborts silently if the resolved file would not sit inside the audio folder. For example,
        // a testId holding "../" segments would resolve outside it.
        if (!isInsideFolder(path, tempFile)) {
            return;
        }
        // An existing file is taken as complete, because a failed download deletes its partial
        // file.
        if (!tempFile.exists()) {//文件不存在
            CommFunClass.showLongToast("标准发音下载中,请等待...");
            //1.下载音频到本地
            downloadMp3();
        } else {
            //直接播放
            playMp3();
        }
    }

    //判断文件是否位于指定目录内
    private static boolean isInsideFolder(File folder, File file) {
        // Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
        // Returns false if either path cannot be resolved.
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A trailing separator is added to the base, so a sibling with the same prefix does
            // not count as inside. For example, "/x/Muisc2/a.mp3" is not inside "/x/Muisc".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //下载mp3音频
    private void downloadMp3() {
        // The page and file are taken now: next or previous during the download moves showIndex
        // and pAudioPath on to another page.
        final int index = showIndex;
        final String audioPath = pAudioPath;
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Set on the download thread. While it holds this value, playMp3 only shows a
                    // wait message, and prev and next stay allowed.
                    isPlaying = "Download";
                    // The server file is named after the test id and the captured page index,
                    // matching the local name that startMp3 built.
                    String destUrl = AppConstants.App_HomePage + "incUpload/TestFile/" + testId + "_" + index + ".mp3";
                    URL url = new URL(destUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    int size = conn.getContentLength();

                    // A missing or non-positive Content-Length aborts the download before any
                    // local file is created.
                    if (size <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }
                    if (is == null) {
                        throw new RuntimeException("音频流获取为空");
                    }
                    // Writes to the path captured when the download began, not to pAudioPath,
                    // which a later play press may have changed.
                    fos = new FileOutputStream(audioPath);
                    byte[] buf = new byte[1024];
                    // size is reused to count the bytes actually written, which the success log
                    // reports.
                    size = 0;
                    int len = 0;
                    while (true) {
                        if ((len = is.read(buf)) == -1) {
                            break;
                        }
                        fos.write(buf, 0, len); // 注意边界
                        size += len;
                    }
                    is.close();
                    fos.close();

                    // Reset before playMp3 is posted, so playMp3 takes its branch that creates a
                    // new player.
                    isPlaying = "noPlay";

                    //直接播放（需在主线程更新界面）
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // MediaPlayer and the play icon are touched on the main thread, so
                            // playback is posted there once the file is complete, while the
                            // screen is open and still shows this page.
                            if (index == showIndex && !isDestroyed()) playMp3();
                        }
                    });
                    Log.e("DOWNLOAD", "size:" + size);
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // fos is non-null only once the local file has been created, so the partial
                    // file is deleted only when one exists. This keeps startMp3 from mistaking it
                    // for a complete download.
                    if (fos != null) {
                        try { fos.close(); } catch (IOException ignored) { }
                        new File(audioPath).delete();
                    }
                    if (is != null) {
                        try { is.close(); } catch (IOException ignored) { }
                    }
                    // Returns to "noPlay" so that the next play press tries the download again.
                    isPlaying = "noPlay";
                }
            }
        }.start();
    }

    /**
     * Toggles pause and resume on an existing player, or creates a new player for pAudioPath when
     * none is active.
     */
    private void playMp3() {
        // Pausing also cancels the timer, so the highlight stops moving while the audio is paused.
        if (isPlaying.equals("Playing")) {//播放中
            isPlaying = "Pause";
            mediaPlayer.pause();//暂停

            Drawable img = getResources().getDrawable(R.mipmap.icon_play);
            /// 这一步必须要做,否则不会显示.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

            stopTimer();
        } else if (isPlaying.equals("Pause")) {//暂停中
            isPlaying = "Playing";
            mediaPlayer.start();

            Drawable img = getResources().getDrawable(R.mipmap.icon_pause);
            /// 这一步必须要做,否则不会显示.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

            startTimer();
        } else if (isPlaying.equals("Download")) {//下载中
            CommFunClass.showLongToast("音频下载中，等待下载完再播放");
        } else {
            // Turning the speakerphone off and setting the in-call mode routes playback to the
            // earpiece. stopPlayMp3 sets the mode back to normal.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);//切为听筒播放
            audioManager.setMode(AudioManager.MODE_IN_CALL);

            // Assigned before loading, so a failed load still leaves a player for stopPlayMp3 to
            // release, and stopPlayMp3 then also restores the normal audio mode.
            mediaPlayer = new MediaPlayer();
            //播放音频
            try {
                mediaPlayer.reset();//重置为初始状态
                mediaPlayer.setDataSource(pAudioPath);//设置要播放的文件
                mediaPlayer.prepare();//预加载音频
                mediaPlayer.start();//播放

                // A new playback starts highlighting from the first phrase of the page.
                playCurrent = -1;//index
                // The highlight timer starts only after start() succeeds; if loading fails, the
                // player is released and the state returns to "noPlay".
                startTimer();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayMp3();
                return;
            }

            // Reached only when the file has loaded and started.
            isPlaying = "Playing";

            Drawable img = getResources().getDrawable(R.mipmap.icon_pause);
            /// 这一步必须要做,否则不会显示.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

            // When playback reaches the end, the icon goes back to play, the player is released
            // and the timer stops, so the next press starts from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Drawable img = getResources().getDrawable(R.mipmap.icon_play);
                    /// 这一步必须要做,否则不会显示.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tvPlay.setCompoundDrawables(img, null, null, null); //设置左图标

                    stopPlayMp3();
                    stopTimer();
                }
            });
        }


    }

    //关闭播放
    private void stopPlayMp3() {
        // Releases the player only when one exists. Only then are the state reset to "noPlay" and
        // the audio mode set back to normal, so calling it with no player changes neither.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = "noPlay";
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    //开始定时器
    private void startTimer() {
        // Creates the timer and task if stopTimer has cleared them. The tick period depends on
        // phraseLen: 3500 ms for four characters, 3200 ms for three and 3050 ms for two. Any other
        // length schedules nothing, and the highlight then does not move.
        if (playTimer == null) {
            playTimer = new Timer();
        }

        if (playTask == null) {
            playTask = new TimerTask() {
                @Override
                public void run() {
                    updateUIHandler.sendEmptyMessage(0);//定时更新进度条
                }
            };
        }

        if (playTimer != null && playTask != null) {

            if (phraseLen == 4) {
                playTimer.schedule(playTask, 0, 3500);//间隔
            } else if (phraseLen == 3) {
                playTimer.schedule(playTask, 0, 3200);
            } else if (phraseLen == 2) {
                playTimer.schedule(playTask, 0, 3050);
            }

        }
    }

    /**
     * Cancels both the timer and the task and drops the references to them, because a cancelled
     * Timer cannot be scheduled again.
     */
    private void stopTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }
    }


    //2.权限设置
    String getShowPermission = "";
    /**
     * Receives the outcome of each permission check. A permission already granted moves on to the
     * next request code, 10 to 20 and 20 to 30, and the chain ends after 30. A permission that is
     * not yet granted shows the explanation panel with text for that code.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The helper puts the Activity it was given into msg.obj, and the next request in the
            // chain goes to that Activity.
            Activity activity = (Activity) msg.obj;
            Boolean isAllow = false;
            int requestCode = 0;
            // msg.what carries the request code (10, 20, 30) plus 1 when that permission is already
            // granted, so 21 means "20 is granted" and 20 means "show the explanation for 20".
            if (msg.what % 2 == 0) {
                requestCode = msg.what;
            } else {
                isAllow = true;
                requestCode = msg.what - 1;
            }

            if (isAllow) {
                //已授权，继续申请下一个权限
                if (requestCode == 10) {//录音权限
                    PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);
                } else if (requestCode == 20) {//读取权限
                    PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);
                }
            } else {
                if (requestCode == 10) {//录音权限
                    getShowPermission = "<strong>获取录音权限说明</strong>：练习词组，需要使用麦克风录音权限。";
                } else if (requestCode == 20) {//读取权限
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取词组标准音，需要读取朗读的音频文件。";
                } else if (requestCode == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储词组标准音，需要缓存朗读的音频文件。";
                }

                // The panel is looked up on every message, not cached in a field, because this
                // handler is a field initializer and is created before setContentView runs.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Shows the panel with the current message, or hides it when the message is empty.
     * onRequestPermissionsResult posts it one second after each result.
     */
    Runnable updatePermissions = new Runnable() {
        public void run() {
            LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * 读写权限回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first permission and its result are examined, and an empty result is ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String desc;
        String permission = permissions[0];

        // A grant on 10 or 20 requests the next permission. Any other granted code ends the chain
        // and clears the message, so the panel is hidden when updatePermissions runs.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10) {//录音权限
                PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler);
            } else if (requestCode == 20) {//读取权限
                PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler);
            } else {
                //允许所有权限
                getShowPermission = "";
            }
        } else {
            // A denial sets text matched to the denied permission's name, pointing to the in-app
            // settings path. A permission that matches none of the three names leaves the previous
            // message as it was.
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                desc = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
                getShowPermission = desc;
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                desc = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
                getShowPermission = desc;
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                desc = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
                getShowPermission = desc;
            }
        }
        // Created in this callback on the main thread, so the update runs there one second later.
        new Handler().postDelayed(updatePermissions, 1000);
    }


    @Override
    protected void onDestroy() {
        // Stops the timer so it posts no more ticks to updateUIHandler, releases the player and
        // restores the normal audio mode. Any exception is ignored.
        super.onDestroy();
        try {
            stopTimer();
            stopPlayMp3();
        } catch (Exception ex) {
        }
    }


}
