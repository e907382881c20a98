/*
 * Shows a reading-practice text as a list of spoken segments and reads them aloud with the
 * text-to-speech engine inherited from TtsPlayActivity. onCreate takes the practice ID from the
 * intent. It builds the segment list from the local database, or, if the record is missing,
 * fetches it over HTTP on a worker thread, stores it and calls initData again. Each text line is
 * split at bracketed pause markers by dealExpression into XmlStudyPlay entries held in playData.
 * The buttons, startPlay and the two handlers all read and change showIndex, showLength and
 * IfPlayState, and the speech engine is set up 100 ms after creation.
 */
package ui.practice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuyin.SpeechTtsListener;
import com.zaldevel.yuyin.TtsPlayActivity;

import data.adapter.StudyTongueAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlPracticeList;
import data.entity.XmlStudyPlay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.baseform.WeburlActivity;

/*
 * 朗读练习
 * 1.语音朗读
 * 2.跳转录音测试
 */
public class StudyPracticeActivity extends TtsPlayActivity{
	
	
	ScrollView svMain;
	MyListView lvDatalist;
	Button ivStudyFr,ivStudyFf,ivStudyPlay,ivStudyRecord;
	TextView tvTitle;
	TextView tvBack, tvMenu,tvPlayType;
	
	PracticelistDBUtil PracticeDB;
	/**
	 * Filled from the "SysID" intent extra in initData; it stays empty until then.
	 */
	String practiceid="";
	
	List<XmlAnchorList> anchorData;//播发音色
	XmlPracticeList practice;//练习
	
	StudyTongueAdapter studyplaylistAdapter;//数据列表
	/**
	 * True while a segment is being spoken; the play button pauses when it is true and plays
	 * otherwise.
	 */
	boolean IfPlayState=false;//播发状态
	/**
	 * showLength is the size of playData, fixed in initAdapter. showIndex is the index of the next
	 * segment to speak, so during playback it is one past the segment being read.
	 */
	int showLength=0,showIndex=0;
	/**
	 * 1 is continuous reading and 2 is follow-along. speechHandler reads it at the end of each
	 * segment, so a change takes effect then.
	 */
	int playType;//播发模式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_study);
		playType=1;
		PracticeDB=PracticelistDBUtil.getInstance(this);
		
		initView();
		initClick();
		initHandler();
		// initData must run before AddRead so that practiceid already holds the intent's ID when
		// the read is reported.
		initData();
		AddRead(practiceid,"1");
		Handler myHandler=new Handler();		
		// The delay lets the engine start after initHandler has created speechHandler, which the
		// listener built in TtsRunable posts to.
		myHandler.postDelayed(TtsRunable, 100);
		
	}
	private void initView() {
		
		svMain=(ScrollView)findViewById(R.id.svMain);
		lvDatalist=(MyListView)findViewById(R.id.lvDatalist);
		ivStudyFr=(Button)findViewById(R.id.ivStudyFr);
		ivStudyPlay=(Button)findViewById(R.id.ivStudyPlay);
		ivStudyRecord=(Button)findViewById(R.id.ivStudyRecord);
		ivStudyFf=(Button)findViewById(R.id.ivStudyFf);
		
		tvBack=(TextView)findViewById(R.id.tvBack);
		tvMenu=(TextView)findViewById(R.id.tvMenu);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvPlayType=(TextView)findViewById(R.id.tvPlayType);
		
	}		
	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		tvMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String weburl=AppConstants.App_ShownewsUrl;
				// Fills the format placeholder of App_ShownewsUrl with "2" and appends the
				// "#setting" fragment.
				String url=String.format(weburl,"2")+"#setting";	
				WeburlActivity.openUrl(StudyPracticeActivity.this,url, "应用帮助");
			}			
		});
		ivStudyPlay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				// The same button both pauses and plays the next segment, in either play mode.
				if (IfPlayState)
				{
					mSpeechSynthesizer.stop();
					ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);	
					IfPlayState=false;					
				}
				else if (showLength>0)
				{
					startPlay();
				}
			}			
			
		});
		
		tvPlayType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (playType==1)
				{
					tvPlayType.setText("跟读模式");
					playType=2;
				}
				else
				{
					tvPlayType.setText("连读模式");
					playType=1;						
				}
			}			
		});
		
		ivStudyFf.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				// Forward skip stops at the last segment; with 5 segments showIndex reaches at
				// most 4. It scrolls to the row above the new one, so the previous segment stays
				// in view.
				if (showIndex<showLength-1)
				{
					showIndex++;
					studyplaylistAdapter.gotoPosition(showIndex);
					LinearLayout temV=(LinearLayout)lvDatalist.getChildAt(showIndex-1);
					int top = temV.getTop();  
	                svMain.scrollTo(0, top);  
					studyplaylistAdapter.notifyDataSetChanged();
				}
			}			
			
		});
		ivStudyFr.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				// Backward skip stops at 0. The scroll target is the row above the new position,
				// except at the first row, where row 0 itself is used.
				if (showIndex>0)
				{
					showIndex--;
					studyplaylistAdapter.gotoPosition(showIndex);
					int scrollIndex=showIndex;
					if (showIndex>0) scrollIndex=showIndex-1;
					LinearLayout temV=(LinearLayout)lvDatalist.getChildAt(scrollIndex);
					int top = temV.getTop();  
	                svMain.scrollTo(0, top);
					studyplaylistAdapter.notifyDataSetChanged();
				}
			}			
			
		});
		ivStudyRecord.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//跳转到测试页面
				if (IfPlayState)
				{
					mSpeechSynthesizer.stop();
					ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);	
					IfPlayState=false;
				}
				Intent intent=new Intent(StudyPracticeActivity.this,TestPracticeActivity.class);
				intent.putExtra("SysID", practiceid);	
				startActivity(intent);
			}			
			
		});
	}
	
	Handler choosehandler,speechHandler;
	private void initHandler() {
		choosehandler = new Handler(){			
			public void handleMessage(android.os.Message msg) {			
				// Highlights showIndex-1 because startPlay increments showIndex right after
				// starting speech, so that row is the segment being read. The adapter also
				// receives this handler.
				if (showIndex>0)
				{
					studyplaylistAdapter.gotoPosition(showIndex-1);
					LinearLayout temV=(LinearLayout)lvDatalist.getChildAt(showIndex-1);
					int top = temV.getTop();  
	                svMain.scrollTo(0, top);
					studyplaylistAdapter.notifyDataSetChanged();
				}			
			};			
		};		
		speechHandler=new Handler(){	
			public void handleMessage(android.os.Message msg) {			
				if(msg.what==1){
					// Message 1 arrives from SpeechTtsListener when a segment finishes. In mode 1
					// (连读) the next segment starts at once. In mode 2 (跟读) playback stops after
					// every segment, so the user has to press play again.
					if (playType==1)
					{
						 startPlay();
					}
					else
					{
						mSpeechSynthesizer.stop();
						ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);	
						IfPlayState=false;
					}
				}
		
			};		
		};
		
	}
	/**
	 * Speaks playData[showIndex] with the voice in its PlayID, then advances showIndex. Once
	 * showIndex reaches showLength, it stops and rewinds to the first row. With 3 segments,
	 * successive calls speak indexes 0, 1 and 2; a fourth call, such as one from speechHandler in
	 * mode 1, stops and resets to row 0.
	 */
	private void startPlay() {
		
		if (showLength>showIndex)
		{
			IfPlayState=true;
			String text=playData.get(showIndex).Context;//播放内容
			String anchorid=playData.get(showIndex).PlayID;
			
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, anchorid);		
			int result = mSpeechSynthesizer.speak(text);
			// A negative result only shows a toast; showIndex still advances and the pause icon is
			// still shown.
			if (result < 0) {		
				CommFunClass.showLongToast("播放失败！");
			}		
			showIndex++;
			ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);
			choosehandler.sendEmptyMessage(0);//滚动条样刷新
		}
		else
		{
			mSpeechSynthesizer.stop();
			ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
			IfPlayState=false;
			showIndex=0;
			studyplaylistAdapter.gotoPosition(showIndex);		
			LinearLayout temV=(LinearLayout)lvDatalist.getChildAt(showIndex);
			int top = temV.getTop();  
	        svMain.scrollTo(0, top);  
			studyplaylistAdapter.notifyDataSetChanged();
		}
	}
	//初始化一些数据
	private void initData() {
		tvTitle.setText("朗读练习");
		practiceid=getIntent().getStringExtra("SysID");	
		// After initPlayPractice saves the downloaded record it calls initData again, so the
		// second pass takes the initAdapter branch.
		boolean isExist=PracticeDB.isExist(practiceid);
		if (isExist)
		{
			initAdapter();
		}
		else
		{
			initPlayPractice();
		}	
	}
	List<XmlStudyPlay> playData;//播发列表
	private void initAdapter() {
		practice=PracticeDB.getid(practiceid);
		//获取音色列表
		musicId=practice.MuiscID;
		anchorData=new ArrayList<XmlAnchorList>();
		// AnchorList holds ";"-separated voices, each as "SysID,AnchorName,PlayID,PlayName"; only
		// PlayID and AnchorName are used when building segments.
		String[] temanchor=practice.AnchorList.split(";");
		for (int i=0;i<temanchor.length;i++)
		{
			String[] temStr=temanchor[i].split(",");
			XmlAnchorList itemtem=new XmlAnchorList();
			itemtem.SysID=temStr[0];
			itemtem.AnchorName=temStr[1];
			itemtem.PlayID=temStr[2];
			itemtem.PlayName=temStr[3];
			anchorData.add(itemtem);
		}	
		//处理文本
		playData=new ArrayList<XmlStudyPlay>();
		// Line endings become "\n" and one level of blank lines is removed before splitting. A run
		// such as "\n\n\n" still becomes "\n\n", which leaves one empty line.
		String strcont=practice.Context.replace("\r\n","\n").replace("\n\n","\n");
		String[] temContent=strcont.split("\n");
		for (int i=0;i<temContent.length;i++)
		{
			// With several voices, each line is read as "name:text" and the name selects the
			// voice. With one voice, the whole line goes to voice 0.
			if (anchorData.size()>1)
			{
				try {
					String anchorname="",strcontent="";
					String temline=temContent[i];
					// The ASCII colon is tried first, then the full-width "："; if neither exists,
					// substring throws and the catch shows the error, so that line adds no
					// segment.
					int iIndex=temline.indexOf(":");
					if (iIndex==-1)
					{
						iIndex=temline.indexOf("：");
						anchorname=temline.substring(0,iIndex);
						strcontent=temline.replace(anchorname+"：", "");
					}
					else
					{
						anchorname=temline.substring(0,iIndex);
						strcontent=temline.replace(anchorname+":", "");
					}					
					int index=0;//分配音色 anchorData				
					for (int j=0;j<anchorData.size();j++)
					{
						// ASCII comma and semicolon in the speaker name become full-width before
						// comparing, because ASCII ones cannot survive the AnchorList split. A
						// name that matches no voice keeps index 0.
						if (!anchorname.replace(",", "，").replace(";", "；").equals(anchorData.get(j).AnchorName))
						{
							continue;
						}
						else
						{
							index=j;
							break;
						}	
					}
					getStudyPracticeList(this,strcontent,anchorData.get(index).PlayID);	
				} 
				catch (Exception e) {
					CommFunClass.ShowErrorInfo(e.getMessage());
				}
			}
			else
			{
				getStudyPracticeList(this,temContent[i],anchorData.get(0).PlayID);				
			}
		}
		//设定好解析列表
		showLength=playData.size();
		// The adapter shows playData and gets choosehandler; showLength is set just before this
		// and is not updated later.
		studyplaylistAdapter=new StudyTongueAdapter(this,playData,choosehandler);
		lvDatalist.setAdapter(studyplaylistAdapter);	
	}
	
	//解析转换列表
 	public void getStudyPracticeList(Context context,String text,String anchorid) {
        // Matches any bracketed token such as "[1秒]".
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);// 正则
        try {
        	// A line starting with a known pause marker gets the "开始停顿" prefix. That gives
        	// dealExpression text before the marker, so the pause becomes a segment's Sleep
        	// instead of being dropped. Exceptions are swallowed, so a failing line keeps whatever
        	// segments it added before the failure.
        	if (text.indexOf("[0.5秒]")==0)
        	{
        		text="开始停顿"+text;       		
        	}
        	else if (text.indexOf("[1秒]")==0)
        	{
        		text="开始停顿"+text;       		
        	}
        	else if (text.indexOf("[2秒]")==0)
        	{
        		text="开始停顿"+text;       		
        	}
        	else if (text.indexOf("[5秒]")==0)
        	{
        		text="开始停顿"+text;     		
        	}
    		dealExpression(context, text, pattern,anchorid);    		  		    		
        	
        } catch (Exception e) {
        }
    }
 	
	/**
	 * Recursively cuts text at each bracketed marker. "A[1秒]B[2秒]" gives segment "A" with Sleep
	 * 1000, then recurses on "B[2秒]" to give "B" with Sleep 2000, and stops because nothing is
	 * left. Text without a marker becomes one segment with Sleep 0. Unknown markers give Sleep 0.
	 * SysID is the list position at the time of insertion.
	 */
	public void dealExpression(Context context, String text, Pattern patten, String anchorid) throws Exception {
        Matcher matcher = patten.matcher(text);
        if (matcher.find()) {
            String key = matcher.group(); // 取得正则表达式匹配到的括号及其中内容
            if(matcher.start() > 0){  // matcher.start()从0开始取下标，当下标大于0的时候，括号前面的字符串都应该显示为文本
                // 括号前面存在文本信息，应该把括号前面的文本显示出来
                int storpTime = 0;
                String keyname=key.substring(1,key.length()-1);
                if (!TextUtils.isEmpty(keyname)) {
                	if (keyname.equals("0.5秒"))
                	{
                		storpTime=500;
                	}
                	else if (keyname.equals("1秒"))
                	{
                		storpTime=1000;
                	}
                	else if (keyname.equals("2秒"))
                	{
                		storpTime=2000;
                	}
                	else if (keyname.equals("5秒"))
                	{
                		storpTime=5000;
                	}
                	else
                	{
                		storpTime=0;
                	}                       
                }
                
                String contentstr=text.substring(0,matcher.start());
                XmlStudyPlay studyplay=new XmlStudyPlay();
                studyplay.SysID=playData.size();
                studyplay.Context=contentstr;
                studyplay.PlayID=anchorid;
                studyplay.Sleep=storpTime;
                studyplay.IsChe=0;
                playData.add(studyplay);
                String leftstr=text.substring(matcher.start()+key.length());
                if (!TextUtils.isEmpty(leftstr)){
                	dealExpression(context, leftstr, patten,anchorid);
                }                    
            } else {
            	// A marker at position 0 has no text to attach its pause to, so only the rest is
            	// processed; "[1秒]B" yields "B" with Sleep 0.
            	String leftstr=text.substring(key.length());
            	if (!TextUtils.isEmpty(leftstr)){
            		dealExpression(context, leftstr, patten,anchorid);
            	}
            }
        } else {
        	XmlStudyPlay studyplay=new XmlStudyPlay();
        	studyplay.SysID=playData.size();
        	studyplay.Context=text;
        	studyplay.PlayID=anchorid;
        	studyplay.Sleep=0;
        	studyplay.IsChe=0;
        	playData.add(studyplay);    
        }
    }
	
	private void initPlayPractice() {
		//取数据处理
		final HttpHandler testlisthandler=new HttpHandler(new HandlerCallback(){
			//加载更新
			@Override
			public void mHandlerSuccess(Object data, int ext) {
				try {
					XmlPracticeList xmlitem=new XmlPracticeList();
					InputStream in=new ByteArrayInputStream(data.toString().getBytes());
					List<XmlPracticeList> plist=XmlUtils.streamText2ModelList(in,xmlitem);
					if (plist!=null)
					{
						for (int i=0;i<plist.size();i++)
						{
							//处理文本中的换行标记
							plist.get(i).Context=plist.get(i).Context.replace("$", "\r\n");
							PracticeDB.updateDB(plist.get(i));//更新内容
						}					
						// Runs only when parsing returns a list; otherwise nothing reloads and the
						// segment list stays unbuilt.
						initData();//加载数据
					}
		            
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
			@Override
			public void mHandlerFair(boolean ext) {				
			}	
		});		
		final Handler messHandler=testlisthandler;
		Thread gethistoryThread=new Thread(){
			@Override
			public void run() {
				// Result codes sent as msg.what are 1 for success, -1 for no network, -4 for a
				// non-200 response and -3 for an exception; the response body, or null, goes in
				// obj.
				int flag=1;
				String strResult=null;
				try{						
					if (NetworkUtils.getCacheNetState())
					{
						Map<String, String> paramsItem=new HashMap<String, String>();
						paramsItem.put("SysID", practiceid);//要获取的练习
						// Parameters are encoded into the URL path by getHttpRequestXML; the POST
						// has no body.
						String urlPath=AppConstants.App_AppOprUrl+"Putong/getPracticeInfo/"+CommFunClass.getHttpRequestXML(paramsItem);
						URL url = new URL(urlPath);
						HttpURLConnection httpConn=(HttpURLConnection) url.openConnection();								
						httpConn.setRequestMethod("POST");
						httpConn.setReadTimeout(5000);//设置超时时间为5秒	
						int resultcode=httpConn.getResponseCode();
						if (resultcode == 200) { // 服务器响应成功
					        InputStream is = httpConn.getInputStream();
					        strResult = CommFunClass.getUTF8String(is);	
							flag=1;										
						} else {
							// 服务器响应有问题
							flag=-4;
						}										        
					}
					else
					{
						flag=-1;
					}						
				}
				catch(Exception ex){		
					ex.printStackTrace();		
					flag=-3;
				}

				Message msgInfo = messHandler.obtainMessage();
				msgInfo.what = flag;
				msgInfo.obj = strResult;
				messHandler.sendMessage(msgInfo);
				}
			};
			gethistoryThread.start();
	}
	/*发送请求增加阅读*/
	private void AddRead(final String readid,final String readtype)
	{
		Thread ReadThread=new Thread(){
			@Override
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState())
					{
						//实例化配置项
						BaseAppConfig config  = BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, String> paramsItem=new HashMap<String, String>();
						paramsItem.put("ReadType", readtype);
						paramsItem.put("RelateID", readid);
						paramsItem.put("CreateID",config.getSysID());
						
						String urlPath=AppConstants.App_AppOprUrl+"Putong/AddTestRead/"+CommFunClass.getHttpRequestXML(paramsItem);
						URL url = new URL(urlPath);
						HttpURLConnection httpConn=(HttpURLConnection) url.openConnection();								
						httpConn.setRequestMethod("POST");
						httpConn.setReadTimeout(5000);//设置超时时间为5秒	
						int resultcode=httpConn.getResponseCode();					        										        			       
					}										
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}			
		};
		ReadThread.start();
	}
	/**
	 * Binds a SpeechTtsListener to speechHandler, so the message with what 1 sent at the end of
	 * each segment drives continuous or follow-along playback. It then passes the listener to the
	 * inherited initialTts.
	 */
	Runnable TtsRunable=new Runnable(){

		@Override
		public void run() {
			//初始化播发
			SpeechTtsListener speech=new SpeechTtsListener(speechHandler);
			initialTts("1","4","9",speech);
		}
		
	};
}
