/*
 * Shows one shared single-action popup for a chat message and signals the caller's Handler when
 * that action is tapped. getObject creates the instance on first use and rebinds the handler on
 * each call. Dismissal resets the shared reference.
 */
package im.dialogclass;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.im.R;

/**
 * 删除消息操作
 */
public class PopupWindow_OprDelMessage extends BasePopupWindow {

	public static PopupWindow_OprDelMessage popupWin = null;
	
	public static PopupWindow_OprDelMessage getObject(Activity pContext,int pDelPosition, Handler pDelMessageHandler) {
		if (popupWin == null) {
			popupWin = new PopupWindow_OprDelMessage(pContext, R.layout.chatform_dialog_delmesage,pDelPosition);
		}
		popupWin.mDelMessageHandler = pDelMessageHandler;
		return popupWin;
	}

	// 选择对话框事件处理
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the position stored by the constructor, so the empty message's what is
			// that position: tag 3 sends what 3. The tag must read as a decimal integer, or
			// parseInt throws.
			mDelMessageHandler.sendEmptyMessage(Integer.parseInt(v.getTag().toString())); 
			dismiss();
		}
	};

	private Handler mDelMessageHandler; 
	
	public PopupWindow_OprDelMessage(Activity context, int LayoutXmlID,int mDelPosition ) {
		super(context,LayoutXmlID);
		LinearLayout layoutSqdh =(LinearLayout) mMenuView.findViewById(R.id.layoutSqdh);
		layoutSqdh.setTag(mDelPosition);
		layoutSqdh.setOnClickListener(clickListener);
	} 
	
	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
}
