/*
 * Provides a photo flow for activities. SelectPhoto either launches the camera with request code
 * 10001 or opens ImageLoaderActivity as a gallery picker with code 20001, and CropPhoto launches
 * the system crop intent with code 30001. onActivityResult sorts each result by the range its
 * request code falls in and hands it to one of the IMDispImageInterface callbacks, which are empty
 * here so subclasses can override them. The camera file path is kept in default SharedPreferences
 * under "TackPath" between launch and result, and the crop path is kept in saveUriPath. Each
 * recorded camera path is deleted in onDestroy if the file still exists.
 */
package im.applib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class IMBaseImageActivity extends IMBaseActivity implements IMDispImageInterface {
	/**
	 * Set by CropPhoto, then reported and reset to "" when a crop result arrives, so only the
	 * latest crop request is tracked.
	 */
	String saveUriPath = "";
	//拍照生成的文件path，Activity销毁时删除
	List<String> ImagePathList = new ArrayList<String>();
	
	/**
	 * maxPhotoNum only reaches the gallery picker, as the "MaxPhotoNum" extra; the camera branch
	 * ignores it.
	 */
	public void SelectPhoto(final int maxPhotoNum){
		final String[] items = {"拍照","从相册中选择"};
		new AlertDialog.Builder(this).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0://拍照
					String imageUriPath = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack");
					Uri imageBaseImageUri = Uri.fromFile(new File(imageUriPath));
					Intent intentTack = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					intentTack.putExtra(MediaStore.EXTRA_OUTPUT, imageBaseImageUri);
					// With EXTRA_OUTPUT set, the photo is written to imageUriPath instead of
					// coming back in the result Intent.
					intentTack.putExtra("return-data", false);
					startActivityForResult(intentTack, 10001);
					// onActivityResult reads the path back from preferences under "TackPath", not
					// from the returned data; commit() writes it synchronously before this click
					// handler returns.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IMBaseImageActivity.this);
					sp.edit().putString("TackPath", imageUriPath).commit();
				    break;
				case 1://从相册中选择
					Intent intentPick = new Intent();
					intentPick.setClass(BaseApplication.getInstance(), ImageLoaderActivity.class);
					intentPick.putExtra("MaxPhotoNum", maxPhotoNum);
					startActivityForResult(intentPick, 20001);
					break;
				}
			}
		}).show();
	}
	
	/**
	 * 对图片进行裁剪
	 * @param uri 裁剪图片路径
	 * @param aspectX 裁剪框比例 X
	 * @param aspectY 裁剪框比例 Y
	 * @param outputX 裁剪后图片宽
	 * @param outputY 裁剪后图像高
	 * @param savePath 裁剪后保存图片的路径
	 */
	public void CropPhoto(Uri uri,int aspectX,int aspectY,int outputX, int outputY,String savePath){
		try{
			saveUriPath = savePath;
			Uri saveBaseImageUri = Uri.fromFile(new File(saveUriPath));
			Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
					.putExtra("crop", "true")
					.putExtra("scale", true)
					.putExtra("aspectX", aspectX)
					.putExtra("aspectY", aspectY)
					.putExtra("outputX", outputX) 
					.putExtra("outputY", outputY) 
					.putExtra("return-data", false)
					.putExtra(MediaStore.EXTRA_OUTPUT, saveBaseImageUri)
					.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
					.putExtra("noFaceDetection", true) // no face detection
					.putExtra("scaleUpIfNeeded",true);
			startActivityForResult(intent, 30001);
		}catch(Exception e){
			// A failure here, such as no app handling the crop action, is only logged; onPhotoFair
			// is not called.
			CommFunClass.LogE(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// -1 is Activity.RESULT_OK; cancelled results are dropped for every request code and
			// never reach super.
			if(resultCode == -1){
				// Bounds are exclusive, so any code from 10001 to 19999 counts as a camera result,
				// while exactly 10000, 20000 or 30000 falls through to super.
				if(requestCode > 10000 && requestCode < 20000){//拍照返回
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					String imageUriPath = sp.getString("TackPath", "");
					// If "TackPath" is missing, "" is recorded and passed on; onDestroy then skips
					// it because that file does not exist.
					ImagePathList.add(imageUriPath);
					onTackPhotoSuccess(imageUriPath, requestCode);
				}else if(requestCode > 20000 && requestCode < 30000){//从相册返回
					if(data != null){
						// If the picker sent no "urlList", the next line throws and the catch
						// reports the error through onPhotoFair.
						SerializableList myDateList = (SerializableList) data.getSerializableExtra("urlList");
						List<String> urlList = myDateList.getList();
						onPickPhotoSuccess(urlList, requestCode);
					}
				}else if(requestCode > 30000 && requestCode < 40000){//裁剪返回
					// Reports the path given to CropPhoto, not anything read from data.
					onCropPhotoSuccess(saveUriPath, requestCode);
					saveUriPath = "";
				}else{
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}catch(Exception e){
			// Any exception from the routing or from a subclass callback ends up here; its message
			// may be null.
			onPhotoFair(e.getMessage(), requestCode);
		}
	}

	@Override
	public void onTackPhotoSuccess(String getImage, int requestCode) {}

	@Override
	public void onPickPhotoSuccess(List<String> getImageList, int requestCode) {}

	@Override
	public void onCropPhotoSuccess(String getImage, int requestCode) {}

	@Override
	public void onPhotoFair(String exMessage, int requestCode) {}
	
	@Override
	protected void onDestroy() {
		// Only camera captures are deleted; gallery picks and crop outputs are left on disk.
		if(ImagePathList != null){
			for(int i=0;i<ImagePathList.size();i++){
				File file = new File(ImagePathList.get(i));
				if(file.exists()){
					file.delete();
				}
			}
			ImagePathList.clear();
		}
		super.onDestroy();
	}
}
