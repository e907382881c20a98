/*
 * Runs a read-aloud test for one practice item. It loads the item named by the "SysID" intent
 * extra from the database, removes its pause tags and splits the text into paragraphs. One
 * paragraph at a time is shown as a grid of single-character cells with pinyin. The user records
 * their reading of the shown paragraph into a file tied to that paragraph and plays it back.
 * Permissions are asked for as a chain: code 10, then 20 once 10 is granted, then 30. A refusal
 * writes an explanation into getShowPermission and shows a message bar. isRecording and isPlaying
 * decide what the two buttons do, and soundFile, which follows showIndex, is shared by recording
 * and playback.
 */
package ui.practice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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

import data.adapter.ExamineTestContextAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlPracticeList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestPracticeNewActivity extends BaseActivity {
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
     * Holds one cell per character of the current paragraph. It is rebuilt from scratch by
     * initData, tvPrev and tvNext whenever showIndex changes.
     */
    List<XmlPinyinList> recordContextData;
    ExamineTestContextAdapter testContextAdapter;
    /**
     * Holds the processed practice text split on "\r\n". split drops trailing empty pieces, and
     * showLength is set to the number of pieces left.
     */
    String[] contextList;
    private MediaPlayer music = null;
    private MediaRecorder recorder = null;

    /**
     * These are boxed Booleans set to false near the end of initData. The click handlers unbox
     * them, so they must be set before any click is handled.
     */
    private Boolean isRecording;
    private Boolean isPlaying;

    String PracticeId = "";
    XmlPracticeList XmlPractice = new XmlPracticeList();
    int showLength = 0;                 //内容数的长度
    int showIndex = 0;                  //当前显示到的那一段
    /**
     * Counts half a second per cell using integer division, so 7 cells give 7 * 500 / 1000 = 3
     * seconds.
     */
    int contextTime = 0;              //测试内容的播放时长（秒)
    private String soundFile;   //朗读测试的录音文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with code 10. The answer comes back through
        // setPermissionHandler or onRequestPermissionsResult, and each of them asks for the next
        // code when a permission is granted.
        PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_testnew);
        // initView has to run first because initClick and initData both use the views it looks up.
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops any playback still running and releases the player and recorder so they do not
        // outlive the screen.
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    //实例化控件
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

    //给控件绑定事件
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles recording. A second press stops the recorder, and the
                // file stays at soundFile for playback.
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
            public void onClick(View v) {
                // Playback is refused while recording because both use the same soundFile.
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                } else {
                    if (isPlaying) {
                        CommFunClass.showShortToast("朗读正在播放中...");
                    } else {
                        try {
                            // A new player is made for each press. If setDataSource or prepare
                            // throws, for example when this paragraph has no recording yet, the
                            // catch below ignores it and isPlaying stays false.
                            music = new MediaPlayer();
                            music.setDataSource(soundFile);
                            music.prepare();
                            music.start();
                            ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                            isPlaying = true;
                            // When playback ends, the player is released and the icon and
                            // isPlaying are reset, so the next press can play again.
                            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    music.release();
                                    music = null;
                                    ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                                    isPlaying = false;
                                }
                            });
                        } catch (Exception es) {

                        }
                    }
                }
            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes on the first paragraph apart from the toast.
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    showIndex--;
                    // soundFile is pointed at the newly shown paragraph's file before the grid is
                    // rebuilt. Recording and playback then use, for example, audio_practice_1.mp3
                    // for the second paragraph.
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_practice_" + showIndex + ".mp3");
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                        recordContextData = new ArrayList<>();
                        String tmpShowContext = contextList[showIndex];
                        // Builds the cells the same way initData does. A character whose pinyin
                        // comes back empty is marked IsHanzi "false", and every other character is
                        // marked "true".
                        for (int i = 0; i < tmpShowContext.length(); i++) {
                            XmlPinyinList tmpData = new XmlPinyinList();
                            tmpData.SysID = i + "";
                            tmpData.Context = tmpShowContext.charAt(i) + "";
                            tmpData.Pinyin = CommFunClass.toPinYin(tmpShowContext.charAt(i));
                            if (CommFunClass.IsEmpty(tmpData.Pinyin)) {
                                tmpData.IsHanzi = "false";
                            } else {
                                tmpData.IsHanzi = "true";
                            }
                            recordContextData.add(tmpData);
                        }
                        contextTime = recordContextData.size() * 500 / 1000;
                        testContextAdapter = new ExamineTestContextAdapter(TestPracticeNewActivity.this, recordContextData);
                        gvTest.setAdapter(testContextAdapter);
                    }
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 paragraphs, showIndex 2 gives (2 + 1) == 3, so the last paragraph stops
                // here.
                if ((showIndex + 1) == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    showIndex++;
                    soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_practice_" + showIndex + ".mp3");
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                        recordContextData = new ArrayList<>();
                        String tmpShowContext = contextList[showIndex];
                        for (int i = 0; i < tmpShowContext.length(); i++) {
                            XmlPinyinList tmpData = new XmlPinyinList();
                            tmpData.SysID = i + "";
                            tmpData.Context = tmpShowContext.charAt(i) + "";
                            tmpData.Pinyin = CommFunClass.toPinYin(tmpShowContext.charAt(i));
                            if (CommFunClass.IsEmpty(tmpData.Pinyin)) {
                                tmpData.IsHanzi = "false";
                            } else {
                                tmpData.IsHanzi = "true";
                            }
                            recordContextData.add(tmpData);
                        }
                        contextTime = recordContextData.size() * 500 / 1000;
                        testContextAdapter = new ExamineTestContextAdapter(TestPracticeNewActivity.this, recordContextData);
                        gvTest.setAdapter(testContextAdapter);
                    }
                }
            }
        });
    }

    //给控件设置数据
    private void initData() {
        // The id passed in the intent selects the practice row that getid loads.
        PracticeId = getIntent().getStringExtra("SysID");
        tvTitle.setText("朗读测试");
        PracticelistDBUtil practicelistDBUtil = PracticelistDBUtil.getInstance(this);
        XmlPractice = practicelistDBUtil.getid(PracticeId);
        // getStudyPracticeList returns "" if anything throws, for example on a null text.
        // Splitting "" gives one empty paragraph, so the grid is shown empty.
        String tmpContext = getStudyPracticeList(this, XmlPractice.Context);
        contextList = tmpContext.split("\r\n");
        showLength = contextList.length;
        tvTestTitle.setText(XmlPractice.Title);
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
        recordContextData = new ArrayList<>();
        // showIndex is still 0 here, so the first paragraph is shown first.
        String showPageContext = contextList[showIndex];
        for (int i = 0; i < showPageContext.length(); i++) {
            XmlPinyinList tmpData = new XmlPinyinList();
            tmpData.SysID = i + "";
            tmpData.Context = showPageContext.charAt(i) + "";
            tmpData.Pinyin = CommFunClass.toPinYin(showPageContext.charAt(i));
            if (CommFunClass.IsEmpty(tmpData.Pinyin)) {
                tmpData.IsHanzi = "false";
            } else {
                tmpData.IsHanzi = "true";
            }
            recordContextData.add(tmpData);
        }
        contextTime = recordContextData.size() * 500 / 1000;
        testContextAdapter = new ExamineTestContextAdapter(this, recordContextData);
        gvTest.setAdapter(testContextAdapter);
        isRecording = false;
        isPlaying = false;
        // The file name is built from showIndex: here for the first paragraph and again by
        // tvPrev/tvNext, so each paragraph records to and plays from its own file.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_practice_" + showIndex + ".mp3");
    }

    /**
     * 获得学习内容的停顿设置
     */
    public String getStudyPracticeList(Context context, String text) {
        // Matches any bracketed run such as "[1秒]". Which durations count as pauses is decided in
        // dealExpression.
        String reg = "\\[[^\\]]+\\]";
        Pattern patternCollection = Pattern.compile(reg,
                Pattern.CASE_INSENSITIVE);
        String retContext = "";
        try {
            // When the text starts with one of the four pause tags, a prefix is added so the tag
            // is no longer at index 0. For "[1秒]你好" the result from dealExpression is
            // "开始停顿\r\n你好", which makes the prefix the first paragraph.
            if (text.indexOf("[0.5秒]") == 0) {
                text = "开始停顿" + text;
            } else if (text.indexOf("[1秒]") == 0) {
                text = "开始停顿" + text;
            } else if (text.indexOf("[2秒]") == 0) {
                text = "开始停顿" + text;
            } else if (text.indexOf("[5秒]") == 0) {
                text = "开始停顿" + text;
            }
            // Any exception from dealExpression is swallowed, and retContext stays "".
            retContext = dealExpression(context, text, patternCollection);    //先处理开始停顿
        } catch (Exception e) {
        }
        return retContext;
    }

    /**
     * 处理学习内容的停顿设置
     */
    public String dealExpression(Context context, String str,
                                 Pattern patternCollection) throws Exception {
        // Works recursively on the first tag and the rest of the string. A pause tag becomes a
        // paragraph break, and any other bracketed tag is removed with no break. For example,
        // "甲[0.5秒]乙[x]丙" becomes "甲\r\n乙丙".
        String retStr = "";
        Matcher matcher = patternCollection.matcher(str);
        if (matcher.find()) {
            //探测找到了标识
            String key = matcher.group();                //内容标识
            // A tag at index 0 is dropped and the text after it is processed in turn.
            if (matcher.start() > 0) {
                //中间位置
                String getSecond = key.substring(1, (key.length() - 1));
                // Only the four durations 0.5, 1, 2 and 5 seconds give a non-zero value. Any other
                // bracket content leaves 0 and takes the removal branch.
                int contentTime = 0;
                if (!TextUtils.isEmpty(getSecond)) {
                    if (getSecond.equals("0.5秒")) {
                        contentTime = 500;
                    } else if (getSecond.equals("1秒")) {
                        contentTime = 1000;
                    } else if (getSecond.equals("2秒")) {
                        contentTime = 2000;
                    } else if (getSecond.equals("5秒")) {
                        contentTime = 5000;
                    }
                }
                if (contentTime != 0) {
                    // The text before the first recognized pause tag, then the rest cut the same way
                    // on the following lines; a line break right after the tag already starts them.
                    String getText = str.substring(0, matcher.start());            //停顿之前的内容
                    retStr = "";
                    if (!CommFunClass.IsEmpty(retStr)) {
                        retStr += "\r\n" + getText;
                    } else {
                        retStr = getText;
                    }
                    // Continues after the tag. An empty remainder, as with a trailing tag in
                    // "甲[1秒]", leaves just "甲".
                    String nextStr = str.substring(matcher.start() + key.length());    //后面的内容
                    if (!TextUtils.isEmpty(nextStr)) {
                        String nextRet = dealExpression(context, nextStr, patternCollection);
                        retStr += (nextRet.startsWith("\r\n") ? "" : "\r\n") + nextRet;
                    }
                } else {
                    //属于标记内容
                    retStr = str.substring(0, matcher.start()) + dealExpression(context, str.substring(matcher.start() + key.length()), patternCollection);
                }
            } else {
                //开始位置
                retStr = dealExpression(context, str.substring(key.length()), patternCollection);
            }
        } else {
            // With no tag left, the remaining text is returned as is, which ends the recursion.
            if (!CommFunClass.IsEmpty(retStr)) {
                retStr = "\r\n" + str;
            } else {
                retStr = str;
            }
        }
        return retStr;
    }

    /**
     * 开始录音
     */
    private void Record() {
        // The flag is set before prepare and reset if prepare fails, so a failed start does not
        // leave the button believing it is recording.
        isRecording = true;
        // MediaRecorder needs the audio source set before the output format, and the format set
        // before the encoder, all before prepare. Reordering these calls makes the setters throw.
        recorder = new MediaRecorder();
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
        // start runs only once prepare has succeeded.
        recorder.start();
        // Spins the button around its own center once every 3.5 seconds until stopRecord clears
        // the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(rotateAnimation);
    }

    /**
     * 结束录音
     */
    private void stopRecord() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stopped right after starting. The exception is ignored here so
                // the recorder is still released.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        // Removes the rotating animation set in Record so the button stops spinning.
        ivStartTest.setAnimation(null);
        isRecording = false;
    }

    String getShowPermission = "";
    /**
     * msg.what carries the request code, plus 1 when the permission was granted. For example, 21
     * is odd, so it means code 20 was allowed and code 30 is asked for next, while 30 is even, so
     * it means storage was refused. msg.obj must be the Activity that asked.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity context = (Activity) msg.obj;
            Boolean isAllow = false;
            int int_fixCode = 0;
            if (msg.what % 2 == 0) {
                isAllow = false;
                int_fixCode = msg.what;
            } else {
                isAllow = true;
                int_fixCode = msg.what - 1;
            }
            if (isAllow) {//允许的情况，继续请求下一个权限
                // A grant of code 30 ends the chain, and no further request follows.
                if (int_fixCode == 10) {
                    PermissionNewUtils.settingPermissionNew(context, 20, setPermissionHandler);    //请求读取权限
                } else if (int_fixCode == 20) {
                    PermissionNewUtils.settingPermissionNew(context, 30, setPermissionHandler);    //请求存储权限
                }
            } else {
                if (int_fixCode == 10) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：测试朗读，需要使用麦克风录音权限。";
                } else if (int_fixCode == 20) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取朗读测试音，需要读取朗读的音频文件。";
                } else if (int_fixCode == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储朗读测试音，需要缓存朗读的音频文件。";
                }
                // On a refusal the bar is shown at once with the explanation for that code. A code
                // other than 10, 20 or 30 reuses whatever text was set before.
                LinearLayout topMsgLayout = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView showMsg = (TextView) findViewById(R.id.tvShowMsg);
                topMsgLayout.setVisibility(View.VISIBLE);
                showMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**
     * Shows or hides the message bar according to getShowPermission. onRequestPermissionsResult
     * posts it one second after each result.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout topMsgLayout = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView showMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                topMsgLayout.setVisibility(View.GONE);
            } else {
                topMsgLayout.setVisibility(View.VISIBLE);
                showMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * 权限申请反馈
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 请求被中断时结果为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission and result in the arrays are looked at.
        String permissionName = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant advances the chain 10 to 20 to 30. A grant of any other code clears the
            // message, so the delayed update hides the bar.
            if (requestCode == 10) {
                PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler);    //请求读取权限
            } else if (requestCode == 20) {
                PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler);    //请求存储权限
            } else {
                getShowPermission = "";
            }
        } else {
            // 没有授予权限
            if (permissionName.equals("android.permission.RECORD_AUDIO")) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (permissionName.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (permissionName.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The Handler is created on the thread delivering the permission result, and the update
        // runs there one second later.
        new Handler().postDelayed(updatePermissions, 1000);
    }

}
