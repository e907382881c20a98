/*
 * Plays one video from the local file SaveDir/OssPath. If that file is missing, it downloads it
 * from the OSS bucket first, showing a thumbnail and a progress ring in the meantime. A successful
 * download posts a message to mhandler, whose handleMessage calls playMedia on the main thread.
 * playMedia switches to the VideoView and replays the video each time it ends. OpenVideoPlay
 * launches the activity with both extras set.
 */
package com.zaldevel.medias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.views.RoundProgressBar;

import java.io.File;

public class VideoPlayerActivity extends Activity {

	private VideoView mediaplay_view;
	private ImageView ivSmallImage;
	private RelativeLayout layoutImage;
	private RoundProgressBar  rpbDownload;
    /**
     * OssPath is both the object key in the bucket and the file path relative to SaveDir.
     */
    private String SaveDir,OssPath;
    private Handler mhandler;
    
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		SaveDir=getIntent().getStringExtra("saveDir");
		OssPath=getIntent().getStringExtra("ossPath");
		
		layoutImage=(RelativeLayout)findViewById(R.id.layoutImage);
		mediaplay_view = (VideoView) findViewById(R.id.mediaplay_view);
		ivSmallImage=(ImageView)findViewById(R.id.ivSmallImage);	
		rpbDownload=(RoundProgressBar)findViewById(R.id.rpbDownload);
		final File f=new File(SaveDir+"/"+OssPath);
		if(f.exists())
		{
			mediaplay_view.setVisibility(View.VISIBLE);
			layoutImage.setVisibility(View.GONE);
			playMedia();
		}else
		{ 
			try
			{
				mediaplay_view.setVisibility(View.GONE);
				layoutImage.setVisibility(View.VISIBLE);
				// The thumbnail is the local file with every "mp4" replaced by "jpg": "v/a.mp4"
				// becomes "v/a.jpg".
				String ImagePath=SaveDir+"/"+OssPath.replace("mp4", "jpg");
				Uri imageUri = Uri.fromFile(new File(ImagePath));
 	            ivSmallImage.setImageURI(imageUri);
				OssHelper osshelper= OssHelper.getOssHelper(); 
				OSSFile ossFile = osshelper.getOSSService().getOssFile(osshelper.getBucket(),OssPath);
				ossFile.downloadToInBackground(SaveDir+"/"+OssPath,new GetFileCallback(){
 
					@Override
					public void onProgress(String filename, int getLength, int fileLength) { 
						// Same percentage as the image viewer: 60 of 240 bytes gives 25, with a
						// floor of 5.
						int tempProgress=getLength*100/fileLength;
						if(tempProgress<5)tempProgress=5;
						rpbDownload.setProgress(tempProgress); 
					}
					@Override
					public void onFailure(String filename, OSSException ossEx) {
						
						// Removes a partial file so the next opening downloads again.
						if(f.exists())
							f.delete();
					}
					@Override
					public void onSuccess(String filename, String filePath) { 
					  
						Message msg=new Message(); 
						// The value of what is ignored; any message starts playback.
						msg.what=0;
						mhandler.sendMessage(msg);   
					}   
				}); 
			}
			catch(Exception error){}
		}  
		// Created on the main thread, so playMedia runs there after a background download.
		mhandler=new Handler(){    
			@Override
			public void handleMessage(Message msg) {  
				playMedia();
				super.handleMessage(msg);    
			}    
		};  
	}
	private void playMedia()
	{   
		mediaplay_view.setVisibility(View.VISIBLE);
		layoutImage.setVisibility(View.GONE);
		// A MediaController adds on-screen play, pause and seek controls.
		mediaplay_view.setMediaController(new MediaController(this));
		mediaplay_view.setVideoURI(Uri.parse(SaveDir+"/"+OssPath));
		mediaplay_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion makes the video loop until the activity closes.
				mediaplay_view.start();
			}
		});
		mediaplay_view.start(); 
	}
	public static void OpenVideoPlay(Activity context,String saveDir,String ossPath)
	{
		Intent intent=new Intent(context,VideoPlayerActivity.class);
		intent.putExtra("saveDir", saveDir);
		intent.putExtra("ossPath", ossPath);
		context.startActivity(intent);
	}
}
