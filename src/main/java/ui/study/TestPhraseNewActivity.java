/*
 * Runs a phrase reading test. The test's text is loaded from the database using the TestId and
 * TestType intent extras, split on spaces into phrases, and shown sixteen at a time in a grid;
 * previous and next controls move between segments. For the current segment the user records their
 * reading with the microphone into a per-segment file and can play it back. The soundFile path and
 * the isRecording and isPlaying flags are shared by the record, play and paging handlers. First,
 * onCreate starts a chain of permission requests for recording, reading and storage, and any
 * explanation or denial notice is shown in a panel.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.adapter.ExamineTestPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 词组测试（分段显示词组）
 */
public class TestPhraseNewActivity extends BaseActivity {
    //返回
    TextView tvBack;
    //标题
    TextView tvTitle;
    //测试名称
    TextView tvTestTitle;
    //显示词组
    GridView gvTest;
    //开始测试
    Button ivStartTest;
    //播放录音
    Button ivStartPlay;
    //全部词组数据
    List<XmlPinyinList> phraseList;
    //当前段显示内容
    List<XmlPinyinList> recordPhraseData;
    //词组适配器
    ExamineTestPhraseAdapter testPhraseAdapter;

    //测试编号
    String TestId = "";
    //测试类型
    String TestType = "";
    //测试内容
    XmlTestList XmlTest = new XmlTestList();
    //总段数
    int showLength = 0;
    //当前段索引
    int showIndex = 0;
    //每段显示条数
    int pageSize = 16;
    //录音文件
    private String soundFile;
    //播放
    private MediaPlayer music = null;
    //录音
    private MediaRecorder recorder = null;
    //显示总段落
    TextView tvShowTitle;
    //上一段
    TextView tvPrev;
    //下一段
    TextView tvNext;
    //单词录音状态
    int recordPhraseCurrent = -1;
    //是否正在录音
    private Boolean isRecording;
    //是否正在播放
    private Boolean isPlaying;


    /**
     * Holds the HTML-formatted notice for the permission panel; an empty value makes
     * updatePermissions hide the panel.
     */
    String getShowPermission = "";
    /**
     * Receives callbacks from PermissionNewUtils for request codes 10, 20 and 30, which this
     * activity uses in turn for recording, reading and storage. msg.obj must be the Activity,
     * which is passed back into the next request.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Boolean modifyStateFlag = false;
            Activity activity = (Activity) msg.obj;
            int what;

            // 奇数表示已授权，偶数表示需要显示权限说明
            if (msg.what % 2 == 0) {
                modifyStateFlag = false;
                // An even code is used as it is and means the matching explanation is shown
                // instead of going on with the chain; for example, 20 shows the reading notice.
                what = msg.what;
            } else {
                modifyStateFlag = true;
                // An odd code means granted and is turned back into its base code: 11 becomes 10,
                // which asks for code 20, and 21 becomes 20, which asks for 30. A granted 30 (31)
                // ends the chain with no further request.
                what = msg.what - 1;
            }
            if (modifyStateFlag) {
                if (what == 10) {
                    PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);
                } else if (what == 20) {
                    PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);
                }
            } else {
                if (what == 10) {
                    getShowPermission= "<strong>获取录音权限说明</strong>：测试词组，需要使用麦克风录音权限。";
                }else if (what == 20) {
                    getShowPermission= "<strong>获取读取权限说明</strong>：读取词组测试音，需要读取朗读的音频文件。";
                }else if (what == 30) {
                    getShowPermission= "<strong>获取存储权限说明</strong>：存储词组测试音，需要缓存朗读的音频文件。";
                }

                // The panel is made visible directly here; it is hidden again only through
                // updatePermissions, after a permission result leaves no notice.
                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView tvShowMsg = findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with code 10 (recording); later steps continue from
        // setPermissionHandler or onRequestPermissionsResult.
        PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
        //打开录音权限功能
        //存储权限功能
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testphrasenew);
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and the player released here. An active recording is also stopped
        // and its recorder released.
        if(music!= null) {
            music.stop();//停止播放
            music.release();
            music = null;
        }
        stopRecord();
        super.onDestroy();
    }
    //初始化视图
    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvTestTitle = findViewById(R.id.tvTestTitle);
        gvTest = findViewById(R.id.gvTest);
        ivStartTest = findViewById(R.id.ivStartTest);
        ivStartPlay = findViewById(R.id.ivStartPlay);
        tvShowTitle = findViewById(R.id.tvShowTitle);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);
    }

    //初始化点击事件
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //开始测试
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRecording is first set in initData during onCreate, before any click can
                // arrive.
                if (isRecording) { // 如果正在录制、点击后直接停止录制
                    isRecording = false;
                    stopRecord();
                } else {
                    Record();
                }
            }
        });


        // Plays back the current segment's recording, and refuses while a recording or another
        // playback is running.
        ivStartPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                }else if (isPlaying) {
                    CommFunClass.showShortToast("朗读正在播放中...");
                }else{

                    // If setDataSource, prepare or start throws, for example because no recording
                    // exists yet, the exception is caught and the icon and isPlaying stay as they
                    // were.
                    try {
                        music = new MediaPlayer();
                        //设置播放的音频
                        music.setDataSource(soundFile);
                        //开始播放准备
                        music.prepare();
                        //播放
                        music.start();

                        ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                        isPlaying = true;
                        // On completion the player is released and cleared, so the next click
                        // builds a fresh MediaPlayer and onDestroy finds nothing to stop.
                        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music.release();
                                music=null;
                                ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                                isPlaying = false;
                            }
                        });
                    } catch (Exception e) {
                    }


                }
            }
        });

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    showIndex--;
                    // The recording path follows the new index, so moving back from segment 2 to
                    // segment 1 switches recording and playback to audio_phrase_1.mp3.
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_phrase_" + showIndex + ".mp3");
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段" + "/共" + showLength + "段");
                        //初始化状态
                        recordPhraseCurrent = -1;
                        recordPhraseData = new ArrayList<XmlPinyinList>();
                        for (int i = 0; i < pageSize; i++) {
                            // Segment k holds rows k*pageSize to k*pageSize+15. With 35 phrases,
                            // segment 2 takes rows 32 to 34 and the loop breaks at row 35.
                            int ShowRow = showIndex * pageSize + i;
                            if (phraseList.size() > ShowRow) {
                                recordPhraseData.add(phraseList.get(ShowRow));
                            } else {
                                break;
                            }
                        }
                        // A new adapter over the new slice replaces the old one, so the grid shows
                        // only this segment.
                        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseNewActivity.this, recordPhraseData);
                        gvTest.setAdapter(testPhraseAdapter);
                    }
                }
            }
        });


        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single segment, showIndex + 1 equals showLength right away, so this
                // button only shows the toast.
                if (showIndex + 1 == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    showIndex++;
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_phrase_" + showIndex + ".mp3");
                    // Keeps showIndex within the segment count before rebuilding the slice, the
                    // same steps as in tvPrev.
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段" + "/共" + showLength + "段");
                        //初始化状态
                        recordPhraseCurrent = -1;
                        recordPhraseData = new ArrayList<XmlPinyinList>();
                        for (int i = 0; i < pageSize; i++) {
                            int ShowRow = showIndex * pageSize + i;
                            if (phraseList.size() > ShowRow) {
                                recordPhraseData.add(phraseList.get(ShowRow));
                            } else {
                                break;
                            }
                        }
                        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseNewActivity.this, recordPhraseData);
                        gvTest.setAdapter(testPhraseAdapter);
                    }
                }
            }
        });


    }

    //初始化数据
    private void initData() {
        tvTitle.setText("词组测试");

        //测试题目
        TestId = getIntent().getStringExtra("TestId");
        TestType = getIntent().getStringExtra("TestType");

        //获取测试内容
        XmlTest = TestlistDBUtil.getInstance(this).getid(TestId, TestType);
        tvTestTitle.setText(XmlTest.Title);

        phraseList = new ArrayList<XmlPinyinList>();
        // Splitting on a single space turns consecutive spaces into empty phrases, while
        // String.split drops trailing empty ones. SysID is each phrase's position in the whole
        // list.
        String[] phraseTmp = XmlTest.Context.split(" ");
        for (int i = 0; i < phraseTmp.length; i++) {
            XmlPinyinList phrase = new XmlPinyinList();
            phrase.SysID = i + "";
            phrase.Context = phraseTmp[i];
            phrase.TContext = "";
            phraseList.add(phrase);
        }

        //分页
        showLength = phraseList.size() / pageSize;
        if (phraseList.size() > pageSize * showLength)
            showLength = showLength + 1;

        tvShowTitle.setText("第" + (showIndex + 1) + "段" + "/共" + showLength + "段");

        recordPhraseData = new ArrayList<XmlPinyinList>();
        for (int i = 0; i < pageSize; i++) {
            if (phraseList.size() <= i) {
                break;
            }
            recordPhraseData.add(phraseList.get(i));
        }
        testPhraseAdapter = new ExamineTestPhraseAdapter(this, recordPhraseData);
        gvTest.setAdapter(testPhraseAdapter);
        // Both flags must be set before any click handler reads them, because unboxing a null
        // Boolean would throw.
        isRecording = false;
        isPlaying = false;

        // The file name is built from showIndex: here for the first page, audio_phrase_0.mp3, and
        // again when the page changes, so each page records to and plays back its own file.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_phrase_" + showIndex + ".mp3");


    }


    // 录制开始
    private void Record() {

        // Set before prepare so the next click on the start button stops the recording; a failed
        // prepare clears it again and returns without changing the button.
        isRecording = true;
        recorder = new MediaRecorder();// 创建MediaRecorder
        // MediaRecorder needs the audio source before the output format, and the output file and
        // encoder after it; in another order the recorder throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(soundFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();// 准备录制
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            isRecording = false;
            return;
        }
        // start() is called only after prepare() has succeeded.
        recorder.start();// 开始录制

        // Turns the button a full circle around its own centre every 3.5 seconds and repeats until
        // stopRecord clears the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(rotateAnimation);

    }


    //停止录音
    private void stopRecord() {
        if (recorder != null) {
            try {
                // stop can throw a RuntimeException, for example when it directly follows start
                // with no audio captured; it is ignored so that the recorder is still released.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
        // The button is reset even when no recorder exists, so onDestroy and the start button can
        // call this in any state.
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        ivStartTest.setAnimation(null);
        isRecording = false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // An empty result array, as when the request is interrupted, leaves the notice and panel
        // unchanged.
        if (permissions.length == 0 || grantResult.length == 0) {
            return;
        }
        String errorPermission = permissions[0];
        // Only the first permission of the request is checked; 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (grantResult[0] == 0) {
            // A grant moves the chain on from 10 to 20 and from 20 to 30; any other code, such as
            // 30, clears the notice so the panel is hidden.
            if (requestCode == 10) {
                PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler);
            } else if (requestCode == 20) {
                PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler);
            }else{
                getShowPermission= "";
            }

        } else {
            // A denied permission other than these three keeps whatever notice was set before.
            if(errorPermission.equals(Manifest.permission.RECORD_AUDIO)){
                getShowPermission= "<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else  if(errorPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                getShowPermission= "<strong>读取音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(errorPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                getShowPermission= "<strong>存储音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }



        }

        // The panel update runs one second later through a new Handler on the current thread.
        new Handler().postDelayed(updatePermissions, 1000);

    }

    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView tvShowMsg = findViewById(R.id.tvShowMsg);

            // An empty notice hides the panel; otherwise its HTML is rendered into tvShowMsg.
            if(CommFunClass.IsEmpty(getShowPermission)){
                layoutPermission.setVisibility(View.GONE);

            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

}
