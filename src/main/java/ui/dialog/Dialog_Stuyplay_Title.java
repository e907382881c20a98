/*
 * Shows a popup with a text field prefilled with a title and returns the edited title to a
 * caller's Handler once it is non-empty. getObject keeps one popupWin and rebinds the handler on
 * each call, but the prefilled text is set only when a new instance is built. dismiss clears
 * popupWin.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

//(1)学习播放界面->输入标题类
public class Dialog_Stuyplay_Title extends BasePopupWindow {
	public static Dialog_Stuyplay_Title popupWin = null;
	public Dialog_Stuyplay_Title(Activity context, int LayoutXmlID,String title) {
		super(context,LayoutXmlID);
		//(1.1)获取封装的控件
		final EditText edtTitle = (EditText) mMenuView.findViewById(R.id.edtTitle);
		edtTitle.setText(title);

		//(1.2)点击确定按钮事件(标题非空时返回输入的标题)
		LinearLayout layoutCancel = (LinearLayout)mMenuView.findViewById(com.zaldevel.im.R.id.layoutCancel);
		layoutCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String strTitle = edtTitle.getText().toString();
				// An empty title only shows a toast and keeps the popup open, so nothing is sent.
				if(CommFunClass.IsEmpty(strTitle)){
					CommFunClass.showLongToast("标题不能为空!");
				}else{
					//更新对话框中的数据传到调用处的句柄->去界面切换
					Message httpMessage = mTitleHandler.obtainMessage();
					// Only obj is set, so the receiving handler reads the title from obj alone.
					httpMessage.obj = strTitle;
					mTitleHandler.sendMessage(httpMessage);

					dismiss();
				}
			}
		});
	}

	//(1.3)dismiss时附带将对话框对象设空，为下次调用重新实例（返回是也会执行dismiss）
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
	
	//获取唯一的对象实例
	private Handler mTitleHandler;
	public static Dialog_Stuyplay_Title getObject(Activity pContext,Handler pTitleHandler,String pTitle){
		if(popupWin == null)
			popupWin = new Dialog_Stuyplay_Title(pContext,R.layout.study_play_dialog_title,pTitle);
		popupWin.mTitleHandler = pTitleHandler;
		return popupWin;
	}


}
