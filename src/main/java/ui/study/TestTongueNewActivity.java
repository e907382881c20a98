/*
 * Shows one test text of type "8" or "4", loaded from the local test database, one paragraph at a
 * time, with each character in a grid alongside its pinyin. The user can record a reading of the
 * current paragraph and play it back. initData loads the text and builds the first paragraph's
 * grid. tvPrev and tvNext rebuild the grid and the audio path for a new index. Recording and
 * playback share soundFile and the isRecording and isPlaying flags. Permissions are requested in a
 * chain, codes 10, 20 and then 30, through setPermissionHandler and onRequestPermissionsResult,
 * with any notice kept in getShowPermission and shown in the layoutPermission panel.
 */
package ui.study;

import android.Manifest;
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

import data.adapter.ExamineTestContextAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestTongueNewActivity extends BaseActivity {

    /**
     * 属性
     */
    private MediaPlayer music = null;
    private MediaRecorder recorder = null;
    /**
     * Boxed flag that stays null until initData sets it to false; the click handlers unbox it, so
     * it must be set before the first click.
     */
    private Boolean isRecording;
    /**
     * Path of the current paragraph's audio file, used both as the recorder's output and the
     * player's source.
     */
    private String soundFile;
    private Boolean isPlaying;

    /**
     * 对象
     */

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
     * One entry per character of the paragraph on screen; it is rebuilt each time the paragraph
     * changes.
     */
    List<XmlPinyinList> recordContextData;
    ExamineTestContextAdapter  testContextAdapter;
    String TestId = "";
    String TestType = "";
    XmlTestList XmlTest = new XmlTestList();
    /**
     * Character count times 500 ms, in whole seconds; for example, 7 characters give 3500 / 1000 =
     * 3.
     */
    int contextTime = 0;

    String[] contextList;
    int showLength = 0;
    /**
     * Zero-based index of the paragraph on screen; the tvPrev and tvNext guards keep it within 0
     * to showLength - 1.
     */
    int showIndex = 0;

    /**
     * HTML notice for the permission panel; an empty value hides the panel in updatePermissions.
     */
    String getShowPermission="";

    /**
     * 初始化方法区
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the permission chain with request code 10; the outcome arrives through
        // setPermissionHandler or onRequestPermissionsResult.
        PermissionNewUtils.settingPermissionNew(this,10,setPermissionHandler);

        setContentView(R.layout.study_testtonguenew);
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releases any active recorder and resets the record button before the player is torn
        // down.
        stopRecord();
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
        super.onDestroy();
    }

    private void initView() {
        tvBack = (TextView)findViewById(R.id.tvBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTestTitle = (TextView)findViewById(R.id.tvTestTitle);
        gvTest =  (GridView)findViewById(R.id.gvTest);
        ivStartTest =  (Button)findViewById(R.id.ivStartTest);
        ivStartPlay = (Button)findViewById(R.id.ivStartPlay);
        tvShowTitle = (TextView)findViewById(R.id.tvShowTitle);
        tvPrev = (TextView)findViewById(R.id.tvPrev);
        tvNext = (TextView)findViewById(R.id.tvNext);
    }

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
                // A single button toggles between recording and stopping, driven by isRecording.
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

                // Playback is refused while recording, because both would use the same soundFile.
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                    return;
                }

                if (isPlaying) {

                    CommFunClass.showShortToast("朗读正在播放中...");
                    return;
                }

                try {

                    // A new player is made for each play and prepared synchronously. If no
                    // recording exists yet for this paragraph, setDataSource or prepare throws,
                    // the catch swallows it and isPlaying stays false.
                    music = new MediaPlayer();

                    music.setDataSource(soundFile);

                    music.prepare();

                    music.start();
                    ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                    // Set only after start succeeds, so further taps show the toast instead of
                    // creating a second player.
                    isPlaying = true;
                    //播放完成
                    music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player releases itself on completion and clears the field, so
                            // onDestroy only releases a player that is still playing.
                            music.release();
                            music = null;
                            ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                            isPlaying = false;
                        }
                    });
                } catch (Exception e) {

                }
            }
        });

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                    return;
                }
                // Steps back one paragraph; for example, from index 1 the path becomes
                // audio_tongue_0.mp3, so an earlier recording of that paragraph can be replayed.
                showIndex --;
                soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc","audio_tongue_"+showIndex+".mp3");
                // Always true after the guard above, because showIndex has just dropped below
                // showLength.
                if (showLength > showIndex) {
                    tvShowTitle.setText("第"+(showIndex+1) + "段/共"+showLength+"段");
                    recordContextData = new ArrayList<>();
                    String showcontext = contextList[showIndex];
                    // Builds one grid cell per character, with SysID as its position. A character
                    // for which toPinYin returns empty pinyin is marked IsHanzi "false".
                    for (int i = 0; i < showcontext.length(); i++) {
                        XmlPinyinList entity = new XmlPinyinList();
                        entity.SysID = "" + i;
                        entity.Context = "" + showcontext.charAt(i);
                        entity.Pinyin = CommFunClass.toPinYin(showcontext.charAt(i));
                        if (CommFunClass.IsEmpty(entity.Pinyin)) {
                            entity.IsHanzi = "false";
                        } else {
                            entity.IsHanzi = "true";
                        }
                        recordContextData.add(entity);
                    }

                    contextTime = recordContextData.size() * 500 / 1000;
                    // A fresh adapter replaces the grid's contents with the new paragraph.
                    testContextAdapter = new ExamineTestContextAdapter(TestTongueNewActivity.this, recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }

            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showIndex + 1 equals showLength only on the last paragraph; for example, with 4
                // paragraphs the guard fires at index 3.
                if (showIndex +1 == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                    return;
                }
                // For example, with 4 paragraphs, moving from index 2 to 3 shows "第4段/共4段" and
                // points soundFile at audio_tongue_3.mp3.
                showIndex ++;
                soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc","audio_tongue_"+showIndex+".mp3");
                if (showLength > showIndex) {
                    tvShowTitle.setText("第"+(showIndex+1) + "段/共"+showLength+"段");
                    recordContextData = new ArrayList<>();
                    String showcontext = contextList[showIndex];
                    for (int i = 0; i < showcontext.length(); i++) {
                        XmlPinyinList entity = new XmlPinyinList();
                        entity.SysID = "" + i;
                        entity.Context = "" + showcontext.charAt(i);
                        entity.Pinyin = CommFunClass.toPinYin(showcontext.charAt(i));
                        if (CommFunClass.IsEmpty(entity.Pinyin)) {
                            entity.IsHanzi = "false";
                        } else {
                            entity.IsHanzi = "true";
                        }
                        recordContextData.add(entity);
                    }

                    contextTime = recordContextData.size() * 500 / 1000;
                    testContextAdapter = new ExamineTestContextAdapter(TestTongueNewActivity.this, recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }
            }
        });
    }
    private void initData() {

        TestId = getIntent().getStringExtra("TestId");
        // TestType must be present in the intent, because equals is called on it. Types other than
        // "8" and "4" leave tvTitle as the layout sets it.
        TestType = getIntent().getStringExtra("TestType");
        if(TestType.equals("8"))
        {
            tvTitle.setText("诗歌");

        }
        else if(TestType.equals("4"))
        {
            tvTitle.setText("绕口令");
        }
        // Loads the test record that matches both the id and the type.
        XmlTest =  TestlistDBUtil.getInstance(this).getid(TestId,TestType);
        // Turns CRLF into LF, then turns each double newline into one, so that a blank line
        // between paragraphs does not become an empty paragraph. For example, "A\r\n\r\nB" becomes
        // "A\n\nB", then "A\nB", and splits into ["A", "B"].
        String context = XmlTest.Context.replace("\r\n","\n").replace("\n\n", "\n");
        contextList = context.split("\n");
        showLength = contextList.length;
        tvTestTitle.setText(XmlTest.Title);
        tvShowTitle.setText("第"+(showIndex+1) + "段/共"+showLength+"段");
        recordContextData = new ArrayList<>();
        String showcontext = contextList[showIndex];
        for (int i = 0; i < showcontext.length(); i++) {
            XmlPinyinList entity = new XmlPinyinList();
            entity.SysID = "" + i;
            entity.Context = "" + showcontext.charAt(i);
            entity.Pinyin = CommFunClass.toPinYin(showcontext.charAt(i));
            if (CommFunClass.IsEmpty(entity.Pinyin)) {
                entity.IsHanzi = "false";

            } else {
                entity.IsHanzi = "true";
            }

            recordContextData.add(entity);
        }

        contextTime = recordContextData.size() * 500 / 1000;
        testContextAdapter = new ExamineTestContextAdapter(this,recordContextData);
        gvTest.setAdapter(testContextAdapter);

        isRecording = false;
        isPlaying = false;
        // The file name is built from showIndex: here at load time, when it is 0, and again by
        // tvPrev/tvNext, so recording and playback use one file per paragraph.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc","audio_tongue_"+showIndex+".mp3");
    }

    //录音
    private void Record() {
        // Set before prepare so that the failure path below can turn it off again.
        isRecording = true;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: the source, then the output format, then the output file
        // and encoder, and then prepare. Calling them out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The file is written as 3GPP with AMR-NB audio, whatever its .mp3 name suggests.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(soundFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // A failed prepare, for example an unwritable soundFile, releases the recorder and
        // leaves recording off.
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            isRecording = false;
            return;
        }
        recorder.start();
        // Spins the record button around its own centre, one turn every 3.5 seconds; a repeat
        // count of -1 repeats without end until stopRecord clears it.
        RotateAnimation animation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(3500);
        animation.setRepeatCount(-1);
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(animation);
    }

    //停止录音
    private void stopRecord() {

        if (recorder != null) {
            try {
                // stop throws RuntimeException when no audio has been captured, for example after
                // a very quick double tap. It is caught so the recorder is still released.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
        // The button and flag reset run even when no recorder exists, so onDestroy can call this
        // method without checking first.
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        ivStartTest.setAnimation(null);
        isRecording = false;

    }

    /*获取权限*/
    Handler setPermissionHandler = new Handler(){
        public void handleMessage(Message msg) {
            // msg.obj carries the activity to pass on to the next request in the chain.
            final Activity  activity = (Activity) msg.obj;

            // msg.what holds the request code in its even part plus an odd flag. For example, 11
            // gives OpenNew true and checkType 10, so code 20 is requested next; 20 gives OpenNew
            // false and checkType 20, so the read-permission notice is shown.
            Boolean OpenNew = (msg.what %2 == 0) ? false : true ;
            int checkType = (msg.what % 2 == 0)? msg.what :msg.what-1 ;
            if (OpenNew) {
                if (checkType == 10) {
                    PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);
                } else if (checkType == 20) {
                    PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);
                }
            } else {
                if (checkType == 10) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：测试朗诵，需要使用麦克风录音权限。";
                } else if (checkType == 20) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取朗诵测试音，需要读取朗读的音频文件。";
                } else if (checkType == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储朗读测试音，需要缓存朗读的音频文件。";
                }
                // Here the panel is shown at once, not through the delayed updatePermissions.
                LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first entry is read, so each request is assumed to carry exactly one
        // permission. An empty result array (an interrupted request) is ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // The permission name picks which denial notice to show.
        String permissionName = permissions[0];

        //判断是否授权
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Each grant moves the chain from 10 to 20 and then to 30. A grant for any other code,
            // 30 included, clears the notice so the panel hides.
            if (requestCode == 10) {
                PermissionNewUtils.settingPermissionNew(this,20,setPermissionHandler);
            } else if (requestCode == 20) {
                PermissionNewUtils.settingPermissionNew(this,30,setPermissionHandler);
            } else {
                getShowPermission = "";
            }
        } else {

            //未授权，提示到设置中开启
            if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
                // A denial for any permission other than these three leaves the previous notice in
                // place.
                getShowPermission = "<strong>录音权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if(permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if(permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }

        }


        // Refreshes the panel after one second on a new Handler, which is bound to the thread
        // running this callback.
        new Handler().postDelayed(updatePermissions,1000);
    }

    /**
     * Shows getShowPermission as HTML in the panel, or hides the panel when the text is empty.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView)findViewById(R.id.tvShowMsg);

            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

}
