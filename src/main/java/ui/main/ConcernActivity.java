/*
 * Shows the user's follow details. On creation it wires click handlers and starts a background
 * POST whose XML reply fills in the member number and the public-account code. The worker thread
 * only packs a result code and the raw reply text into a Message for concernhandler. The handler
 * callback then parses the XML and updates the text views. The three text views also act as copy
 * buttons: a tap puts text on the system clipboard and confirms it with a toast.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

/**
 * 关注界面
 */
public class ConcernActivity extends BaseActivity {
	
	Button btnClose; // 关闭
	Button btnZhuan; // 怎么赚积分
	/**
	 * Shows the public-account name that tapping it copies.
	 */
	TextView tvGzhName; // 微信公众号名称
	TextView tvMemberNo; // 会员编号
	TextView tvWorkUnit; // 公众号码
	
	/**
	 * Assigned in getConcern before the worker thread starts, so the thread always finds it set
	 * when it obtains its Message.
	 */
	HttpHandler concernhandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_concern);
		// Views must be looked up before initClick attaches listeners to them and before the reply
		// handler writes into them.
		initView();
		initClick();
		getConcern();
	}
	
	private void initView(){
		btnClose=(Button) findViewById(R.id.btnClose);
		btnZhuan=(Button) findViewById(R.id.btnZhuan);
		tvGzhName=(TextView) findViewById(R.id.tvGzhName);
		tvMemberNo=(TextView) findViewById(R.id.tvMemberNo);
		tvWorkUnit=(TextView) findViewById(R.id.tvWorkUnit);
	}
	
	
	private void initClick(){
		// 关闭
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConcernActivity.this.finish();
			}
		});
		
		// 怎么赚
		btnZhuan.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal "3" fills the format slot of App_ShownewsUrl to choose the page the
				// web activity opens.
				String surl = String.format(BaseConstants.App_ShownewsUrl, "3"); 
				WeburlActivity.openUrl(ConcernActivity.this, surl, "怎么赚积分");
			}
		});
		
		// 公众号名称复制
		tvGzhName.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				 ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				 cm.setText("示例公众号");
				 CommFunClass.showShortToast("公众号名称已经拷贝，请在微信里搜索粘贴，搜索关注公众号");
			}
		});
		
		// 会员编号复制
		tvMemberNo.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever the view shows at tap time, so before the reply arrives this is
				// the layout's initial text.
				cm.setText(tvMemberNo.getText().toString());
				CommFunClass.showShortToast("会员编号已经拷贝");
			}
			
		});
		
		// 公众号码复制
		tvWorkUnit.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(tvWorkUnit.getText().toString());
				CommFunClass.showShortToast("公众号码已经拷贝");
			}
		});
	}
	
	// 得到用户关注信息
	private void getConcern() {
		// handler回调处理
		concernhandler=new HttpHandler(new HandlerCallback() {
			@SuppressLint("HandlerLeak")
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGetReturn returnXML = new XmlGetReturn();
					// A null obj makes toString throw, and the catch below swallows it, leaving
					// both views unchanged.
					ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes()); 
					XmlUtils.streamText2Model(is, returnXML);
					if (returnXML != null){
						// The member number comes from the locally stored SysID, not from the
						// reply; only tvWorkUnit takes the parsed Return field.
						tvMemberNo.setText(BaseApplication.getInstance().GetBaseAppConfig().getSysID());
						tvWorkUnit.setText(returnXML.Return);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void mHandlerFair(boolean ifHideProgress) { }
		});
	
		// 根据用户信息得到关注
		new Thread() {
			public void run() {
				int iReturnCode = -1;
				String inputStr = null;
				try {
					// When this reports no network, no request is sent and the code stays -1 with
					// a null body.
					if (NetworkUtils.getCacheNetState()) {
						BaseAppConfig appCon=BaseApplication.getInstance().GetBaseAppConfig();
						// 1:参数处理
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appCon.getSysID());
						
						// 2:URL
						String urlstr = BaseConstants.App_AppItfUrl + "Main/getConcern/" + CommFunClass.getHttpRequestXML(mapPost);
		
						// 3:连接、读取信息
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						// Only status 200 counts: its body is read as UTF-8 and the code is set to
						// 1. Any other status gives -4, and any exception, including the 5-second
						// read timeout, gives -3.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else {
							iReturnCode = -4;
						}
					} else {
						iReturnCode = -1;
					}
				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}
				
				// 4:消息信息完成
				Message httpMessage = concernhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				concernhandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
