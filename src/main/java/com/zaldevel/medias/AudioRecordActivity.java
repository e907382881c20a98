/*
 * Shows a hold-to-talk screen that records a voice clip and hands the resulting file back to the
 * activity that started it. OpenAudio starts it for a result with a maximum time and a base
 * folder; onCreate creates a date-named subfolder and configures AudioRecordManager with a random
 * UUID file name. The button's touch listener drives the states: pressing starts recording,
 * sliding off the button marks the gesture as cancelled, and releasing either deletes the file
 * (cancelled or too short) or posts PRESS_STATE to handler. handler stops the recorder, measures
 * the clip with MediaPlayer and finishes with RESULT_OK and the path, creation time, name and
 * length as extras; the recorder's finish listener posts the same message.
 */
package com.zaldevel.medias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class AudioRecordActivity extends Activity {
    private AudioRecordManager audioRecordManager;
    private LinearLayout recordLayout;
    private TextView timeTV;
    private TextView tipsBottomTV;
    private ImageButton recordBtn;
    /**
     * PRESS_STATE serves both as the tip state passed to tipsBottomChange and as the message code
     * that tells handler to finish with a result.
     */
    private static final int PRESS_STATE = 1; // 按住说话
    private static final int RELEASE_STATE = 2; // 松手
    private static final int CANCLE_STATE = 5; // 滑出按钮，取消录音
    /**
     * Set by ACTION_MOVE when the finger leaves the button, read and cleared on ACTION_UP.
     */
    private boolean isCancel = false;
    /**
     * Milliseconds since the epoch; used for the date subfolder and returned as CreateTime.
     */
    private long createDate; //录音创建时间
    private String fileName;
    /**
     * Non-null while a two-second hide timer is running, so releases during that time do not start
     * a second timer.
     */
    private Thread checkShortTimeThread = null;
    private LinearLayout tipsTopLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audiorecord);
        initView();
        audioRecordManager = new AudioRecordManager(this, timeTV);
        createDate = new Date().getTime();
        fileName = UUID.randomUUID().toString();
        // Defaults to 30 when the caller passes no recordTime; the value goes unchanged to
        // setMyParam.
        int maxReordTime = getIntent().getIntExtra("recordTime", 30);
        // The path is audioDir/yyyyMMdd; if no audioDir extra was given, string concatenation puts
        // the text "null" at its start.
        String audioFileDir = getIntent().getStringExtra("audioDir") + "/" +
                CommFunClass.getDateFarmat(createDate, "yyyyMMdd");
        //创建录音文件目录
        File mediaStorageDir = new File(audioFileDir);
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates any missing parent folders of the date folder.
            mediaStorageDir.mkdirs();
        }
        audioRecordManager.setMyParam(maxReordTime, audioFileDir, fileName);
        setEvent();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRESS_STATE: { // 录音结束，返回录音结果
                    hideTimeView();
                    audioRecordManager.timerStop();
                    audioRecordManager.stopAudion();
                    int audioLen = 0;
                    try {
                        // Any failure from here to release, including MediaPlayer.create returning
                        // null, is caught and leaves audioLen at 0.
                        Uri uri = Uri.fromFile(new File(audioRecordManager.getmRecordFile().getAbsolutePath()));
                        MediaPlayer mPlayer = MediaPlayer.create(AudioRecordActivity.this, uri);
                        // getDuration is in milliseconds and integer division truncates, so a 2900
                        // ms clip reports 2.
                        audioLen = mPlayer.getDuration() / 1000;
                        mPlayer.release();
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent();
                    intent.putExtra("AudioPath", audioRecordManager.getmRecordFile().getAbsolutePath());
                    intent.putExtra("CreateTime", createDate);
                    intent.putExtra("AudioName", fileName);
                    intent.putExtra("AudioLen", audioLen);
                    // The extras reach the caller's onActivityResult under request code 9904.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler shortTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tipsTopLayout.getVisibility() == View.VISIBLE) {
                hideShortTimeLayout();
            }
        }
    };

    private void setEvent() {
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no manager, repeats the onCreate setup, taking a new file name and creation
                // time.
                if (audioRecordManager == null) {
                    audioRecordManager = new AudioRecordManager(AudioRecordActivity.this, timeTV);
                    createDate = new Date().getTime();
                    fileName = UUID.randomUUID().toString();
                    int maxReordTime = getIntent().getIntExtra("recordTime", 30);
                    String audioFileDir = getIntent().getStringExtra("audioDir") + "/" +
                            CommFunClass.getDateFarmat(createDate, "yyyyMMdd");
                    //创建录音文件目录
                    File mediaStorageDir = new File(audioFileDir);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                    audioRecordManager.setMyParam(maxReordTime, audioFileDir, fileName);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下动作响应
                    recordBtn.setBackgroundResource(R.drawable.btn_press_record);
                    // A new press clears any too-short warning left from the previous attempt.
                    hideShortTimeLayout();
                    showTimeView();
                    tipsBottomChange(PRESS_STATE);
                    audioRecordManager.record(new AudioRecordManager.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            handler.sendEmptyMessage(PRESS_STATE);
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) { // 松手时
                    // Cancelled release: the partial file is deleted and the UI reset, but the
                    // screen stays open for another attempt.
                    if (isCancel) {
                        if (audioRecordManager.getmRecordFile() != null) {
                            audioRecordManager.getmRecordFile().delete();
                        }
                        audioRecordManager.timerStop();
                        audioRecordManager.stopAudion();
                        hideTimeView();
                        recordBtn.setBackgroundResource(R.drawable.btn_record);
                        tipsBottomChange(RELEASE_STATE);
                        isCancel = false;
                    } else { // 还在录音区域
                        tipsBottomChange(RELEASE_STATE);
                        // Only a count above 1 is accepted, so 0 or 1, as counted by
                        // AudioRecordManager, is treated as too short.
                        if (audioRecordManager.getTimeCount() > 1) {
                            handler.sendEmptyMessage(PRESS_STATE);
                        } else { // 录音时间过短,则提示录音过短的提示
                            if (audioRecordManager.getmRecordFile() != null) {
                                audioRecordManager.getmRecordFile().delete();
                            }
                            recordBtn.setBackgroundResource(R.drawable.btn_record);
                            audioRecordManager.timerStop();
                            audioRecordManager.stopAudion();
                            showShortTimeLayout();
                            hideTimeView();
                            // Only one timer runs at a time; a second short release within two
                            // seconds does not restart it, so the warning hides two seconds after
                            // the first.
                            if (checkShortTimeThread == null) {
                                checkShortTimeThread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Posted through the handler because the timer runs off
                                        // the main thread and cannot change views itself.
                                        shortTimeHandler.obtainMessage(0, null).sendToTarget();
                                        checkShortTimeThread = null;
                                    }
                                };
                                checkShortTimeThread.start();
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 手指移动时，判断是否移出按钮
                    // The listener is attached to recordBtn, so the event coordinates are relative
                    // to the button.
                    boolean isInButton = isTouchInItem(recordBtn,
                            (int) event.getX(), (int) event.getY());
                    if (isInButton) {
                        recordBtn.setBackgroundResource(R.drawable.btn_press_record);
                        tipsBottomChange(PRESS_STATE);
                        isCancel = false;
                    } else {
                        recordBtn.setBackgroundResource(R.drawable.btn_press_record_cancle);
                        tipsBottomChange(CANCLE_STATE);
                        isCancel = true;
                    }
                }
                // Returning false lets the button's own touch handling run as well; this listener
                // sees every action regardless.
                return false;
            }
        });
    }

    /**
     * 显示录音的时间
     */
    private void showTimeView() {
        timeTV.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏录音的时间
     */
    private void hideTimeView() {
        timeTV.setVisibility(View.GONE);
    }

    /**
     * 显示短时间的感叹号
     */
    private void showShortTimeLayout() {
        tipsTopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏短时间的感叹号
     */
    private void hideShortTimeLayout() {
        tipsTopLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化一些view
     */
    private void initView() {
        recordLayout = (LinearLayout) this.findViewById(R.id.record_layout);
        showRecordLayout();
        tipsTopLayout = (LinearLayout) this.findViewById(R.id.tip_top);
        tipsBottomTV = (TextView) this.findViewById(R.id.tips_bottom);
        timeTV = (TextView) this.findViewById(R.id.time_tv);
        recordBtn = (ImageButton) this.findViewById(R.id.record_btn);
    }

    //显示录音的按钮一些view
    private void showRecordLayout() {
        recordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the tip text and colour for one of the three states; any other value leaves the tip
     * unchanged.
     */
    private void tipsBottomChange(int action) {
        switch (action) {
            case PRESS_STATE: {
                tipsBottomTV.setText("松开停止录音");
                tipsBottomTV.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case RELEASE_STATE: {
                tipsBottomTV.setText("长按开始录音");
                tipsBottomTV.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case CANCLE_STATE: {
                tipsBottomTV.setText("松开取消录音");
                tipsBottomTV.setTextColor(getResources().getColor(R.color.cancel));
                break;
            }
            default: {
                break;
            }
        }
    }


    private boolean isTouchInItem(View dragView, int x, int y) {
        if (dragView == null) {
            return false;
        }
        // Bounds are inclusive: on a 200-pixel-wide button x = 200 counts as inside and x = 201 or
        // x = -1 as outside.
        if (x < 0 || x > dragView.getWidth() || y < 0
                || y > dragView.getHeight()) {
            return false;
        }
        return true;

    }

    /**
     * Starts the recorder for a result with request code 9904, which the caller must match in
     * onActivityResult.
     */
    public static void OpenAudio(Activity context, int recordTime, String audioDir) {
        Intent intent = new Intent(context, AudioRecordActivity.class);
        intent.putExtra("recordTime", recordTime);
        intent.putExtra("audioDir", audioDir);
        context.startActivityForResult(intent, 9904);
    }
}
