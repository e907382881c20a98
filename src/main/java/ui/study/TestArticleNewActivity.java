/*
 * Runs an article reading test. The test record chosen by the TestId and TestType extras is split
 * into text segments, and the current segment is shown one character per grid cell together with
 * its pinyin. The user pages through segments with prev/next, records a reading of the shown
 * segment into a per-segment file, and plays that file back; play is refused while a recording
 * runs. At start it also walks through permission requests with codes 10, 20 and 30, showing an
 * explanation in the layoutPermission panel when one is needed or refused.
 */
package ui.study;

import android.app.Activity;
import android.content.pm.PackageManager;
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
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 文章测试 */
public class TestArticleNewActivity extends BaseActivity {
    TextView tvBack;
    TextView tvTitle;
    TextView tvTestTitle;
    GridView gvTest;
    Button ivStartTest;
    Button ivStartPlay;
    TextView tvShowTitle;
    TextView tvPrev;
    TextView tvNext;

    /**
     * A new player is created on each play; the completion listener or onDestroy releases it and
     * sets it back to null.
     */
    private MediaPlayer music = null;// 播放音乐
    private MediaRecorder recorder = null;
    private String soundFile;
    /**
     * These boxed flags stay null until initData sets them to false; the click listeners unbox
     * them, so they rely on initData having run in onCreate.
     */
    private Boolean isRecording; // 录读
    private Boolean isPlaying;

    ExamineTestContextAdapter testContextAdapter;
    List<XmlPinyinList> recordContextData;

    String TestId = "";
    String TestType = "";
    XmlTestList XmlTest = new XmlTestList();
    /**
     * Holds the segments returned by CommFunYuyin.parseContextData and is indexed by showIndex, so
     * it must have at least one entry before initData reads element 0.
     */
    String[] contextList;
    int showLength = 0;//展示的总长度
    int showIndex = 0;//展示的位置
    /**
     * Derived at half a second per character with integer division: a 70-character segment gives
     * 70*500/1000 = 35 seconds, and a 3-character one gives 1.
     */
    int contextTime = 0;//考试规定时间
    int contextLen = 70;//展示内容长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with request code 10; setPermissionHandler and
        // onRequestPermissionsResult then advance it to 20 and then 30.
        PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testarticlenew);
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        //停止播放声音
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        //停止录音并释放麦克风
        stopRecord();
        super.onDestroy();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTestTitle = (TextView) findViewById(R.id.tvTestTitle);
        gvTest = (GridView) findViewById(R.id.gvTest);
        ivStartTest = (Button) findViewById(R.id.ivStartTest);
        ivStartPlay = (Button) findViewById(R.id.ivStartPlay);
        tvShowTitle = (TextView) findViewById(R.id.tvShowTitle);
        tvPrev = (TextView) findViewById(R.id.tvPrev);
        tvNext = (TextView) findViewById(R.id.tvNext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //结束当前页面
                finish();
            }
        });
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A second tap while recording stops and saves the take; otherwise Record starts a
                // new one writing to soundFile for the current segment.
                if (isRecording) {
                    isRecording = false;
                    stopRecord();
                } else {
                    Record();
                }
            }
        });
        ivStartPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Playback is refused while recording, since soundFile is the file being written,
                // and also refused while a playback is already running.
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                } else {
                    if (isPlaying) {
                        CommFunClass.showShortToast("朗读正在播放中...");
                    } else {
                        try {
                            music = new MediaPlayer();
                            music.setDataSource(soundFile);
                            music.prepare();//预读音频文件到缓冲区
                            music.start();
                            ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                            isPlaying = true;
                            // On completion the player is released and the flag cleared, so the
                            // next tap creates a fresh player.
                            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    music.release();
                                    music = null;
                                    ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                                    isPlaying = false;
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

        //上一节
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example: with three segments and showIndex 1, this moves to 0, points soundFile
                // at audio_article_0.mp3 and titles the view 第1段/共3段.
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    showIndex = showIndex - 1;
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_" + showIndex + ".mp3");
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    // Rebuilds the per-character grid data the same way as initData and tvNext do,
                    // so all three copies must be changed together.
                    recordContextData = new ArrayList<XmlPinyinList>();
                    String itemContext = contextList[showIndex];
                    for (int j = 0; j < itemContext.length(); j++) {
                        XmlPinyinList pinyinList = new XmlPinyinList();
                        pinyinList.SysID = "" + j;
                        pinyinList.Context = "" + itemContext.charAt(j);
                        pinyinList.Pinyin = CommFunClass.toPinYin(itemContext.charAt(j));
                        if (CommFunClass.IsEmpty(pinyinList.Pinyin)) {
                            pinyinList.IsHanzi = "false";
                        } else {
                            pinyinList.IsHanzi = "true";
                        }
                        recordContextData.add(pinyinList);
                    }
                    // Recomputed for the new segment, at half a second per character.
                    contextTime = recordContextData.size() * 500 / 1000;
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleNewActivity.this, recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }
            }
        });

        //下一节
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // showIndex is zero-based, so with showLength 3 the last index is 2, and 2 + 1 ==
                // 3 stops paging.
                if (showIndex + 1 == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    showIndex = showIndex + 1;
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_" + showIndex + ".mp3");
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    recordContextData = new ArrayList<XmlPinyinList>();
                    String itemContext = contextList[showIndex];
                    for (int j = 0; j < itemContext.length(); j++) {
                        XmlPinyinList pinyinList = new XmlPinyinList();
                        pinyinList.SysID = "" + j;
                        pinyinList.Context = "" + itemContext.charAt(j);
                        pinyinList.Pinyin = CommFunClass.toPinYin(itemContext.charAt(j));
                        if (CommFunClass.IsEmpty(pinyinList.Pinyin)) {
                            pinyinList.IsHanzi = "false";
                        } else {
                            pinyinList.IsHanzi = "true";
                        }
                        recordContextData.add(pinyinList);
                    }
                    contextTime = recordContextData.size() * 500 / 1000;
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleNewActivity.this, recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }
            }
        });
    }

    /**
     * 设置或获取权限
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is expected to be the Activity that made the request; it is passed on for
            // the next request.
            Activity activity = (Activity) msg.obj;
            Boolean isSet = false;
            int setCode = 0;
            // msg.what carries a request code plus a flag in its lowest bit. An odd value moves on
            // to the next permission, and an even value shows the explanation for that code.
            // Example: 21 gives setCode 20 and requests code 30, while 20 shows the read-audio
            // explanation.
            if (msg.what % 2 == 0) {
                isSet = false;
                setCode = msg.what;
            } else {
                isSet = true;
                setCode = msg.what - 1;
            }
            if (isSet) {
                // Code 30 is the last step, so an odd 31 requests nothing further.
                if (setCode == 10) {
                    PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);//调用权限
                } else if (setCode == 20) {
                    PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);//调用权限
                }
            } else {
                if (setCode == 10) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：测试练习，需要使用麦克风录音权限。";
                } else if (setCode == 20) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取文章标准音，需要读取朗读的音频文件。";
                } else if (setCode == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储文章标准音，需要缓存朗读的音频文件。";
                }

                // These lookups need the layout that setContentView inflated.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**
     * Shared panel message, written by the handler and by onRequestPermissionsResult and read by
     * updatePermissions; an empty value hides the panel.
     */
    String getShowPermission = "";

    private void initData() {
        tvTitle.setText("文章测试");
        // TestId and TestType from the launching Intent select the record, and XmlTest.Title and
        // Context are read right after, so getid must return a record.
        TestId = getIntent().getStringExtra("TestId");
        TestType = getIntent().getStringExtra("TestType");
        XmlTest = TestlistDBUtil.getInstance(this).getid(TestId, TestType);

        tvTestTitle.setText(XmlTest.Title);
        // Passes contextLen (70) to parseContextData; showLength is the segment count used by the
        // prev/next bounds and the title.
        contextList = CommFunYuyin.parseContextData(XmlTest.Context, contextLen);
        showLength = contextList.length;
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");

        recordContextData = new ArrayList<XmlPinyinList>();
        String itemContext = contextList[showIndex];
        // One XmlPinyinList is built per character. SysID is the zero-based position and Context
        // the character; IsHanzi is the string "true" only when toPinYin returns a non-empty
        // result.
        for (int j = 0; j < itemContext.length(); j++) {
            XmlPinyinList pinyinList = new XmlPinyinList();
            pinyinList.SysID = "" + j;
            pinyinList.Context = "" + itemContext.charAt(j);
            pinyinList.Pinyin = CommFunClass.toPinYin(itemContext.charAt(j));
            if (CommFunClass.IsEmpty(pinyinList.Pinyin)) {
                pinyinList.IsHanzi = "false";
            } else {
                pinyinList.IsHanzi = "true";
            }
            recordContextData.add(pinyinList);
        }
        contextTime = recordContextData.size() * 500 / 1000;//单位为：秒
        testContextAdapter = new ExamineTestContextAdapter(this, recordContextData);
        gvTest.setAdapter(testContextAdapter);
        // Both flags start false so the first tap on either button takes the start path.
        isRecording = false;
        isPlaying = false;

        // The path is built for the segment shown (here the first, audio_article_0.mp3) and again
        // by prev/next when the segment changes. Recording writes to this file and playback reads
        // from it, so each segment keeps its own recording.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_" + showIndex + ".mp3"); //音频录音的文件存放位置
    }

    /**
     * 开始录音并显示旋转动画
     */
    private void Record() {
        // The flag is set before setup so that a prepare failure can clear it again.
        isRecording = true;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start. Calling them out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(soundFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            isRecording = false;
            return;
        }
        recorder.start();

        //3.5秒转完一圈
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(3500); //设置动画时长(单位毫秒)
        rotateAnim.setRepeatCount(Animation.INFINITE);//设置无限循环
        // The active image and the endless 3.5-second spin mark a recording in progress until
        // stopRecord resets them.
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(rotateAnim);
    }

    /**
     * Called both from the test button and from onDestroy; the null check means only a recorder
     * that Record started is stopped.
     */
    private void stopRecord() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, such as a stop
                // right after start. It is ignored so the recorder is still released and the
                // microphone freed.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
        // The idle image and cleared animation are set even when no recorder existed, which resets
        // the button after a failed or finished take.
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        ivStartTest.setAnimation(null);
        isRecording = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays mean the request was interrupted, so nothing is updated.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission of the request is checked.
        String getPermission = permissions[0];// 权限
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //授权成功之后，继续申请下一项权限
            if (requestCode == 10) {
                PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler);//调用权限
            } else if (requestCode == 20) {
                PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler);//调用权限
            } else {
                getShowPermission = "";
            }
        } else {
            //用户拒绝权限请求
            if (getPermission.equals("android.permission.RECORD_AUDIO")) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (getPermission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (getPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel update runs one second later through updatePermissions.
        new Handler().postDelayed(updatePermissions, 1000); // 启动任务。
    }

    /**
     * Shows the current getShowPermission message in the panel, or hides the panel when the
     * message is empty.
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
}
