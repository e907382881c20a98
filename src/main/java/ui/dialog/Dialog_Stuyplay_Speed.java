/*
 * Shows a popup with a seek bar for choosing reading speed, echoes the bar's value in a text view,
 * and posts the final value to a caller's Handler when the confirm row is tapped. getObject shares
 * one popupWin and replaces the handler on every call, but the starting speed is applied only when
 * that instance is built. dismiss clears popupWin.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

import ui.main.StudySettingActivity;

//(1)学习播放界面->语速调整类
public class Dialog_Stuyplay_Speed extends BasePopupWindow {
	public static Dialog_Stuyplay_Speed popupWin = null;
	public Dialog_Stuyplay_Speed(Activity context, int LayoutXmlID,int speed) {
		super(context,LayoutXmlID);
		//(1.1)获取封装的控件
		final SeekBar sbSpeed = (SeekBar) mMenuView.findViewById(R.id.sbSpeed);
	    final TextView tvSpeed = (TextView) mMenuView.findViewById(R.id.tvSpeed);
	    // The initial speed is written to the label by hand because the change listener is
	    // attached only afterwards.
	    sbSpeed.setProgress(speed);
	    tvSpeed.setText(speed+"");
	    //(1.2)SeekBar进度条SeekBar的事件
		sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar ) {
		    }  
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {  
		    }  
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		    	// Runs for both user drags and programmatic changes, keeping the label equal to
		    	// the bar's progress.
		    	tvSpeed.setText(progress+"");
		    }  
		});

		//(1.3)点击确定按钮事件(返回自定义的对话框输入的语速)
		LinearLayout layoutCancel = (LinearLayout)mMenuView.findViewById(com.zaldevel.im.R.id.layoutCancel);
		layoutCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//更新对话框中的数据传到调用处的句柄->去界面切换
				Message httpMessage = mSpeedHandler.obtainMessage();
				// The code Private_Activity_Result_Speed tells the receiving handler this message is a
				// speed result; arg1 carries the bar position.
				httpMessage.what = StudySettingActivity.Private_Activity_Result_Speed;
				httpMessage.arg1 = sbSpeed.getProgress();
				mSpeedHandler.sendMessage(httpMessage);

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
	private Handler mSpeedHandler;
	public static Dialog_Stuyplay_Speed getObject(Activity pContext,Handler pSpeedHandler,int pSpeed){
		if(popupWin == null)
			popupWin = new Dialog_Stuyplay_Speed(pContext,R.layout.study_play_dialog_speed,pSpeed);
		popupWin.mSpeedHandler = pSpeedHandler;
		return popupWin;
	}
}
