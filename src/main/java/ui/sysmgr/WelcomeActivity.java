/*
 * Shows a splash screen for a configured number of seconds, then sets RESULT_OK and finishes.
 * initWelcome reads the welcome config, shows the cached image or starts a download thread, and
 * starts a one-second timer. Background threads post to handlers created on the main thread: the
 * timer posts remaining seconds for the label, and the download posts the bitmap, which is shown
 * and saved to imagePath so later launches read it from disk. Two more threads fetch values from
 * the server's Main/getGuolv/ and Main/getWelcome/ endpoints and store them with SaveGuolv and
 * SaveWelcome.
 */
package ui.sysmgr;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity
{
    /**
     * runCloseTime counts timer ticks; CloseTime stays 3 when the config is empty or fails before
     * its third part is parsed.
     */
    int runCloseTime = 0;
    int CloseTime = 3;
 	Timer runTimer = new Timer();
 	Handler closehandler = null;
 	Handler getimagehandler=null;
    Handler runTimerHandler = null;

 	LinearLayout layoutAd;
    ImageView ivWelcome;
    TextView tvWelcometime;

    String imageUrl;
    String imageDir;
    String imagePath;

    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// 初始化
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sysmgr_welcome);

        layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
        ivWelcome = (ImageView) findViewById(R.id.ivWelcome);
        
        tvWelcometime = (TextView) findViewById(R.id.tvWelcometime);
        
    	closehandler = new Handler();
    	
    	// Created on the main thread in onCreate, so the timer thread's messages update the label
    	// there; msg.what carries the remaining seconds.
    	runTimerHandler = new Handler()
    	{
    		public void handleMessage(Message msg)
            {
    			tvWelcometime.setText(String.valueOf(msg.what) + "秒");
            }
    	};
    	
    	getimagehandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			// what is 1 only when getWelcomeImage got HTTP 200 and decoded the stream; 0 means
    			// no network, an error or another status, and nothing is shown or saved.
    			if (msg.what == 1)
    			{
        			Bitmap bm = (Bitmap)msg.obj;
        			ivWelcome.setImageBitmap(bm);
        			BitmapUtil.saveBitmap(bm, imagePath);
    			}
    		}
    	};

    	initWelcome();
    }
    
    private void initWelcome()
    {
    	try{
	    	try{
	    	String strWeclome = BaseApplication.getInstance().GetBaseAppConfig().getWelcome();
	    	if (!CommFunClass.IsEmpty(strWeclome))
	    	{
	    	  // The config value is "url,fileName,seconds"; with fewer than three parts or a
	    	  // non-numeric third part the inner catch below skips only the image; the countdown
	    	  // timer and both config refreshes still run.
	    	  String[] slValue = strWeclome.split(",");
	    	  // Parsed first, so a malformed count aborts before imageUrl or imagePath are set.
	    	  CloseTime = Integer.parseInt(slValue[2]);
	    	  imageUrl = slValue[0];
	    	  imageDir = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
	    	  imagePath = imageDir + slValue[1];
	    	  // The file name comes from config and may contain ".." segments; only a path that
	    	  // resolves under imageDir is read or downloaded. With dir /a/ImageHead/ and name
	    	  // ../b.png, the target /a/b.png fails the check and no image is shown.
	    	  if (isInsideDir(imageDir, imagePath))
	    	  {
		    	  File f = new File(imagePath);
		    	  if (!f.exists())
		    	  {
		    		  getWelcomeImage();
		    	  }
		    	  else
		    	  {
			    	  BitmapFactory.Options options = new BitmapFactory.Options();
			    	  // Decodes the cached file at half width and height, a quarter of the pixels;
			    	  // the freshly downloaded bitmap is shown at full size.
			    	  options.inSampleSize = 2;
			    	  Bitmap bm = BitmapFactory.decodeFile(imagePath,options);
			    	  ivWelcome.setImageBitmap(bm);
		    	  }
	    	  }
	    	}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	
	      	// First tick after 1 ms, then every 1000 ms on the Timer's own thread. With CloseTime
	      	// 3: tick 1 shows "2秒", tick 2 shows "1秒", tick 3 finishes. A CloseTime of 0 or less
	      	// finishes on the first tick.
	      	runTimer.schedule(runTimerTask, 1, 1000);
	        
	      	// Both refreshes run even when the image part failed.
	      	getAppGuolv();
	      	getAppWelcome();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
     * Canonical paths resolve "." and ".." before comparing. Appending the separator stops a
     * sibling like /a/ImageHead2 from matching base /a/ImageHead. An IOException lands in
     * initWelcome's inner catch and skips the image.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException
    {
    	String base = new File(dir).getCanonicalPath();
    	String target = new File(path).getCanonicalPath();
    	return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Consumes every key-up, including Back, whose default Activity handling runs on key up, so
     * keys can't leave the splash early.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	return true;
    }
    
    @Override
	protected void onDestroy()
    {    	
    	super.onDestroy();
    	// Stops further ticks, so finish and label updates aren't triggered after destruction.
    	runTimerTask.cancel();
    }
    
	private TimerTask runTimerTask = new TimerTask()
	{
		@SuppressLint("HandlerLeak")
		public void run()
		{
			runCloseTime += 1;
			if (runCloseTime >= CloseTime)
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				int showTime = CloseTime - runCloseTime;
				runTimerHandler.sendEmptyMessage(showTime);
			}
		}
	};
	
	/**
	 * POSTs with no body and a 5-second read timeout; on HTTP 200 the UTF-8 body is parsed as XML
	 * into XmlGetReturn and its Return field is stored. Offline, it does nothing; errors are only
	 * printed.
	 */
	private void getAppGuolv()
    {
        new Thread()
        {
            public void run()
            {
            	try
            	{
    	        	if (NetworkUtils.getCacheNetState())
    	    		{
	                	String urlstr = BaseConstants.App_AppItfUrl + "Main/getGuolv/";
	                    URL url = new URL(urlstr);
	                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                    conn.setRequestMethod("POST");
	                    conn.setReadTimeout(5000);
	                    int code = conn.getResponseCode();
	                    
	                    if (code == HttpURLConnection.HTTP_OK)
	                    {
	                        InputStream inputStream = conn.getInputStream();
	                        String inputStr = CommFunClass.getUTF8String(inputStream);
	                        XmlGetReturn returnXML = new XmlGetReturn();
	                        // getBytes uses the platform default charset, which is UTF-8 on
	                        // Android, so the bytes match the decoded text.
	                        ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
	    		    	    XmlUtils.streamText2Model(is, returnXML);
	    		    	    if (returnXML != null)
		                    {
	    		    	    	BaseApplication.getInstance().SaveGuolv(returnXML.Return);
		                    }
	                    }
    	    		}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
        }.start();
    }
	
	/**
	 * Same flow as getAppGuolv against a different endpoint, storing the result with SaveWelcome.
	 */
	private void getAppWelcome()
    {
        new Thread()
        {
            public void run()
            {
            	try
            	{
    	        	if (NetworkUtils.getCacheNetState())
    	    		{
	                	String urlstr = BaseConstants.App_AppItfUrl + "Main/getWelcome/";
	                    URL url = new URL(urlstr);
	                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                    conn.setRequestMethod("POST");
	                    conn.setReadTimeout(5000);
	                    int code = conn.getResponseCode();
	                    if (code == HttpURLConnection.HTTP_OK)
	                    {
	                        InputStream inputStream = conn.getInputStream();
	                        String inputStr = CommFunClass.getUTF8String(inputStream);
	                        XmlGetReturn returnXML = new XmlGetReturn();
	                        ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
	    		    	    XmlUtils.streamText2Model(is, returnXML);
	    		    	    if (returnXML != null)
		                    {
	    		    	    	BaseApplication.getInstance().SaveWelcome(returnXML.Return);
		                    }
	                    }
    	    		}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
        }.start();
    }

	
	/**
	 * GETs imageUrl with a 5-second connect timeout and no read timeout. It hands the outcome to
	 * getimagehandler instead of touching views from this thread.
	 */
	private void getWelcomeImage()
   {
        new Thread()
        {
            public void run()
            {
            	int iReturnCode = 0;
            	Bitmap bitmap = null;
                try
                {
    	        	if (NetworkUtils.getCacheNetState())
    	    		{
	                	URL HttpUrl = new URL(imageUrl);
	                	HttpURLConnection conn = (HttpURLConnection) HttpUrl.openConnection();
	                	conn.setConnectTimeout(5 * 1000);
	                	conn.setRequestMethod("GET");
	                	int code = conn.getResponseCode();
	                	if (code == HttpURLConnection.HTTP_OK)
	                	{    
	                    	InputStream inputStream = conn.getInputStream();
	                    	bitmap = BitmapFactory.decodeStream( inputStream);
	                    	iReturnCode = 1;
	                	}
    	    		}
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                //发消息      
                Message httpMessage =   getimagehandler.obtainMessage();     
                httpMessage.what = iReturnCode; 
                httpMessage.obj = bitmap;
                getimagehandler.sendMessage(httpMessage);
            }
        }.start();
    }

}
