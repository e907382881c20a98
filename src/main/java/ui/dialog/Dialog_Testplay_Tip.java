/*
 * Shows a short message and an icon in its own activity and closes itself three seconds later.
 * openTips packs the icon resource and the text into the intent extras, and onCreate reads them
 * back under the same keys.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.compere.R;

//(1)智能点读界面->显示提示信息类
public class Dialog_Testplay_Tip extends Activity {
    //(1)定义对象实例
    public static Dialog_Testplay_Tip popupTips = null;
    TextView tvTips;
    ImageView ivFlag;

    //(2)界面初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_dialog_success);
        //(2.1)定位控件实例
        tvTips = (TextView) findViewById(R.id.tvTips);
        ivFlag = (ImageView) findViewById(R.id.ivFlag);

        //(2.1)获取传来的标记图标
        int flagid = getIntent().getIntExtra("FlagID", R.drawable.image_success);
        ivFlag.setImageResource(flagid);

        //(2.2)获取传来的提示信息显示
        String tips = getIntent().getStringExtra("Tips");
        tvTips.setText(tips);

        //(2.3)延时3秒关闭界面
        new Handler().postDelayed(closeform, 3000);
    }

    //(3)3秒钟后执行的界面关闭任务
    Runnable closeform = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    //(4)提供外界调用的类方法
    public static void openTips(Activity pContext, int pFlagID, String pTips) {
        // The extra keys here must match the ones onCreate reads.
        Intent intent = new Intent(pContext, Dialog_Testplay_Tip.class);
        intent.putExtra("FlagID", pFlagID);
        intent.putExtra("Tips", pTips);
        pContext.startActivity(intent);
    }
}
