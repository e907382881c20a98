/*
 * Reading-practice screen that loads a practice script from the local database, or fetches it from
 * the server when it is not stored yet, and splits its text into playback rows by speaker and by
 * bracketed pause markers. Each row has a model MP3 cached on storage under a name built from the
 * practice id and the row index: startMp3 downloads a missing file, and playMp3 pauses, resumes or
 * starts a player. The fields showIndex, showLength, isPlaying and mediaPlayer are shared by the
 * buttons, the download thread and the completion listener. In continuous mode, finishing one row
 * advances to the next and plays it. Permission requests run as a chain of request codes 10, 20
 * and 30 through setPermissionHandler and onRequestPermissionsResult.
 */
package ui.practice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyTongueAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlPracticeList;
import data.entity.XmlStudyPlay;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.baseform.WeburlActivity;

public class StudyPracticeNewActivity extends BaseActivity {
    //数据相关
    PracticelistDBUtil PracticeDB;
    /**
     * SysID from the launching intent, set in initData; it keys the database lookup, the read
     * report, the local audio file names and the server audio link.
     */
    String practiceid = "";
    /**
     * Record read from the database in initAdapter; its AnchorList and Context fields are parsed
     * into anchorData and playData.
     */
    XmlPracticeList practice;
    /**
     * One entry per ";"-separated group in practice.AnchorList.
     */
    List<XmlAnchorList> anchorData;
    /**
     * Rows built by dealExpression; each row's SysID is the position it takes in this list.
     */
    List<XmlStudyPlay> playData;
    /**
     * Set to playData.size() once initAdapter finishes; while it is 0 the next button's guard
     * never passes.
     */
    int showLength=0;
    /**
     * Current row, kept in 0..showLength-1 by the next/previous guards; it is also part of the
     * audio file name.
     */
    int showIndex=0;
    /**
     * Flipped by tvPlayType; only mode 1 makes the completion listener move to the next row.
     */
    int playType=1;//1：连续播放 2：跟读播放

    //控件定义
    ScrollView svMain;
    /**
     * Sits inside svMain, so moving to a row is done by scrolling svMain to a child's top.
     */
    MyListView lvDatalist;
    Button ivStudyFr,ivStudyPlay,ivStudyRecord,ivStudyFf;
    TextView tvBack,tvMenu,tvTitle,tvPlayType;
    /**
     * Created in initAdapter and null before then.
     */
    StudyTongueAdapter studyplaylistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the permission chain with code 10 before super.onCreate; the field initialiser
        // has already created setPermissionHandler by this point, so it can receive the result.
        PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_study);
        PracticeDB=PracticelistDBUtil.getInstance(this);
        // Order matters: views must be found before listeners attach, and choosehandler must exist
        // before initData reaches initAdapter, which hands it to the adapter.
        initView();
        initClick();
        initHandler();
        initData();
        // Runs after initData because practiceid is only read from the intent there; the report
        // goes out on a background thread and its result is not used.
        AddRead(practiceid,"1");
    }

    private void initView(){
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

    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Formats App_ShownewsUrl with "2" and appends the "#setting" fragment before
                // opening it in the web screen.
                String turl= String.format(AppConstants.App_ShownewsUrl,"2")+"#setting";
                WeburlActivity.openUrl(StudyPracticeNewActivity.this,turl,"应用帮助");
            }
        });
        //开始播放mp3
        ivStudyPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMp3();
            }
        });
        //下一条
        ivStudyFf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves only when a later row exists; for example, with showLength 5 and showIndex
                // 4 the tap does nothing.
                if (showIndex<showLength-1){
                    // The old row's player is released first, and isPlaying is set back to
                    // "noPlay" so that startMp3 builds a new player instead of pausing the old
                    // one.
                    if(mediaPlayer!=null){
                        mediaPlayer.release();
                        mediaPlayer=null;
                        isPlaying="noPlay";
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    }
                    showIndex++;
                    studyplaylistAdapter.gotoPosition(showIndex);
                    // Scrolls to the top of the child just above the new row, so that row stays in
                    // view; moving to row 3 scrolls to child 2.
                    LinearLayout item = (LinearLayout)lvDatalist.getChildAt(showIndex-1);
                    int scrollpx =item.getTop();
                    svMain.scrollTo(0,scrollpx);
                    studyplaylistAdapter.notifyDataSetChanged();
                    startMp3();
                }
            }
        });
        //上一条
        ivStudyFr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showIndex>0){
                    if(mediaPlayer!=null){
                        mediaPlayer.release();
                        mediaPlayer=null;
                        isPlaying="noPlay";
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    }
                    showIndex--;
                    studyplaylistAdapter.gotoPosition(showIndex);
                    // Row 0 has no row above it, so child 0 is used; showIndex 3 gives child 2,
                    // and showIndex 0 gives child 0.
                    int ifIndex=(showIndex>0)? showIndex-1: showIndex;
                    LinearLayout item = (LinearLayout)lvDatalist.getChildAt(ifIndex);
                    int scrollpx =item.getTop();
                    svMain.scrollTo(0,scrollpx);
                    studyplaylistAdapter.notifyDataSetChanged();
                    startMp3();
                }
            }
        });
        tvPlayType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two modes, and the label shows the mode now chosen.
                if (playType==1){
                    tvPlayType.setText("跟读模式");
                    playType=2;
                }else{
                    tvPlayType.setText("连读模式");
                    playType=1;
                }
            }
        });
        //录音测试
        ivStudyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback stops before the test screen opens, and the play button goes back to
                // its play icon because nothing is playing.
                if(mediaPlayer!=null){
                    mediaPlayer.release();
                    mediaPlayer=null;
                    isPlaying="noPlay";
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                }
                ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
                Intent intent=new Intent(StudyPracticeNewActivity.this,TestPracticeNewActivity.class);
                // The test screen receives the same practice id.
                intent.putExtra("SysID",practiceid);
                startActivity(intent);
            }
        });
    }

    /**
     * Passed to the adapter; handleMessage has an empty body, so messages sent to it have no
     * effect on this screen.
     */
    Handler choosehandler;

    private void initHandler(){
        choosehandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }


    private void initData(){
        tvTitle.setText("朗读练习");
        // Gives isPlaying a value before any playback, since playMp3 calls equals on it.
        isPlaying="noPlay";
        practiceid=getIntent().getStringExtra("SysID");
        // A stored practice goes straight to parsing; otherwise initPlayPractice fetches it, and
        // on success it calls initData again, which then finds the record.
        if (PracticeDB.isExist(practiceid)){
            initAdapter();
        }else {
            initPlayPractice();
        }
    }

    private void initAdapter(){
        practice=PracticeDB.getid(practiceid);
        anchorData=new ArrayList<>();
        // Each ";"-separated entry has four comma-separated fields: SysID, AnchorName, PlayID and
        // PlayName. For example, "1,A,11,X;2,B,12,Y" gives two anchors. An entry with fewer than
        // four fields throws here.
        String[] anchorlist=practice.AnchorList.split(";");
        for (int i=0;i<anchorlist.length;i++){
            String[] items=anchorlist[i].split(",");
            XmlAnchorList item=new XmlAnchorList();
            item.SysID=items[0];item.AnchorName=items[1];
            item.PlayID=items[2];item.PlayName=items[3];
            anchorData.add(item);
        }
        playData=new ArrayList<>();
        // Converts CRLF to LF and collapses doubled LFs in one pass; a run of three LFs still
        // leaves one empty line.
        String textcon=practice.Context.replace("\r\n", "\n").replace("\n\n", "\n");
        String[] tlist=textcon.split("\n");
        for(int k=0;k<tlist.length;k++){
            // With more than one anchor, each line starts with a speaker name and a colon, and the
            // name picks the PlayID; with a single anchor, the whole line is read with the first
            // anchor's PlayID.
            if (anchorData.size()>1){
                try{
                    String an="";
                    String tcon="";
                    // An ASCII colon is used when present, otherwise the full-width one; a line
                    // with neither makes substring(0, -1) throw, which the catch below reports.
                    if (tlist[k].indexOf(":")==-1){
                        an=tlist[k].substring(0,tlist[k].indexOf("："));
                        // replace removes every occurrence of "name：" in the line, not only the
                        // one at the start.
                        tcon=tlist[k].replace(an+"：","");
                    }else{
                        an=tlist[k].substring(0,tlist[k].indexOf(":"));
                        tcon=tlist[k].replace(an+":","");
                    }
                    // Stays 0 when no anchor name matches, so an unknown speaker falls back to the
                    // first anchor.
                    int ifn=0;
                    for (int i=0;i<anchorData.size();i++){
                        String bn=anchorData.get(i).AnchorName;
                        // ASCII comma and semicolon in the speaker name are turned into their
                        // full-width forms before comparing, so such a name matches a stored name
                        // written with the full-width forms.
                        if(an.replace(",", "，").replace(";", "；").equals(bn)){
                            ifn=i;
                            break;
                        }
                    }
                    getStudyPracticeList(this,tcon,anchorData.get(ifn).PlayID);
                }catch (Exception ex){
                    CommFunClass.ShowErrorInfo(ex.getMessage());
                }
            }else {
                getStudyPracticeList(this,tlist[k],anchorData.get(0).PlayID);
            }
        }
        // Fixed once every line has been split; the navigation guards and the continuous mode rely
        // on it.
        showLength=playData.size();
        // The adapter is given the same playData list that dealExpression filled.
        studyplaylistAdapter=new StudyTongueAdapter(this,playData,choosehandler);
        lvDatalist.setAdapter(studyplaylistAdapter);
    }

    public void getStudyPracticeList(Context context,String text,String playid) {
        // Matches any bracketed run without "]" inside, such as "[2秒]"; case-insensitivity has no
        // effect on these markers.
        String patternStr="\\["+"[^\\]]+"+"\\]";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        try {
            // A line that starts with one of the four known pauses gets "开始停顿" in front, so the
            // marker is no longer at the start and dealExpression keeps its pause. For example,
            // "[1秒]你好" gives a row "开始停顿" with Sleep 1000, then a row "你好" with Sleep 0.
            if (text.indexOf("[0.5秒]")==0){
                text="开始停顿"+text;
            }else if (text.indexOf("[1秒]")==0){
                text="开始停顿"+text;
            }else if (text.indexOf("[2秒]")==0){
                text="开始停顿"+text;
            }else if (text.indexOf("[5秒]")==0){
                text="开始停顿"+text;
            }
            // Any exception here is swallowed; rows added before the failure stay in playData.
            dealExpression(context, text, pattern,playid);
        } catch (Exception ex) {

        }
    }

    /**
     * Recursive splitting. Text before the first marker becomes a row with that pause's Sleep in ms
     * (0 for an unknown marker), a marker at the start is dropped, and the rest is handled the same
     * way. Example: "你好[1秒]世界" gives "你好" with Sleep 1000, then "世界" with Sleep 0. Text with no
     * marker becomes one row with Sleep 0.
     */
    public void dealExpression(Context context, String text, Pattern pattern,String playid) throws Exception {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()){
            String key = matcher.group();
            int st=matcher.start();
            int leng=key.length();
            // A marker at the very start is dropped and the text after it is handled; an unknown
            // marker such as "[3秒]" ends a row with Sleep 0.
            if (st>0){
                // Strips the brackets, so "[2秒]" becomes "2秒".
                String value=key.substring(1,key.length()-1);
                int sleeptime=0;
                if (!TextUtils.isEmpty(value))
                {
                    if (value.equals("0.5秒")){
                        sleeptime=500;
                    }else if(value.equals("1秒")){
                        sleeptime=1000;
                    }else if(value.equals("2秒")) {
                        sleeptime=2000;
                    }else if(value.equals("5秒")) {
                        sleeptime=5000;
                    }
                }
                String lefts=text.substring(0,st);
                XmlStudyPlay item=new XmlStudyPlay();
                // The row's SysID is the index it is about to occupy.
                item.SysID=playData.size();
                item.Context=lefts;
                item.PlayID=playid;
                item.Sleep=sleeptime;
                item.IsChe=0;
                playData.add(item);
                // The text after the marker; when it is empty, recursion stops, so a trailing
                // marker adds no extra row.
                String right=text.substring(st+leng);
                if(!TextUtils.isEmpty(right)) {
                    dealExpression(context, right, pattern,playid);
                }
            }else{
                // A leading marker is skipped by its length, and no row is emitted for it.
                String right=text.substring(leng);
                if(!TextUtils.isEmpty(right)) {
                    dealExpression(context, right, pattern,playid);
                }
            }
        }else{
            XmlStudyPlay item=new XmlStudyPlay();
            item.SysID=playData.size();
            item.Context=text;
            item.PlayID=playid;
            item.Sleep=0;
            item.IsChe=0;
            playData.add(item);
        }
    }

    /*下载练习方法*/
    private void initPlayPractice() {
        //请求成功
        final HandlerCallback callback = new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strData, int type) {
                try {
                    XmlPracticeList item = new XmlPracticeList();
                    ByteArrayInputStream stream=new ByteArrayInputStream(strData.toString().getBytes());
                    List<XmlPracticeList> list = XmlUtils.streamText2ModelList(stream, item);
                    if (list != null) {
                        for(int i=0;i<list.size();i++){
                            // The "$" characters become line breaks here, which initAdapter later
                            // normalises and splits on.
                            list.get(i).Context=list.get(i).Context.replace("$","\r\n");
                            PracticeDB.updateDB(list.get(i));
                        }
                        // With the record now stored, initData takes the initAdapter path and
                        // builds the rows.
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //请求失败
            @Override
            public void mHandlerFair(boolean ret) {
            }
        };
        // The worker thread reports through this handler: the status goes in what, the body in
        // obj.
        final HttpHandler testlisthandler=new HttpHandler(callback);
        Thread trThread = new Thread() {
            public void run() {
                String strData=null;
                // Status codes: 1 for HTTP 200 with a body, -4 for any other response code, -1 for
                // no network, -3 for an exception, 0 before any outcome.
                int resultStatus = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<String, String>();
                        // The request's SysID parameter is taken from practice.StudyID.
                        params.put("SysID", practice.StudyID);
                        // The parameters are serialised to an XML string that is appended to the
                        // URL path.
                        String xmlstr = CommFunClass.getHttpRequestXML(params);
                        String tempUrl=AppConstants.App_AppOprUrl+"Putong/getPracticeInfo/"+xmlstr;
                        URL url = new URL(tempUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        // Read timeout of 5000 ms.
                        urlConnection.setReadTimeout(5*1000);
                        int ret = urlConnection.getResponseCode();
                        if (ret == HttpURLConnection.HTTP_OK) {
                            resultStatus = 1;
                            InputStream input = urlConnection.getInputStream();
                            strData= CommFunClass.getUTF8String(input);
                        }
                        else
                            resultStatus = -4;
                    }
                    else
                        resultStatus = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    resultStatus = -3;
                }
                // Sent on every outcome, so the callback always hears back; strData stays null
                // unless the response was 200.
                Message msg = testlisthandler.obtainMessage();
                msg.what = resultStatus;
                msg.obj = strData;
                testlisthandler.sendMessage(msg);
            }
        };
        trThread.start();
    }

    /**
     * Reports a read event with ReadType, RelateID and the user's SysID from the app config as
     * CreateID; it is sent only when the cached network state is online, and exceptions are only
     * printed.
     */
    private void AddRead(String readid,String readType){
        Thread trThread = new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mtemAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ReadType",readType);
                        params.put("RelateID",readid);
                        params.put("CreateID",mtemAppConfig.getSysID());
                        String xmlstr = CommFunClass.getHttpRequestXML(params);
                        String tempUrl = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + xmlstr;
                        URL url = new URL(tempUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5 * 1000);
                        // Reading the response code makes the request go out; the body is never
                        // read.
                        urlConnection.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        trThread.start();
    }

    /*播放MP3*/
    MediaPlayer mediaPlayer;
    String pAudioPath; //音频文件的目录
    String isPlaying;//音频的当前状态

    /**
     * Builds the cached file path from practiceid and showIndex; for example, practice "42", row 3
     * gives audio_practice_42_3.mp3 in the "Muisc" folder. A missing file is downloaded first; an
     * existing one goes to playMp3, which may pause or resume instead of starting.
     */
    private void startMp3(){
        String dirsName= GlobalApp.SDcardCommDir+"/Muisc";
        File tempfile=new File(dirsName);
        // The result of mkdirs is not checked; a failed create shows up later as a download or
        // playback error.
        if (!tempfile.exists())
            tempfile.mkdirs();
        String filename="audio_practice_"+practiceid+"_"+showIndex+".mp3" ;
        pAudioPath=dirsName+"/"+filename;
        File f=new File(pAudioPath);
        if (!f.exists()){
            CommFunClass.showLongToast("标准发音下载中,请等待...");
            downloadMp3();
        }else {
            playMp3();
        }
    }

    private void downloadMp3() {
        // The row and file are taken now: next or previous during the download moves showIndex
        // and pAudioPath on to another row.
        final int index = showIndex;
        final String audioPath = pAudioPath;
        new Thread() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    isPlaying = "Download";
                    // The server file name is practiceid_index, matching the local name in
                    // startMp3.
                    String  pLink= AppConstants.App_HomePage+"incUpload/LixiFile/"+ practiceid+"_"+index+".mp3";
                    URL url =new URL(pLink);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    int fileSize = conn.getContentLength();//根据响应获取文件大小
                    // An unknown or zero content length counts as a failure before any local file
                    // is created.
                    if (fileSize <= 0) throw new RuntimeException("无法获知音频文件大小 ");
                    if (is == null) throw new RuntimeException("音频流获取为空");
                    fos = new FileOutputStream(audioPath);//生成目标文件
                    // Copies in 1024-byte chunks; count is used only in the log line.
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                    }
                    is.close();
                    fos.close();
                    fos = null;
                    // Reset to "noPlay" before playMp3 so it builds a new player for the
                    // downloaded file. The player and the play button are touched on the main
                    // thread, and only while the screen is open and still shows this row.
                    isPlaying = "noPlay";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (index == showIndex && !isDestroyed()) playMp3();
                        }
                    });
                    Log.e("DOWNLOAD", "size:" + count);
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // A failed download (a script of one's own has no model audio on the server)
                    // ends the wait and tells the user.
                    if (fos != null) {
                        // The partial file is removed so a later startMp3 does not find it and try
                        // to play a truncated download.
                        try { fos.close(); } catch (IOException ignored) { }
                        new File(audioPath).delete();
                    }
                    if (is != null) {
                        try { is.close(); } catch (IOException ignored) { }
                    }
                    isPlaying = "noPlay";
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommFunClass.showLongToast("标准发音下载失败！");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Works as a small state machine on isPlaying: "Playing" pauses, "Pause" resumes, "Download"
     * only shows a toast, and any other value starts a new player on pAudioPath.
     */
    private void playMp3(){
        if(isPlaying.equals("Playing")){//如果播放则暂停
            isPlaying="Pause";
            mediaPlayer.pause();
            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
        }else if(isPlaying.equals("Pause")){//继续播放
            isPlaying="Playing";
            mediaPlayer.start();
            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);
        }else if(isPlaying.equals("Download")){
            CommFunClass.showLongToast("音频下载中，等待下载完再播放");
        }
        else {//重新播放
            // Turns the speakerphone off and sets MODE_IN_CALL before starting playback; the
            // release paths in this class put the mode back to MODE_NORMAL.
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                // prepare is synchronous, so it blocks the main thread until the local file is
                // ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // On a file error the player is released and the mode restored; isPlaying keeps
                // its earlier value, so the next tap tries again.
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer=null;
                audioManager.setMode(AudioManager.MODE_NORMAL);
                return;
            }
            isPlaying="Playing";
            ivStudyPlay.setBackgroundResource(R.mipmap.image_study_pause);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a row finishes, the player is released and the icon reset, so the next
                    // play builds a new player.
                    mediaPlayer.release();
                    mediaPlayer=null;
                    isPlaying="noPlay";
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                    ivStudyPlay.setBackgroundResource(R.mipmap.image_study_play);
                    // Continuous mode moves to the next row with the same scroll step as the next
                    // button and plays it; at the last row playback simply stops.
                    if(playType==1) {//连读模式
                        if (showIndex < showLength - 1) {
                            showIndex++;
                            studyplaylistAdapter.gotoPosition(showIndex);
                            LinearLayout item = (LinearLayout) lvDatalist.getChildAt(showIndex - 1);
                            int scrollpx = item.getTop();
                            svMain.scrollTo(0, scrollpx);
                            studyplaylistAdapter.notifyDataSetChanged();
                            startMp3();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy, any remaining player is released here.
        super.onDestroy();
        // Leaving the screen stops the row's audio and gives back the normal audio mode.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
            isPlaying="noPlay";
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**********************************************************************************/
    /*Android的系统权限*/

    //权限相关
    String getShowPermission="";//界面显示的权限拒绝信息

    /**
     * An odd what means the step msg.what - 1 was granted, so the chain moves on; an even what
     * means the step needs an explanation. For example, 11 leads to a request with code 20, and 20
     * shows the read-permission note.
     */
    Handler setPermissionHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int reCode=msg.what;
            Activity activity=(Activity)msg.obj;
            Boolean isAllow=false;
            //奇数表示已授权，继续申请下一个权限
            if (reCode%2!=0) {
                isAllow=true;
                reCode=reCode-1;
            }
            if (isAllow){
                if(reCode==10){
                    PermissionNewUtils.settingPermissionNew(activity,20,setPermissionHandler);
                }else if(reCode==20){
                    PermissionNewUtils.settingPermissionNew(activity,30,setPermissionHandler);
                }
            }else {
                if(reCode==10){
                    getShowPermission="<strong>获取录音权限说明</strong>：测试朗诵，需要使用麦克风录音权限。";
                }else if(reCode==20){
                    getShowPermission="<strong>获取读取权限说明</strong>：读取朗诵测试音，需要读取朗读的音频文件。";
                }else if(reCode==30){
                    getShowPermission="<strong>获取存储权限说明</strong>：存储朗读测试音，需要缓存朗读的音频文件。";
                }
                // The explanation panel is made visible with the HTML note rendered through
                // Html.fromHtml.
                LinearLayout pLayout = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView pTextView = (TextView) findViewById(R.id.tvShowMsg);
                pLayout.setVisibility(View.VISIBLE);
                pTextView.setText(Html.fromHtml(getShowPermission));
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with empty arrays is ignored, and no panel update is scheduled.
        if(permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String permissionName=permissions[0];
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED) { //权限授权成功
            // A grant at 10 or 20 continues the chain; a grant with any other code, such as 30,
            // clears the message so the panel will hide.
            if(requestCode==10){
                PermissionNewUtils.settingPermissionNew(this,20,setPermissionHandler);
            }else if(requestCode==20){
                PermissionNewUtils.settingPermissionNew(this,30,setPermissionHandler);
            }else {
                getShowPermission="";
            }
        } else {  //权限授权失败，用户选择了禁止
            // A denial sets the text for record, read or write storage; any other permission name
            // leaves the previous message in place.
            if(permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if(permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel refresh is posted to the main looper after 1000 ms.
        new Handler().postDelayed(updatePermissions, 1000);
    }

    /**
     * An empty message hides the panel; otherwise it is shown with the HTML text.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout pLayout=(LinearLayout)findViewById(R.id.layoutPermission);
            TextView pTextView=(TextView)findViewById(R.id.tvShowMsg);
            if(CommFunClass.IsEmpty(getShowPermission)){
                pLayout.setVisibility(View.GONE);
            }else {
                pLayout.setVisibility(View.VISIBLE);
                pTextView.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**********************************************************************************/

}
