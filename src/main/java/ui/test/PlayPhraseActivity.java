/*
 * Shows the phrases of one test item as a paged grid with pinyin and reads them aloud one at a
 * time through the inherited speech synthesizer. initData takes the item from the local cache, or
 * fetches it on a worker thread, parses it into testXML and caches it; either path ends in
 * initAdapter, which splits the text into phrases and fills the first page. startPlay advances
 * playLen through the current page, highlights the item by setting IsPinyin to "1" and speaks it.
 * onSpeechFinish waits two seconds and calls startPlay again through uiPlayHandler, so playback
 * runs on across pages until the last phrase or a stop. clickHandler (grid taps) and uiPlayHandler
 * (what 0 stops, what 1 starts) route state changes through Handler messages.
 */
package ui.test;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import data.adapter.PhraseListAdapter;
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

public class PlayPhraseActivity extends TtsPlayActivity implements SpeechSynthesizerListener{
	
	ImageView ivPlay;
	ImageView ivClose;
	TextView tvTitle;
	TextView tvPrev;
	TextView tvNext;
	TextView tvTest;
	TextView tvShowTitle;
	GridView gvContext;
	
	//测试数据缓存
	TestlistDBUtil TestDB;
	
	/**
	 * Rebuilt on every page change; it shows the playData objects, so changing their IsPinyin
	 * flags shows up once notifyDataSetChanged is called.
	 */
	PhraseListAdapter playAdapter;
	//播放数据
	List<XmlPinyinList> playData;
	/**
	 * Every phrase of the item; playData holds one page slice of these same objects.
	 */
	List<XmlPinyinList> phraseList;
	
	Handler clickHandler;
	Handler uiPlayHandler;
	
	//是否处于播放状态
	boolean IfPlayState=false;
	
	//传递数据语句的ID和播放的类型
	String testId="";
	String testType="";
	
	//当前播放的序号
	int playLen=-1;
	//每次开始播放一句时递增
	volatile int playSerial=0;

	//展示的长度，多少段
	int showLength=0;
	/**
	 * Pages are numbered from 1; showLength is the page count computed in initAdapter.
	 */
	int showIndex=1;
	/**
	 * After initAdapter this holds the length of the last phrase, and that length decides the
	 * column count and page size for every page.
	 */
	int phraseLen=2;
	
	/**
	 * 16, 24 or 32 for 2, 3 or 4 columns, so a page always has eight rows.
	 */
	int pageSize=32;
	
	XmlTestList testXML=new XmlTestList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_phrase);
		
		// Must be set before initData, which queries the cache.
		TestDB=TestlistDBUtil.getInstance(this);
		
		initView();
		initClick();
		initHandler();
		initData();
		// Runs after initData because testId and testType are only read from the intent there.
		AddRead(testId, testType);
		//播放音频的时候延时
		Handler delayHandler=new Handler();
		// TTS initialization is posted to the main looper, so it runs after onCreate returns
		// instead of inline.
		delayHandler.postDelayed(TtsRunable,100);
	}
	
	private void initView()
	{
		ivPlay=(ImageView) findViewById(R.id.ivPlay);
		ivClose=(ImageView) findViewById(R.id.ivClose);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvPrev=(TextView) findViewById(R.id.tvPrev);
		tvNext=(TextView) findViewById(R.id.tvNext);
		tvTest=(TextView) findViewById(R.id.tvTest);
		tvShowTitle=(TextView) findViewById(R.id.tvShowTitle);
		gvContext=(GridView) findViewById(R.id.gvContext);
	}

	private void initClick()
	{
		tvPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(showIndex!=1)
				{
					// playLen indexes the old page, so playback is reset before the slice is
					// replaced.
					playLen=-1;
					IfPlayState=false;
					mSpeechSynthesizer.stop();
					ivPlay.setImageResource(R.drawable.icon_button_plays);
					
					showIndex--;
					playData=new ArrayList<XmlPinyinList>();
					for(int i=0;i<pageSize;i++)
					{
						// Page slice, e.g. page 2 with pageSize 32 reads indices 32 to 63, and the
						// bounds check drops indices past the list end.
						int getIndex=(showIndex-1)*pageSize+i;
						if(getIndex<phraseList.size())
						{
							playData.add(phraseList.get(getIndex));
						}
					}
					playAdapter=new PhraseListAdapter(PlayPhraseActivity.this, playData, clickHandler);
					gvContext.setAdapter(playAdapter);
					tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
					// playLen is -1 here, so this starts playing from the first item of the newly
					// shown page.
					uiPlayHandler.sendEmptyMessage(1);
				}else
				{
					CommFunClass.showShortToast("已经是第一段");
				}
			}
		});
		
		tvNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// playData stays null until the item has been loaded and initAdapter has run.
				if(playData==null)
				{
					return;
				}
				if(showIndex!=showLength)
				{
					playLen=-1;
					IfPlayState=false;
					mSpeechSynthesizer.stop();
					ivPlay.setImageResource(R.drawable.icon_button_plays);
					
					showIndex++;
					playData=new ArrayList<XmlPinyinList>();
					for(int i=0;i<pageSize;i++)
					{
						int getIndex=(showIndex-1)*pageSize+i;
						if(getIndex<phraseList.size())
						{
							playData.add(phraseList.get(getIndex));
						}
					}
					playAdapter=new PhraseListAdapter(PlayPhraseActivity.this, playData, clickHandler);
					gvContext.setAdapter(playAdapter);
					tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
					uiPlayHandler.sendEmptyMessage(1);
				}else
				{
					CommFunClass.showShortToast("已经是最后一段");
				}
			}
		});
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayPhraseActivity.this.finish();
			}
		});
		ivPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The play button toggles, using the same stop (0) and start (1) messages as the
				// rest of the screen.
				if(IfPlayState)//正在播放按钮停止播放
				{
					uiPlayHandler.sendEmptyMessage(0);
				}else//启动播放
				{
					uiPlayHandler.sendEmptyMessage(1);
				}
			}
		});
		tvTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//停止播放音频
				mSpeechSynthesizer.stop();
				ivPlay.setImageResource(R.drawable.icon_button_plays);
				// Opens the test screen for the same item after silencing speech.
				TestPhraseActivity.openTest(PlayPhraseActivity.this, testId);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		clickHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				//正在播放的时候点击则停止播放
				if(IfPlayState)
				{
					uiPlayHandler.sendEmptyMessage(0);
				}else
				{
					// msg.what is used as the item position; playLen is set one below it because
					// startPlay advances before speaking, so what=5 plays item 5 and what=0 gives
					// -1, which startPlay turns into 0.
					playLen=msg.what-1;
					startPlay();
				}
			}
		};
		
		uiPlayHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				//Stop play
				if(msg.what==0)
				{
					IfPlayState=false;
					// While playing, playLen points at the highlighted item, so its highlight is
					// cleared before the index is reset.
					playData.get(playLen).IsPinyin="0";
					playAdapter.notifyDataSetChanged();
					playLen=-1;
					mSpeechSynthesizer.stop();
					ivPlay.setImageResource(R.drawable.icon_button_plays);
				}else if(msg.what==1)//Start play
				{
					//UI界面点击播放当前段
					startPlay();
				}
			}
		};
	}
	
	private void startPlay()
	{
		if(playData==null)
		{
			return;
		}
		// Reached after the last item of the page, e.g. playLen 31 with 32 items.
		if(playLen==playData.size()-1)
		{
			//如果不是最后一段，跳到下一段
			if(showIndex!=showLength)
			{
				showIndex++;
				playData=new ArrayList<XmlPinyinList>();
				for(int i=0;i<pageSize;i++)
				{
					int getIndex=(showIndex-1)*pageSize+i;
					if(getIndex<phraseList.size())
					{
						playData.add(phraseList.get(getIndex));
					}
				}
				playAdapter=new PhraseListAdapter(PlayPhraseActivity.this, playData, clickHandler);
				gvContext.setAdapter(playAdapter);
				tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
				// The next page starts at -1 and is begun through a start message rather than by
				// speaking directly.
				playLen=-1;
				uiPlayHandler.sendEmptyMessage(1);
				return;
			}
			// Last phrase of the last page: playback ends and the controls reset.
			IfPlayState=false;
			playData.get(playLen).IsPinyin="0";
			playAdapter.notifyDataSetChanged();
			playLen=-1;
			mSpeechSynthesizer.stop();
			ivPlay.setImageResource(R.drawable.icon_button_plays);
		}else
		{
			IfPlayState=true;
			// Bumping the serial makes any onSpeechFinish still waiting from an earlier phrase
			// drop its continuation.
			playSerial++;
			if(playLen==-1)
			{
				playLen=0;
			}else
			{
				// Clears the previous highlight before moving one item forward.
				playData.get(playLen).IsPinyin="0";
				playLen++;
			}
			playData.get(playLen).IsPinyin="1";
			playAdapter.notifyDataSetChanged();
			
			String text=playData.get(playLen).Context;
			// Speed, speaker and volume are applied again before every phrase.
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "3");
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
			//设置合成的音量
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
			
			// A negative result means speak was rejected; the failure is only reported with a
			// toast.
			int result = mSpeechSynthesizer.speak(text);
	        if (result < 0) 
	        {
	        	CommFunClass.showLongToast("播放失败！");
	        }
			ivPlay.setImageResource(R.drawable.icon_button_pause);
		}
	}
	
	Runnable TtsRunable=new Runnable() {
		@Override
		public void run() 
		{
			initialTts("0","5",PlayPhraseActivity.this);
		}
	};
	
	private void initData()
	{
		musicId="0";
		//取出列表数据参数
		Uri uriData = getIntent().getData();
		testId=uriData.getQueryParameter("pid");
		testType=uriData.getQueryParameter("ptype");
		// The cached copy is used when present, so the network is only hit for items not yet
		// stored.
		if(TestDB.isExist(testId,testType))
		{
			testXML=TestDB.getid(testId, testType);
			initAdapter();
		}else
		{
			initPlayData();
		}
	}

	private void initAdapter()
	{
		tvTitle.setText(testXML.Title);
		
		phraseList=new ArrayList<XmlPinyinList>();
		// Phrases are separated by single spaces. Consecutive spaces produce empty strings, and an
		// empty entry reaches the two-character branch, which gives it an empty pinyin.
		String[] slValue=testXML.Context.split(" ");
		//处理播放数据源
		for(int i=0;i<slValue.length;i++)
		{
			// Also kept after the loop, where the last phrase's length chooses the grid layout.
			phraseLen=slValue[i].length();
			XmlPinyinList xmldata=new XmlPinyinList();
			xmldata.SysID=i+"";
			xmldata.Context=slValue[i];
			//加载拼音
			if(phraseLen==4)
			{
				xmldata.Pinyin=toPinYin(xmldata.Context.charAt(0))+" "+
						toPinYin(xmldata.Context.charAt(1))+" "+
						toPinYin(xmldata.Context.charAt(2))+" "+
						toPinYin(xmldata.Context.charAt(3));
			}else if(phraseLen==3)
			{
				xmldata.Pinyin=toPinYin(xmldata.Context.charAt(0))+" "+
						toPinYin(xmldata.Context.charAt(1))+" "+
						toPinYin(xmldata.Context.charAt(2));
			}else
			{
				// Covers lengths 0, 1 and 2, and any length above 4, which only gets pinyin for
				// its first two characters.
				xmldata.Pinyin=(phraseLen>0?toPinYin(xmldata.Context.charAt(0)):"")+
						(phraseLen>1?" "+toPinYin(xmldata.Context.charAt(1)):"");
			}
			xmldata.IsPinyin="0";
			phraseList.add(xmldata);
		}
		
		if(phraseLen==4)
		{
			gvContext.setNumColumns(2);
			pageSize=16;
		}else if(phraseLen==3)
		{
			gvContext.setNumColumns(3);
			pageSize=24;
		}else
		{
			gvContext.setNumColumns(4);
			pageSize=32;
		}
		// Ceiling division: 70 phrases at 32 per page gives 70/32 = 2, and 70 > 64 raises it to 3
		// pages.
		showLength=phraseList.size()/pageSize;
		if(phraseList.size()>showLength*pageSize)showLength++;
		
		playData=new ArrayList<XmlPinyinList>();
		// Same as the smaller of the list size and pageSize, i.e. the first page.
		int len;
		if(phraseLen==4)
		{
			if(phraseList.size()<16)
			{
				len=phraseList.size();
			}else
			{
				len=16;
			}
		}else if(phraseLen==3)
		{
			if(phraseList.size()<24)
			{
				len=phraseList.size();
			}else
			{
				len=24;
			}
		}else
		{
			if(phraseList.size()<32)
			{
				len=phraseList.size();
			}else
			{
				len=32;
			}
		}
		for(int i=0;i<len;i++)
		{
			playData.add(phraseList.get(i));
		}
		playAdapter=new PhraseListAdapter(PlayPhraseActivity.this, playData, clickHandler);
		gvContext.setAdapter(playAdapter);
		tvShowTitle.setText("第"+showIndex+"段/共"+showLength+"段");
	}
	
	@SuppressLint("DefaultLocale")
	public static String toPinYin(char hanzi)
	{

		HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
		hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		hanyuPinyin.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		String[] pinyinArray = null;
		// Only characters in the range 0x4E00 to 0x9FA5 of the CJK Unified Ideographs block are
		// looked up.
		if (hanzi >= 0x4E00 && hanzi <= 0x9FA5) 
		{
			try 
			{
				// Returns every reading of the character, and the first one is used below.
				pinyinArray = PinyinHelper.toHanyuPinyinStringArray(hanzi,hanyuPinyin);
			} catch (BadHanyuPinyinOutputFormatCombination e) 
			{
				// pinyin4j accepts tone marks only with WITH_U_UNICODE, which is set above, so
				// this combination does not throw.
				e.printStackTrace();
			}
		}

		// Null for characters outside the range and for those with no reading; Latin letters come
		// back lower-cased and anything else, such as digits or punctuation, gives an empty
		// string.
		if (pinyinArray == null) 
		{
			String hz=hanzi+"";
			hz=hz.toLowerCase();
			if ("abcdefghijklmnopqrstuvwxyz".indexOf(hz)>-1) 
			{
				return hz;
			}
			return "";
		}
		return pinyinArray[0];
	}
	
	private void initPlayData()
	{
		HttpHandler testlisthandler=new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) 
			{
				try
				{
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());  
					// Fills the testXML field in place from the response text.
					XmlUtils.streamText2Model(is, testXML);
					
					if(testXML!=null)
					{
						// Caches the item so the next visit takes the local path in initData.
						TestDB.insert(testXML);
						initAdapter();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void mHandlerFair(boolean ifHideProgress) 
			{
			}
		});
		Thread handerThread=new Thread()
		{
			@Override
			public void run() 
			{
				int iReturnCode;
				String inputStr = null;
				try 
				{
					// Return codes sent to the handler: -1 offline, 1 success with the body, -4
					// non-200 status, -3 any exception; the body is null for all but 1.
					if(!NetworkUtils.getCacheNetState())
					{
						iReturnCode=-1;
					}else
					{
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("SysID", testId);
						
						// Parameters go into the URL path via getHttpRequestXML; the POST sends no
						// body.
						String urlstr=BaseConstants.App_AppItfUrl
								+"Zhuchi/getSigleTest/"
								+CommFunClass.getHttpRequestXML(mapPost);
						//转化为URL对象
						URL url=new URL(urlstr);
						//打开HTTP连接
						HttpURLConnection conn=(HttpURLConnection) url.openConnection();
						//设置请求方式
						conn.setRequestMethod("POST");
						//设置超时时间
						conn.setReadTimeout(5000);
						//获取返回码
						if(conn.getResponseCode()==200)
						{
							InputStream inputStream=conn.getInputStream();
							inputStr=CommFunClass.getUTF8String(inputStream);
							iReturnCode=1;
						}else
						{
							iReturnCode=-4;
						}
					}
				} catch (Exception e) 
				{
					iReturnCode=-3;
					e.printStackTrace();
				}
				// The result is handed to testlisthandler as a message, so the callback runs on
				// that handler's thread instead of this worker.
				Message httpMessage=testlisthandler.obtainMessage();
				httpMessage.what=iReturnCode;
				httpMessage.obj=inputStr;
				testlisthandler.sendMessage(httpMessage);  
			};
		};
		handerThread.start();
	}
	
	/**
	 * Reports that the item was opened; the report runs on its own thread and its outcome is
	 * ignored.
	 */
	private void AddRead(final String readid,final String readtype)
	{
		//上报阅读记录
		Thread handerThread=new Thread()
		{
			@Override
			public void run() 
			{
				try 
				{
					if(NetworkUtils.getCacheNetState())
					{
						final BaseAppConfig appcon = BaseApplication.getInstance()
								.GetBaseAppConfig();
						Map<String, String> mapPost = new HashMap<String, String>();
						
						mapPost.put("ReadType", readtype);
						mapPost.put("RelateID", readid);
						// CreateID comes from the application config held by BaseApplication.
						mapPost.put("CreateID", appcon.getSysID());
						
						String urlstr=BaseConstants.App_AppItfUrl+"Zhuchi/AddRead/"+CommFunClass.getHttpRequestXML(mapPost);
						//转化为URL对象
						URL url=new URL(urlstr);
						//打开HTTP连接
						HttpURLConnection conn=(HttpURLConnection) url.openConnection();
						//设置请求方式
						conn.setRequestMethod("POST");
						//设置超时时间
						conn.setReadTimeout(5000);
						//获取返回码
						conn.getResponseCode();
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			};
		};
		handerThread.start();
	}

	/**
	 * Errors are ignored and the playing state is left unchanged.
	 */
	@Override
	public void onError(String utteranceId, SpeechError error) {
		
	}

	@Override
	public void onSpeechFinish(String utteranceId) 
	{
		try {
			// The serial is captured before the two-second pause between phrases so a stop, page
			// change or newer phrase in that time can be detected.
			final int serial=playSerial;
			Thread.sleep(2000);
			// startPlay runs through uiPlayHandler, on the same Handler that carries the stop and
			// start messages.
			uiPlayHandler.post(new Runnable() {
				@Override
				public void run() {
					if(IfPlayState && serial==playSerial)
					{
						startPlay();
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The remaining listener callbacks are unused; only onSpeechFinish drives playback.
	 */
	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) 
	{
	}

	@Override
	public void onSpeechStart(String utteranceId) 
	{
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) 
	{
	}

	@Override
	public void onSynthesizeFinish(String utteranceId) 
	{
	}

	@Override
	public void onSynthesizeStart(String utteranceId) 
	{
	}
}
