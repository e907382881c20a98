/*
 * Lets the user compose reading text and then passes the plain text on to StudySettingActivity.
 * Pause markers such as "[1秒]" are shown in the editor as small images. Existing text is loaded
 * when a "SysID" extra is given, and a txt file can be picked and loaded. Buttons insert marker
 * spans at the cursor, and pasted plain text is appended with its markers turned into images.
 * getExpressionString and dealExpression lay ImageSpans over the marker text rather than removing
 * it, so the editor's plain string still holds the literal markers. A TextWatcher refreshes the
 * character count label on each change.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaldevel.commutils.CreateEditText;
import com.zaldevel.commutils.CreateEditText.ITextContext;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.compere.R;

import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//朗读列表的创建
public class StudyCreateActivity extends BaseActivity {
	TextView tvBack;
	TextView tvLen;
	TextView tvMenu;
	TextView tvSecondb5;
	TextView tvSecond1;
	TextView tvSecond2;
	TextView tvSecond5;
	CreateEditText edtContext;//朗读内容
	TextView tvGotostudy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.study_create);				
		//初始化页面控件
		initView();
		//根据参数，初始化内容
		initData();
		//初始化点击事件
		initClick();
	}
	
	//页面控件初始化
	private void initView(){
		tvSecondb5=(TextView) findViewById(R.id.tvSecondb5);
		tvSecond1=(TextView) findViewById(R.id.tvSecond1);
		tvSecond2=(TextView) findViewById(R.id.tvSecond2);
		tvSecond5=(TextView) findViewById(R.id.tvSecond5);
		tvLen=(TextView) findViewById(R.id.tvLen);
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvMenu=(TextView) findViewById(com.zaldevel.im.R.id.tvMenu);
		tvGotostudy=(TextView) findViewById(R.id.tvGotostudy);
		edtContext=(CreateEditText) findViewById(R.id.edtContext);
	}
	//根据参数，初始化内容
	private void initData(){
		// With no "SysID" extra, or when the record is missing or its SysID is empty, the editor
		// starts empty.
		String sysid=getIntent().getStringExtra("SysID");
		if(sysid!=null){
			XmlPracticeList xmldata = PracticelistDBUtil.getInstance(this).getid(sysid);
			if(xmldata!=null&&!CommFunClass.IsEmpty(xmldata.SysID)){
				SpannableString spannableString=getExpressionString(this,xmldata.Context);
				// The loaded text is appended after whatever the editor already holds; it does not
				// replace it.
				edtContext.getText().append(spannableString);
			}
		}
	}
	//初始化控件点击事件
	private void initClick(){
		tvBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StudyCreateActivity.this.finish();
			}	
		});
		this.tvMenu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("text/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The picked file comes back in onActivityResult under the request code
				// Private_Activity_Result_ChooseTxt.
				startActivityForResult(
						Intent.createChooser(intent,"选择txt文件"),
						Private_Activity_Result_ChooseTxt);
			}	
		});
		tvSecondb5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SpannableString spannableString=addSecond(StudyCreateActivity.this,R.drawable.insert5second,"[0.5秒]");
				// The marker goes in at the selection start, ahead of any selected text; it does
				// not replace the selection.
				int index = edtContext.getSelectionStart();
				Editable editable = edtContext.getText();
				editable.insert(index, spannableString);
			}	
		});
		tvSecond1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SpannableString spannableString=addSecond(StudyCreateActivity.this,R.drawable.insert1second,"[1秒]");
				int index = edtContext.getSelectionStart();
				Editable editable = edtContext.getText();
				editable.insert(index, spannableString);
			}	
		});
		tvSecond2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SpannableString spannableString=addSecond(StudyCreateActivity.this,R.drawable.insert2second,"[2秒]");
				int index = edtContext.getSelectionStart();
				Editable editable = edtContext.getText();
				editable.insert(index, spannableString);
			}	
		});
		tvSecond5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SpannableString spannableString=addSecond(StudyCreateActivity.this,R.drawable.insert50second,"[5秒]");
				int index = edtContext.getSelectionStart();
				Editable editable = edtContext.getText();
				editable.insert(index, spannableString);
			}	
		});
		tvGotostudy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// toString drops the image spans but keeps marker text such as "[0.5秒]", so the
				// settings screen receives the markers in plain form.
				String str=edtContext.getText().toString();
				if(CommFunClass.IsEmpty(str)){
					CommFunClass.showShortToast("朗读的台词不能为空！");
				}else{
					//打开朗读设置
					StudySettingActivity.AddStudySetting(StudyCreateActivity.this,str);
					// The editor is closed after the settings screen opens, so going back from
					// there does not return here.
					StudyCreateActivity.this.finish();
				}
			}	
		});
		//文本参数变化监听
		this.edtContext.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setLeftCount();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//监听键盘操作
		edtContext.setOnTextContext(new ITextContext(){
			@SuppressLint("NewApi")
			@Override
			public void onTextContext(int value) {
				//粘贴文本内容
				if(value==android.R.id.paste){//现在只处理文本的情况
					// 得到剪贴板管理器
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Only plain-text clips are handled. The first item is appended at the end of
					// the text, not at the cursor, after its markers are turned into images.
					if(cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){ 
						// 从数据集中获取（粘贴）第一条文本数据
						ClipData.Item item = cm.getPrimaryClip().getItemAt(0); 
						SpannableString spannableString=getExpressionString(StudyCreateActivity.this,item.getText().toString());
						edtContext.getText().append(spannableString);
					}
				}
			}
		});
	}
	//计算文本长度
	private long calculateLength(CharSequence c) {
		// ASCII codes 1 to 126 count as half a character and every other char counts as one; the
		// sum is then rounded. For example, "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which
		// rounds to 2. The marker "[1秒]" adds 2.5 to the sum.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int)c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len ++;
			}
		}
		return Math.round(len);
	}
	//设置当前的字数
	private void setLeftCount() {
		tvLen.setText(String.valueOf(getInputCount())+"字");
	}
	//获取字数
	private long getInputCount() {
		return calculateLength(edtContext.getText().toString());
	}
	//添加停顿图片
	public static SpannableString addSecond(Context context,int imgId,String spannableString) {
		// The image is 24 by 18 dp converted to pixels, the same size dealExpression uses, so
		// inserted markers and parsed markers look alike.
		int imgW=CommFunClass.dip2px(context, 24);
		int imgH=CommFunClass.dip2px(context, 18);
		Bitmap bitmap =Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), imgId),imgW,imgH, true);
		ImageSpan imageSpan = new ImageSpan(context,bitmap);
		SpannableString spannable = new SpannableString(spannableString);
		// The span covers the whole label, so one image hides the marker while its text stays in
		// the string.
		spannable.setSpan(imageSpan, 0, spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	//匹配表情方法集合
	public static SpannableString  getExpressionString(Context context,String str){
		SpannableString spannableString = new SpannableString(str);
		// The pattern matches "[" followed by one or more non-"]" chars and then "]", such as
		// "[2秒]" or "[abc]". Labels other than the four pause values are skipped later in
		// dealExpression.
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);//表情[*]
		try {
			// If dealExpression throws, the error is logged and the string comes back with
			// whatever spans were set before the failure.
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}
	//匹配表情方法集合
	public static void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Each call sets at most one span and then recurses from that span's end before breaking
		// out, so every stack frame handles one recognised marker. Matches that start before start
		// are skipped, and unknown labels continue to the next match within the same frame. Trace
		// for "a[1秒]b[2秒]" (length 10): the first call spans 1..5, then recurses with start 5.
		// That call skips the match at 1 and spans 6..10; since end equals the length, it does not
		// recurse. Recursion depth grows with the number of markers.
		while (matcher.find()) {
			String emojiString = matcher.group();
			if(matcher.start() < start){
				continue;
			}
			String value = emojiString.substring(1,emojiString.length()-1);
			if(TextUtils.isEmpty(value)){
				continue;
			}
			// A resId of 0 means the label is none of the four pause values, so the match is left
			// as plain text.
			int resId=0;
			if(value.equals("0.5秒")){
				resId=R.drawable.insert5second;
			}else if(value.equals("1秒")){
				resId=R.drawable.insert1second;
			}else if(value.equals("2秒")){
				resId=R.drawable.insert2second;
			}else if(value.equals("5秒")){
				resId=R.drawable.insert50second;
			}
			if(resId==0){
				continue;
			}
			
			int imgW=CommFunClass.dip2px(context, 24);
			int imgH=CommFunClass.dip2px(context, 18);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmap =Bitmap.createScaledBitmap(bitmap,imgW,imgH, true);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			int end=matcher.start()+emojiString.length();
			// EXCLUSIVE_EXCLUSIVE keeps text typed directly before or after a marker out of
			// the span.
			spannableString.setSpan(imageSpan, matcher.start(), end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Recursion happens only when text remains after this marker; a marker at the very end
			// ends the chain.
			if (end < spannableString.length()) {
				dealExpression(context,spannableString, patten, end);
			}
			break;
		}
	}
	
	//Activity返回参数处理--------------------------------------------------------------------------------
	//选择txt文章--------------------------------------------------------------------------
	public static final int Private_Activity_Result_ChooseTxt = 20001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Other results, whatever their request code, never
		// reach super.
		if (resultCode == RESULT_OK) {
	        try {
	        	if (requestCode == Private_Activity_Result_ChooseTxt) {
		        	// The returned Uri is resolved to a file path, and the file's text replaces
		        	// the whole editor content. setText is given the plain string, so markers in
		        	// the file stay as text and do not become images.
		        	String muiscPath=FileUtils.getPath(this, data.getData());
		        	// A read failure, or any other exception, is swallowed and leaves the editor
		        	// unchanged.
		        	try {
		    			String txt =FileUtils.readTextFile(new File(muiscPath));
		    			this.edtContext.setText(txt);
		    		} catch (IOException e) {
		    		}
		        } else {
		           super.onActivityResult(requestCode, resultCode, data);
		        }
	        } catch (Exception e) {
			}
	    }  
	}    
}
