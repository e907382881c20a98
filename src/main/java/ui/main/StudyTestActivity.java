/*
 * Runs a reading test on a passage passed in by openTest. The passage is split into one grid cell
 * per character, and each cell is tagged by whether it has pinyin or is a Latin letter. The record
 * button starts a seconds counter and a speech recognition session, and a second press stops
 * listening. On results, the recognized characters are laid one by one onto the tagged cells, the
 * grid is refreshed, and a success tip is shown if every tagged cell matches. Errors log a
 * message, show a failure tip and reset the timer and record state, and pinyinData is shared by
 * the adapter and all these callbacks.
 */
package ui.main;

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

import com.baidu.speech.VoiceRecognitionService;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.adapter.PinyinListAdapter;
import data.entity.XmlPinyinList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import ui.dialog.Dialog_Testplay_Tip;

/**
 * Acts as its own RecognitionListener, so every recognizer callback below arrives on this
 * instance.
 */
public class StudyTestActivity extends BaseActivity implements RecognitionListener {
	ImageView ivClose;
	TextView tvShowTime;
	TextView tvTitle;
	GridView gvContext;
	Button ivStudyRecord;
	
	/**
	 * Filled from the "TestContext" extra in initData, with one grid cell built per character.
	 */
	String testContext = "";
	PinyinListAdapter pinyinAdapter;
	/**
	 * One entry per character: Context is the expected text and TContext the text shown, which
	 * onResults overwrites with what was heard and the record button resets.
	 */
	List<XmlPinyinList> pinyinData;
	
	/**
	 * True while a session is running; toggled by the record button and cleared by onError.
	 */
	boolean IfRecordState = false;
	
	int showTime=0;
	Handler showtimeHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so showTime grows by one each second until removeCallbacks;
	 * after three ticks the label reads "3 秒".
	 */
	private Runnable runnableTime = new Runnable() {
		@Override
		public void run() {
			showTime ++;
			tvShowTime.setText(showTime+" 秒");
			showtimeHandler.postDelayed(this, 1000);
		}
	};
	
	private SpeechRecognizer speechRecognizer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.study_test);
		
		initView();
		initClick();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// The recognizer is created in initData, so this call relies on onCreate having run.
		speechRecognizer.destroy();
		
		// Removing the callback stops the self-reposting tick from updating views after the
		// activity is gone.
		showtimeHandler.removeCallbacks(runnableTime);
		super.onDestroy();
	}
	
	private void initView(){
		ivClose = (ImageView)findViewById(R.id.ivClose);
		tvShowTime = (TextView)findViewById(R.id.tvShowTime);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		gvContext = (GridView)findViewById(R.id.gvContext);
		ivStudyRecord = (Button)findViewById(R.id.ivStudyRecord);
	}
	
	private void initClick(){
		ivStudyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!IfRecordState){
					showTime = 0;
					showtimeHandler.postDelayed(runnableTime, 1000);
					
					IfRecordState = true;
					
					// Drops any session still running before the new one starts.
					speechRecognizer.cancel();
					
					// Restores each cell to its expected character, clearing what an earlier
					// attempt displayed.
					for(int i=0;i<pinyinData.size();i++){
						pinyinData.get(i).TContext = pinyinData.get(i).Context;
					}
					pinyinAdapter.notifyDataSetChanged();
					
					Intent intent = new Intent();
					bindParams(intent);
					// bindParams has already set "vad" to "input"; this later put under the same
					// key replaces it with "touch".
					intent.putExtra("vad", "touch");
					speechRecognizer.startListening(intent);
				}
				else{
					showtimeHandler.removeCallbacks(runnableTime);
					
					IfRecordState = false;
					
					// Ends audio capture; the outcome still arrives afterwards through onResults
					// or onError.
					speechRecognizer.stopListening();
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
	
	private void initData(){
		testContext = getIntent().getStringExtra("TestContext");
		
		pinyinData = new ArrayList<XmlPinyinList>();
		// For "你a1" this yields cells with IDs "0", "1" and "2"; the first two get IsPinyin "1",
		// and the digit gets "0" because toPinYin returns "" for it.
		for(int i=0;i<testContext.length();i++){
			XmlPinyinList xmldata = new XmlPinyinList();
			xmldata.SysID = i+"";
			xmldata.Context = testContext.charAt(i)+"";
			xmldata.Pinyin = toPinYin(testContext.charAt(i));
			// IsPinyin decides which cells take part in matching in onResults; cells marked "0"
			// are shown but skipped.
			if(CommFunClass.IsEmpty(xmldata.Pinyin)){
				xmldata.IsPinyin = "0";
			}
			else{
				xmldata.IsPinyin = "1";
			}
			xmldata.TContext = xmldata.Context;
			
			pinyinData.add(xmldata);
		}
		
		pinyinAdapter = new PinyinListAdapter(this,pinyinData);
		gvContext.setAdapter(pinyinAdapter);
		
		// Binds to VoiceRecognitionService by explicit component, and the listener is set before
		// any startListening can run.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,new ComponentName(this,VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(this);
	}
	
	/**获取只取拼音的字符串*/
	@SuppressLint("DefaultLocale")
	public static String toPinYin(char hanzi) { 
	   // Returns the first lowercase tone-marked reading for characters in the checked range, the
	   // lowercased letter for a Latin letter, and otherwise an empty string; a new format object
	   // is built on each call.
	   HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
	   hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 小写拼音
	   hanyuPinyin.setToneType(HanyuPinyinToneType.WITH_TONE_MARK); // 声调用符号表示
	   hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
	   
	   String[] pinyinArray = null;
	   //如果是中文
	   if(hanzi >= 19968 && hanzi <= 40869) {
		   try {
			   pinyinArray = PinyinHelper.toHanyuPinyinStringArray(hanzi,hanyuPinyin);
		   } catch (BadHanyuPinyinOutputFormatCombination e) {
			   e.printStackTrace();
		   }
	   }
	   //不是中文//如果是字母
	   String temp = "";
	   if (pinyinArray == null) {
		   temp = hanzi+"";
		   temp = temp.toLowerCase(); 
		   // "B" lowercases to "b", which is found, so "b" is returned; "1" gives -1, so "" is
		   // returned.
		   if ("abcdefghijklmnopqrstuvwxyz".indexOf(temp)>-1) {
			   return temp;
		   }
		   else {
			   return "";
		   }
	   }
	   else {
		   // For a character with several readings, only the first in the array is kept.
		   return pinyinArray[0];
	   }
	}
	
	/**
	 * Fills a recognition intent with prompt sounds, a PCM output path under
	 * GlobalApp.SDcardCommDir, a 16000 sample rate, a language tag, and the "prop" and "vad"
	 * values; callers may override any key afterwards.
	 */
	public void bindParams(Intent intent) {
        // 设置识别参数
        intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
        intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
        intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
        intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
        intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
        intent.putExtra("outfile", GlobalApp.SDcardCommDir+"/OutFile/outfile.pcm");
        intent.putExtra("sample", 16000);
        intent.putExtra("language", "cmn-Hans-CN");
        intent.putExtra("prop",20000);
        intent.putExtra("vad", "input");
    }
	
	@Override
	public void onReadyForSpeech(Bundle params) {
	}
	@Override
	public void onBeginningOfSpeech() {
	}
	@Override
	public void onRmsChanged(float rmsdB) {
        // Picks a volume drawable in steps of 1000; for example, 4500 is the first value below
        // 5000, giving icn_volume_40.
        if(rmsdB < 2000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_10);
        }else if(rmsdB < 3000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_20);
        }else if(rmsdB < 4000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_30);
        }else if(rmsdB < 5000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_40);
        }else if(rmsdB < 6000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_50);
        }else if(rmsdB < 7000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_60);
        }else if(rmsdB < 8000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_70);
        }else if(rmsdB < 9000){
            ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_80);
        }else if(rmsdB > 9000){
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
		// Builds a label for the error code and then appends the raw code, so an unknown code logs
		// only ":" followed by the number.
		StringBuilder sb = new StringBuilder();
		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO:
			sb.append("音频问题");
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			sb.append("连接超时");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			sb.append("没有匹配的识别结果");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			sb.append("网络问题");
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			sb.append("其它客户端错误");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			sb.append("没有语音输入");
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			sb.append("引擎忙");
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			sb.append("权限不足");
			break;
		case SpeechRecognizer.ERROR_SERVER:
			sb.append("服务端错误");
			break;
		default:
			break;
		}
		sb.append(":" + error);
		CommFunClass.LogE("识别失败："+sb.toString());
	
		// Every error, including no match, is reported to the user as a failed test.
		Dialog_Testplay_Tip.openTips(this, R.drawable.image_fail, "测试失败");
		
		ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_00);
		
		// Unlike a stop press, this also clears IfRecordState, so the next press starts a new
		// session.
		showtimeHandler.removeCallbacks(runnableTime);
		IfRecordState = false;
	}
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	@Override
	public void onResults(Bundle results) {
    	ArrayList<String> nbest = results.getStringArrayList("results_recognition");
        // Joins the result list with Arrays.toString and strips the brackets, so a single
        // candidate "你好" becomes "你好".
        final String getContext = Arrays.toString(nbest.toArray(new String[nbest.size()])).replace("[", "").replace("]", "");
        
		//判断测试结果
        new Handler(){
    		public void handleMessage(Message msg) {
    	        // j indexes the recognized text and advances only on tagged cells; for expected
    	        // "你1好" and heard "你好", cell 0 gets "你", cell 1 is skipped and cell 2 gets "好".
    	        int j=0;
    	        for(int i=0;i<pinyinData.size();i++){
    				if(pinyinData.get(i).IsPinyin.equals("1")){
    					if(getContext.length()>j){
    						String pContext = getContext.charAt(j)+"";
    						pinyinData.get(i).TContext = pContext;
    					}
    					else{
    						// Once the recognized text runs out, each remaining tagged cell shows
    						// "空".
    						pinyinData.get(i).TContext = "空";
    					}
    					j++;
    				}
    			}
    	        pinyinAdapter.notifyDataSetChanged();
    	        
    	        boolean b=true;
    	        for(int i=0;i<pinyinData.size();i++){
    	        	if(pinyinData.get(i).IsPinyin.equals("1")){
    	        		String context = pinyinData.get(i).Context.toLowerCase();
    	    	        String tcontext = pinyinData.get(i).TContext.toLowerCase();
    	    	        // The comparison ignores case, and a mismatch still passes when
    	    	        // CommFunClass.getDiffNumber returns true for the pair.
    	    	        if(!context.equals(tcontext)){
    	    	        	if(!CommFunClass.getDiffNumber(context, tcontext)){
    	    	        		b = false;
    	    	        	}
    	    	        }
    	        	}
    	        }
    	        
    	        // A success tip appears only when every tagged cell passed; otherwise only the
    	        // volume icon is reset.
    	        if(b){
    	        	Dialog_Testplay_Tip.openTips(StudyTestActivity.this, R.drawable.image_success, "正确率:100%");
    	        }
    	        
    	        ivStudyRecord.setBackgroundResource(R.drawable.icn_volume_00);
    		};
    		
    	}.sendEmptyMessage(0);
        
	}
	
	@Override
	public void onPartialResults(Bundle partialResults) {    
        ArrayList<String> nbest = partialResults.getStringArrayList("results_recognition");  
        if ( nbest.size() < 1 ) return;
	}
	@Override
	public void onEvent(int eventType, Bundle params) {
	}
	
	/**
	 * Starts this activity with the passage stored under the "TestContext" key that initData
	 * reads.
	 */
	public static void openTest(Activity pActivity, String pContext) {
		Intent intent = new Intent(pActivity, StudyTestActivity.class);
		intent.putExtra("TestContext", pContext);
		pActivity.startActivity(intent);
	}
	
}
