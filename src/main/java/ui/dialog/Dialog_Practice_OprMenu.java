/*
 * Shows a three-action menu for one finished practice item and reports the chosen action to a
 * caller's Handler. getObject reuses the static popupWin and refreshes the handler and position on
 * each call. A click sends the position as what and the action code as arg1, then closes the
 * window. dismiss clears popupWin, so a later getObject builds a new window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

/**
 * @类说明 已完成练习 - 操作菜单
 */

public class Dialog_Practice_OprMenu extends BasePopupWindow {
    public static Dialog_Practice_OprMenu popupWin = null;
    private Handler mOprHandler;
    private int mPosition;

    public static Dialog_Practice_OprMenu getObject(Activity context, Handler handler, int position) {
        if (popupWin == null) {
            popupWin = new Dialog_Practice_OprMenu(context, R.layout.practice_main_dialog_oprmenu);
        }
        popupWin.mOprHandler = handler;
        popupWin.mPosition = position;
        return popupWin;
    }

    public Dialog_Practice_OprMenu(Activity context, int mLayout) {
        super(context, mLayout);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // 0 remains only when the clicked view is none of the three rows; each row that
                // gets this listener sets a nonzero code.
                int type = 0;
                if (v.getId() == R.id.layoutRead) {
                    type = 1;
                } else if (v.getId() == R.id.layoutCopy) {
                    type = 2;
                } else if (v.getId() == R.id.layoutDelete) {
                    type = 3;
                }

                Message msg = mOprHandler.obtainMessage();
                // With position 5 and a tap on layoutDelete, the handler receives what 5 and arg1
                // 3.
                msg.what = mPosition;
                msg.arg1 = type;
                mOprHandler.sendMessage(msg);
                dismiss();
            }

        };

        mMenuView.findViewById(R.id.layoutRead).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutCopy).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutDelete).setOnClickListener(itemsOnClick);
    }

    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
