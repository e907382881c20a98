/*
 * Shows an editable title filled with the given text and returns the edited value to a caller's
 * Handler when layoutCancel is tapped. getObject reuses the static popupWin, so the title argument
 * only fills the field when a new window is built. The handler is replaced on every call. dismiss
 * clears popupWin before the next build.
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

/**
 * @类说明 练习标题设置
 */

public class Dialog_Practice_Title extends BasePopupWindow {
    public static Dialog_Practice_Title popupWin = null;
    private Handler mTitleHandler;

    public static Dialog_Practice_Title getObject(Activity context, Handler handler, String title) {
        if (popupWin == null) {
            popupWin = new Dialog_Practice_Title(context, R.layout.practice_setting_dialog_title, title);
        }
        popupWin.mTitleHandler = handler;
        return popupWin;
    }

    public Dialog_Practice_Title(Activity context, int mLayout, String title) {
        super(context, mLayout);
        final EditText edtTitle = mMenuView.findViewById(R.id.edtTitle);
        edtTitle.setText(title);
        LinearLayout layoutCancel = mMenuView.findViewById(com.zaldevel.views.R.id.layoutCancel);
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String value = edtTitle.getText().toString();
                // An empty value shows a long toast and leaves the window open, so no message is
                // sent until the field has text.
                if (CommFunClass.IsEmpty(value)) {
                    CommFunClass.showLongToast("标题不能为空!");
                } else {
                    Message msg = mTitleHandler.obtainMessage();
                    // Only obj is set and what is left unset, so the handler reads the title from
                    // obj.
                    msg.obj = value;
                    mTitleHandler.sendMessage(msg);
                    dismiss();
                }
            }

        });

    }

    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
