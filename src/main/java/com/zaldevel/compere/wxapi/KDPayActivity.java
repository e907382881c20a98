/*
 * Runs a fixed-price delivery-fee payment screen that can pay through either WeChat Pay or Alipay.
 * Each button click starts a background thread that fetches signed order data from the pay server.
 * Results come back to the UI thread through a Handler. For WeChat, the JSON reply is turned into
 * a PayReq and handed to the WeChat SDK. For Alipay, the XML reply goes to AlipayUtils together
 * with setZfbpayHandler. A message with what == 1 on that handler then posts the payment record
 * back to the server. The fields PayType, ReateID, Price and OrderNo are shared by the click
 * handlers and the worker threads, so the Alipay button must run before setZfbPayAll reads
 * OrderNo.
 */
package com.zaldevel.compere.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KDPayActivity extends BaseActivity {
	
	private TextView tvBack;
	private Button btnLogin,btnZfbPay, btnWxPay; 
	
	TextView tvPrice;
	
	/**
	 * Price holds the amount in cents as a string and feeds the label, both server requests and
	 * the Alipay amount. OrderNo stays null until the Alipay button is pressed, and setZfbPayAll
	 * reads it later from another thread.
	 */
	String PayType, ReateID, Title, Price, OrderNo;
	
	/**
	 * These handlers are created on the UI thread in onCreate, so the worker threads post results
	 * back to it through them. They must exist before any button can start a request.
	 */
	HttpHandler getWxpayhandler = null;
	HttpHandler getZfbpayHandler = null;
	/**
	 * AlipayUtils receives this handler. A message whose what is 1 is the only thing that triggers
	 * setZfbPayAll, and every other what value is ignored.
	 */
	Handler setZfbpayHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdpay); 
		
		getIntent().getData();

		// PayType "0", ReateID "0" and the title are sent as query or XML parameters. The title is
		// the only value that gets URL-encoded.
		PayType = "0"; ReateID = "0"; Title="付款快递费用"; //支付方式、关联ID、支付描述
		Price = "1000";
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		
		tvPrice = (TextView) findViewById(R.id.tvPrice);
        // The label uses integer division on the cent amount. With Price "1000" it shows 1000 /
        // 100 = 10, so the text reads "￥10元".
        tvPrice.setText("￥"+Integer.parseInt(Price)/100 +"元");
        
        //===========微信支付返回信息=========//
        getWxpayhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object jsonStr, int type) {
                JSONObject json;
                
                try {
                	// Each getString call below throws if its key is absent from the reply. In
                	// that case the catch only prints the stack trace and the WeChat app is never
                	// opened.
                	json = new JSONObject(jsonStr.toString());
                	
                    PayReq request = new PayReq();
                    request.appId = json.getString("appid");
                    request.partnerId = json.getString("partnerid");
                    request.prepayId = json.getString("prepayid");
                    request.nonceStr = json.getString("noncestr");
                    request.timeStamp = json.getString("timestamp");
                    request.packageValue = json.getString("package");
                    request.sign = json.getString("sign");
                    request.extData = "app data";
                    IWXAPI api = WXAPIFactory.createWXAPI(KDPayActivity.this, AppConstants.App_WxAppID);
                    // registerApp runs before sendReq, so the SDK knows the app ID when the pay
                    // request is dispatched to the WeChat client.
                    api.registerApp(AppConstants.App_WxAppID);
                    api.sendReq(request);
                    
                } catch (Exception e) {  
                    e.printStackTrace();  
                } 
            }

            @Override
            public void mHandlerFair(boolean isDetailFair) {
            }
        });
        
        //===========支付宝支付返回信息=========//
        getZfbpayHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object xml, int type) {
            	try { 
                    // The string is converted back to bytes so XmlUtils can read it as a stream
                    // and fill the XmlGetReturn model. Parse errors are only printed.
                    String strXml=xml.toString();
            		XmlGetReturn xmlGetReturn = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(strXml.getBytes()), xmlGetReturn);
                 }catch (Exception e) {  
                     e.printStackTrace();  
                 }
            }

            @Override 
            public void mHandlerFair(boolean isDetailFair) {
            }
        });
        
        //===========提交支付宝支付详情表=========//
        setZfbpayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what == 1 starts the server-side record. Any other code that AlipayUtils may
                // send causes nothing to happen here.
                if(msg.what==1){
                	setZfbPayAll(); 
                }
            }
        };
        
        btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // The button only shows a toast telling the user to reopen the app after paying.
	            // It starts no request.
	            CommFunClass.showLongToast("付款结束，重新打开APP，就可以使用了。"); 
			}
		});
		
        btnZfbPay = (Button) findViewById(R.id.btnZfbPay);
        btnZfbPay.setOnClickListener(new View.OnClickListener() {      
            @Override          
            public void onClick(View v) {   
            	BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
            	// The order number combines the user's system ID, "_zfb_" and the click time in
            	// milliseconds. For example, ID 42 at 1234567 ms gives "42_zfb_1234567". Repeated
            	// clicks therefore produce distinct numbers.
            	OrderNo = appConfig.getSysID()+"_zfb_"+(new Date()).getTime();
            	
            	XmlPayInfo xmlGetPay = new XmlPayInfo();
            	
            	xmlGetPay.payName="快递费支付"; 
            	xmlGetPay.payRemark= "Android支付快递费"; 
            	xmlGetPay.orderNo = OrderNo;
            	// Converts cents to a two-decimal yuan string: 1000 / 100.00 = 10.0, which is
            	// formatted as "10.00".
            	xmlGetPay.payRMB = new DecimalFormat("0.00").format(Float.parseFloat(Price)/100.00);
            	
            	getzfbPayInfo(xmlGetPay);
            }
             
        });
        
        btnWxPay = (Button) findViewById(R.id.btnWxPay);
        btnWxPay.setOnClickListener(new View.OnClickListener() {      
            @Override          
            public void onClick(View v) {   
            	getwxPayInfo();
            }
        });
        
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	// The button becomes visible 12000 ms after the screen is created. The Runnable is
            	// posted to the main thread's Handler.
            	btnLogin.setVisibility(View.VISIBLE);
            }
        }, 12000);
        
	}
	
	//获取微信支付信息
    private void getwxPayInfo() { 
        // Network I/O runs on a new thread because it must not block the UI thread. The outcome
        // always comes back as one message to getWxpayhandler.
        new Thread() {  
            public void run() {
                String retData=null;  
                int no = -1;
                try {   
                    if (NetworkUtils.getCacheNetState()) {  
                    	BaseApplication baseApp = BaseApplication.getInstance();
                        // payid is always "1" and mobile is always "A". Member number, type,
                        // relation ID and price are inserted unencoded into the query string.
                        BaseAppConfig baseAppConfig = baseApp.GetBaseAppConfig();
                    	
                    	// payid 固定为 "1"
                    	String urlMapInfo = String.format(AppConstants.App_AppPayUrl+"Pay/getWxPayAll.html&payid=%s&paytype=%s&memberno=%s&reateid=%s&mobile=A&title=%s&price=%s", "1", PayType,baseAppConfig.getSysID(),ReateID,URLEncoder.encode(Title, "UTF-8"),Price);
                    	
                        URL uri = new URL(urlMapInfo);
                        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                        conn.setRequestMethod("POST");            
                        conn.setReadTimeout(5000);
                        
                        // Status codes: 1 means HTTP 200 with the body in retData, -4 means a
                        // non-200 reply, -1 means no network per the cached state, and -3 means
                        // any exception. In the failure cases retData stays null.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
                            InputStream in = conn.getInputStream();
                            retData = CommFunClass.getUTF8String(in);
                            no = 1;
                        }else{
                        	no = -4;
                        }
                    }else{
                    	no=-1;
                    }
                } catch (Exception e) {  
                    no = -3;
                    e.printStackTrace();  
                } 
 
                // The message is sent even on failure, so the handler always receives exactly one
                // result per click, carrying the code and the possibly null body.
                Message msg = getWxpayhandler.obtainMessage();
                msg.what=no;   
                msg.obj = retData;
                getWxpayhandler.sendMessage(msg);                
            }             
        }.start();
    }
	
	private void getzfbPayInfo(final XmlPayInfo xmlGetPay) {
        // Unlike the WeChat flow, this thread sends no message to a handler. On no network, a
        // non-200 reply or an exception, it ends without any visible result, and outer exceptions
        // are dropped silently.
        new Thread() {  
            public void run() {
                String retData=null;  
                try {   
                    if (NetworkUtils.getCacheNetState()) {  
                    	
                        // The order data is serialized by getHttpRequestXML and appended to the
                        // URL path after "Pay/zfbPayInfo/".
                        Map<String,String> objParam=new HashMap<String,String>();
                        objParam.put("OrderNo", xmlGetPay.orderNo);
                        objParam.put("Subject", xmlGetPay.payName); 
                        objParam.put("Body", xmlGetPay.payRemark); 
                        objParam.put("Price", xmlGetPay.payRMB);
                        
                        String mapUrl = AppConstants.App_AppPayUrl + 
		                "Pay/zfbPayInfo/"+CommFunClass.getHttpRequestXML(objParam);

                        URL uri = new URL(mapUrl);
                        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                        conn.setRequestMethod("POST");            
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
                            InputStream in = conn.getInputStream();
                            retData = CommFunClass.getUTF8String(in);
                            try { 
                                XmlZfbPay xmlGetData = new XmlZfbPay(); 
                                // The server's XML is parsed into XmlZfbPay. Both that model and
                                // the original order info are then given to AlipayUtils.
                                XmlUtils.streamText2Model(new ByteArrayInputStream(retData.getBytes()), xmlGetData);
                                 
                                // This is called from the worker thread. setZfbpayHandler lets
                                // AlipayUtils report back so that setZfbPayAll can record the
                                // payment.
                                AlipayUtils.alipay(KDPayActivity.this, setZfbpayHandler, xmlGetData, xmlGetPay);
                                
                               }catch (Exception e) {  
                                   e.printStackTrace();  
                                }
                        }
                    }
                } catch (Exception e) {  
                } 

            }             
        }.start();
    }
	
	/**
	 * Records a finished Alipay payment on the server. It sends the same status codes as
	 * getwxPayInfo, but to getZfbpayHandler.
	 */
	private void setZfbPayAll() { 
        new Thread() {  
            public void run() {
                String retData=null;  
                int no = -1;
                try {   
                    if (NetworkUtils.getCacheNetState()) {  
                    	BaseApplication baseApp = BaseApplication.getInstance();
                        BaseAppConfig baseAppConfig = baseApp.GetBaseAppConfig();
                        
                        Map<String,String> objParam=new HashMap<String,String>();
                        objParam.put("UserID",baseAppConfig.getSysID());
                        // PayID is fixed at "1", which matches the payid sent in the WeChat
                        // request. OrderNo must be the value set by the Alipay click so that the
                        // record refers to the same order.
                        objParam.put("PayID", "1"); 
                        objParam.put("PayType", PayType); 
                        objParam.put("Price", Price);
                        objParam.put("ReateID", ReateID); 
                        objParam.put("OrderNo", OrderNo); 
                        
                        String mapUrl = AppConstants.App_AppPayUrl+ "Pay/setZfbPayAll/"+
                        				CommFunClass.getHttpRequestXML(objParam);
                        
                        URL uri = new URL(mapUrl);
                        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                        conn.setRequestMethod("POST");            
                        conn.setReadTimeout(5000);
                        
                        // Status codes: 1 means HTTP 200 with the body, -4 means a non-200 reply,
                        // -1 means no network, and -3 means an exception.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
                            InputStream in = conn.getInputStream();
                            retData = CommFunClass.getUTF8String(in);
                            no = 1;
                        }else{
                        	no = -4;
                        }
                    }else{
                    	no=-1;
                    }
                } catch (Exception e) {  
                    no = -3;
                    e.printStackTrace();  
                } 
 
                // The reply goes to getZfbpayHandler, whose success callback parses it as
                // XmlGetReturn.
                Message msg = getZfbpayHandler.obtainMessage();
                msg.what=no;   
                msg.obj = retData;
                getZfbpayHandler.sendMessage(msg);                
            }             
        }.start();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key. Every other key returns false without
		// calling the superclass.
		if(keyCode == KeyEvent. KEYCODE_BACK){
		   finish();
	       return true;
		}else {
		   return false;
		 }
	}

}
