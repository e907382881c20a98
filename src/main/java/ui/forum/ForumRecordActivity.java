/*
 * Records up to 90 seconds of microphone audio into a raw PCM file, optionally showing a library
 * text to read aloud, then hands the recording to the issue screen. onCreate starts a chain of
 * runtime permission requests with codes 10, 20 and 30, and their outcomes set a shared hint
 * string shown in a permission panel. initData shows the text from the local database, or fetches
 * it over HTTP on a background thread and stores it first. The record button toggles between
 * startRecord, which starts a writer thread and a one-second countdown, and stopRecord. The writer
 * thread and the screen share a volatile flag and a lock around the recorder.
 */
package ui.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.LibrarylistDBUtil;
import data.entity.XmlLibraryList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ForumRecordActivity extends BaseActivity {

    TextView tvBack;
    TextView tvTitle;
    TextView tvRecord;
    TextView tvContext;

    /**
     * Set from the launching intent. The value "0" means no text is loaded, and libraryTitle stays
     * empty.
     */
    String libraryID = "";
    String libraryTitle = "";
    XmlLibraryList libraryData;
    LibrarylistDBUtil libraryDB;
    /**
     * Allows the content request to be repeated only once when the stored text is still empty
     * after an update.
     */
    boolean ifContextRetried = false;

    AudioRecord recorder = null;
    /**
     * Filled by recorder.read on the writer thread and written out sample by sample.
     */
    short[] mBuffer;
    /**
     * A UUID chosen once per screen. The file on disk is this name plus ".raw", and the bare name
     * is what goes to the issue screen.
     */
    String recordFileName = "";
    String recordFilePath = "";
    /**
     * Seconds left, starting at 90. The elapsed length sent on is 90 minus this value.
     */
    int recordTime = 90;
    /**
     * Volatile because the writer thread checks it on every loop pass. Clearing it ends the loop.
     */
    volatile Boolean ifRecord = false;
    /**
     * Guards recorder between the writer's read and releaseRecord's stop, release and null, so the
     * recorder is never released during a read.
     */
    private final Object recordLock = new Object();
    Handler recordtimeHandler = new Handler();

    /**
     * HTML hint shared by the permission handler, onRequestPermissionsResult and
     * updatePermissions. An empty value hides the panel.
     */
    String getShowPermission = "";  //全局提示信息

    //设置获取敏感权限的Handler
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) msg.obj;
            Boolean getPermission = false;
            int getPer = 0;
            // An odd code means granted, and subtracting one recovers the request code. 11 leads
            // on to request 20, 21 to request 30, and 31 matches no branch. An even code such as
            // 20 shows that step's explanation.
            getPermission = (msg.what % 2 != 0);
            if (getPermission) {
                getPer = msg.what - 1;
            } else {
                getPer = msg.what;
            }

            if (getPermission) {
                if (getPer == 10) {
                    // 接下来设置读取权限
                    PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);
                } else if (getPer == 20) {
                    // 接下来设置写入权限
                    PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);
                }
            } else {
                //获取或设置权限之后，更新内容，显示提示信息
                if (getPer == 10) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：求教录音，需要使用麦克风录音权限。";
                } else if (getPer == 20) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：读取求教音频，需要读取朗读的音频文件。";
                } else if (getPer == 30) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：存储求教音频，需要缓存朗读的音频文件。";
                }

                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView tvShowMsg = findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //设置获取敏感权限
        PermissionNewUtils.settingPermissionNew(ForumRecordActivity.this, 10, setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_record);
        initView();
        initData();
        initClick();
    }

    //初始化组件
    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvRecord = findViewById(R.id.tvRecord);
        tvContext = findViewById(R.id.tvContext);
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        libraryID = intent.getStringExtra("libraryID");
        libraryDB = LibrarylistDBUtil.getInstance(getBaseContext());
        // A library ID must be present in the intent. For any value except "0", the row is read
        // from the local database.
        if (!libraryID.equals("0")) {
            tvTitle.setText("美文朗诵");
            libraryData = libraryDB.getid(libraryID);
            // Empty stored text is fetched from the server and shown later from the callback.
            // Otherwise the title and text are shown at once.
            if (CommFunClass.IsEmpty(libraryData.Context)) {
                initLibraryContext();   //初始化美文内容
            } else {
                tvContext.setText(libraryData.Title + "\n\n" + libraryData.Context);
                libraryTitle = libraryData.Title;
            }
        }

        //初始化录音ID
        recordFileName = UUID.randomUUID().toString();
        recordFilePath = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Record", recordFileName + ".raw");
    }

    private void initClick() {

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap starts recording, and the next stops it and leaves the screen.
                if (ifRecord == false) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });

    }

    //初始化美文内容库
    private void initLibraryContext() {

        // The download thread below posts its outcome to this handler as a Message. Parsing and
        // view updates happen in this callback, not on the network thread.
        HttpHandler LibraryContexthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object ret, int resultCode) {
                try {
                    //从后台取到最新数据，处理数据
                    XmlLibraryList entity = new XmlLibraryList();
                    List<XmlLibraryList> lst = XmlUtils.streamText2ModelList(new ByteArrayInputStream(ret.toString().getBytes()), entity);

                    //更新本地数据
                    if (lst != null) {

                        //把$替换为回车
                        for (int i = 0; i < lst.size(); i++) {
                            // The response marks line breaks with "$". Each one becomes CRLF
                            // before the row is written back to the database.
                            lst.get(i).Context = lst.get(i).Context.replace("$", "\r\n");
                            LibrarylistDBUtil.getInstance(getBaseContext()).update(lst.get(i));
                        }

                        // The row is read back from the database, not from lst, so the view shows
                        // what was saved for libraryID.
                        libraryData = libraryDB.getid(libraryID);
                        if (CommFunClass.IsEmpty(libraryData.Context)) {
                            // If the row is still empty after the update, the request is sent
                            // once more; a server that still returns no text leaves it empty.
                            if (ifContextRetried == false) {
                                ifContextRetried = true;
                                initLibraryContext();
                            }
                        } else {
                            tvContext.setText(libraryData.Title + "\n\n" + libraryData.Context);
                            libraryTitle = libraryData.Title;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean flag) {

            }
        });

        new Thread() {
            public void run() {
                // Outcome codes are 1 for success with the body in result, -1 for no network, -4
                // for a non-200 response and -3 for an exception. result stays null on every
                // failure.
                int what = -3;
                String result = null;
                try {
                    boolean cacheNetState = NetworkUtils.getCacheNetState();
                    if (cacheNetState) {
                        //准备访问数据
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("SysID", libraryID);
                        String RequestXmlString = CommFunClass.getHttpRequestXML(map);
                        // The request XML built from SysID is appended to the URL path. The POST
                        // itself carries no body.
                        String url = AppConstants.App_AppOprUrl + "Putong/getLibraryContext/" + RequestXmlString;
                        URL httpurl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
                        conn.setRequestMethod("POST");
                        // Only a read timeout is set. A read that waits longer than 5000 ms throws
                        // and is reported as -3.
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            //开始读取数据
                            InputStream is = conn.getInputStream();
                            //获取Web值
                            result = CommFunClass.getUTF8String(is);
                            what = 1;
                        } else {    //请求不成功
                            what = -4;
                        }
                    } else {
                        what = -1;  //手机上的网络状态异常
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    what = -3;  //程序运行异常
                }

                Message msg = LibraryContexthandler.obtainMessage();
                msg.what = what;
                msg.obj = result;    //各种执行结果
                LibraryContexthandler.sendMessage(msg);

            }
        }

                .start();

    }

    //开始录音
    private void startRecord() {
        // Set before the writer thread starts, so its loop does not exit at once.
        ifRecord = true;
        //16k采集率
        int frequency = 16000;
        //格式
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;

        //生成PCM文件
        File file = new File(recordFilePath);

        //位数
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        //生成的缓冲器的字节大小
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioFormat);

        // The array gets as many shorts as the minimum byte size for 16 kHz mono 16-bit audio, and
        // the recorder is built with that same byte size.
        mBuffer = new short[bufferSize];

        //生成AudioRecord对象
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                frequency, channelConfiguration, audioFormat,
                bufferSize);

        //开始录音
        recorder.startRecording();

        //录音保存进文件中的Runnable
        startBufferedWrite(file);

        Drawable draw = getResources().getDrawable(R.mipmap.icon_stop);
        tvRecord.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
        tvRecord.setText("录音剩余 " + recordTime + "秒");
        // The countdown ticks once a second through runnableRecordtime.
        recordtimeHandler.postDelayed(runnableRecordtime, 1000);

    }

    /**
     * Each pass reads up to mBuffer.length samples under recordLock and appends them to the file.
     * The loop stops when ifRecord is cleared or when releaseRecord has set recorder to null.
     */
    private void startBufferedWrite(final File file) {

        Thread recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file)));
                    while (ifRecord) {
                        int bufferReadResult;
                        synchronized (recordLock) {
                            if (recorder == null) {
                                break;
                            }
                            bufferReadResult = recorder.read(mBuffer, 0, mBuffer.length);
                        }
                        // read returns the number of samples filled, so a negative error code
                        // writes nothing. DataOutputStream writes each sample high byte first.
                        for (int i = 0; i < bufferReadResult; i++) {
                            output.writeShort(mBuffer[i]);
                        }
                    }
                } catch (IOException e) {
                } finally {
                    // Flush and close run on every exit path, including after an IOException, so
                    // buffered samples reach the file.
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        });
        recordThread.start();
    }

    //结束录音
    private void stopRecord() {
        // Clearing the flag ends the writer loop; the recorder is then stopped and released on
        // this thread under the same lock the writer holds while reading.
        releaseRecord();
        // Elapsed seconds are 90 minus the remaining count. For example, stopping with 62 seconds
        // left sends "28".
        ForumIssueActivity.openIssue(ForumRecordActivity.this, libraryID, recordFileName, (90 - recordTime) + "", libraryTitle);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also reached after stopRecord calls finish. By then recorder is null, so only the flag
        // reset and callback removal repeat.
        releaseRecord();
        super.onDestroy();
    }

    private void releaseRecord() {
        // Clearing the flag first lets the writer loop end after its current pass. The lock then
        // waits for any read in progress before stop and release.
        ifRecord = false;
        synchronized (recordLock) {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }
        // Dropping pending ticks keeps the countdown from calling stopRecord again once recording
        // has ended.
        recordtimeHandler.removeCallbacks(runnableRecordtime);
    }

    private Runnable runnableRecordtime = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count and reschedules itself. At 0 the recording stops and the
            // issue screen opens, which caps a take at about 90 seconds.
            if (recordTime > 0) {
                recordTime--;
                tvRecord.setText("录音剩余 " + recordTime + "秒");
                recordtimeHandler.postDelayed(this, 1000);
            } else {
                stopRecord();
            }
        }
    };

    //返回设置权限的类，如果没有成功，提示到权限设置中设置
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its result are examined. An empty result array changes
        // nothing.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String newPermissions = permissions[0];
        // A denial sets a hint that names the permission and points to the app's permission
        // settings.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (newPermissions.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (newPermissions.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (newPermissions.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        } else {

            //接下来进行下一个权限的设置。
            if (requestCode == 10) {
                // 接下来设置读取权限
                PermissionNewUtils.settingPermissionNew(ForumRecordActivity.this, 20, setPermissionHandler);
            } else if (requestCode == 20) {
                // 接下来设置写入权限
                PermissionNewUtils.settingPermissionNew(ForumRecordActivity.this, 30, setPermissionHandler);
            } else {
                getShowPermission = "";     //权限都已经获取，取消全局提示变量
            }
        }

        //启动更新文本
        new Handler().postDelayed(updatePermissions, 1000);
    }

    //根据有无权限信息，设置组件情况
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView tvShowMsg = findViewById(R.id.tvShowMsg);
            // Reads getShowPermission as it stands when the delayed run fires.
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Entry point for other screens. initData requires libraryID, and "0" opens recording without
     * a text.
     */
    public static void openRecord(Activity activity, String libraryID) {
        Intent intent = new Intent(activity, ForumRecordActivity.class);
        intent.putExtra("libraryID", libraryID);
        activity.startActivity(intent);
    }
}
