/*
 * Runs a read-aloud test. A practice text, chosen by the intent's SysID, is split at pause tags
 * into lines, and each line is shown as a grid of single characters while a speech recognizer
 * listens. runnableStartTest and runnableTime on showtimeHandler form a loop. The start runnable
 * tells recordHandler either to begin (message 0) or to score the current line and move on
 * (message 1). A countdown sized to the line then stops recognition and posts the next start.
 * Recognized text arrives through onEvent, builds up in ok_result and is spread one character per
 * Chinese character into the grid. After the last line, recordHandler adds up the entries marked
 * not equal and shows an accuracy dialog that can restart from the first line.
 */
package ui.practice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlPracticeList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 朗读测试
 */
public class TestPracticeActivity extends BaseActivity implements EventListener {

    TextView tvBack, tvTitle, tvTestTitle;
    GridView gvTest;
    Button ivStartTest;
    TextView tvShowTime;

    /**
     * Speech recognizer created in initView; onPause and onDestroy send it cancel, so it must
     * exist before either runs.
     */
    EventManager asr;

    /**
     * Lines of the practice text after pause tags have become \r\n breaks; showLength is its
     * length and showIndex the line on screen.
     */
    String[] contextList;
    /**
     * One entry per character of the current line, shared with the grid adapter; both are replaced
     * together whenever a line is built.
     */
    List<XmlPinyinList> recordContextData;

    ExamineTestContextAdapter testContextAdapter;
    String PracticeId = "";

    /**
     * Latest partial recognition text; it is appended to ok_result only when a finish event parses
     * as successful, so a partial that never finishes adds nothing.
     */
    String final_result = "";
    
    /**
     * Recognized text gathered for the current line; its j-th character goes to the j-th Chinese
     * entry of the grid. Cleared when moving to the next line or restarting.
     */
    String ok_result = "";

    XmlPracticeList XmlPractice = new XmlPracticeList();

    RotateAnimation animation;
    Handler recordHandler;

    /**
     * Number of lines and the 0-based index of the line being tested; the title shows the index
     * plus one.
     */
    int showLength = 0;
    int showIndex = 0;

    /**
     * Seconds counted by runnableTime for this line, and the line's limit; the countdown ends on
     * the tick where showTime exceeds contextTime.
     */
    int showTime = 0;
    int contextTime = 0;

    /**
     * Entries marked not equal, summed over every line scored so far; only the restart in the
     * result dialog sets it back to zero.
     */
    int errorNum = 0;

    Handler showtimeHandler = new Handler();//检测时间间隔
    int testState=0;//是否已开始自动测试，0 表示首次测试尚未开始

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_test);
        initView();
        initClick();
        initHandler();
        initData();
        // The first start waits one second and sends message 0, because testState is still 0.
        showtimeHandler.postDelayed(runnableStartTest, 1000);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Payload bytes are only logged; the text used for filling the grid comes from params.
        if((length>0)&&(data.length>0)){
            CommFunClass.ShowErrorInfo(", 语义解析结果：" + new String(data, offset, length));
        }
        if (name.equals("asr.ready")) {
            CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
        } else if (name.equals("asr.begin")) {
            CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
        } else if (name.equals("asr.end")) {
            CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
        } else if (name.equals("asr.partial")) {
            CommFunClass.ShowErrorInfo("识别临时识别结果");
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // Each partial overwrites the one before, so only the last partial before a finish is
            // kept.
            final_result=CommFunYuyin.parseAsrPartialJsonData(params);
        } else if (name.equals("asr.finish")) {
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // Example: partials 你 and 你好 followed by a successful finish add 你好 to ok_result; a
            // second utterance 世界 makes it 你好世界.
            if(CommFunYuyin.parseAsrFinishJsonData(params)){
                ok_result=ok_result+final_result;
                CommFunClass.ShowErrorInfo("最终解析结果:" + ok_result);
                fillCells();
            }
        }
    }

    /**
     * Gives the j-th character of ok_result to the j-th Chinese entry, counting j only on Chinese
     * entries, so punctuation keeps its own text. Example: line 你好，世界 with ok_result 你好世 shows 你,
     * 好, 世, and 空 for 界; extra recognized characters are ignored.
     */
    private void fillCells() {
        int j=0;
        for (int i = 0; i < recordContextData.size(); i++) {
            if (recordContextData.get(i).IsHanzi.equals("true")) {
                if(ok_result.length()>j){
                    recordContextData.get(i).TContext = ok_result.charAt(j)+"";
                }else
                    recordContextData.get(i).TContext = "空";
                j++;
            }
        }
        testContextAdapter.notifyDataSetChanged();
    }
    private Runnable runnableStartTest = new Runnable() {

        @Override
        public void run() {
        	// Only the first start after onCreate or a restart sends message 0, which records
        	// without scoring; every later start scores the current line first.
        	if(testState==0){
        		recordHandler.sendEmptyMessage(0);
        		testState=1;
        	}else
        		recordHandler.sendEmptyMessage(1);
     		
            // The message is queued for now and this countdown for a second later on the same main
            // looper, so the message runs first and the last-line branch can still remove this
            // countdown.
            showtimeHandler.postDelayed(runnableTime, 1000);
        }
    };
    //UI显示时长
    private Runnable runnableTime = new Runnable() {

        @Override
        public void run() {
            // Example: a 7-entry line has contextTime 3, so ticks 1 to 3 show 2, 1 and 0 seconds
            // left and tick 4 stops recording, about four seconds after the start.
            showTime = showTime + 1;
            if (showTime > contextTime) {
                showTime = 0;
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
                showtimeHandler.removeCallbacks(runnableTime);
                animation.cancel();
                asr.send("asr.stop", null, null, 0, 0);

                //把识别结果逐字填入汉字，没有结果的填“空”
                int j=0;
                for (int i = 0; i < recordContextData.size(); i++) {

                    if (recordContextData.get(i).IsHanzi.equals("true")) {
                    	if(ok_result.length()>j){
                    		String result=ok_result.charAt(j)+"";                            
                            recordContextData.get(i).TContext = result;
                    	}else
                    		recordContextData.get(i).TContext = "空";                            
                        j++;
                    }
                }
                testContextAdapter.notifyDataSetChanged();
                // The three-second gap keeps the filled grid on screen before the next start
                // counts its errors and moves on.
                showtimeHandler.postDelayed(runnableStartTest, 3000);
            } else {
                tvShowTime.setText("剩余：" + (contextTime - showTime) + " 秒");
                showtimeHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // 取消录音，不会返回语音识别结果
        asr.send("asr.cancel", "{}", null, 0, 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables and any queued recordHandler messages are dropped, so none of them
        // reaches the views after destroy.
        showtimeHandler.removeCallbacks(runnableTime);
        showtimeHandler.removeCallbacks(runnableStartTest);
        recordHandler.removeCallbacksAndMessages(null);
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTestTitle = (TextView) findViewById(R.id.tvTestTitle);
        gvTest = (GridView) findViewById(R.id.gvTest);
        ivStartTest = (Button) findViewById(R.id.ivStartTest);
        tvShowTime = (TextView) findViewById(R.id.tvShowTime);

        asr = EventManagerFactory.create(this, "asr");
        // The listener is this activity, so every recognizer event is handled in onEvent.
        asr.registerListener(this); //  EventListener 中 onEvent方法
        // 3600000 degrees over 20000000 ms is 180 degrees a second, linear and repeated without
        // end; it spins the button while recording and is cancelled at each stop.
        animation = new RotateAnimation(0, 3600000,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(20000000);
        LinearInterpolator LinearInterpolator = new LinearInterpolator();
        animation.setInterpolator(LinearInterpolator);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
    }

    private void start(){
        // Called only from recordHandler, after the recording icon is set and the animation
        // started.
        CommFunYuyin.StartASR(getApplicationContext(),0,false,false,asr);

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
                // Stopping early does the same as an expired countdown, but the next start follows
                // after 100 ms instead of 3000.
                showTime = 0;
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
                // Dropping a pending start too (the first one, or the one the countdown set) keeps
                // the next segment from starting twice.
                showtimeHandler.removeCallbacks(runnableTime);
                showtimeHandler.removeCallbacks(runnableStartTest);
                animation.cancel();
                asr.send("asr.stop", null, null, 0, 0);

                int j=0;
                for (int i = 0; i < recordContextData.size(); i++) {

                    if (recordContextData.get(i).IsHanzi.equals("true")) {
                    	if(ok_result.length()>j){
                    		String result=ok_result.charAt(j)+"";                            
                            recordContextData.get(i).TContext = result;
                    	}else
                    		recordContextData.get(i).TContext = "空";                            
                        j++;
                    }
                }
                testContextAdapter.notifyDataSetChanged();
                showtimeHandler.postDelayed(runnableStartTest, 100);
            }
        });
    }

    /**
     * 加载窗口数据
     */
    private void initData() {
         
    	// The SysID extra picks the practice record; a restart calls this again with the same
    	// intent, so the same record is reloaded.
    	PracticeId=getIntent().getStringExtra("SysID");
        //从数据库获取整段内容，从获取的记录中获取朗读内容                                                     	
        tvTitle.setText("朗读测试");
        // The loaded record replaces the default XmlPractice; its Context field holds the tagged
        // text.
        XmlPractice = PracticelistDBUtil.getInstance(TestPracticeActivity.this).getid(PracticeId);

        String getListContext=XmlPractice.Context;
        // Example: 你好[1秒]世界 becomes 你好\r\n世界, giving two lines. If the text fails to process, the
        // empty string returned splits into one empty line.
        contextList = getStudyPracticeList(this,getListContext).split("\r\n");
        showLength = contextList.length;
        tvTestTitle.setText(((showIndex + 1) + "/" + showLength));

        recordContextData = new ArrayList<>();

        String contextItem = contextList[showIndex];

        for (int i = 0; i < contextItem.length(); i++) {
            XmlPinyinList filesRecord = new XmlPinyinList();
            filesRecord.SysID = i + "";
            filesRecord.Context = contextItem.charAt(i) + "";
            //转拼音
            String shotpinyin = CommFunClass.toPinYin(contextItem.charAt(i));
            filesRecord.Pinyin = shotpinyin;
            // Characters for which toPinYin gives an empty result are marked not Chinese and take
            // no recognized character when the grid is filled.
            if (CommFunClass.IsEmpty(shotpinyin)) {
                filesRecord.IsHanzi = "false";
            } else {
                filesRecord.IsHanzi = "true";
            }
            recordContextData.add(filesRecord);
        }


        // Half a second per entry, punctuation included, truncated by integer division: 7 entries
        // give 3 seconds and 1 entry gives 0.
        contextTime = recordContextData.size() * 500 / 1000;

        // A new adapter is made each time, so a restart shows the rebuilt list.
        testContextAdapter = new ExamineTestContextAdapter(this, recordContextData);
        gvTest.setAdapter(testContextAdapter);

    }

    /**
     * Any exception, including one from a null text, is swallowed and an empty string returned.
     */
    public String getStudyPracticeList(Context context, String getListContext) {
        //按停顿标签（如“[1秒]”）处理朗读内容
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        String result = "";
        try {
            // dealExpression only splits at a known pause found after index 0, so a leading pause
            // would be dropped; a placeholder line is put in front instead. Example: [1秒]你好
            // becomes 开始停顿[1秒]你好 and then 开始停顿\r\n你好.
            if(getListContext.indexOf("[0.5秒]")==0)
                getListContext="开始停顿"+getListContext;

            else if(getListContext.indexOf("[1秒]")==0)
                getListContext="开始停顿"+getListContext;

            else if(getListContext.indexOf("[2秒]")==0)
                getListContext="开始停顿"+getListContext;

            else if(getListContext.indexOf("[5秒]")==0)
                getListContext="开始停顿"+getListContext;

            result = dealExpression(context, getListContext, sinaPatten);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * This returns the text before the first bracketed tag, followed by the segments of the rest on
     * the next line, but only when that tag is one of the four known pauses. An unknown tag, or a tag at
     * index 0, is dropped and the text around it kept. Text with no tag at all is returned whole.
     */
    public String dealExpression(Context context, String getListContext, Pattern patten) throws Exception {
        Matcher matcher = patten.matcher(getListContext);
        String result = "";
        String curContext = "";
        // Example: 你好[1秒]世界[2秒]再见 gives 你好, and the rest 世界[2秒]再见 gives 世界\r\n再见 by recursion, so
        // the result is 你好\r\n世界\r\n再见.
        if (matcher.find()) {
            String key = matcher.group();

            if (matcher.start() > 0) {
                // The brackets are stripped so [0.5秒] compares as 0.5秒; the millisecond value only
                // serves as a found or not-found flag here.
                key = key.substring(1, key.length() - 1);
                int bigTime = 0; //停顿时间(毫秒)

                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("0.5秒")) {
                        bigTime = 500;
                    } else if (key.equals("1秒")) {
                        bigTime = 1000;
                    } else if (key.equals("2秒")) {
                        bigTime = 2000;
                    }else if (key.equals("5秒")) {
                        bigTime = 5000;
                    }
                }
                if (bigTime != 0) {
                    curContext = getListContext.substring(0, matcher.start());

                    if (!CommFunClass.IsEmpty(result)) {
                        curContext = "\r\n" + curContext;
                    }

                    result = curContext;

                    //匹配剩下的字符串
                    String remainStr = getListContext.substring(matcher.start() + matcher.group().length());


                    if (!TextUtils.isEmpty(remainStr)) {
                        // The rest is cut the same way and follows on its own line; a line break
                        // at the start of the rest's result already starts that line.
                        String remainResult = dealExpression(context, remainStr, patten);
                        result = result + (remainResult.startsWith("\r\n") ? "" : "\r\n") + remainResult;
                    }

                    return result;
                }
            }
            // An unknown tag, or a tag at index 0, is dropped and the text around it kept.
            return getListContext.substring(0, matcher.start()) + dealExpression(context, getListContext.substring(matcher.end()), patten);
        }
        if (!CommFunClass.IsEmpty(result)) {
            curContext = "\r\n" + getListContext;
        } else {
            curContext = getListContext;
        }
        result = curContext;
        return result;
    }

    private void initHandler() {
        // Made without a looper argument on the main thread, so messages run there and can change
        // the views directly.
        recordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 records the first line, however many lines there are. Later, the index
                // only advances while a later line exists; after the last line, the message goes to
                // the result dialog.
                if (msg.what == 0 || showLength > (showIndex + 1)) {
                    // Message 1 first counts the finished line's errors and clears the recognized
                    // text, so neither carries over to the next line.
                    if(msg.what==1){
	                    testContextAdapter.notifyDataSetChanged();
	                    for (int i = 0; i < recordContextData.size(); i++) {
	                        // Every entry of the line whose IsEqual is "false" adds one error,
	                        // Chinese or not.
	                        if (recordContextData.get(i).IsEqual.equals("false")) {
	                            errorNum = errorNum + 1;
	                        }
	                    }
	                    final_result="";
                        ok_result="";
	                    //切换下一条
	                    showIndex = showIndex + 1;
	                    tvTestTitle.setText((showIndex + 1) + "/" + showLength);
	
	                    recordContextData = new ArrayList<>();
	
	                    String contextItem = contextList[showIndex];
	
	                    for (int i = 0; i < contextItem.length(); i++) {
	                        XmlPinyinList filesRecord = new XmlPinyinList();
	                        filesRecord.SysID = i + "";
	                        filesRecord.Context = contextItem.charAt(i) + "";
	                        //转拼音
	                        String shotpinyin = CommFunClass.toPinYin(contextItem.charAt(i));
	                        filesRecord.Pinyin = shotpinyin;
	                        if (CommFunClass.IsEmpty(shotpinyin)) {
	                            filesRecord.IsHanzi = "false";
	                        } else {
	                            filesRecord.IsHanzi = "true";
	                        }
	                        recordContextData.add(filesRecord);
	                    }
	                    // Same half-second-per-entry limit as in initData.
	                    contextTime = recordContextData.size() * 500 / 1000;
	
	                    testContextAdapter = new ExamineTestContextAdapter(TestPracticeActivity.this, recordContextData);
	                    gvTest.setAdapter(testContextAdapter);
                    }
                    // Both messages end here: the recording icon is shown, the button spins and
                    // recognition starts for the line now on screen.
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                    ivStartTest.startAnimation(animation);
                    start();
                } else {
                    // The countdown just posted by runnableStartTest is still pending and is
                    // removed here, so the last line gets no second stop.
                    showtimeHandler.removeCallbacks(runnableTime);// 最后一行已评分，不再计时
                    for (int i = 0; i < recordContextData.size(); i++) {
                        if (recordContextData.get(i).IsEqual.equals("false")) {
                            errorNum = errorNum + 1;
                        }
                    }
                    //错误率：按测试过的汉字数计算，停顿标签和标点不算（没有汉字时按 1 个，不除以 0）
                    int testNum = TextUtils.join("", contextList).replaceAll("[^\u4e00-\u9fa5]", "").length();
                    // The division is done in int before widening: 3 errors over 40 characters
                    // give 300 / 40 = 7, so 7.0, rounded to 7.00 and shown as 93.0.
                    double errorTotal = errorNum * 100 / Math.max(testNum, 1);
                    //正确率

                    double accBd = new BigDecimal(errorTotal).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double acccurate = 100 - accBd;

                    //展示测试结果窗口
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TestPracticeActivity.this, SweetAlertDialog.NORMAL_TYPE);
                    sweetAlertDialog.setTitleText("测试结果")
                            .setContentText("测试完成(正确率：" + acccurate + "%)，需要重新测试吗？")
                            .setCancelText("结束")
                            .setConfirmText("测试")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The cancel button closes the activity.
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The index, testState and errorNum are reset before initData,
                                    // so the first line is rebuilt and the next run sends message 0
                                    // again.
                                    showIndex = 0;
                                    testState=0;
                                    errorNum = 0;
                                    final_result = "";
                                    ok_result = "";
                                    initData();
                                    // As on create, this start sends message 0, and its countdown
                                    // begins a second later.
                                    showtimeHandler.postDelayed(runnableStartTest, 10);
                               
                                    sDialog.dismiss();
                                }
                            })
                            .show();

                }

            }
        };
    }

}
