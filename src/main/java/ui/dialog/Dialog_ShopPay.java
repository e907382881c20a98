/*
 * Shows two payment choices and reports the pick to a caller's Handler as an empty message whose
 * what is 2 for layoutZfb and 3 for layoutWx. getObject reuses the static popupWin and swaps in
 * the latest handler. dismiss clears popupWin, so the next call builds a new window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.compere.R;

/**
 * @类说明 商城 - 支付选择
 */

public class Dialog_ShopPay extends BasePopupWindow {
    public static Dialog_ShopPay popupWin = null;
    private Handler mOprPayHandler;

    public static Dialog_ShopPay getObject(Activity context, Handler handler) {
        if (popupWin == null) {
            popupWin = new Dialog_ShopPay(context, R.layout.dialog_shoppay);
        }
        popupWin.mOprPayHandler = handler;
        return popupWin;
    }

    public Dialog_ShopPay(Activity context, int mLayout) {
        super(context, mLayout);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // Any other view id sends nothing, but the window still closes below; only these
                // two rows get this listener.
                if (v.getId() == R.id.layoutZfb) {
                    mOprPayHandler.sendEmptyMessage(2);
                } else if (v.getId() == R.id.layoutWx) {
                    mOprPayHandler.sendEmptyMessage(3);
                }
                dismiss();
            }
        };

        LinearLayout layoutZfb = mMenuView.findViewById(R.id.layoutZfb);
        LinearLayout layoutWx = mMenuView.findViewById(R.id.layoutWx);
        layoutZfb.setOnClickListener(itemsOnClick);
        layoutWx.setOnClickListener(itemsOnClick);
    }

    /**
     * Clearing popupWin after the base dismiss makes the next getObject inflate a fresh layout.
     */
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
