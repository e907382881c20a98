/*
 * Lets the user describe a recorded sound, set a points reward and submit both as a forum
 * question. On creation it reads the sound's ID, file name, length and title from the launching
 * Intent. It derives a raw and an mp3 path from the file name, then starts a background raw-to-mp3
 * conversion and a background fetch of the user's points balance. Submitting checks the balance
 * against the reward and posts the question fields; a nonzero returned id triggers a multipart
 * upload of the mp3 tied to that id. Tapping the volume icon starts or stops playback of the mp3,
 * with a three-frame animation while it plays.
 */
package ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.csf.lame4android.utils.FLameUtils;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.ImportNumberActivity;
import ui.baseform.WeburlActivity;

public class ForumIssueActivity extends BaseActivity {

    TextView tvBack;
    TextView tvMenu;
    TextView tvTitle;

    TextView tvTimeLen;
    TextView tvRecord;
    TextView tvGold;
    EditText edtContext;

    ImageView ivVolume;
    TextView tvAddForum;

    /**
     * initData overwrites these defaults with getStringExtra, which returns null when the Intent
     * lacks that extra.
     */
    String soundID="";
    String soundFile="";
    String soundTime="";
    String soundTitle="";
    /**
     * Both paths are built in initData from soundFile. The raw file is the conversion input, and
     * the mp3 is its output, which is played back and uploaded.
     */
    String recordFilePath="";
    String convertFilePath="";
    /**
     * Both are kept as decimal strings and parsed when submitting. With the defaults, a submit
     * made before the balance fetch returns passes only when the reward is zero: for example, "0"
     * >= "5" fails and shows the shortage toast.
     */
    String prizeSum="0";
    String myIntegral="0";

    /**
     * Non-null only while playback is active; stopRecord relies on this null check to know whether
     * anything is playing.
     */
    MediaPlayer music = null;
    int playTime=0;
    Boolean ifPlayRecord=false;
    /**
     * Request code passed to ImportNumberActivity and matched again in onActivityResult to read
     * the chosen reward.
     */
    public static final int Private_Activity_Result_SendGold = 99911;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the runnable below runs on that thread and may update ivVolume.
     */
    Handler playtimeHandler = new Handler();
    private Runnable runnablePlaytime = new Runnable() {
        @Override
        public void run() {
            // Each tick advances playTime and picks a frame from playTime % 3: tick 1 shows f2,
            // tick 2 shows f1, tick 3 shows f3, then the cycle repeats.
            playTime++;
            int pst=playTime % 3;
            if(pst==0)
                ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            else if (pst==1)
                ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f2);
            else
                ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f1);
            // Reposts itself every 300 ms, so the animation keeps running until stopRecord removes
            // the callback.
            playtimeHandler.postDelayed(this,300);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids come from the com.zaldevel.compere R class, while the drawables
        // used for the volume icon come from the imported com.zaldevel.utils R.
        setContentView(com.zaldevel.compere.R.layout.forum_issue);
        initView();
        initData();
        initClick();
        // Runs after initData because the conversion thread reads recordFilePath and
        // convertFilePath, which initData sets.
        ConvertFileMp3();
    }

    @Override
    protected void onDestroy() {
        // Releases any playing MediaPlayer and removes the pending animation runnable, so no frame
        // updates are posted after the activity is destroyed.
        stopRecord();
        super.onDestroy();
    }

    private void initView(){
        tvBack=(TextView)findViewById(com.zaldevel.compere.R.id.tvBack);
        tvMenu=(TextView)findViewById(com.zaldevel.compere.R.id.tvMenu);
        tvTitle=(TextView)findViewById(com.zaldevel.compere.R.id.tvTitle);
        tvTimeLen=(TextView)findViewById(com.zaldevel.compere.R.id.tvTimeLen);
        tvRecord=(TextView)findViewById(com.zaldevel.compere.R.id.tvRecord);
        tvGold=(TextView)findViewById(com.zaldevel.compere.R.id.tvGold);
        edtContext=(EditText)findViewById(com.zaldevel.compere.R.id.edtContext);
        ivVolume=(ImageView)findViewById(com.zaldevel.compere.R.id.ivVolume);
        tvAddForum=(TextView)findViewById(com.zaldevel.compere.R.id.tvAddForum);
    }

    private void initData(){
        soundID=getIntent().getStringExtra("soundID");
        soundFile=getIntent().getStringExtra("soundFile");
        soundTime=getIntent().getStringExtra("soundTime");
        soundTitle=getIntent().getStringExtra("soundTitle");
        // Same base name with two extensions, so the mp3 written by ConvertFileMp3 sits next to
        // its raw source in the Record directory.
        recordFilePath= BitmapUtil.getFilePath(GlobalApp.SDcardCommDir,"Record",soundFile+".raw");
        convertFilePath= BitmapUtil.getFilePath(GlobalApp.SDcardCommDir,"Record",soundFile+".mp3");
        tvTitle.setText(soundTitle);
        tvTimeLen.setText(soundTime+"秒");
        // Returns immediately; myIntegral is replaced later by the background thread, or stays "0"
        // if the request fails.
        getMyIntegral();
    }

    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Help page URL built by formatting App_ShownewsUrl with "2" and appending an
                // anchor.
                String UrlStr=String.format(AppConstants.App_ShownewsUrl,"2")+"#addforum";
                WeburlActivity.openUrl(ForumIssueActivity.this,UrlStr,"应用帮助");
            }
        });

        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Hands control to the record screen for this soundID and finishes this one, so
                // the typed text and chosen reward are not kept.
                ForumRecordActivity.openRecord(ForumIssueActivity.this,soundID);
                finish();
            }
        });

        tvGold.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The current prizeSum is passed as the starting value; the chosen number comes
                // back through onActivityResult under Private_Activity_Result_SendGold.
                ImportNumberActivity.OpenInputNumber(ForumIssueActivity.this,5,prizeSum,"设置悬赏积分","请输入悬赏多少积分",Private_Activity_Result_SendGold);
            }
        });

        tvAddForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.parseInt throws NumberFormatException if either string is null or not a
                // decimal integer; nothing in this listener catches it.
                if(Integer.parseInt(myIntegral)>=Integer.parseInt(prizeSum)) {
                    // The callback parses the body that the thread below sends through this
                    // handler; mHandlerFair does nothing.
                    HttpHandler mhandler=new HttpHandler(new HandlerCallback() {
                        public void mHandlerSuccess(Object JsonString, int Code) {
                            XmlGetReturn xmlgetReturn;
                            try {
                                xmlgetReturn =new XmlGetReturn();
                                // The response is read as XML into XmlGetReturn. A Return of "0"
                                // means the question was rejected; any other value is used as the
                                // forum id for the audio upload.
                                XmlUtils.streamText2Model(new ByteArrayInputStream(JsonString.toString().getBytes()),xmlgetReturn);
                                if(xmlgetReturn.Return.equals("0"))
                                    CommFunClass.showLongToast("求教内容提交失败！");
                                else{
                                    // The upload runs on its own thread with the captured path and
                                    // id, so it continues after finish() closes this screen.
                                    doAudioUpload(convertFilePath,xmlgetReturn.Return);
                                    CommFunClass.showShortToast(ForumIssueActivity.this,"求教内容已经提交，等待管理员审核！");
                                    finish();
                                }
                            }catch (Exception e){
                              e.printStackTrace();
                            }
                        }
                        public void mHandlerFair(boolean b) { }
                    });
                    // Network I/O runs off the UI thread; its outcome goes back to the UI side
                    // only through the Message sent at the end.
                    Thread webRequest = new Thread() {
                        @Override public void run() {
                            int temp = -1;   //-1没有网络；-3链接异常；-4响应异常；1成功
                            String JsonString=null;
                            try {
                                if (NetworkUtils.getCacheNetState()) {
                                    BaseAppConfig mconfig=BaseApplication.getInstance().GetBaseAppConfig();
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("SoundID",soundID);
                                    map.put("SoundFile",soundFile);
                                    map.put("SoundTime",soundTime);
                                    map.put("SoundTitle",soundTitle);
                                    // The text field is read from this background thread at send
                                    // time, not when the button was pressed.
                                    map.put("MContext",edtContext.getText().toString());
                                    map.put("PrizeSum",prizeSum);
                                    map.put("Creater", mconfig.getUserName());
                                    map.put("CreateID",mconfig.getSysID());
                                    map.put("CreateTime", CommFunClass.getDateFarmat(new Date(),"yyyy-MM-dd HH:mm:ss"));
                                    // All fields are encoded into the URL path by
                                    // getHttpRequestXML; the POST itself writes no body.
                                    String URLName=AppConstants.App_AppOprUrl+"Putong/setForumList/"+CommFunClass.getHttpRequestXML(map);
                                    URL url = new URL(URLName);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    conn.setRequestMethod("POST");
                                    // Only a 5-second read timeout is set; no connect timeout is
                                    // configured here.
                                    conn.setReadTimeout(5000);
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        JsonString = CommFunClass.getUTF8String(conn.getInputStream());
                                        temp=1;
                                    }else
                                        temp=-4;
                                }else
                                    temp=-1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                temp=-3;
                            }
                            // A message is always sent, even on failure; obj stays null unless the
                            // response code was HTTP 200.
                            Message msg = mhandler.obtainMessage();
                            msg.what = temp;
                            msg.obj = JsonString;
                            mhandler.sendMessage(msg);
                        }
                    };
                    webRequest.start();
                }else{
                    CommFunClass.showShortToast("你只有["+myIntegral+"]积分，不够悬赏！");
                }
            }
        });

        ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(!ifPlayRecord)
                    playRecord();
                else
                    stopRecord();
            }
        });
    }

    /**
     * 开始上传
     */
    private void doAudioUpload(final String fileName,String ForumID) {
        new Thread() {
            @Override public void run() {
                try {
                    Map<String, String> map =new HashMap<String, String>();
                    map.put("ForumId",ForumID);
                    map.put("SoundFile",soundFile);
                    // Eight-digit year-month-day string, sent with the forum id and file name so
                    // the server can place the uploaded file.
                    map.put("SoundDate",CommFunClass.getDateFarmat(new Date(),"yyyyMMdd"));
                    String newUrl=AppConstants.App_AppOprUrl+"Putong/updateForumFile/"+CommFunClass.getHttpRequestXML(map);
                    String end = "\r\n";
                    String twoHyphens = "--";
                    // This literal separates the multipart sections and must match the boundary
                    // named in the Content-Type header below.
                    String boundary = "*****";
                    URL hurl = new URL(newUrl);
                    HttpURLConnection conn = (HttpURLConnection) hurl.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    FileInputStream fis = new FileInputStream(new File(fileName));
                    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                    // Body layout: opening boundary line, disposition line naming field updateMp3
                    // with the full local path as filename, a blank line, the file bytes, a CRLF,
                    // then the closing boundary with trailing hyphens.
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"updateMp3\";filename=\"" + fileName + "\"" + end);
                    ds.writeBytes(end);
                    // Chunks are sized by available() and capped at 1 MiB, so no chunk exceeds the
                    // first buffer's length. A 2.5 MiB file reads 1 MiB, 1 MiB and 0.5 MiB; then
                    // available() is 0, the read of zero bytes returns 0, and the loop ends.
                    int bufferSize = Math.min(fis.available(), 1024 * 1024);
                    byte[] buffer = new byte[bufferSize];
                    int length = fis.read(buffer, 0, bufferSize);
                    while (length > 0) {
                        ds.write(buffer, 0, bufferSize);
                        bufferSize = Math.min(fis.available(), 1024 * 1024);
                        length = fis.read(buffer, 0, bufferSize);
                    }
                    ds.writeBytes(end);
                    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    fis.close();
                    ds.flush();
                    ds.close();
                    // The server reply is only logged; the user gets no feedback about the upload.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String mJsonString = CommFunClass.getUTF8String(conn.getInputStream());
                        Log.e("doAudioUpload",mJsonString);
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void playRecord(){
        try{
            // Set before any step that can throw, so the catch must reset it; the click listener
            // uses this flag to choose play or stop.
            ifPlayRecord=true;
            playTime=0;
            music=new MediaPlayer();
            // If the mp3 conversion has not produced a playable file yet, setDataSource or prepare
            // throws and the catch block shows the failure toast.
            music.setDataSource(convertFilePath);
            music.prepare();//准备
            music.start();//开始
            playtimeHandler.postDelayed(runnablePlaytime,300);
            // When playback ends on its own, stopRecord releases the player and stops the
            // animation, just as a second tap would.
            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    stopRecord();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            // Releases a player that was created but failed to prepare or start.
            if(music!=null){
                music.release();
                music=null;
            }
            ifPlayRecord=false;
            CommFunClass.showShortToast("播放失败！");
        }
    }

    private void stopRecord(){
        // Guarded by the null check, so calls while idle (for example from onDestroy) do nothing.
        // After a stop the icon always shows frame f3.
        if(music!=null){
            music.stop();
            music.release();
            music=null;
            playtimeHandler.removeCallbacks(runnablePlaytime);
            ivVolume.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            ifPlayRecord=false;
        }
    }

    private void ConvertFileMp3(){
        new Thread() {
            @Override public void run() {
                try {
                    FLameUtils lameUtils=new FLameUtils(1,16000,128);
                    // A true result shows convertFilePath and false shows an error text through
                    // ShowErrorInfo; any exception from the conversion is swallowed.
                    if(lameUtils.raw2mp3(recordFilePath,convertFilePath))
                        CommFunClass.ShowErrorInfo(convertFilePath);
                    else
                        CommFunClass.ShowErrorInfo("出错");
                }catch (Exception e){ }
            }
        }.start();
    }

    private void getMyIntegral(){
        new Thread() {
            @Override public void run() {
                try {
                    // Without a cached network state nothing is requested and myIntegral keeps its
                    // previous value.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig mconfig=BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("UserID",mconfig.getSysID());
                        String URLName=AppConstants.App_AppComUrl+"Myself/getMyIntegral/"+CommFunClass.getHttpRequestXML(map);
                        URL url = new URL(URLName);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String JsonString = CommFunClass.getUTF8String(conn.getInputStream());
                            XmlGetReturn xmlgetReturn =new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(JsonString.getBytes()),xmlgetReturn);
                            // Written from this background thread and read by the submit click on
                            // the UI thread; holds the server's Return string as-is.
                            myIntegral=xmlgetReturn.Return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case Private_Activity_Result_SendGold:
                        // The number comes back as the int extra "content", defaulting to 0, and
                        // is stored as a string: 30 becomes "30".
                        prizeSum="" + intent.getIntExtra("content", 0);
                        tvGold.setText("悬赏积分 " + prizeSum + " 个");
                        break;
                    default:
                        // Only results with RESULT_OK reach this switch, so other request codes
                        // are forwarded to super only when the result was OK.
                        super.onActivityResult(requestCode, resultCode, intent);
                        break;
                }
            }
        }catch (Exception e){}
    }

    /**===================================================================================================
     * onKeyUp： 按键事件
     * =================================================================================================*/
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key and asks for confirmation; only the confirm button finishes the
        // activity, and cancel just closes the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            final SweetAlertDialog dialog=new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText("提示").setContentText("确定要放弃提交求教内容？").setCancelText("否").setConfirmText("是")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override public void onClick(SweetAlertDialog sDialog) { dialog.dismiss(); }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * start ForumIssueActivity Function
     * ===================================================================================================
     */
    public static void openIssue(Activity mActivity, String SoundID, String SoundFile, String SoundTime,String SoundTitle){
        // The extra keys must match those read in initData; any missing one arrives there as null.
        Intent mIntent = new Intent(mActivity, ForumIssueActivity.class);
        mIntent.putExtra("soundID",SoundID);
        mIntent.putExtra("soundFile",SoundFile);
        mIntent.putExtra("soundTime",SoundTime);
        mIntent.putExtra("soundTitle",SoundTitle);
        mActivity.startActivity(mIntent);
    }
}
