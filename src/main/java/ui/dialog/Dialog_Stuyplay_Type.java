/*
 * Shows a popup with two choices for a recording, play it or turn it into text, and posts the
 * choice to a caller's Handler. Each text view has its own listener that sends the same what code
 * with a different arg1 and then closes the popup. getObject reuses the one popupWin and rebinds
 * the handler each time. dismiss clears popupWin.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

import ui.main.StudySettingActivity;

//(1)学习播放界面->音频播放/转换为文字操作选择类
public class Dialog_Stuyplay_Type extends BasePopupWindow {
	public static Dialog_Stuyplay_Type popupWin = null;
	public Dialog_Stuyplay_Type(Activity context, int LayoutXmlID) {
		super(context,LayoutXmlID);
		//(1.1)获取封装的控件
		final TextView tvStype = (TextView) mMenuView.findViewById(R.id.tvStype);
		// Both views must exist in the given layout. Each is wired to its own listener below
		// rather than to a shared listener that switches on the view id.
		final TextView tvMtype = (TextView) mMenuView.findViewById(R.id.tvMtype);
		//(1.2)播放音频->返回操作选择序号
		tvStype.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mTypeHandler.obtainMessage();
				// Both choices share the code Private_Activity_Result_Type; arg1 tells them apart: 1
				// play the audio, 2 convert it to text.
				httpMessage.what = StudySettingActivity.Private_Activity_Result_Type;
				httpMessage.arg1 = 1;
				mTypeHandler.sendMessage(httpMessage);

				dismiss();
			}
		});
		//(1.3)音频转换为文字->返回操作选择序号
		tvMtype.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mTypeHandler.obtainMessage();
				httpMessage.what = StudySettingActivity.Private_Activity_Result_Type;
				httpMessage.arg1 = 2;
				mTypeHandler.sendMessage(httpMessage);

				dismiss();
			}
		});
	}

	//(1.4)dismiss时附带将对话框对象设空，为下次调用重新实例（返回是也会执行dismiss）
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
	
	//获取唯一的对象实例
	private Handler mTypeHandler;
	public static Dialog_Stuyplay_Type getObject(Activity pContext,Handler pTypeHandler){
		if(popupWin == null)
			popupWin = new Dialog_Stuyplay_Type(pContext,R.layout.study_play_dialog_type);
		// Reassigned on every call, so replies go to the handler passed most recently.
		popupWin.mTypeHandler = pTypeHandler;
		return popupWin;
	}
}
