/*
 * Shows a bottom popup offering three login choices and reports the tapped one to a caller's
 * Handler. getObject keeps one shared instance in popupWin, creating it on first use and rebinding
 * the handler on every call. dismiss clears popupWin so the next getObject builds a fresh popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

//(4).主界面->我的->登录类(底部弹出框,获取点击事件)
public class Dialog_Mainmyself_Login extends BasePopupWindow {
	public static Dialog_Mainmyself_Login popupWin = null;
	public Dialog_Mainmyself_Login(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID); 
		//(4.1)菜单项单击事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//变量选择的菜单项编号->初始化为返回(0)
				int iChoose = 0;//0:取消  1:QQ登录  2:微信登录  3:微薄登录
				// A click from any view other than the three rows leaves iChoose at 0, which the
				// receiver reads as cancel.
				if (v.getId() == R.id.layoutQQlogin)      iChoose = 1;
				else if (v.getId() == R.id.layoutWXlogin) iChoose = 2;
                else if (v.getId() == R.id.layoutWBlogin) iChoose = 3;

				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mOprHandler.obtainMessage();
				// The choice travels in what alone, so a tap on the WeChat row arrives as what 2.
				httpMessage.what = iChoose;
				mOprHandler.sendMessage(httpMessage);
				//关闭当前对话框
				dismiss();
			}
		};

		//(4.2)为各个菜单项目添加事件
		View layout = null;
		layout = mMenuView.findViewById(R.id.layoutQQlogin);     layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutWXlogin);     layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutWBlogin);     layout.setOnClickListener(clickListener);
	}

	//(4.3)dismiss时附带将对话框对象设空，为下次调用重新实例（返回是也会执行dismiss）
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
	
	//(5)获取唯一的对象实例
	private Handler mOprHandler;
	public static Dialog_Mainmyself_Login getObject(Activity pContext,Handler pOprHandler){
		if(popupWin == null)
			popupWin = new Dialog_Mainmyself_Login(pContext,R.layout.main_myself_dialog_login);
		// Rebound even when the popup is reused, so the latest caller receives the next click.
		popupWin.mOprHandler = pOprHandler;
		return popupWin;
	}

}
