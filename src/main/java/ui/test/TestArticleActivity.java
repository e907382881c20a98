/*
 * Runs a timed read-aloud test. It loads a text by id and type from TestlistDBUtil, cuts it into
 * numbered segments of at most phraseLen characters, and shows the current segment in a grid with
 * one cell per character and its pinyin. A button starts a tick timer and, through uiRecordHandler
 * message 1, a speech recognition session. The timer ends the attempt after a time scaled to the
 * segment length by sending message 2. Recognition results are written back cell by cell over the
 * characters that have pinyin, so the grid shows what was heard. IfRecordState, showIndex and
 * recordData are shared by the click listeners, both handlers, the timer and the recognizer
 * callbacks.
 */
package ui.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.VoiceRecognitionService;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.adapter.ArticleRecordAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The activity is its own RecognitionListener, so each callback from speechRecognizer lands on
 * this instance and edits the same recordData and button that the handlers use.
 */
public class TestArticleActivity extends BaseActivity implements RecognitionListener {
    ImageView ivClose;
    TextView tvTitle, tvShowTime, tvShowTitle;
    GridView gvContext;
    Button ivStudyRecord;

    String testId = "", testType = "";
    TestlistDBUtil TestDB;
    XmlTestList testXML = new XmlTestList();
    List<XmlPinyinList> recordData;
    ArticleRecordAdapter recordAdapter;
    /**
     * timeLen is the timer tick in milliseconds and also the first delay; showTime counts ticks;
     * showIndex is the 1-based segment on screen and showLength the segment count; phraseLen caps
     * a segment at 70 characters.
     */
    int timeLen = 720, showTime = 0, showLength = 0, showIndex = 1, phraseLen = 70;
    /**
     * Segments produced by the split in initData or message 1, read with index showIndex - 1.
     */
    String[] phraseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_article);

        TestDB = TestlistDBUtil.getInstance(this);
        // Views are looked up before listeners are attached to them; initData runs last because it
        // fills those views and creates speechRecognizer, which the handler only uses later.
        initView();
        initClick();
        initHandler();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releasing the recognizer and removing pending ticks keeps runnableTime from touching
        // views after the activity is gone.
        speechRecognizer.destroy();
        showtimeHandler.removeCallbacks(runnableTime);
        super.onDestroy();
    }

    private void initView() {
        ivClose = findViewById(R.id.ivClose);
        tvTitle = findViewById(R.id.tvTitle);
        tvShowTime = findViewById(R.id.tvShowTime);
        tvShowTitle = findViewById(R.id.tvShowTitle);
        gvContext = findViewById(R.id.gvContext);
        ivStudyRecord = findViewById(R.id.ivStudyRecord);
    }

    @SuppressLint("HandlerLeak")
    private void initClick() {
        ivStudyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 starts from the first segment; in state 1 (listening) neither branch
                // matches, so clicks during a session do nothing.
                if (IfRecordState == 0) {
                    showIndex = 1;
                    showtimeHandler.postDelayed(runnableTime, timeLen);
                    uiRecordHandler.sendEmptyMessage(1);
                } else if (IfRecordState == 2) {
                    // After an attempt (state 2), the dialog offers 重测, which repeats the same
                    // segment, or 继续, which moves to the next one.
                    new SweetAlertDialog(TestArticleActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("测试")
                            .setContentText("重新测试本段，还是继续测试下一段？")
                            .setCancelText("重测")
                            .setConfirmText("继续")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Retest keeps showIndex, so message 1 rebuilds and listens to
                                    // the same segment with a fresh timer.
                                    showtimeHandler.postDelayed(runnableTime, timeLen);
                                    uiRecordHandler.sendEmptyMessage(1);
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Advancing wraps around: with showLength 3, showIndex goes 1,
                                    // 2, 3, then back to 1.
                                    if (showIndex == showLength) {
                                        showIndex = 1;
                                    } else {
                                        showIndex += 1;
                                    }
                                    showtimeHandler.postDelayed(runnableTime, timeLen);

                                    // Rebuilds the grid for the new segment at once; message 1
                                    // then rebuilds it again from a fresh database read before
                                    // listening.
                                    recordData = new ArrayList<>();
                                    String playContext = phraseList[showIndex - 1];
                                    for (int i = 0; i < playContext.length(); i++) {
                                        XmlPinyinList xmldata = new XmlPinyinList();
                                        xmldata.SysID = i + "";
                                        xmldata.Context = playContext.charAt(i) + "";

                                        //获取拼音
                                        xmldata.Pinyin = toPinYin(playContext.charAt(i));
                                        if (CommFunClass.IsEmpty(xmldata.Pinyin))
                                            xmldata.IsPinyin = "0";
                                        else
                                            xmldata.IsPinyin = "1";
                                        xmldata.TContext = xmldata.Context;
                                        recordData.add(xmldata);
                                    }
                                    recordAdapter = new ArticleRecordAdapter(TestArticleActivity.this, recordData);
                                    gvContext.setAdapter(recordAdapter);
                                    tvShowTitle.setText("第" + showIndex + "段/共" + showLength + "段");
                                    uiRecordHandler.sendEmptyMessage(1);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Message 1 starts a segment, 2 ends the timed attempt and 0 resets to idle; these are the
        // only places the shown code sets IfRecordState.
        uiRecordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 returns to the idle state and the plain microphone image.
                if (msg.what == 0) {//停止
                    IfRecordState = 0;
                    speechRecognizer.stopListening();
                    ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_00);
                } else if (msg.what == 1) {//开始
                    // Guards the index into phraseList; past the last segment, the handler goes
                    // straight to the finished state instead of listening.
                    if (showIndex <= showLength) {
                        String[] tempList;
                        String playContext = "", strTemp = "";
                        int i;

                        // The record is re-read and re-split on every start, so phraseList and
                        // showLength follow the current database content.
                        testXML = TestDB.getid(testId, testType);
                        // Unifies Windows line ends, then shortens runs of line breaks; for
                        // example, five breaks in a row become one, so blank lines add no empty
                        // segments.
                        tempList = testXML.Context
                                .replace("\r\n", "\n")
                                .replace("\n\n\n\n\n", "\n")
                                .replace("\n\n\n\n", "\n")
                                .replace("\n\n\n", "\n")
                                .replace("\n\n", "\n")
                                .split("\n");
                        // Each line of up to phraseLen characters becomes one trimmed segment;
                        // longer lines go through getPhrase, which returns several segments joined
                        // by line breaks.
                        for (i = 0; i < tempList.length; i++) {
                            strTemp = tempList[i];
                            if (strTemp.length() <= phraseLen) {
                                if (CommFunClass.IsEmpty(playContext)) {
                                    playContext = strTemp.trim();
                                } else {
                                    playContext += "\n" + strTemp.trim();
                                }
                            } else {
                                if (CommFunClass.IsEmpty(playContext)) {
                                    playContext = getPhrase(strTemp);
                                } else {
                                    playContext += "\n" + getPhrase(strTemp);
                                }
                            }
                        }
                        // Doubled breaks left by empty pieces are collapsed once more before the
                        // final split into segments.
                        playContext = playContext.replace("\n\n", "\n");
                        phraseList = playContext.split("\n");
                        showLength = phraseList.length;

                        recordData = new ArrayList<>();
                        // showIndex is 1-based, so segment 1 is phraseList[0].
                        playContext = phraseList[showIndex - 1];
                        // One grid cell per character: SysID is its position, Context and TContext
                        // start as the character, and IsPinyin marks cells with a non-empty
                        // pinyin, which onResults later fills in order.
                        for (i = 0; i < playContext.length(); i++) {
                            XmlPinyinList xmldata = new XmlPinyinList();
                            xmldata.SysID = i + "";
                            xmldata.Context = playContext.charAt(i) + "";

                            //获取拼音
                            xmldata.Pinyin = toPinYin(playContext.charAt(i));
                            if (CommFunClass.IsEmpty(xmldata.Pinyin))
                                xmldata.IsPinyin = "0";
                            else
                                xmldata.IsPinyin = "1";
                            xmldata.TContext = xmldata.Context;
                            recordData.add(xmldata);
                        }
                        recordAdapter = new ArticleRecordAdapter(TestArticleActivity.this, recordData);
                        gvContext.setAdapter(recordAdapter);
                        tvShowTitle.setText("第" + showIndex + "段/共" + showLength + "段");

                        // Any earlier session is cancelled before a new one starts. vad is set
                        // after bindParams, so "touch" replaces the "input" value bindParams put
                        // under the same key.
                        IfRecordState = 1;
                        speechRecognizer.cancel();
                        Intent intent = new Intent();
                        bindParams(intent);
                        intent.putExtra("vad", "touch");
                        speechRecognizer.startListening(intent);
                    } else {
                        IfRecordState = 2;
                        speechRecognizer.stopListening();
                        ivStudyRecord.setBackgroundResource(R.drawable.test_go_on);
                    }
                } else if (msg.what == 2) {
                    // Sent by runnableTime when the time for the segment runs out; it ends
                    // listening and shows the continue image, so the next click opens the dialog.
                    IfRecordState = 2;
                    ivStudyRecord.setBackgroundResource(R.drawable.test_go_on);
                    speechRecognizer.stopListening();
                }
            }
        };
    }

    int IfRecordState = 0;//0开始状态，1正在识别,2识别完成
    Handler showtimeHandler = new Handler();
    Handler uiRecordHandler;

    /**
     * Ticks every timeLen ms; the shown seconds are showTime * 720 / 1000 in integer math, so 5
     * ticks show 3 秒.
     */
    private Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            showTime++;
            tvShowTime.setText((showTime * timeLen) / 1000 + " 秒");
            // The next tick is posted before the limit check, so the removeCallbacks below is what
            // cancels it when time is up.
            showtimeHandler.postDelayed(this, timeLen);

            // Allows one tick per two characters, plus one: for a 40-character segment it stops on
            // tick 21, about 15.1 seconds, then resets the counter and the label.
            if (showTime > (recordData.size() / 2)) {
                showtimeHandler.removeCallbacks(runnableTime);
                showTime = 0;
                tvShowTime.setText("");
                uiRecordHandler.sendEmptyMessage(2);
            }
        }
    };


    private void initData() {
        String playContext = "", strTemp = "";
        String[] tempList;
        int i;

        // Both keys come from openTest; when no record matches them, nothing is split or shown,
        // phraseList stays null, and only the recognizer is set up.
        testId = getIntent().getStringExtra("pid");
        testType = getIntent().getStringExtra("ptype");
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            tvTitle.setText(testXML.Title);

            // The same normalising and splitting as message 1, used here only to show segment 1
            // before the first click.
            tempList = testXML.Context
                    .replace("\r\n", "\n")
                    .replace("\n\n\n\n\n", "\n")
                    .replace("\n\n\n\n", "\n")
                    .replace("\n\n\n", "\n")
                    .replace("\n\n", "\n")
                    .split("\n");
            for (i = 0; i < tempList.length; i++) {
                strTemp = tempList[i];
                if (strTemp.length() <= phraseLen) {
                    if (CommFunClass.IsEmpty(playContext)) {
                        playContext = strTemp.trim();
                    } else {
                        playContext += "\n" + strTemp.trim();
                    }
                } else {
                    if (CommFunClass.IsEmpty(playContext)) {
                        playContext = getPhrase(strTemp);
                    } else {
                        playContext += "\n" + getPhrase(strTemp);
                    }
                }
            }
            playContext = playContext.replace("\n\n", "\n");
            phraseList = playContext.split("\n");
            showLength = phraseList.length;

            recordData = new ArrayList<>();
            playContext = phraseList[showIndex - 1];
            for (i = 0; i < playContext.length(); i++) {
                XmlPinyinList xmldata = new XmlPinyinList();
                xmldata.SysID = i + "";
                xmldata.Context = playContext.charAt(i) + "";

                //获取拼音
                xmldata.Pinyin = toPinYin(playContext.charAt(i));
                if (CommFunClass.IsEmpty(xmldata.Pinyin))
                    xmldata.IsPinyin = "0";
                else
                    xmldata.IsPinyin = "1";
                xmldata.TContext = xmldata.Context;
                recordData.add(xmldata);
            }
            recordAdapter = new ArticleRecordAdapter(this, recordData);
            gvContext.setAdapter(recordAdapter);
            tvShowTitle.setText("第" + showIndex + "段/共" + showLength + "段");
        }

        // Binds the recognizer to the VoiceRecognitionService component named here instead of the
        // device default, and routes its callbacks to this activity.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,
                new ComponentName(this, VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(this);
    }

    /**
     * Second level of splitting for a line longer than phraseLen: it breaks after each "。", keeps
     * pieces of up to phraseLen characters as they are, and passes longer ones to getPhrase2;
     * pieces come back joined by line breaks.
     */
    private String getPhrase(String context) {
        String strReturn = "", strTemp = "";
        String[] tempList;
        int i;

        // The "。" stays at the end of its sentence because the break is inserted after it.
        tempList = context
                .replace("。", "。\n")
                .split("\n");
        for (i = 0; i < tempList.length; i++) {
            strTemp = tempList[i];
            if (strTemp.length() <= phraseLen) {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = strTemp.trim();
                } else {
                    strReturn += "\n" + strTemp.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = getPhrase2(strTemp);
                } else {
                    strReturn += "\n" + getPhrase2(strTemp);
                }
            }
        }
        return strReturn;
    }

    /**
     * Third level: the same scheme, but breaking after each "？", with pieces that are still too
     * long handed to getPhrase3.
     */
    private String getPhrase2(String context) {
        String strReturn = "", strTemp = "";
        String[] tempList;
        int i;

        tempList = context
                .replace("？", "？\n")
                .split("\n");
        for (i = 0; i < tempList.length; i++) {
            strTemp = tempList[i];
            if (strTemp.length() <= phraseLen) {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = strTemp.trim();
                } else {
                    strReturn += "\n" + strTemp.trim();
                }
            } else {
                if (CommFunClass.IsEmpty(strReturn)) {
                    strReturn = getPhrase3("", strTemp);
                } else {
                    strReturn += "\n" + getPhrase3("", strTemp);
                }
            }
        }
        return strReturn;
    }

    /**
     * Last level: cuts text longer than phraseLen into chunks, each ending at the last "，" inside
     * its first phraseLen characters, or after exactly phraseLen characters when there is none;
     * returnStr only tells whether a chunk came before, which decides if a line break goes in
     * front.
     */
    private String getPhrase3(String returnStr, String context) {
        String strReturn = "", strTemp = "";

        if (context.length() <= phraseLen) {
            if (CommFunClass.IsEmpty(returnStr)) {
                strReturn = context.trim();
            } else {
                strReturn += "\n" + context.trim();
            }
        } else {
            int end = 0;
            String strB = "", strE = "";

            // For 150 characters with no "，": the first call keeps characters 0 to 69 and recurses
            // on 80, which emits a break plus 70 more and recurses on 10, giving 70, 70 and 10
            // characters on three lines.
            strTemp = context.substring(0, phraseLen);
            end = strTemp.lastIndexOf("，");
            if (end < 0) {
                end = phraseLen - 1;
            }
            // The comma stays in the first chunk because the cut is at end + 1; with a comma at
            // index 30, the chunk is 31 characters and the rest starts right after it.
            strB = context.substring(0, end + 1);
            strE = context.substring(end + 1);
            if (CommFunClass.IsEmpty(returnStr)) {
                strReturn = strB.trim();
            } else {
                strReturn += "\n" + strB.trim();
            }
            // When this chunk is non-empty, the recursive result starts with its own line break,
            // so plain concatenation separates the chunks.
            strReturn += getPhrase3(strReturn, strE);
        }
        return strReturn;
    }

    /**
     * 获取一个汉字的拼音，当遇到特殊字符时直接返回非拼音
     */
    @SuppressLint("DefaultLocale")
    public static String toPinYin(char hanzi) {

        //设置输出配置
        HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
        // Lowercase pinyin with tone marks and ü as a Unicode letter, so 女 gives nǚ.
        hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanyuPinyin.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        String[] pinyinArray = null;

        // Only the range U+4E00 to U+9FA5 is looked up; for a character with several readings,
        // element 0 of the returned array is used.
        if (hanzi >= 0x4E00 && hanzi <= 0x9FA5) {//判断汉字范围
            try {
                pinyinArray = PinyinHelper.toHanyuPinyinStringArray(hanzi, hanyuPinyin);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }

        //通过字符判断特殊字符
        String s;
        // Outside that range, or when no reading came back, a Latin letter yields itself in
        // lowercase (A gives a), and anything else, such as digits or punctuation, yields an empty
        // string, which marks the cell as having no pinyin.
        if (pinyinArray == null) {
            String hz = hanzi + "";
            s = hz.toLowerCase();
            if ("abcdefghijklmnopqrstuvwxyz".indexOf(s) <= -1) {
                s = "";
            }
        } else
            s = pinyinArray[0];

        return s;
    }


    /**
     * Fills the extras the recognition service reads: sounds for start, end, success, error and
     * cancel, a PCM output file under GlobalApp.SDcardCommDir, a 16000 sample rate, a Mandarin
     * language tag, the prop value, nlu disabled, and "input" voice detection, which message 1
     * then overrides.
     */
    public void bindParams(Intent intent) {
        intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
        intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
        intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
        intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
        intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);

        String outFilePath = GlobalApp.SDcardCommDir + "/OutFile/outfile.pcm";  //录音输出文件
        intent.putExtra("outfile", outFilePath);
        intent.putExtra("sample", 16000);
        intent.putExtra("language", "cmn-Hans-CN");
        intent.putExtra("prop", 100021);
        intent.putExtra("nlu", "disable");
        intent.putExtra("vad", "input");
    }

    private SpeechRecognizer speechRecognizer;

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Picks one of nine volume images in bands of 1000, from below 2000 up to above 9000; a
        // value of exactly 9000 matches no branch and leaves the image unchanged.
        if (rmsdB < 2000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_10);
        } else if (rmsdB < 3000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_20);
        } else if (rmsdB < 4000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_30);
        } else if (rmsdB < 5000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_40);
        } else if (rmsdB < 6000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_50);
        } else if (rmsdB < 7000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_60);
        } else if (rmsdB < 8000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_70);
        } else if (rmsdB < 9000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_80);
        } else if (rmsdB > 9000) {
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_90);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // Maps known SpeechRecognizer error codes to a label and always appends the code, so an
        // unlisted code 99 is logged as ":99"; after logging, the button shows the continue image.
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("网络问题");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
        }
        sb.append(":" + error);
        CommFunClass.LogE("识别失败：" + sb.toString());
        ivStudyRecord.setBackgroundResource(R.drawable.test_go_on);
    }

    @Override
    @SuppressLint({"HandlerLeak", "DefaultLocale"})
    public void onResults(Bundle results) {
        // Arrays.toString joins all candidates with ", " inside brackets, and only the brackets
        // are removed, so with two candidates the separator and the second candidate become part
        // of getContext as well.
        final ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        final String getContext = Arrays.toString(nbest.toArray(new String[nbest.size()])).replace("[", "").replace("]", "");
        Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // j walks getContext only over cells with IsPinyin "1", so punctuation cells keep
                // their text: cells 你 ， 好 with getContext "你号" end as 你 ， 号, and cells beyond the
                // end of getContext show 空.
                int j = 0;
                for (int i = 0; i < recordData.size(); i++) {
                    if (recordData.get(i).IsPinyin.equals("1")) {
                        if (getContext.length() > j) {
                            String pContext = getContext.charAt(j) + "";
                            // Pinyin is overwritten with the heard character as well, so a cell no
                            // longer holds its reading once a result arrives.
                            recordData.get(i).TContext = pContext;
                            recordData.get(i).Pinyin = pContext;
                        } else {
                            recordData.get(i).TContext = "空";
                            recordData.get(i).Pinyin = "空";
                        }
                        j += 1;
                    }
                }
                recordAdapter.notifyDataSetChanged();
                ivStudyRecord.setBackgroundResource(R.drawable.test_go_on);
            }
        };
        // The update runs when this new Handler's message is handled on the looper of the thread
        // that called onResults, not inline.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partial results are only logged, when the list is non-empty; the grid changes only in
        // onResults.
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (nbest.size() > 0) {
            CommFunClass.LogE(Arrays.toString(nbest.toArray(new String[0])));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Static entry point; pid and ptype become the extras initData reads to find the test record.
     */
    public static void openTest(Activity pActivity, String pid, String ptype) {
        Intent intent = new Intent(pActivity, TestArticleActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("ptype", ptype);
        pActivity.startActivity(intent);
    }
}
