/*
 * Shows a popup of anchor choices for one practice entry and returns the pick to a caller's
 * Handler. getObject reuses the static popupWin if one is held and stores the handler and position
 * on every call, so the latest call decides where the answer goes. A click puts the position in
 * what, an anchor code in arg1 and the localized anchor name in obj, then closes the window.
 * dismiss clears popupWin so the next getObject builds a new window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

/**
 * @类说明 练习 - 选择主播
 */

public class Dialog_Practice_Anchor extends BasePopupWindow {
    public static Dialog_Practice_Anchor popupWin = null;
    private Handler mOprHandler;
    private int mPosition;

    /**
     * position is passed back unchanged in msg.what so the caller can tell which entry the choice
     * belongs to; for example, position 3 and a tap on layoutQingganman give what 3, arg1 3.
     */
    public static Dialog_Practice_Anchor getObject(Activity context, Handler handler, int position) {
        if (popupWin == null) {
            popupWin = new Dialog_Practice_Anchor(context, R.layout.practice_setting_dialog_anchor);
        }
        popupWin.mOprHandler = handler;
        popupWin.mPosition = position;
        return popupWin;
    }

    public Dialog_Practice_Anchor(Activity context, int mLayout) {
        super(context, mLayout);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // the default woman anchor keeps type 0
                int type = 0;
                // name stays empty only for a view id outside the five rows; each listed row sets
                // it from a string resource through the view's context.
                String name = "";
                if (v.getId() == R.id.layoutDefaultman) {
                    type = 1;
                    name = v.getContext().getString(R.string.study_anchor_defaultman);
                } else if (v.getId() == R.id.layoutDefaultwoman) {
                    name = v.getContext().getString(R.string.study_anchor_defaultwoman);
                } else if (v.getId() == R.id.layoutQingganman) {
                    type = 3;
                    name = v.getContext().getString(R.string.study_anchor_qinganman);
                } else if (v.getId() == R.id.layoutQingganwoman) {
                    type = 4;
                    name = v.getContext().getString(R.string.study_anchor_qinganwoman);
                } else if (v.getId() == R.id.layoutMyself) {
                    type = 5;
                    name = v.getContext().getString(R.string.study_anchor_myself);
                }

                Message msg = mOprHandler.obtainMessage();
                // what carries mPosition rather than the anchor code, so the handler reads the
                // choice from arg1 and obj.
                msg.what = mPosition;
                msg.arg1 = type;
                msg.obj = name;
                mOprHandler.sendMessage(msg);
                dismiss();
            }

        };

        mMenuView.findViewById(R.id.layoutDefaultman).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutDefaultwoman).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutQingganman).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutQingganwoman).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutMyself).setOnClickListener(itemsOnClick);
    }

    /**
     * Clearing popupWin after the base dismiss makes the next getObject inflate a fresh layout.
     */
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
