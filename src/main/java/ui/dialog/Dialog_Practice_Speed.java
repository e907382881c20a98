/*
 * Shows a seek bar for choosing reading speed, mirrors the bar's value in a text label, and
 * returns the value to a caller's Handler when layoutCancel is tapped. getObject reuses the static
 * popupWin. The speed argument only sets the bar when a new window is built, while the handler is
 * replaced on every call. dismiss clears popupWin, so the next getObject starts from the speed
 * passed at that time.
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

import ui.practice.PracticeSettingActivity;

/**
 * @类说明 选择朗读速度
 */

public class Dialog_Practice_Speed extends BasePopupWindow {
    public static Dialog_Practice_Speed popupWin = null;
    private Handler mSpeedHandler;

    /**
     * If a window is already held, its bar keeps the position the user left it at and the speed
     * passed here is ignored.
     */
    public static Dialog_Practice_Speed getObject(Activity context, Handler handler, int speed) {
        if (popupWin == null) {
            popupWin = new Dialog_Practice_Speed(context, R.layout.practice_setting_dialog_speed, speed);
        }
        popupWin.mSpeedHandler = handler;
        return popupWin;
    }

    public Dialog_Practice_Speed(Activity context, int mLayout, int speed) {
        super(context, mLayout);
        final SeekBar sbSpeed = mMenuView.findViewById(R.id.sbSpeed);
        final TextView tvSpeed = mMenuView.findViewById(R.id.tvSpeed);

        // The label is set by hand because this setProgress runs before the listener is attached,
        // so onProgressChanged does not fire for the starting value.
        sbSpeed.setProgress(speed);
        tvSpeed.setText(speed + "");
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int p, boolean arg2) {
                // This fires for both drags and programmatic changes and keeps the label equal to
                // the bar; dragging to 40, for example, shows 40.
                tvSpeed.setText(p + "");
            }
        });

        // This id comes from the views library's R class, not the app's; whatever its name,
        // tapping this row sends the current progress and closes the window.
        LinearLayout layoutCancel = mMenuView.findViewById(com.zaldevel.views.R.id.layoutCancel);
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = mSpeedHandler.obtainMessage();
                // Private_Activity_Result_Speed tags this as a speed result; arg1 is the seek bar
                // progress, within the bar's configured range.
                msg.what = PracticeSettingActivity.Private_Activity_Result_Speed;
                msg.arg1 = sbSpeed.getProgress();
                mSpeedHandler.sendMessage(msg);
                dismiss();
            }

        });

    }

    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }

}
