/*
 * Shows one article as a series of short read-aloud segments. The current segment is drawn
 * character by character, with pinyin, in a grid and spoken through the inherited speech
 * synthesizer. On creation the article comes from the local test list database when it is there;
 * otherwise it is fetched over HTTP on a worker thread, parsed from XML, stored, reloaded and
 * drawn, and a read record is posted in the background either way. initAdapter splits the text
 * into segments of at most phraseLen characters, cutting at lines, then at "。", then at "？", then
 * at the last "，" or the hard limit. Playback state lives in showIndex and IfPlayState, and
 * onSpeechFinish advances showIndex and posts to uiPlayHandler, so segments play one after another
 * on the main thread until the list runs out.
 */
package ui.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.yuyin.TtsPlayActivity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ArticleListAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PlayArticleActivity  extends TtsPlayActivity implements SpeechSynthesizerListener{

	ImageView ivPlay;
	ImageView ivClose;
	TextView tvTitle;
	TextView tvPrev;
	TextView tvNext;
	TextView tvTest;
	TextView tvShowTitle;
	GridView gvContext;
	
	View vwPlay;
	TextView tvPlay;
	
	Handler uiPlayHandler;
	/**
	 * True from the start of playback until the play button stops it or startPlay runs past the
	 * last segment; the play button reads it to choose between stopping and starting.
	 */
	boolean IfPlayState = false;
	
	TestlistDBUtil TestDB;
	String testId = "";
    String testType = "";
	/**
	 * Number of entries in phraseList, set by initAdapter; it is at least 1 once the article is
	 * drawn, because splitting an empty string still yields one empty entry.
	 */
	int showLength = 0;
	/**
	 * One-based index of the current segment, so phraseList is read at showIndex-1; it becomes
	 * showLength+1 after the last segment finishes speaking, and startPlay and the play button
	 * treat that value as the end of the article.
	 */
	int showIndex = 1;
	/**
	 * Longest segment kept whole; longer text passes through getPhrase, getPhrase2 and getPhrase3
	 * until every piece is at most this many characters.
	 */
	int phraseLen = 70;
	
	ArticleListAdapter playAdapter;
	List<XmlPinyinList> playData;
	String[] phraseList;
	
	/**
	 * Starts as an empty record and is replaced from the database, either in initData or after a
	 * fetch.
	 */
	XmlTestList testXML = new XmlTestList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_article);
		
		TestDB = TestlistDBUtil.getInstance(this);
		
		initView();
		initClick();
		initHandler();
		
		// Needs TestDB and the views bound above, because a cached article is drawn at once
		// through initAdapter.
		initData();
		
		// Runs after initData so that testId and testType hold the Uri's pid and ptype instead of
		// empty strings.
		AddRead(testId, testType);
		
		// 延迟初始化语音合成
		new Handler().postDelayed(TtsRunable, 100);
	}
	
	/**
	 * Posted with a 100 ms delay on a main-thread Handler, so synthesizer setup runs after
	 * onCreate has returned rather than inside it.
	 */
	Runnable TtsRunable = new Runnable() { 
	    @Override 
	    public void run() { 
	        	initialTts("0","5",PlayArticleActivity.this);
	        	
	    } 
	}; 
	
	private void initView(){
		ivPlay = (ImageView)findViewById(R.id.ivPlay);
		ivClose = (ImageView)findViewById(R.id.ivClose);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvPrev = (TextView)findViewById(R.id.tvPrev);
		tvNext = (TextView)findViewById(R.id.tvNext);
		tvTest = (TextView)findViewById(R.id.tvTest);
		tvShowTitle = (TextView)findViewById(R.id.tvShowTitle);
		
		gvContext = (GridView)findViewById(R.id.gvContext);
		
		vwPlay = (View)findViewById(R.id.vwPlay);
		
		tvPlay = (TextView)findViewById(R.id.tvPlay);
	}
	
	private void initClick(){
		
		// 前一段
		tvPrev.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the same drawing and speaking steps as startPlay, but always begins
				// playback of the new segment; at segment 1 only a toast is shown.
				if(showIndex != 1){
					showIndex --;
					mSpeechSynthesizer.stop();
					ivPlay.setImageResource(R.drawable.icon_button_plays);
					
					//开始
					IfPlayState = true;
					playData = new ArrayList<XmlPinyinList>();
					
					// Example: stepping back from segment 3 to segment 2 reads phraseList[1].
					String playContext = phraseList[showIndex-1];
					for(int x=0;x<playContext.length();x++){
						XmlPinyinList xmldata = new XmlPinyinList();
						xmldata.SysID = (new StringBuilder(String.valueOf(x))).toString();
						xmldata.Context = (new StringBuilder(String.valueOf(playContext.charAt(x)))).toString();
						xmldata.Pinyin = toPinYin(playContext.charAt(x));
						if(CommFunClass.IsEmpty(xmldata.Pinyin))
							xmldata.IsPinyin = "0";
						else
							xmldata.IsPinyin = "1";
						xmldata.TContext = xmldata.Context;
						playData.add(xmldata);
					}
					
					playAdapter = new ArticleListAdapter(PlayArticleActivity.this, playData);
					gvContext.setAdapter(playAdapter);
					tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
					
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "4");
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,"3");
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME,"9");
										
					// A negative result is only reported with a toast; IfPlayState and the pause
					// icon are set regardless.
					int result = mSpeechSynthesizer.speak(playContext);
			        if (result < 0) {
			            CommFunClass.showLongToast("播放失败！");
			        }
			        ivPlay.setImageResource(R.drawable.icon_button_pause);
   
				}else{
					CommFunClass.showShortToast("已经是第一段");
				}
			}});
			
		// 后一段
		tvNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Going forward is blocked at the last segment, and past it once playback has run to
				// the end.
				if(showIndex < showLength){
					showIndex ++;
					mSpeechSynthesizer.stop();
					ivPlay.setImageResource(R.drawable.icon_button_plays);
					
					//开始
					IfPlayState = true;
					playData = new ArrayList<XmlPinyinList>();
					
					String playContext = phraseList[showIndex-1];
					for(int x=0;x<playContext.length();x++){
						XmlPinyinList xmldata = new XmlPinyinList();
						xmldata.SysID = (new StringBuilder(String.valueOf(x))).toString();
						xmldata.Context = (new StringBuilder(String.valueOf(playContext.charAt(x)))).toString();
						xmldata.Pinyin = toPinYin(playContext.charAt(x));
						if(CommFunClass.IsEmpty(xmldata.Pinyin))
							xmldata.IsPinyin = "0";
						else
							xmldata.IsPinyin = "1";
						xmldata.TContext = xmldata.Context;
						playData.add(xmldata);
					}
					
					playAdapter = new ArticleListAdapter(PlayArticleActivity.this, playData);
					gvContext.setAdapter(playAdapter);
					tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
					
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "4");
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,"3");
					mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME,"9");
										
					int result = mSpeechSynthesizer.speak(playContext);
			        if (result < 0) {
			            CommFunClass.showLongToast("播放失败！");
			        }
			        ivPlay.setImageResource(R.drawable.icon_button_pause);
   
				}else{
					CommFunClass.showShortToast("已经是最后一段");
				}
			}});
		
		// 刷新
		tvTitle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Fetches the article from the server again and redraws it at the current
				// showIndex, overwriting the stored copy.
				initPlayArticle();
			}
			
		});
		
		// 关闭
		ivClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// 播放
		ivPlay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// While playing, message 0 stops. Otherwise an index left past the end by the last
				// finished segment is reset to 1, so the button restarts from the beginning, and
				// message 1 then plays the current segment.
				if(IfPlayState){
					uiPlayHandler.sendEmptyMessage(0);
				}else{
					if(showIndex > showLength) showIndex = 1;
					uiPlayHandler.sendEmptyMessage(1);
				}
			}
			
		});
		
		// 测试
		tvTest.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mSpeechSynthesizer.stop();
				ivPlay.setImageResource(R.drawable.icon_button_plays);
				TestArticleActivity.openTest(PlayArticleActivity.this, testId, testType);
			}
			
		});
		
		// 开链接
		tvPlay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				mSpeechSynthesizer.stop();
				
				// initAdapter makes this view visible only when ToUrl is non-empty; the URL goes
				// to whatever app handles ACTION_VIEW.
				Uri uri = Uri.parse(testXML.ToUrl);  
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		        startActivity(it);
			}
			
		});
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Built in onCreate on the main thread, so messages from the click listeners and from the
		// synthesizer callback are handled there, where the grid and icons may be changed. Message
		// 0 stops playback and clears IfPlayState; message 1 calls startPlay.
		uiPlayHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {//停止播放
                	IfPlayState = false;
                	mSpeechSynthesizer.stop();
                	ivPlay.setImageResource(R.drawable.icon_button_plays);
                } else if (msg.what == 1) {//播放当前段
                	startPlay();
                }
            }
        };
	}
	
	/**
	 * Draws and speaks phraseList[showIndex-1], or, once showIndex is past the last segment, stops
	 * and clears IfPlayState, which ends the chain that onSpeechFinish keeps going. Example: with
	 * 3 segments, finishing segment 3 sets showIndex to 4, so this call takes the stop branch.
	 */
	private void startPlay(){
		
		if(showIndex > showLength){
			
			IfPlayState = false;
			mSpeechSynthesizer.stop();
        	ivPlay.setImageResource(R.drawable.icon_button_plays);
		}else{
			//开始
			IfPlayState = true;
			playData = new ArrayList<XmlPinyinList>();
			
			
			String playContext = phraseList[showIndex-1];
			// Each character becomes one grid cell: SysID is its position, Context and TContext
			// hold the character, and Pinyin comes from toPinYin. IsPinyin is "1" only when that
			// pinyin is non-empty, so punctuation and digits get "0".
			for(int i=0;i<playContext.length();i++){
				XmlPinyinList xmldata = new XmlPinyinList();
				xmldata.SysID = (new StringBuilder(String.valueOf(i))).toString();
				xmldata.Context = (new StringBuilder(String.valueOf(playContext.charAt(i)))).toString();
				xmldata.Pinyin = toPinYin(playContext.charAt(i));
				if(CommFunClass.IsEmpty(xmldata.Pinyin))
					xmldata.IsPinyin = "0";
				else
					xmldata.IsPinyin = "1";
				xmldata.TContext = xmldata.Context;
				playData.add(xmldata);
			}
			
			playAdapter = new ArticleListAdapter(PlayArticleActivity.this, playData);
			gvContext.setAdapter(playAdapter);
			tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
			
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "4");
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,"3");
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME,"9");
								
			int result = mSpeechSynthesizer.speak(playContext);
	        if (result < 0) {
	            CommFunClass.showLongToast("播放失败！");
	        }
	        ivPlay.setImageResource(R.drawable.icon_button_pause);
		}
	}
	
	@Override
	public void onError(String utteranceId, SpeechError error) {
	}

	@Override
	public void onSpeechFinish(String utteranceId) {

		// Advances and posts instead of calling startPlay directly, so the next segment is drawn
		// on the handler's thread; this is what carries playback from one segment to the next.
		showIndex ++;
		uiPlayHandler.sendEmptyMessage(1);
	}

	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
	}

	@Override
	public void onSpeechStart(String utteranceId) {
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data,
			int progress) {

	}

	@Override
	public void onSynthesizeFinish(String utteranceId) {
	}

	@Override
	public void onSynthesizeStart(String utteranceId) {
	}
	
	private void initData(){
    	
    	musicId = "0";
    	// 从启动Intent的Uri读取参数
    	Uri uri = getIntent().getData();
    	// The launching Intent must carry a data Uri; its pid and ptype query parameters identify
    	// the article and choose the server path in initPlayArticle.
    	testId = uri.getQueryParameter("pid");
    	testType = uri.getQueryParameter("ptype");
    	
    	// A cached record is shown without any network request; only a missing one starts the
    	// fetch, which draws the article later from its callback.
    	if(TestDB.isExist(testId, testType)){
    		
    		testXML = TestDB.getid(testId, testType);
    		initAdapter();
    	}else{
    		initPlayArticle();
    	}
    }
	
	private void initAdapter(){
		
		tvTitle.setText(testXML.Title);
		
		playData = new ArrayList<XmlPinyinList>();
		
		// 段落
		String playContext = "";
		
		// Line endings become "\n", and runs of two to five newlines are folded into one before
		// the text is split into lines. Any empty entries that remain add doubled newlines, which
		// the replace before the final split folds again.
		String[] tempList = testXML.Context.replace("\r\n", "\n").replace("\n\n\n\n\n", "\n").replace("\n\n\n\n", "\n").replace("\n\n\n", "\n").replace("\n\n", "\n").split("\n");
		for(int i=0;i<tempList.length;i++){
			String strTemp = tempList[i];
			// A line of up to phraseLen characters stays one segment, and longer lines are broken
			// up by getPhrase. All pieces are joined with "\n", so the final split yields one
			// segment per piece.
			if(strTemp.length()<=phraseLen){
				if(CommFunClass.IsEmpty(playContext))
					playContext = strTemp.trim();
				else
					playContext = playContext + "\n" + strTemp.trim();
			}else{
				if(CommFunClass.IsEmpty(playContext))
					playContext = getPhrase(strTemp);
				else
					playContext = playContext + "\n" + getPhrase(strTemp);
			}
		}
		
		phraseList = playContext.replace("\n\n", "\n").split("\n");
		showLength = phraseList.length;
		
		// Only the current segment is drawn, which is segment 1 on first load.
		playContext = phraseList[showIndex-1];
		
		for(int i=0;i<playContext.length();i++){
			XmlPinyinList xmldata = new XmlPinyinList();
			xmldata.SysID = (new StringBuilder(String.valueOf(i))).toString();
			xmldata.Context = (new StringBuilder(String.valueOf(playContext.charAt(i)))).toString();
			xmldata.Pinyin = toPinYin(playContext.charAt(i));
			if(CommFunClass.IsEmpty(xmldata.Pinyin))
				xmldata.IsPinyin = "0";
			else
				xmldata.IsPinyin = "1";
			xmldata.TContext = xmldata.Context;
			playData.add(xmldata);
		}
		
		playAdapter = new ArticleListAdapter(PlayArticleActivity.this, playData);
		gvContext.setAdapter(playAdapter);
		tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
		
		// 有链接时显示打开入口
		if(!CommFunClass.IsEmpty(testXML.ToUrl)){
			vwPlay.setVisibility(View.VISIBLE);
			tvPlay.setVisibility(View.VISIBLE);
		}
	}
	
	private String getPhrase(String context){
		
		String strReturn = "";
		// Splits after each "。" with the mark kept on the piece before it. Pieces up to phraseLen
		// are kept as they are and longer ones go to getPhrase2, with all pieces joined by "\n".
		String[] tempList = context.replace("。", "。\n").split("\n");
		for(int i=0;i<tempList.length;i++){
			String strTemp = tempList[i];
			if(strTemp.length()<=phraseLen){
				if(CommFunClass.IsEmpty(strReturn))
					strReturn = strTemp.trim();
				else
					strReturn = strReturn + "\n" + strTemp.trim();
			}else{
				if(CommFunClass.IsEmpty(strReturn))
					strReturn = getPhrase2(strTemp);
				else
					strReturn = strReturn + "\n" + getPhrase2(strTemp);
			}
		}
		
		return strReturn;
	}
	
	private String getPhrase2(String context){
		
		String strReturn = "";
		// Same scheme as getPhrase, with "？" as the break; pieces that are still too long go to
		// getPhrase3.
		String[] tempList = context.replace("？", "？\n").split("\n");
		for(int i=0;i<tempList.length;i++){
			String strTemp = tempList[i];
			if(strTemp.length()<=phraseLen){
				if(CommFunClass.IsEmpty(strReturn))
					strReturn = strTemp.trim();
				else
					strReturn = strReturn + "\n" + strTemp.trim();
			}else{
				if(CommFunClass.IsEmpty(strReturn))
					strReturn = getPhrase3("",strTemp);
				else
					strReturn = strReturn + "\n" + getPhrase3("",strTemp);
			}
		}
		
		return strReturn;
	}
	
	private String getPhrase3(String returnStr, String context){
		
		// returnStr only acts as a flag: when it is non-empty the returned piece gets a "\n"
		// prefix, because this local always starts empty.
		String strReturn = "";
		
		if(context.length()<=phraseLen){
			if(CommFunClass.IsEmpty(returnStr))
				strReturn = context.trim();
			else
				strReturn = strReturn + "\n" + context.trim();
		}else{
			
			// Cuts after the last "，" within the first phraseLen characters, keeping the comma on
			// the front piece; with no comma the cut falls after exactly phraseLen characters.
			// Example: a 100-character text whose last comma in the first 70 is at index 40 gives
			// a 41-character piece, and the other 59 characters come back as "\n" plus that text.
			// Each call uses up at least one character, so the recursion ends.
			int end = context.substring(0, phraseLen).lastIndexOf("，");
			// 没有逗号时按最大长度截断
			if(end < 0)
				end = phraseLen - 1;
			String strB = context.substring(0, end+1);
			String strE = context.substring(end+1);
			if(CommFunClass.IsEmpty(returnStr))
				strReturn = strB.trim();
			else
				strReturn = strReturn + "\n" + strB.trim();
			
			// Recursing with the non-empty front piece as the flag makes every later piece start
			// with a newline.
			strReturn = strReturn + getPhrase3(strReturn,strE);
		}
		
		return strReturn;
	}
	
	/**
	 * For a character in the range 0x4E00 to 0x9FA5, returns the first entry of the pinyin
	 * library's array: lowercase, with tone marks, and ü as a Unicode letter. Other characters are
	 * returned lowercased if they are ASCII letters and as an empty string otherwise; for example
	 * 'A' gives "a" and '，' gives "".
	 */
	@SuppressLint("DefaultLocale")
	public static String toPinYin(char hanzi) {

		HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
		
		// 默认转换成小写
		hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		
		// 拼音带声调符号
		hanyuPinyin.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		
		// ü 用 Unicode 字符表示
		hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		
		
		String[] pinyinArray=null;
		// 汉字返回拼音，字母返回小写字母，其它返回空串
		if (hanzi >= 0x4e00 && hanzi <= 0x9fa5) {
			try {
				pinyinArray=PinyinHelper.toHanyuPinyinStringArray(hanzi, hanyuPinyin);
				
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		String s;
		// A null array also covers an ideograph with no library entry or a format exception; both
		// fall through to the letter check and yield "".
		if(pinyinArray==null){
			String hz = new StringBuilder(String.valueOf(hanzi)).toString(); 
			
			s = hz.toLowerCase();
			String type = "abcdefghijklmnopqrstuvwxyz"; 
			// For a one-character string, indexOf finds it only when it is one of the 26 lowercase
			// letters after lowercasing.
			if(type.indexOf(s) <= -1){
				s = "";
			} 
		}else{
			s=pinyinArray[0];
		}
		return s;
	}
	
	/******************************读取文章内容开始**********************************/
    private void initPlayArticle(){
    	
    	  // The response body arrives as obj. "$" in each record's Context becomes "\r\n" so that
    	  // initAdapter sees line breaks, every parsed record is written to TestDB, and the
    	  // current article is then read back from the database instead of being taken from the
    	  // parsed list.
    	  HttpHandler testlisthandler = new HttpHandler(new HandlerCallback() {   
    	        @Override   
    	        public void mHandlerSuccess(Object obj,int returnCode) {   
    	        	   //解析返回字符串 
    	        	   try {
    	        		   XmlTestList dataXML = new XmlTestList();
    	        		   ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
    	        		   List<XmlTestList> getList = XmlUtils.streamText2ModelList(is, dataXML);
    	        		   // A null list leaves the screen unchanged; any parsing or database
    	        		   // exception is only printed.
    	        		   if(getList != null){
    	        			   
    	        			   for(int i=0;i<getList.size();i++){
    	        				   
    	        				   getList.get(i).Context = getList.get(i).Context.replace("$", "\r\n");
    	        				   TestDB.update(getList.get(i));
    	        			   }
    	        			   
    	        			   testXML = TestDB.getid(testId, testType);
    	        			   
    	        			   // 绑定
    	        			   initAdapter();
    	        		   }
    	        	   } catch (Exception e) {
    						e.printStackTrace();
    				   }   
    	        }   

    	        @Override   
    	        public void mHandlerFair(boolean ifHideProgress) {    	               
    	        }   
    	     }); 
    	  
    	  new Thread(){   
    	        @Override   
    	        public void run() {
    	        	
    	        	InputStream inputStream;
    	        	String inputStr = null;
    	        	int  iReturnCode;
    	        	
    	        	// Runs off the main thread because HttpURLConnection blocks. The outcome
    	        	// travels in the Message: 1 with the UTF-8 body for a 200 response, -4 for any
    	        	// other status, -1 when the cached network state reports no connection, and -3
    	        	// for any exception.
    	        	try {  
    	        		// 获取缓存网络连通性
    	        		if(NetworkUtils.getCacheNetState()){
    	        			
    	        			Map<String, String> mapPost = new HashMap<String, String>();
    	        			mapPost.put("SysID", testId);
    	        			
    	        			String urlstr = "";
    	        			// testType "3" selects the getTestList path and any other type the
    	        			// getDayStudy path; both send testId as SysID through
    	        			// getHttpRequestXML.
    	        			if(testType.equals("3"))
    	        				urlstr = BaseConstants.App_AppItfUrl+"Zhuchi/getTestList/" + CommFunClass.getHttpRequestXML(mapPost);
    	        			else
    	        				urlstr = BaseConstants.App_AppItfUrl+"Zhuchi/getDayStudy/" + CommFunClass.getHttpRequestXML(mapPost);
    	                
    	                URL url = new URL(urlstr);  
	                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	                    conn.setRequestMethod("POST");
	                    conn.setReadTimeout(5000);  
	                    if (conn.getResponseCode() == 200) { 
	                    	
	                    	inputStream = conn.getInputStream();
	                    	inputStr = CommFunClass.getUTF8String(inputStream);
	                    	iReturnCode = 1;
	                    } else {
	                    	iReturnCode = -4;
	                    }
    	        		}else{
    	        			iReturnCode = -1;
    	        		}
	                    
	                } catch (Exception e) {  
	                	iReturnCode = -3;
	                    e.printStackTrace();  
	                }  
    	        	
    	        	// The result is sent as a Message to testlisthandler instead of touching views
    	        	// from this worker thread.
    	        	Message httpMessage = testlisthandler.obtainMessage();   
    	        	httpMessage.what = iReturnCode;   
    	        	httpMessage.obj = inputStr;   
    	        	testlisthandler.sendMessage(httpMessage); 
    	        } 
    	     }.start(); 
    }
    /******************************读取文章内容结束**********************************/
    
	/***************************** 记录阅读开始 **********************************/	
		private void AddRead(final String readid,final String readtype){
	    	 // Posts ReadType, RelateID and, as CreateID, the SysID from the application's
	    	 // BaseAppConfig to the AddRead path when the cached network state is up; nothing is
	    	 // reported back, and failures are only printed.
	    	 new Thread(){   
	    	        @Override   
	    	        public void run() {
	    	        	
	    	        	try {  
	    	        	
	    	        		// 获取网络信息
		        			if(NetworkUtils.getCacheNetState()){
		        				BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();
		        				
		        				Map<String, String> mapPost = new HashMap<String, String>();
		        				mapPost.put("ReadType", readtype);
		        		     	mapPost.put("RelateID", readid);
		        		     	mapPost.put("CreateID", appcon.getSysID());
	
		        	            String urlstr = BaseConstants.App_AppItfUrl+"Zhuchi/AddRead/" + CommFunClass.getHttpRequestXML(mapPost);
		        	                
		        	            URL url = new URL(urlstr);  
		                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		                        conn.setRequestMethod("POST");
		                        conn.setReadTimeout(5000);  
		                        
		                        // Reading the response code is what sends the request; its value
		                        // is discarded.
		                        conn.getResponseCode();
		        			}
	    	        		
		                } catch (Exception e) {  
		                    e.printStackTrace();  
		                }  
	    	        } 
	    	    }.start(); 
	     }
		
	/***************************** 记录阅读结束 **********************************/	
    
}
