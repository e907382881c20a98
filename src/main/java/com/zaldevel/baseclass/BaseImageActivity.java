/*
 * Activity base that runs the photo flow. SelectPhoto offers camera or gallery, onActivityResult
 * saves or resolves the image, and CropPhotoNew cuts a stored image. Results and errors go to
 * overridable hooks along with the request code and the arg from the latest SelectPhoto call. All
 * steps share photoArg, so calling SelectPhoto again before a result arrives replaces the arg that
 * the first result reports.
 */
package com.zaldevel.baseclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带照片功能的界面基类：拍照(10001)、相册选择(20001)、裁剪(30001)，结果通过回调返回
 */
public class BaseImageActivity extends BaseActivity {
	//调用处的附加参数，随回调返回
	private int photoArg = 0;

	/**
	 * 选择照片：拍照或从相册中选择
	 * @param maxPhotoNum 最多选择的照片数
	 * @param arg 附加参数
	 */
	public void SelectPhoto(final int maxPhotoNum, final int arg) {
		photoArg = arg;
		final String[] items = {"拍照", "从相册中选择"};
		new AlertDialog.Builder(this).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// With no output URI given, the camera returns only a small thumbnail in the
					// data extra, and onActivityResult saves that thumbnail.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 10001);
				} else {
					Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intentPick.setType("image/*");
					startActivityForResult(intentPick, 20001);
				}
			}
		}).show();
	}

	/**
	 * 裁剪图片：取中间按比例的部分，缩放后保存
	 * @param imagePath 图片路径
	 * @param aspectX 裁剪比例X
	 * @param aspectY 裁剪比例Y
	 * @param outputX 裁剪后的宽
	 * @param outputY 裁剪后的高
	 * @param savePath 保存的路径
	 */
	public void CropPhotoNew(String imagePath, int aspectX, int aspectY, int outputX, int outputY, String savePath) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			Bitmap crop = BitmapUtil.cropBitmap(bitmap, aspectX, aspectY, outputX, outputY);
			// Crop failures, including exceptions, are reported with code 30001 so the hooks can
			// tell them apart from capture and pick errors.
			if (BitmapUtil.saveBitmap(crop, savePath)) {
				onCropPhotoSuccess(savePath, 30001, photoArg);
			} else {
				onPhotoFair("保存图片失败", 30001, photoArg);
			}
		} catch (Exception e) {
			onPhotoFair(e.getMessage(), 30001, photoArg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && requestCode == 10001) {
				// A missing intent or missing extras throws here, and the catch below passes the
				// error to onPhotoFair.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// The photo is saved under BaseApplication's shared directory before the hook
				// receives its path.
				String path = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack");
				BitmapUtil.saveBitmap(bitmap, path);
				onTackPhotoSuccess(path, requestCode, photoArg);
			} else if (resultCode == RESULT_OK && requestCode == 20001) {
				List<String> imageList = new ArrayList<String>();
				imageList.add(FileUtils.getPath(this, data.getData()));
				onPickPhotoSuccess(imageList, requestCode, photoArg);
			} else {
				// Other request codes and cancelled results pass to the parent unchanged, so no
				// hook runs for them.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			onPhotoFair(e.getMessage(), requestCode, photoArg);
		}
	}

	/**
	 * 拍照成功
	 */
	public void onTackPhotoSuccess(String getImage, int requestCode, int arg) {}

	/**
	 * 相册选择成功
	 */
	public void onPickPhotoSuccess(List<String> getImageList, int requestCode, int arg) {}

	/**
	 * 裁剪成功
	 */
	public void onCropPhotoSuccess(String getImage, int requestCode, int arg) {}

	/**
	 * 任一环节出错
	 */
	public void onPhotoFair(String exMessage, int requestCode, int arg) {}
}
