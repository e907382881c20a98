/*
 * Shows a bottom popup menu of read, copy and delete for one list entry and posts the chosen
 * action to a caller's Handler. getObject reuses the single popupWin instance while it exists and
 * sets both the handler and the entry position on each call. dismiss clears popupWin so a later
 * call makes a new popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

//(2)学习界面->操作菜单类(底部弹出框,获取点击事件)
public class Dialog_Mainstudy_OprMenu extends BasePopupWindow {
	public static Dialog_Mainstudy_OprMenu popupWin = null;
	public Dialog_Mainstudy_OprMenu(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID); 
		//(2.1)菜单项单击事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//变量选择的菜单项编号->初始化为返回(0)
				int iChoose = 0;//0:取消  1:阅读  2:复制  3:删除
				if (v.getId() == R.id.layoutRead)        iChoose = 1;
				else if (v.getId() == R.id.layoutCopy)   iChoose = 2;
				else if (v.getId() == R.id.layoutDelete) iChoose = 3;

				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mOprHandler.obtainMessage();
				// Unlike the login popup, what carries the entry position and arg1 carries the
				// action, so tapping copy for entry 4 sends what 4, arg1 2.
				httpMessage.what = mPosition;
				httpMessage.arg1 = iChoose;
				mOprHandler.sendMessage(httpMessage);
				//关闭当前对话框
				dismiss();
			}
		};

		//(2.2)为各个菜单项目添加事件
		View layout = null;
		layout = mMenuView.findViewById(R.id.layoutRead);        layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutCopy);        layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutDelete);      layout.setOnClickListener(clickListener);
	}

	//(2.3)dismiss时附带将对话框对象设空，为下次调用重新实例（返回是也会执行dismiss）
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
	
	//(3)获取唯一的对象实例
	private Handler mOprHandler;
	private int mPosition;
	public static Dialog_Mainstudy_OprMenu getObject(Activity pContext,Handler pOprHandler,int pPosition){
		if(popupWin == null)
			popupWin = new Dialog_Mainstudy_OprMenu(pContext,R.layout.main_study_dialog_oprmenu);
		popupWin.mOprHandler = pOprHandler;
		// Set after construction, so a reused popup reports the position from the most recent
		// getObject call.
		popupWin.mPosition = pPosition;
		return popupWin;
	}

}
