/*
 * Shows a bottom popup for picking a reading voice from five rows and posts the pick to a caller's
 * Handler with the row's code and its display label. As with the other popups here, getObject
 * keeps one popupWin and refreshes the handler and position on each call. dismiss sets popupWin
 * back to null so the next request rebuilds the view.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

//(1)学习播放界面->主播选择类(底部弹出框,获取点击事件)
public class Dialog_Stuyplay_Anchor extends BasePopupWindow {
	public static Dialog_Stuyplay_Anchor popupWin = null;
	public Dialog_Stuyplay_Anchor(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID); 
		//(1.1)菜单项单击事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//变量选择的菜单项编号->初始化为返回(0)
				int iChoose = 0;
				// Starts as an empty string rather than null, so obj in the sent message is never
				// null.
				String sChoose = "";
				// In row order the codes are 1, 0, 3, 4 and 5. Each label comes from the row's
				// string resource, read through the clicked view's context.
				if (v.getId() == R.id.layoutDefaultman){
					iChoose = 1;
					sChoose = v.getContext().getString(R.string.study_anchor_defaultman);
				}
				else if (v.getId() == R.id.layoutDefaultwoman){
					iChoose = 0;
					sChoose = v.getContext().getString(R.string.study_anchor_defaultwoman);
				}
				else if (v.getId() == R.id.layoutQingganman){
					iChoose = 3;
					sChoose = v.getContext().getString(R.string.study_anchor_qinganman);
				}
                else if (v.getId() == R.id.layoutQingganwoman){
					iChoose = 4;
					sChoose = v.getContext().getString(R.string.study_anchor_qinganwoman);
				}
				else if (v.getId() == R.id.layoutMyself){
					iChoose = 5;
					sChoose = v.getContext().getString(R.string.study_anchor_myself);
				}

				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mOprHandler.obtainMessage();
				// A tap on the fourth row for position 2 sends what 2, arg1 4 and the matching
				// label as obj.
				httpMessage.what = mPosition;
				httpMessage.arg1 = iChoose;
				httpMessage.obj = sChoose;
				mOprHandler.sendMessage(httpMessage);
				//关闭当前对话框
				dismiss();
			}
		};

		//(1.2)为各个菜单项目添加事件
		View layout = null;
		layout = mMenuView.findViewById(R.id.layoutDefaultman);        layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutDefaultwoman);      layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutQingganman);        layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutQingganwoman);      layout.setOnClickListener(clickListener);
		layout = mMenuView.findViewById(R.id.layoutMyself);            layout.setOnClickListener(clickListener);
	}

	//(1.3)dismiss时附带将对话框对象设空，为下次调用重新实例（返回是也会执行dismiss）
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
	
	//(1.4)获取唯一的对象实例
	private Handler mOprHandler;
	//调用处传入的序号,作为消息的what返回
	private int mPosition;
	public static Dialog_Stuyplay_Anchor getObject(Activity pContext,Handler pOprHandler,int pPosition){
		if(popupWin == null)
			popupWin = new Dialog_Stuyplay_Anchor(pContext,R.layout.study_play_dialog_anchor);
		popupWin.mOprHandler = pOprHandler;
		popupWin.mPosition = pPosition;
		return popupWin;
	}
}
