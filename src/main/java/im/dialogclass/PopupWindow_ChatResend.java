/*
 * Shows one shared popup offering two actions on a chat message and reports the chosen one to a
 * Handler supplied by the caller. getReSend creates the instance on first use and rebinds the list
 * position and handler on every call. A click posts a message whose what is 1 or 2 and whose obj
 * is that position. Dismissal clears the shared reference, so the next call builds a fresh popup.
 */
package im.dialogclass;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.im.R;

/**
 * 重发、撤销消息操作
 */
public class PopupWindow_ChatResend extends BasePopupWindow {

	public static PopupWindow_ChatResend popupWin = null;
	
	public static PopupWindow_ChatResend getReSend(Activity pContext,
			int pPosition,Handler pReHandler) {
		if (popupWin == null) {
			popupWin = new PopupWindow_ChatResend(pContext, R.layout.chatform_dialog_resend);
		}
		popupWin.mPosition = pPosition;
		popupWin.mReHandler = pReHandler;
		return popupWin;
	}

	// 选择对话框事件处理
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layoutCxfs) { 
				addResend(1);
			} else if (v.getId() == R.id.layoutSqdh) {
				addResend(2); 
			}
			dismiss();
		}
	};

	private Handler mReHandler; 
	private int mPosition;

	public PopupWindow_ChatResend(Activity context, int LayoutXmlID ) {
		super(context,LayoutXmlID);
		
		LinearLayout layoutCxfs =(LinearLayout) mMenuView.findViewById(R.id.layoutCxfs);
		layoutCxfs.setOnClickListener(clickListener);
		LinearLayout layoutSqdh =(LinearLayout) mMenuView.findViewById(R.id.layoutSqdh);
		layoutSqdh.setOnClickListener(clickListener);
	}
	
	/**
	 * The action code goes in what and the boxed position in obj, so the receiver learns both
	 * which item and which action.
	 */
	private void addResend(int pOprType) {
		Message httpMessage = mReHandler.obtainMessage();
		httpMessage.what = pOprType;
		httpMessage.obj = this.mPosition;
		mReHandler.sendMessage(httpMessage);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the static reference here is what makes getReSend build a new instance next
		// time.
		popupWin = null;
	}
}
