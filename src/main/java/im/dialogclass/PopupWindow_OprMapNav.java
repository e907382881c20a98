/*
 * Shows one shared popup that hands a destination, given as address, latitude and longitude, to
 * one of three external map apps. getObject creates the instance on first use and refreshes the
 * launching Activity on each call. The click listener builds an app-specific URI from the
 * constructor's strings and checks that the target app is available. It then either starts that
 * app or shows a toast. Every click dismisses the popup, which clears the shared reference.
 */
package im.dialogclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.im.R;


/**
 * 地图导航操作
 */
@SuppressLint("SdCardPath") 
public class PopupWindow_OprMapNav extends BasePopupWindow {

	public static PopupWindow_OprMapNav popupWin = null;
	
	public static PopupWindow_OprMapNav getObject(Activity pContext,String pAddress,String pLat,String pLon) {
		if (popupWin == null) {
			popupWin = new PopupWindow_OprMapNav(pContext, R.layout.chatform_dialog_oprmapnav,pAddress, pLat,pLon);
		}
		popupWin.mContext =pContext;
		return popupWin;
	} 

	private Activity mContext; 
	/**
	 * The listener captures the address and coordinates as final values, so they stay fixed for
	 * the life of this instance.
	 */
	public PopupWindow_OprMapNav(Activity context, int LayoutXmlID,final String mAddress, final String mLat,final String mLon  ) {
		super(context,LayoutXmlID); 
		View.OnClickListener clickListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.layoutBaidu){
					try {
						// Latitude and longitude are substituted as given, latitude first. The
						// string is parsed as an intent URI that names its own scheme and target
						// package.
						String URI_MAP = String.format("intent://map/marker?location=%s,%s&title=我的位置&content=%s&src=zh360|高德导航#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",mLat,mLon,mAddress);
						Intent intent = Intent.getIntent(URI_MAP);
						// Availability is checked through getPackageInfo rather than by resolving
						// the intent. Any failure while building the intent is caught and only
						// logged.
						if (isInstalled("com.baidu.BaiduMap")) {
							mContext.startActivity(intent); //启动调用
						}
						else
							CommFunClass.showShortToast("没有安装百度地图客户端");  
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
				else if (v.getId() == R.id.layoutGaode){
					try {
						String URI_MAP = String.format("androidamap://viewMap?sourceApplication=高德导航&poiname=%s&lat=%s&lon=%s&dev=0",mAddress,mLat,mLon);
						Intent intent = Intent.getIntent(URI_MAP);
						if (isInstalled("com.autonavi.minimap")) {
							mContext.startActivity(intent); //启动调用
						}
						else
							CommFunClass.showShortToast("没有安装高德地图客户端");  
					} catch (Exception e) { 
						e.printStackTrace();
					} 
				}
				else if (v.getId() == R.id.layoutTenxun){
					try {
						Intent intent = new Intent();//腾讯地图
						
						intent.setAction(Intent.ACTION_VIEW);  
						intent.addCategory(Intent.CATEGORY_DEFAULT); 
						// Unlike the other two branches, this one builds a plain VIEW intent.
						// Availability is tested with resolveActivity, so any installed app that
						// handles this URI qualifies.
						Uri uri =Uri.parse("qqmap://map/routeplan?type=drive&to="+mAddress+"&tocoord="+mLat+","+mLon);
						intent.setData(uri);
						if (intent.resolveActivity(mContext.getPackageManager()) != null) {
							mContext.startActivity(intent);
						}
						else{
							CommFunClass.showShortToast("没有安装腾讯地图客户端");
						}
					} catch (Exception e) { 
						e.printStackTrace();
					} 
				}
				dismiss();
			}
		};
		
		LinearLayout layoutBaidu =(LinearLayout) mMenuView.findViewById(R.id.layoutBaidu);
		layoutBaidu.setOnClickListener(clickListener);
		LinearLayout layoutGaode =(LinearLayout) mMenuView.findViewById(R.id.layoutGaode);
		layoutGaode.setOnClickListener(clickListener);
		LinearLayout layoutTenxun =(LinearLayout) mMenuView.findViewById(R.id.layoutTenxun);
		layoutTenxun.setOnClickListener(clickListener);
	} 
	
	/**
	 * Returns true only when the package manager knows the package; NameNotFoundException means it
	 * is not installed.
	 */
	private boolean isInstalled(String packageName) {
		try {
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	@SuppressLint("SdCardPath")
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
}
