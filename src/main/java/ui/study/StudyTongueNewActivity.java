/*
 * Shows a poem or tongue twister one line per row and plays a recording for the selected row,
 * downloading that row's mp3 into a local folder the first time it is needed. The text comes from
 * the local test database when cached; otherwise a background HTTP request posts its reply to
 * getTestHandler, which stores it and fills the list through initAdapter. showIndex is the shared
 * cursor that the buttons and the completion listener move, and startMp3 chooses between playMp3
 * and downloadMp3 for it. isPlaying holds the player state that playMp3 switches on.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyTongueAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlStudyPlay;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs either pId and pType extras, as openStudyTongue sets them, or a data URI with pid and
 * ptype query parameters; initData reads one or the other.
 */
public class StudyTongueNewActivity extends BaseActivity {
    TestlistDBUtil TestDB;
    /**
     * Starts as an empty instance so the network reply can be parsed into it, and is replaced by
     * the stored row when the database already holds this test.
     */
    XmlTestList testXML = new XmlTestList();
    ScrollView svMain;
    MyListView lvDatalist;
    Button ivStudyFr, ivStudyPlay, ivStudyRecord, ivStudyFf;
    TextView tvBack, tvMenu, tvTitle, tvPlayType;

    /**
     * One entry per line of the text, in order, so a row's position equals the showIndex used in
     * its audio file name.
     */
    List<XmlStudyPlay> playData;
    StudyTongueAdapter studyplaylistAdapter;
    Handler choosehandler;
    HttpHandler getTestHandler;
    /**
     * Filled by initData; used as the database key, in both request URLs and in the local and
     * remote mp3 names.
     */
    String testId = "", testType = "";

    /**
     * showIndex is zero-based and stays within 0..showLength-1. showLength is 0 until initAdapter
     * runs, so next and the continuous-play step do nothing before the text has loaded, and
     * previous does nothing at row 0.
     */
    int showLength = 0, showIndex = 0, playType = 1; // 播放模式  1 连读 2跟读
    /**
     * Set by startMp3 just before it calls playMp3 or downloadMp3, so both work on the file for
     * the row that was current at that moment.
     */
    String pAudioPath;
    MediaPlayer mediaPlayer;
    /**
     * Holds one of "noPlay", "Download", "Playing" or "Pause"; playMp3 picks its action from it,
     * and every path that releases the player sets it back to "noPlay".
     */
    String isPlaying;

    /**
     * HTML text for the permission panel; an empty value makes updatePermissions hide the panel.
     */
    String getShowPermission = "";

    // 弹出获取权限说明
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a request code plus a flag: an odd value means move to the next
            // prompt, an even value means show that step's explanation. For example, 11 gives step
            // 10 and asks for 20, 21 asks for 30, 31 does nothing, and 20 shows the
            // read-permission text.
            Activity mAcitvity = (Activity) msg.obj;
            Boolean isOk = false;
            int getPerNo = msg.what;
            if (getPerNo % 2 == 0) {
                isOk = false;
                getPerNo = msg.what;
            } else {
                isOk = true;
                getPerNo = msg.what - 1;
            }

            if (isOk) {
                // 下一权限提示
                if (getPerNo == 10) {
                    PermissionNewUtils.settingPermissionNew(mAcitvity, 20, setPermissionHandler);
                } else if (getPerNo == 20) {
                    PermissionNewUtils.settingPermissionNew(mAcitvity, 30, setPermissionHandler);
                }
            } else {
                if (getPerNo == 10) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：练习朗诵，需要使用麦克风录音权限。";
                } else if (getPerNo == 20) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取朗诵标准音，需要读取朗读的音频文件。";
                } else if (getPerNo == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储朗读标准音，需要缓存朗读的音频文件。";
                }

                // The panel is shown at once here, whereas onRequestPermissionsResult updates it
                // only after a delay.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 弹出权限说明
        PermissionNewUtils.settingPermissionNew(StudyTongueNewActivity.this, 10, setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_tongue);

        // The order matters: initView finds the widgets that initClick and initData use,
        // initHandler must create getTestHandler before initData can start the fetch that posts to
        // it, and initData fills testId and testType before AddRead reads them.
        TestDB = TestlistDBUtil.getInstance(this);
        initView();
        initClick();
        initHandler();
        initData();

        // 阅读量加1
        AddRead(testId, testType);
    }

    private void initView() {
        // 获取控件
        svMain = (ScrollView) this.findViewById(R.id.svMain);
        lvDatalist = (MyListView) this.findViewById(R.id.lvDatalist);
        ivStudyFr = (Button) this.findViewById(R.id.ivStudyFr);
        ivStudyPlay = (Button) this.findViewById(R.id.ivStudyPlay);
        ivStudyRecord = (Button) this.findViewById(R.id.ivStudyRecord);
        ivStudyFf = (Button) this.findViewById(R.id.ivStudyFf);
        tvBack = (TextView) this.findViewById(R.id.tvBack);
        tvMenu = (TextView) this.findViewById(R.id.tvMenu);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvPlayType = (TextView) this.findViewById(R.id.tvPlayType);
    }

    private void initClick() {
        // 返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyTongueNewActivity.this.finish();
            }
        });
        // 播放
        ivStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through startMp3, so a second press while a row is playing reaches
                // playMp3's pause branch, and a press during a download shows the wait message.
                startMp3();
            }
        });
        // 下一句
        ivStudyFf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last row; with 5 rows, showIndex 4 ignores the press.
                if (showIndex < showLength - 1) {
                    // 停止当前播放
                    if (mediaPlayer != null) {
                        // Releasing first leaves isPlaying at "noPlay", so the startMp3 below
                        // builds a fresh player for the new row instead of pausing the old one.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = "noPlay";
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    }
                    showIndex++;
                    studyplaylistAdapter.gotoPosition(showIndex);

                    // Scrolls the outer ScrollView to the top of the row before the new one, so
                    // one earlier line stays visible above it; with showIndex moved to 3, this
                    // uses child 2.
                    LinearLayout obj = (LinearLayout) lvDatalist.getChildAt(showIndex - 1);
                    int iT = obj.getTop();
                    svMain.scrollTo(0, iT);
                    studyplaylistAdapter.notifyDataSetChanged();
                    // 播放
                    startMp3();
                }
            }
        });
        // 上一句
        ivStudyFr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showIndex > 0) {
                    // 停止当前播放
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = "noPlay";
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    }
                    showIndex--;
                    studyplaylistAdapter.gotoPosition(showIndex);

                    // Keeps one row above the current one visible, as next does; at row 0 there is
                    // none, so row 0 itself is used. For example, moving from 2 to 1 scrolls to
                    // child 0, and moving from 1 to 0 also scrolls to child 0.
                    int scrollIndex = showIndex > 0 ? showIndex - 1 : showIndex;
                    // 向上移动
                    LinearLayout obj = (LinearLayout) lvDatalist.getChildAt(scrollIndex);
                    int iT = obj.getTop();
                    svMain.scrollTo(0, iT);
                    studyplaylistAdapter.notifyDataSetChanged();
                    startMp3();
                }
            }
        });

        // 切换 跟读模式或连读模式
        tvPlayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the completion listener reads playType: 1 moves on to the next row when a
                // row ends, and 2 stops after each row.
                if (playType == 1) {
                    tvPlayType.setText("跟读模式");
                    playType = 2;
                } else {
                    tvPlayType.setText("连读模式");
                    playType = 1;
                }
            }
        });
        // 点击录音，进入练读界面
        ivStudyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and resets the play icon before opening the practice screen, so
                // the model audio is not playing during recording there.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = "noPlay";
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                }
                ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
                Intent intent = new Intent(StudyTongueNewActivity.this, TestTongueNewActivity.class);
                intent.putExtra("TestId", testId);
                intent.putExtra("TestType", testType);
                StudyTongueNewActivity.this.startActivity(intent);
            }
        });
    }

    private void initHandler() {
        // 列表适配器使用的Handler，不处理消息
        choosehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
        getTestHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object pMessage, int pRetureCode) {
                try {
                    // The reply body is parsed into the existing testXML instance, replacing the
                    // empty fields it was created with.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(pMessage.toString().getBytes()),
                            testXML);
                    if (testXML != null) {
                        // Turns each "$" in the reply into a line break, so the stored text splits
                        // into rows the same way as text read back from the database.
                        testXML.Context = testXML.Context.replace("$","\r\n");
                        // Storing the test makes the next opening of this test take the cached
                        // path in initData and skip the network.
                        TestDB.insert(testXML);
                        initAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean pMessage) {
            }
        });
    }

    private void initData() {
        isPlaying = "noPlay";

        testId = getIntent().getStringExtra("pId");
        testType = getIntent().getStringExtra("pType");
        // 未带入参数时，从打开的链接中获取
        if (CommFunClass.IsEmpty(testId)) {
            Uri uri = getIntent().getData();
            testId = uri.getQueryParameter("pid");
            testType = uri.getQueryParameter("ptype");
        }
        // Only types 8 and 4 get a title; any other type keeps the title from the layout.
        if (testType.equals("8")) {
            tvTitle.setText("诗歌");
        } else if (testType.equals("4")) {
            tvTitle.setText("绕口令");
        }

        //查看是否有缓存
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            //加载数据
            initAdapter();
        } else {
            // 未缓存，通过网络获取
            initTestInfo();
        }
    }

    private void initAdapter() {
        playData = new ArrayList<XmlStudyPlay>();
        // Normalises line breaks, then splits. "a$b$$c" from the network becomes "a\nb\nc", which
        // gives three rows. One pass of replace halves only paired breaks, so three breaks in a
        // row still leave one empty row.
        String[] sListValue = testXML.Context.replace("\r\n","\n").replace("\n\n","\n").split("\n");
        for (int i = 0; i < sListValue.length; i++) {
            XmlStudyPlay temp = new XmlStudyPlay();
            temp.SysID = i;
            temp.Context = sListValue[i];
            // Each row gets the same fixed PlayID, Sleep and IsChe values; only SysID and Context
            // differ, with SysID equal to the row's position.
            temp.PlayID = "3";
            temp.Sleep = 0;
            temp.IsChe = 0;
            playData.add(temp);
        }
        //加载数据
        studyplaylistAdapter = new StudyTongueAdapter(StudyTongueNewActivity.this, playData, choosehandler);
        lvDatalist.setAdapter(studyplaylistAdapter);

        // Set after the adapter is attached; from here on the navigation bounds apply.
        showLength = playData.size();
    }

    private void initTestInfo() {
        // The request runs off the main thread, and its result is handed back only through
        // getTestHandler.
        new Thread() {
            public void run() {
                int returncode;
                String souceMsg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> listItems2 = new HashMap<String, String>();
                        listItems2.put("SysID", testId);
                        listItems2.put("DataType", testType);
                        // 获取学习内容
                        final String urlKeyWords = AppConstants.App_AppOprUrl + "Putong/getTongue/" + CommFunClass.getHttpRequestXML(listItems2);

                        // 发送HTTP请求，并设置参数
                        URL loginurl = new URL(urlKeyWords);
                        HttpURLConnection conn = (HttpURLConnection) loginurl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        // 等待响应结果
                        int getcode = conn.getResponseCode();
                        // The body is read only for a 200 response; any other status leaves
                        // souceMsg null.
                        if (getcode == HttpURLConnection.HTTP_OK) {
                            // 得到响应流
                            InputStream inputStream = conn.getInputStream();
                            souceMsg = CommFunClass.getUTF8String(inputStream);
                            returncode = 1;
                        } else {
                            returncode = -4;
                        }
                    } else {
                        returncode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returncode = -3;
                }
                // 数据传递到handler
                Message mes = getTestHandler.obtainMessage();
                mes.what = returncode;
                mes.obj = souceMsg;
                getTestHandler.sendMessage(mes);
            }
        }.start();
    }

    /**
     * Records one read of this test for the current user, taken from the app config's SysID,
     * without waiting for the result or updating the screen.
     */
    private void AddRead(final String readid, final String readtype) {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mBaseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> listItems = new HashMap<String, String>();
                        listItems.put("ReadType", readtype);
                        listItems.put("RelateID", readid);
                        listItems.put("CreateID", mBaseAppConfig.getSysID());
                        // 增加阅读记录
                        final String urlKeyWords = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(listItems);
                        // 发送HTTP请求，并设置参数
                        URL loginurl = new URL(urlKeyWords);
                        HttpURLConnection conn = (HttpURLConnection) loginurl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        // 等待响应结果
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void startMp3() {
        // 创建文件ID，调用音频文件或音频下载地址
        GlobalApp mGlobalApp = GlobalApp.getGlobalApp();
        // The folder is created on first use so that both the existence check and the download can
        // target it.
        String pSaveFolder = mGlobalApp.SDcardCommDir + "/Muisc";
        File dirs = new File(pSaveFolder);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        // One file per test and row: test 12, row 3 gives audio_phrase_12_3.mp3.
        String pFileName = "audio_phrase_" + testId + "_" + showIndex + ".mp3";
        String pFilePath = pSaveFolder + "/" + pFileName;
        File testFile = new File(pFilePath);
        // Canonical paths resolve any ".." or links, so a testId from a link that would place the
        // file outside the folder ends the call without playing or downloading.
        if (!isInsideFolder(dirs, testFile)) {
            return;
        }
        pAudioPath = pFilePath;
        // An existing file is played without checking whether it is complete; downloadMp3 deletes
        // a partial file when writing fails.
        if (testFile.exists()) {
            // 文件已存在，播放
            playMp3();
        } else {
            // 下载mp3文件
            CommFunClass.showLongToast("标准发音下载中,请等待...");
            downloadMp3();
        }
    }

    /**
     * Appending the separator means a sibling such as "Muisc2" does not match the prefix "Muisc",
     * and the folder itself does not count as inside. A path that cannot be resolved returns
     * false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadMp3() {
        // The row and file are taken now: next or previous during the download moves showIndex
        // and pAudioPath on to another row.
        final int index = showIndex;
        final String audioPath = pAudioPath;
        new Thread() {
            public void run() {
                java.io.InputStream in = null;
                java.io.FileOutputStream out = null;
                try {
                    // While this is "Download", presses that reach playMp3 only show the wait
                    // message instead of opening the half-written file.
                    isPlaying = "Download";
                    // The server name uses the row index captured above, so it always matches the
                    // local file in audioPath.
                    String saurl = AppConstants.App_HomePage + "incUpload/TestFile/" + testId + "_" + index + ".mp3";
                    java.net.URL url = new java.net.URL(saurl);
                    java.net.URLConnection conn = url.openConnection();
                    conn.connect();
                    in = conn.getInputStream();
                    // A length of 0 or an unknown length (-1) is treated as a failure before any
                    // local file is created.
                    int fsize = conn.getContentLength();
                    if (fsize <= 0)
                        throw new RuntimeException("无法获知音频文件大小 ");
                    if (in == null)
                        throw new RuntimeException("音频流获取为空");
                    // 将文件缓存至本地文件
                    out = new FileOutputStream(audioPath); // 得到文件的输出流
                    byte[] buffer = new byte[1024];
                    // 下载音频至本地
                    int len = 0;
                    int count = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);// 将缓冲区的数据写到文件中
                        count += len;
                    }
                    in.close();
                    out.close();
                    out = null;
                    // Reset before the UI callback, so the playMp3 it calls reaches the branch
                    // that builds a new player.
                    isPlaying = "noPlay";
                    // 文件下载完成后播放
                    // The player and the play icon are touched on the main thread, and only while
                    // the screen is open and still shows this row.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (index == showIndex && !isDestroyed()) playMp3();
                        }
                    });
                    // count is the number of bytes written, which can differ from the advertised
                    // length.
                    Log.e("DOWNLOAD", "size:" + count);
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // out is non-null only when writing had begun, so only a file this thread
                    // created is deleted, and the next startMp3 downloads again.
                    if (out != null) {
                        try { out.close(); } catch (IOException ignored) { }
                        new File(audioPath).delete();
                    }
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                    isPlaying = "noPlay";
                }
            }
        }.start();
    }

    private void playMp3() {
        // 正在播放音乐，点击暂停,停在当前位置
        if (isPlaying.equals("Playing")) {
            isPlaying = "Pause";
            mediaPlayer.pause();

            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
        } else if (isPlaying.equals("Pause")) {
            // 已暂停，点击从当前位置继续播放
            isPlaying = "Playing";

            mediaPlayer.start();

            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);
        } else if (isPlaying.equals("Download")) {
            CommFunClass.showLongToast("音频下载中，等待下载完再播放");
        } else {
            // Speakerphone is turned off and the mode is set to in-call before playback. This
            // setting stays in effect until the player is released.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 关闭扬声器，设置为通话模式
            am.setSpeakerphoneOn(false);
            am.setMode(am.MODE_IN_CALL);
            // 播放音频
            mediaPlayer = new MediaPlayer();
            try {
                // prepare runs on the calling thread and blocks until the file is ready, so start
                // follows immediately.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // A file that cannot be opened or prepared leaves no player, isPlaying unchanged
                // at "noPlay", and the audio mode back to normal.
                mediaPlayer.release();
                mediaPlayer = null;
                am.setMode(AudioManager.MODE_NORMAL);
                return;
            }

            isPlaying = "Playing";

            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);
            /**
             * 监听播放器MediaPlayer播放完成事件
             */
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 释放mediaPlayer占用的资源
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = "noPlay";
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    // 修改图片
                    ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);

                    // 连读模式，继续播放下一句
                    if (playType == 1) {
                        // Continuous mode stops at the last row; otherwise it moves on and scrolls
                        // as the next button does, then fetches or plays that row.
                        if (showIndex < showLength - 1) {
                            showIndex++;
                            studyplaylistAdapter.gotoPosition(showIndex);

                            LinearLayout obj = (LinearLayout) lvDatalist.getChildAt(showIndex - 1);
                            int iT = obj.getTop();
                            svMain.scrollTo(0, iT);
                            studyplaylistAdapter.notifyDataSetChanged();
                            // 播放
                            startMp3();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the model audio and gives back the normal audio mode.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = "noPlay";
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
    }

    // 获得或管理权限结果调用方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result can arrive when the request is interrupted; the panel is left unchanged
        // in that case.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission and result are examined, so each request is expected to carry
        // one permission. The panel is refreshed one second later through updatePermissions.
        String permissionName = permissions[0];

        // A denial of a permission not named below leaves the previous panel text in place.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        } else {
            // 下一权限提示
            if (requestCode == 10) {
                PermissionNewUtils.settingPermissionNew(StudyTongueNewActivity.this, 20, setPermissionHandler);
            } else if (requestCode == 20) {
                PermissionNewUtils.settingPermissionNew(StudyTongueNewActivity.this, 30, setPermissionHandler);
            } else {
                // After the last step is granted, the text is cleared so that updatePermissions
                // hides the panel.
                getShowPermission = "";
            }
        }

        // 更新权限显示
        new Handler().postDelayed(updatePermissions, 1000);
    }

    // 更新权限显示
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);

            // Runs on the main thread after the delay and reads getShowPermission as it is at that
            // moment.
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    // 打开学习界面
    public static void openStudyTongue(Activity mActivity, String saTestId, String saTestType) {
        // Uses the pId and pType extras that initData reads first.
        Intent intent = new Intent(mActivity, StudyTongueNewActivity.class);
        intent.putExtra("pId", saTestId);
        intent.putExtra("pType", saTestType);
        mActivity.startActivity(intent);
    }
}
