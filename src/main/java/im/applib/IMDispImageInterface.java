package im.applib;

import java.util.List;

/** 相册照片回调
 *
 */
@SuppressWarnings("rawtypes") 
public interface IMDispImageInterface {
	/**
	 * 拍照成功的回调
	 * @param getImage 拍照的照片路径
	 * @param requestCode 拍照的请求代码
	 */
	public void onTackPhotoSuccess(String getImage,int requestCode);
	
	/**
	 * 相册照片选取结束的回调
	 * @param getImageList 选择的照片列表
	 * @param requestCode 请求代码
	 */
	public void onPickPhotoSuccess(List<String> getImageList,int requestCode);
	
	/**
	 * 图片剪切成功后返回
	 * @param getImage 用户保存图片到本地的地址和名称
	 * @param requestCode 请求代码
	 */
	public void onCropPhotoSuccess(String getImage,int requestCode);
	
	/**
	 * 任意一个环节出错时，返回失败
	 * @param exMessage 失败原因
	 * @param requestCode 请求代码
	 */
	public void onPhotoFair(String exMessage,int requestCode);
}
