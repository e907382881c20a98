/*
 * Displays a text split into lines and reads it aloud with text-to-speech, highlighting and
 * scrolling to each line as it is spoken. onCreate takes the item id and type from intent extras
 * or the launching URI, then either loads the stored record from the local database or fetches XML
 * from the server on a background thread. The fetched XML reaches getTestHandler, which parses it,
 * stores it and builds the list. The play, skip and record buttons and both handlers share
 * showIndex, showLength and IfPlayState. startPlay speaks the line at showIndex and then advances
 * it, and the speech listener set up in TtsRunable reports each finished line to speechHandler.
 */
package ui.study;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import data.database.TestlistDBUtil;
import data.entity.XmlStudyPlay;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.WeburlActivity;

public class StudyTongueActivity extends TtsPlayActivity {
	TextView tvBack,tvMenu,tvTitle,tvPlayType;
	ScrollView svMain;
	MyListView lvDatalist;
	StudyTongueAdapter studyplaylistAdapter;
	Button ivStudyFr,ivStudyPlay,ivStudyRecord,ivStudyFf;
	
	TestlistDBUtil TestDB;
	/**
	 * Starts as an empty object; the XML parser fills it in place, or initData replaces it with
	 * the database copy.
	 */
	XmlTestList testXML=new XmlTestList();
	List<XmlStudyPlay> playData;
	
	String testId="",testType="";
	
	/**
	 * True while a line is being spoken; the play button stops or starts depending on it.
	 */
	boolean IfPlayState=false;
	/**
	 * showLength is the number of lines and stays zero until initAdapter runs. showIndex is the
	 * next line to be spoken, not the highlighted one.
	 */
	int showLength=0,showIndex=0;
	/**
	 * Toggled by tvPlayType between 1 and 2; speechHandler reads it when a line ends.
	 */
	int playType=1;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_tongue);
		
		TestDB=TestlistDBUtil.getInstance(this);
		
		initView();
		initClick();
		initHandler();
		initData();
		// The read record is posted even when the text comes from the local database.
		AddRead(testId,testType);
		
		//初始化音频朗读
		Handler mHandler = new Handler(); 
		// The speech engine is set up shortly after the first layout pass; mSpeechSynthesizer,
		// used by every play path, is prepared in initialTts.
		mHandler.postDelayed(TtsRunable, 100);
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
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeburlActivity.openUrl(StudyTongueActivity.this, testXML.ToUrl,"音频欣赏");
			}
		});
		ivStudyPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping leaves showIndex unchanged, so the next press resumes with the
				// following line.
				if(IfPlayState){
					mSpeechSynthesizer.stop();
					ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
					IfPlayState=false;
				}else{
					startPlay();
				}
			}
		});
		tvPlayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(playType==1){
					tvPlayType.setText("跟读模式");
					playType=2;
				}else{
					tvPlayType.setText("连读模式");
					playType=1;
				}
			}
		});
		ivStudyFf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showIndex < showLength-1){
					showIndex++;
					studyplaylistAdapter.gotoPosition(showIndex);
					LinearLayout child=(LinearLayout)lvDatalist.getChildAt(showIndex-1);
					int top = child.getTop();
					svMain.scrollTo(0, top);
					studyplaylistAdapter.notifyDataSetChanged();
				}
			}
		});
		ivStudyFr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showIndex>0) {
					showIndex--;
					studyplaylistAdapter.gotoPosition(showIndex);
					int tmp=showIndex;
					if (showIndex>0) {
						tmp=tmp-1;
					}
					LinearLayout child=(LinearLayout)lvDatalist.getChildAt(tmp);
					int top = child.getTop();
					svMain.scrollTo(0, top);
					
					studyplaylistAdapter.notifyDataSetChanged();
				}
			}
		});
		
		ivStudyRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speech is stopped before the test screen opens, so reading does not continue
				// behind it.
				if(IfPlayState){
					mSpeechSynthesizer.stop();
					ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
					IfPlayState=false;
				}
				Intent returnIntent = new Intent(StudyTongueActivity.this,TestTongueActivity.class);
				returnIntent.putExtra("TestId", testId);
				returnIntent.putExtra("TestType", testType);
				startActivity(returnIntent);
			}
		});
	}
	
	Handler choosehandler; 
	Handler speechHandler;
	private void initHandler() {
		choosehandler = new Handler(){    
			@Override    
			public void handleMessage(Message msg) {
				studyplaylistAdapter.gotoPosition(showIndex-1);
				LinearLayout child=(LinearLayout)lvDatalist.getChildAt(showIndex-1);
				int top = child.getTop();
				svMain.scrollTo(0, top);
				studyplaylistAdapter.notifyDataSetChanged();
			}
		};
		speechHandler = new Handler(){    
			@Override    
			public void handleMessage(Message msg) {
				// A line finished (what=1). In mode 1 (continuous) the next line is spoken.
				// In mode 2 (follow-along) it stops, so the user must press play for each line.
				if(msg.what==1){
					if(playType==1){
						startPlay();
					}else{
						mSpeechSynthesizer.stop();
						ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
						IfPlayState=false;
					}
				}
			}
		};
		// On success, the response text is parsed into testXML, saved to the database and turned
		// into the list. mHandlerFair does nothing, so a failed fetch leaves the list empty.
		getTestHandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object res, int What) {
        		try {  
        			ByteArrayInputStream is = new ByteArrayInputStream(res.toString().getBytes());
        			XmlUtils.streamText2Model(is, testXML);
        			if (testXML!=null) {
        				// Each "$" in the server text becomes a line break before storage, which
        				// lets initAdapter split the text into lines.
        				testXML.Context=testXML.Context.replace("$", "\r\n");
			    		TestDB.insert(testXML);
	        			
	        			initAdapter();
					}
	            } catch (Exception e) {
	                e.printStackTrace();  
	            }
			}
			public void mHandlerFair(boolean isTimeout){
			}
		});
	}
	
	private void startPlay() {
		if (showLength > showIndex) {
			IfPlayState=true;
			String TestContext=playData.get(showIndex).Context;
			String SpeakerID=playData.get(showIndex).PlayID;
			//设置发音人
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,SpeakerID);
			int result = mSpeechSynthesizer.speak(TestContext);
			// A failed speak call only shows a toast; the index still advances and the highlight
			// still moves.
			if (result < 0) {
				CommFunClass.showLongToast("播放失败！");
			}
			showIndex++;
			ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);
			choosehandler.sendEmptyMessage(0);
		}else{
			mSpeechSynthesizer.stop();
			ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
			IfPlayState=false;
			
			showIndex=0;
			if (studyplaylistAdapter == null) {
				return;
			}
			studyplaylistAdapter.gotoPosition(0);
			
			LinearLayout child=(LinearLayout)lvDatalist.getChildAt(0);
			int top = child.getTop();
			svMain.scrollTo(0, top);
			
			studyplaylistAdapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		// Extras come from openStudyTongue. When pId is empty, the launching URI's "pid" and
		// "ptype" query parameters are used instead.
		testId = getIntent().getStringExtra("pId");
		testType = getIntent().getStringExtra("pType");
		if(CommFunClass.IsEmpty(testId)){
			Uri msguri = getIntent().getData();
			testId= msguri.getQueryParameter("pid");
			testType= msguri.getQueryParameter("ptype");
		}
		
		// Only types "8" and "4" get a title here; any other type keeps the layout's title.
		if (testType.equals("8")) {
			tvTitle.setText("诗歌");
		}else if (testType.equals("4")) {
			tvTitle.setText("绕口令");
		}
		// A stored record is shown at once; otherwise the text arrives later through
		// getTestHandler.
		if(TestDB.isExist(testId, testType)){
			testXML=TestDB.getid(testId, testType);
			initAdapter();
		}else{
			initTestInfo();
		}
	}
	private void initAdapter() {
		playData=new ArrayList<XmlStudyPlay>();
		
		// For example, "a\r\n\r\nb" becomes "a\n\nb", then "a\nb", and splits into ["a","b"], so
		// one blank line between verses produces no empty entry.
		String tmpString=testXML.Context.replace("\r\n", "\n").replace("\n\n", "\n");
		String[] tmpstr=tmpString.split("\n");
		for (int i = 0; i < tmpstr.length; i++) {
			XmlStudyPlay model=new XmlStudyPlay();
			model.SysID=i;
			model.Context=tmpstr[i];
			// Every line gets the same speaker id, which startPlay passes to the synthesizer
			// before speaking.
			model.PlayID="3";
			model.Sleep=0;
			model.IsChe=0;
			playData.add(model);
		}
		studyplaylistAdapter=new StudyTongueAdapter(this, playData,choosehandler);
		lvDatalist.setAdapter(studyplaylistAdapter);
		
		showLength=playData.size();
		
		// The menu opens testXML.ToUrl, so it is hidden when there is no link.
		if (CommFunClass.IsEmpty(testXML.ToUrl)) {
			tvMenu.setVisibility(View.GONE);
		}
	}
	private void initTestInfo() {
		new Thread() {
			@Override
			public void run() {
				String result=null;
				// The codes sent as msg.what are 1 for success, -4 for a non-200 reply, -1 for no
				// network and -3 for an exception. result stays null unless the reply is 200.
				int resultvalue=1;
				try {
					if(NetworkUtils.getCacheNetState()){
						Map<String, String> postParams = new HashMap<String, String>();
						postParams.put("SysID", testId);
						postParams.put("DataType", testType);
						// The parameters are serialized into the URL path, and the POST carries no
						// body.
						String path = AppConstants.App_AppOprUrl+"Putong/getTongue/"+CommFunClass.getHttpRequestXML(postParams);
						HttpURLConnection conn=(HttpURLConnection) new URL(path).openConnection();
			    		conn.setRequestMethod("POST");
			    		conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							result=CommFunClass.getUTF8String(is);
							resultvalue=1;
						}else { 
							resultvalue=-4;
						}
					}else{
						resultvalue=-1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultvalue=-3;
				}
				Message msg=getTestHandler.obtainMessage();
				msg.what=resultvalue;
				msg.obj=result;
				getTestHandler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Runs in the background without waiting for a result; the response code is read only to
	 * complete the request, and errors are just printed.
	 */
	private void AddRead(final String db_id,final String db_type){
		new Thread() {
			@Override
			public void run() {
				try {
					if(NetworkUtils.getCacheNetState()){
						BaseAppConfig mAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, String> postParams = new HashMap<String, String>();
						postParams.put("ReadType", db_type);
						postParams.put("RelateID", db_id);
						postParams.put("CreateID", mAppConfig.getSysID());
						String path = AppConstants.App_AppOprUrl+"Putong/AddTestRead/"+CommFunClass.getHttpRequestXML(postParams);
						HttpURLConnection conn=(HttpURLConnection) new URL(path).openConnection();
			    		conn.setRequestMethod("POST");
			    		conn.setReadTimeout(5000);
						conn.getResponseCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	HttpHandler getTestHandler;
	Runnable TtsRunable=new Runnable() {
		@Override
		public void run() {
			// The listener is given speechHandler, so the end of each spoken line reaches the
			// handler on the main thread.
			SpeechTtsListener listener=new SpeechTtsListener(speechHandler);
			initialTts("1", "4", "9", listener);
		}
	};
	/**
	 * Launches this screen with the "pId" and "pType" extras that initData reads.
	 */
	public static void openStudyTongue(Activity act, String pId,String ptype){
		Intent intent=new Intent(act, StudyTongueActivity.class);
		intent.putExtra("pId", pId);
		intent.putExtra("pType", ptype);
		act.startActivity(intent);
	}
}
