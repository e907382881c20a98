/*
 * Plays a demonstration pinyin sound, records the learner's attempt and plays it back, for one
 * XmlPinyinPlay item passed in the "pinyin" intent extra. onCreate starts a chain of permission
 * steps numbered 10, 20 and 30. The chain is carried on by setPermissionHandler and
 * onRequestPermissionsResult, and its outcome is shown as HTML in the permission panel. Recording
 * runs for a fixed time, counted by a repeating Runnable, then stops itself and enables playback
 * of the recording. The demonstration and the recording share the music field, which stopPinyin
 * and onDestroy release.
 */
package ui.pinyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.GlobalApp;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.entity.XmlPinyinPlay;

import java.io.IOException;

//拼音手指操，要浏览播放的拼音播放练习
public class PlayPinyinActivity extends BaseActivity {
	//对象区
	MediaPlayer music=null;
	MediaRecorder recorder=null;
	/**
	 * Path of the learner's recording, set in initData and used by both recordPinyin and
	 * playRecord.
	 */
	String recordFileName="";
	int recordTime=0;
	Handler recordtimeHandler=new Handler();
	/**
	 * This is set by stopRecord, and until then tapping the playback icon does nothing.
	 */
	boolean recordSuccess=false;
	//控件区域
	Button btnClose;
	TextView tvPinyin;
	TextView tvRemark;
	ImageView ivPlay;
	ImageView ivRecord;
	ImageView ivMuisc;
	XmlPinyinPlay xmlData;
	//权限提示内容
	String getShowPermission="";
	/**
	 * msg.what encodes both the step and its outcome: an even value is a step that cannot proceed,
	 * and an odd value is the step plus one and means move on. For example, 11 gives step 10 with
	 * showSet true, so step 20 is requested. A value of 20 gives step 20 with showSet false, so
	 * the read notice is shown. Step 30 with showSet true ends the chain. msg.obj must be the
	 * Activity.
	 */
	Handler setPermissionHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity=(Activity) msg.obj;
			Boolean showSet=false;
			int showPerNum=0;
			if (msg.what%2==0) {
				showSet=false;
				showPerNum=msg.what;
			} else {
				showSet=true;
				showPerNum=msg.what-1;
			}
			if (showSet) {		//可以设定了，再设定下一步
				if (showPerNum==10) {
					PermissionNewUtils.settingPermissionNew(activity, 20, setPermissionHandler);
				} else if (showPerNum==20) {
					PermissionNewUtils.settingPermissionNew(activity, 30, setPermissionHandler);
				}
			} else {			//无法设定了，显示提示框
				if (showPerNum==10) {
					getShowPermission="<strong>获取录音权限说明</strong>：练习拼音读音，需要使用麦克"
							+"风录音权限。";
				} else if (showPerNum==20) {
					getShowPermission="<strong>获取读取权限说明</strong>：下载拼音练习的标准音，需要读取"
							+"标准音文件。";
				} else if (showPerNum==30) {
					getShowPermission="<strong>获取存储权限说明</strong>：下载拼音练习的标准音，需要缓存"
							+"标准音文件。";
				}
				LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
				TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
	//录音提示控件
	private Runnable runnableRecordtime = new Runnable() {
		@Override
		public void run() {
			// Each tick adds 300 ms and cycles three icons by (recordTime/300)%3: 300 gives 1 and
			// record2, 600 gives 2 and record3, 900 gives 0 and record1. The first tick runs 300
			// ms after the start, so recordTime reaches 3000 on the tenth tick, and the eleventh,
			// about 3.3 s in, calls stopRecord.
			if (recordTime<3000) {
				recordTime += 300;
				int showRecordTime = (recordTime / 300) % 3;
				if (showRecordTime==0) {
					ivRecord.setImageResource(R.mipmap.icon_button_record1);
				} else if (showRecordTime==1) {
					ivRecord.setImageResource(R.mipmap.icon_button_record2);
				} else {
					ivRecord.setImageResource(R.mipmap.icon_button_record3);
				}
				recordtimeHandler.postDelayed(this, 300);
			} else {
				stopRecord();
			}
		}
	};
	//权限提示
	Runnable updatePermissions=new Runnable() {
		@Override
		public void run() {
			LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
			TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);
			if (CommFunClass.IsEmpty(getShowPermission)) {
				layoutPermission.setVisibility(View.GONE);
			} else {
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		PermissionNewUtils.settingPermissionNew(this,10, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinyin_play);
        initView();
        initClick();
		initData();
    }

	@Override
	protected void onDestroy() {
		// This releases whichever clip is held, demonstration or recording, when the screen
		// closes.
		if (music!=null) {
			music.stop();
			music.release();
			music = null;
		}
		super.onDestroy();
	}

    private void initView() {
		btnClose=(Button) findViewById(R.id.btnClose);
		tvPinyin=(TextView) findViewById(R.id.tvPinyin);
		tvRemark=(TextView) findViewById(R.id.tvRemark);
		ivPlay=(ImageView) findViewById(R.id.ivPlay);
		ivRecord=(ImageView) findViewById(R.id.ivRecord);
		ivMuisc=(ImageView) findViewById(R.id.ivMuisc);
    }

    private void initClick() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPinyin();
			}
		});
		ivRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPinyin();
			}
		});
		ivMuisc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordSuccess) {
					playRecord();
				}
			}
		});
    }

	private void initData() {
    	xmlData=(XmlPinyinPlay) this.getIntent().getSerializableExtra("pinyin");
    	if (xmlData!=null) {
			String tmpPinyin="<big>"+xmlData.Pinyin+"</big> "+xmlData.Context;
			tvPinyin.setText(Html.fromHtml(tmpPinyin));
			tvRemark.setText(xmlData.Remark);
		}
		//这里录音文件名重定义
		String recordName="pinyin_"+xmlData.Pinyin;
		// The three ü forms map to names ending in 2, so "üe" becomes pinyin_ue2, the same mapping
		// playPinyin uses. Any other value, such as "ba", gives pinyin_ba, and the file takes the
		// suffix .mp3_.
		if (xmlData.Pinyin.equals("ü")) {
			recordName="pinyin_u2";
		} else if (xmlData.Pinyin.equals("üe")) {
			recordName="pinyin_ue2";
		} else if (xmlData.Pinyin.equals("ün")) {
			recordName="pinyin_un2";
		}
		recordFileName= BitmapUtil.getFilePath(GlobalApp.SDcardCommDir,"Record",recordName+".mp3_");
	}

	//播放示范语音
	private void playPinyin() {
		try {
			ivPlay.setBackgroundResource(R.mipmap.icon_button_pause);
			String playFileName="pinyin_"+xmlData.Pinyin;
			if (xmlData.Pinyin.equals("ü")) {
				playFileName="pinyin_u2";
			} else if (xmlData.Pinyin.equals("üe")) {
				playFileName="pinyin_ue2";
			} else if (xmlData.Pinyin.equals("ün")) {
				playFileName="pinyin_un2";
			}
			String packageName=getPackageName();
			// The raw resource id is looked up by name at run time, so the mapped name must match
			// a file in res/raw.
			music=MediaPlayer.create(this,getResources().getIdentifier(playFileName,
					"raw",packageName));
			music.start();
			// On completion, stopPinyin frees the player and restores the play icon.
			music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPinyin();
				}
			});
		} catch (Exception ex) {
		}
	}
	//停止播放
	private void stopPinyin() {
		if (music!=null) {
			music.stop();
			music.release();
			music = null;
			ivPlay.setBackgroundResource(R.mipmap.icon_button_plays);
		}
	}
	//开始录音
	private void recordPinyin() {
		// A tap while recording is ignored, so only one recorder exists at a time.
		if (recorder!=null) {
			return;
		}
		CommFunClass.showShortToast("录音中，请说话");
		recorder=new MediaRecorder();
		//设置音频录入源
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		/* 设置录制成功的音频保存格式  设置输出格式 */
		recorder.setOutputFormat (MediaRecorder.OutputFormat.THREE_GPP);
		//指定音频文件保存位置
		recorder.setOutputFile(recordFileName);
		//指定音频编码方式
		recorder.setAudioEncoder (MediaRecorder.AudioEncoder.AMR_NB);

		try {
			// 准备音频编码
			recorder.prepare();
		} catch (IOException e) {
			// When prepare fails, the recorder is freed and cleared so a later tap can retry, and
			// no timer is started.
			recorder.release();
			recorder=null;
			return;
		}
		// 开始录音
		recorder.start();
		recordTime=0;
		// Resetting recordTime restarts both the icon cycle and the time limit for each take.
		recordtimeHandler.postDelayed(runnableRecordtime,300);
	}
	//停止录音
	private void stopRecord() {
		if (recorder!=null) {
			recorder.stop();
			recorder.release();
			recorder=null;
		}
		recordtimeHandler.removeCallbacks(runnableRecordtime);
		ivRecord.setImageResource(R.mipmap.icon_button_record3);
		ivMuisc.setImageResource(R.mipmap.icon_button_muiscplay);
		recordSuccess=true;
	}
	//播放录音
	private void playRecord() {
		try {
			// The shared music field is reused, so onDestroy also releases this player.
			music=new MediaPlayer();
			music.setDataSource(recordFileName);
			music.prepare();
			music.start();
		} catch (Exception ex) {
		}
	}
	//处理录音等权限支持
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		//只判断第一个权限
		if (permissions.length==0 || grantResults.length==0) {
			return;
		}
		// Only the first permission and its result are read. When granted, steps 10 and 20 move on
		// to the next step, and any other granted code clears the notice. A denial picks the
		// notice by permission name, so a name outside the three keeps the previous text.
		String getPermissionCode=permissions[0];
		if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
			if (requestCode==10) {
				PermissionNewUtils.settingPermissionNew(this, 20, setPermissionHandler);
			} else if (requestCode==20) {
				PermissionNewUtils.settingPermissionNew(this, 30, setPermissionHandler);
			} else {
				getShowPermission="";
			}
		} else {
			//被拒绝就显示的内容
			if (getPermissionCode.equals("android.permission.RECORD_AUDIO")) {
				getShowPermission="<strong>录音权限未授权</strong>:"
						+"进入【我的】->【系统设置】->【权限设置】进行设置。";
			} else if (getPermissionCode.equals("android.permission.READ_EXTERNAL_STORAGE")) {
				getShowPermission="<strong>读取音频权限未授权</strong>:"
						+"进入【我的】->【系统设置】->【权限设置】进行设置。";
			} else if (getPermissionCode.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
				getShowPermission="<strong>存储音频权限未授权</strong>:"
						+"进入【我的】->【系统设置】->【权限设置】进行设置。";
			}
		}
		//延迟一秒更新权限提示
		// The notice is refreshed one second later from getShowPermission, hiding the panel when
		// the text is empty.
		new Handler().postDelayed(updatePermissions,1000);
	}

	//另外增加一个供其它函数调用的方法
	public static void playPinyin(Activity activity,XmlPinyinPlay xmlPinyinPlay) {
		// Other screens enter here. The item goes in the "pinyin" extra that initData reads back
		// with getSerializableExtra.
		Intent intent;
		intent=new Intent(activity, PlayPinyinActivity.class);
		intent.putExtra("pinyin",xmlPinyinPlay);
		activity.startActivity(intent);
	}
}
