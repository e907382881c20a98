/*
 * Full-screen pager of the images named in the comma-separated "ossList" extra, one tappable page
 * per name; a tap on a page closes the activity. showImage loads a page from the cache file
 * SaveDir/name_, or downloads it from OSS and then posts the page index to mhandler, which calls
 * showImage again. When the page changes, the previous page's bitmap is recycled and cleared, so
 * usually only the current page holds an image. Indicator dots in viewGroup follow the selected
 * page and are hidden when there is a single image. OpenImagePlay is the static entry point and
 * checks the user rank first.
 */
package com.zaldevel.medias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.views.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

public class ImagePlayerActivity extends Activity {

	/**
	 * Page i shows OssList[i], so this list and OssList keep the same order and length.
	 */
	private ArrayList<View> picPageView = new ArrayList<View>();
	private ViewPager vpPic;
	private LinearLayout viewGroup; 
	private ImagePlayerAdapter picAdapter;
	private RoundProgressBar  rpbDownload;
	/**
	 * Object names, resolved under OssHelper.appRootDir in the bucket.
	 */
	String OssList[];
	String SaveDir;
	private Handler mhandler;  
	
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageplayer);
		rpbDownload=(RoundProgressBar)findViewById(R.id.rpbDownload);
		Intent intent=getIntent();
		SaveDir=intent.getStringExtra("saveDir");
		// String.split never returns null, and a string with no comma gives a single entry.
		OssList=intent.getStringExtra("ossList").split(",");
		if(OssList!=null&&OssList.length>0){
			for(int i=0;i<OssList.length;i++){
				ImageView ivShowImage=new ImageView(this);
				ivShowImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				ivShowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ivShowImage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				picPageView.add(ivShowImage);
			}
		}

		vpPic=(ViewPager)findViewById(R.id.vpPic);  
		 
		viewGroup=(LinearLayout)findViewById(R.id.viewGroup);
		
		
		picAdapter=new ImagePlayerAdapter(picPageView);
		vpPic.setAdapter(picAdapter);
		// Zero-based page index; OpenImagePlay converts it from a one-based string.
		int index=intent.getIntExtra("index", 0);
		// The starting page counts as the previous page, so its bitmap is released on the first
		// swipe.
		preIndex=index;
		showImage(index);
		picAdapter.notifyDataSetChanged();
		vpPic.setCurrentItem(index);
		vpPic.setOnPageChangeListener(vpicPageChangeListener);
		
		initPoint(picPageView.size());
		selectPoint(index); 
		// The handler is created on the main thread; msg.what carries the page index of a finished
		// download, and showImage then finds the cached file.
		mhandler=new Handler(){    
			@Override   
			public void handleMessage(Message msg) {  
				showImage(msg.what);
				super.handleMessage(msg);    
			}    
		}; 
		
		if(OssList.length<2){   
			viewGroup.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Index of the page whose bitmap is currently loaded.
	 */
	private int preIndex;
	private ViewPager.OnPageChangeListener vpicPageChangeListener=new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			selectPoint(position);
			int curIndex=position;
			try 
			{
				showImage(curIndex);
				ImageView preView=(ImageView) picPageView.get(preIndex);
				Drawable d=preView.getDrawable();
				// Only a BitmapDrawable exposes a Bitmap that can be recycled, and recycling the
				// same bitmap twice is avoided.
				if(d!=null&&d instanceof BitmapDrawable)
				{ 
					BitmapDrawable bmp=(BitmapDrawable)d;
					if(!bmp.getBitmap().isRecycled())
						bmp.getBitmap().recycle();
				}
				preView.setImageBitmap(null);
				preIndex=curIndex;
			}  
			catch (Exception e)
			{}
			 
			Log.d("view", "onPageSelected"+position);
		}
	};
	private void showImage(final int pIndex)
	{
		ImageView ivShowImage=(ImageView) picPageView.get(pIndex);
		// The cache name adds "_" to the object name: "a.jpg" is stored as SaveDir/a.jpg_.
		final String imagePath=SaveDir+"/"+OssList[pIndex]+"_";
		final File f=new File(imagePath);
		if(f.exists())
		{  
			rpbDownload.setVisibility(View.GONE);
			Uri imageUri = Uri.parse(imagePath); 
			ivShowImage.setImageURI(imageUri);
		}
		else
		{ 
			try
			{  
				// The ring stays visible until a successful download leads back here and the file
				// exists.
				rpbDownload.setVisibility(View.VISIBLE);
				OssHelper osshelper= OssHelper.getOssHelper(); 
				OSSFile ossFile = osshelper.getOSSService().getOssFile(osshelper.getBucket(),OssHelper.appRootDir+"/"+OssList[pIndex]);
				ossFile.downloadToInBackground(imagePath,new GetFileCallback(){ 
					@Override
					public void onProgress(String filename, int getLength, int fileLength) { 
						// Integer percentage: 30000 of 120000 bytes gives 25. The value is raised
						// to at least 5 so the ring shows some progress, and a fileLength of 0
						// throws ArithmeticException.
						int tempProgress=getLength*100/fileLength;
						if(tempProgress<5)tempProgress=5;
						rpbDownload.setProgress(tempProgress); 
					}
					@Override
					public void onFailure(String filename, OSSException ossEx) {
						String str=ossEx.getMessage();
						CommFunClass.LogE(str);
						// Removes a partial file so the next showImage downloads again instead of
						// showing it.
						if(f.exists())
							f.delete();
					}
					@Override
					public void onSuccess(String filename, String filePath) {  
						// Only the index is passed to mhandler, so the view update runs on the
						// main thread.
						Message msg=new Message(); 
						msg.what=pIndex;
						mhandler.sendMessage(msg);   
					}  
				});
			}
			catch(Exception error){} 
		}
	}

	/** * 选中某页底部指示点 */
	private void selectPoint(int index) {

		// Exactly one dot, the one at index, gets the focused background.
		for(int i=0;i<viewGroup.getChildCount();i++){
			ImageView imageView=(ImageView)viewGroup.getChildAt(i);

			if(i==index){
				imageView.setBackgroundResource(R.drawable.img_indicator_focused);
			}else{
				imageView.setBackgroundResource(R.drawable.img_indicator_unfocused);
			}
		}
	}
	/**初始化底部点**/ 
	private void initPoint(int size){
		// Creates size dots with the last one focused; onCreate then calls selectPoint(index) to
		// mark the real page.
		viewGroup.removeAllViews();

		for(int i=1;i<=size;i++){    
			ImageView view=new ImageView(this);        
			view.setLayoutParams(new ViewGroup.LayoutParams(32,32));
			if(i==size){      
				view.setBackgroundResource(R.drawable.img_indicator_focused);
			}
			else{
				view.setBackgroundResource(R.drawable.img_indicator_unfocused); 
			}

			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin=10;
			params.rightMargin=10;

			viewGroup.addView(view,params);
		}
	}  
	public static void OpenImagePlay(final Activity context,String saveDir,String ossList,String index,String UserRank)
	{
		// An empty rank or rank "1" gets a registration prompt instead of the viewer; Confirm
		// opens the member signup through FormHelper.
		if(CommFunClass.IsEmpty(UserRank) || UserRank.equals("1")) 
		{ 
			new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
            .setTitleText("注册会员")
            .setContentText("只有会员才可以显示大图？")
            .setCancelText("取消")
            .setConfirmText("注册")
            .showCancelButton(true)
            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) { 
					sDialog.dismiss(); 
				}
			})
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {  
					FormHelper.OpenBuildMember(context); 
					sDialog.dismiss();  
				}
			})
            .show();
		}
		else
		{
			Intent intent=new Intent(context,ImagePlayerActivity.class);
			intent.putExtra("saveDir", saveDir);
			intent.putExtra("ossList", ossList);
			// The one-based index string becomes zero-based: "3" gives 2. A non-numeric string
			// throws NumberFormatException.
			intent.putExtra("index", Integer.parseInt(index)-1);//显示第几张
			context.startActivity(intent);
		}
	}
}
