/*
 * Shows a popup with four login choices and reports the chosen one to a caller's Handler as the
 * message's what code. getObject reuses the window held in the static popupWin while it exists and
 * points it at the latest handler. Each click sends one message and then closes the window.
 * dismiss clears popupWin, so the next getObject builds a fresh window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

/**
 * @类说明 第三方登录提示
 */

public class Dialog_OpenLogin extends BasePopupWindow {
    public static Dialog_OpenLogin popupWin = null;
    private Handler mOprHandler;

    /**
     * The listener reads mOprHandler on every tap, so this must run before any click; calling it
     * again while the popup is open changes which handler gets the result.
     */
    public static Dialog_OpenLogin getObject(Activity context, Handler handler) {
        if (popupWin == null) {
            popupWin = new Dialog_OpenLogin(context, R.layout.dialog_openlogin);
        }
        popupWin.mOprHandler = handler;
        return popupWin;
    }

    public Dialog_OpenLogin(Activity context, int mLayout) {
        super(context, mLayout);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // 1 = QQ, 2 = WeChat, 3 = Weibo, 4 = Apple
                int type = 0;
                if (v.getId() == R.id.layoutQQlogin) {
                    type = 1;
                } else if (v.getId() == R.id.layoutWXlogin) {
                    type = 2;
                } else if (v.getId() == R.id.layoutWBlogin) {
                    type = 3;
                } else if (v.getId() == R.id.layoutApplogin) {
                    type = 4;
                }

                // obtainMessage takes a pooled message already targeted at this handler, and
                // sendMessage queues it for the handler's thread, so the caller sees the choice
                // after onClick has returned.
                Message msg = mOprHandler.obtainMessage();
                msg.what = type;
                mOprHandler.sendMessage(msg);
                dismiss();
            }

        };

        mMenuView.findViewById(R.id.layoutQQlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWXlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWBlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutApplogin).setOnClickListener(itemsOnClick);
    }

    /**
     * popupWin is cleared after the base dismiss so getObject creates a new window next time
     * instead of returning one that is already closed.
     */
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
