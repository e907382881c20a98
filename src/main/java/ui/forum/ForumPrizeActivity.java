/*
 * Lets the user enter how many points to give, capped at a limit passed in by the caller.
 * openForumPrize starts it for a result with PrizeSum and Position extras, and initData reads them
 * into prizeSum and position. A valid entry is returned with RESULT_OK, carrying Position
 * unchanged and the typed text as SetValue.
 */
package ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

public class ForumPrizeActivity extends BaseActivity{
	Button btnClose,btnEnter;
	EditText edtContext;
	int prizeSum,position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_prize);
		initView();
		initClick();
		initData();
	}
	private void initView(){
		btnClose = (Button)findViewById(R.id.btnClose);
		btnEnter = (Button)findViewById(R.id.btnEnter);
		edtContext= (EditText)findViewById(R.id.edtContext);
	}
	private void initClick(){
		btnClose.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ForumPrizeActivity.this.finish();
    		}
    	});
		btnEnter.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			int tempPrizeSum;
    			try {
    				// Text that is not an integer, including empty input, counts as zero and is
    				// rejected below.
    				tempPrizeSum = Integer.parseInt(edtContext.getText().toString());
    			} catch (NumberFormatException e) {
    				//未输入有效数字时按零处理
    				tempPrizeSum = 0;
    			}
    			// With a limit of 50, "80" shows the limit, "abc" shows the zero message and "30"
    			// is accepted.
    			if (tempPrizeSum>prizeSum) CommFunClass.showShortToast("打赏积分不能超过:" +prizeSum);
    			else if (tempPrizeSum==0) CommFunClass.showShortToast("打赏积分不能为零");
    			else {
    				Intent intent=new Intent();
        			intent.putExtra("Position", position);
        			// The raw text is returned rather than the parsed number, so "030" comes back
        			// as "030".
        			intent.putExtra("SetValue", edtContext.getText().toString());
        			setResult(RESULT_OK,intent);
        			ForumPrizeActivity.this.finish();
				}
    		}
    	});
	}
	private void initData(){
		prizeSum = getIntent().getIntExtra("PrizeSum", 0);
		position = getIntent().getIntExtra("Position", 0);
		edtContext.setHint("最多打赏: "+prizeSum +" 积分");
	}
	
	/**
	 * The caller gets the result in onActivityResult under requestCode and can use Position to
	 * tell which item was rewarded.
	 */
	public static void openForumPrize(Activity context,int position,int PrizeSum,int requestCode) {
		Intent intent = new Intent(context, ForumPrizeActivity.class);
		intent.putExtra("PrizeSum", PrizeSum);
		intent.putExtra("Position", position);
		context.startActivityForResult(intent,requestCode);
	}
	
}
