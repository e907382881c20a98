/*
 * Shows two read-type options and reports which one was tapped to a caller's Handler. Both
 * listeners send the same what tag, differ only in arg1, and then close the window. getObject
 * reuses the static popupWin and swaps in the latest handler. dismiss clears popupWin, so the next
 * getObject inflates a new window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

import ui.practice.PracticeSettingActivity;

/**
 * @类说明 选择朗读类型
 */

public class Dialog_Practice_Type extends BasePopupWindow {
    public static Dialog_Practice_Type popupWin = null;
    private Handler mTypeHandler;

    /**
     * Nothing here depends on caller input except the handler, so a reused window shows the same
     * two options as a new one.
     */
    public static Dialog_Practice_Type getObject(Activity context, Handler handler) {
        if (popupWin == null) {
            popupWin = new Dialog_Practice_Type(context, R.layout.practice_setting_dialog_type);
        }
        popupWin.mTypeHandler = handler;
        return popupWin;
    }

    public Dialog_Practice_Type(Activity context, int mLayout) {
        super(context, mLayout);
        final TextView tvStype = mMenuView.findViewById(R.id.tvStype);
        final TextView tvMtype = mMenuView.findViewById(R.id.tvMtype);

        tvStype.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = mTypeHandler.obtainMessage();
                // Private_Activity_Result_Type tags a read-type result; arg1 is 1 for tvStype and 2
                // for tvMtype.
                msg.what = PracticeSettingActivity.Private_Activity_Result_Type;
                msg.arg1 = 1;
                mTypeHandler.sendMessage(msg);
                dismiss();
            }
        });

        tvMtype.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = mTypeHandler.obtainMessage();
                msg.what = PracticeSettingActivity.Private_Activity_Result_Type;
                // This uses the same tag as tvStype's listener, so the handler tells the two apart
                // only by arg1.
                msg.arg1 = 2;
                mTypeHandler.sendMessage(msg);
                dismiss();
            }
        });
    }

    /**
     * Clearing popupWin after the base dismiss stops getObject from handing back a closed window.
     */
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
