/*
 * Shows one forum post with its voice recording, prize points, likes and paged comments, and lets
 * the viewer like it, comment on it and award prize points to comments. onCreate binds the views
 * and listeners and builds the handlers. initData then reads the post from the local
 * ForumDetailDBUtil cache: a cached post is drawn at once and fetched again a second later, and an
 * uncached one is fetched straight away. Each network method runs a blocking POST on a new thread
 * and sends a state code and the response text in a Message to its handler, whose callback parses
 * the XML and updates the views. The fields dataList, CommentID and SumPrize are shared by the
 * comment loader, the comment form and the prize flow.
 */
package ui.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.GlobalApp;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.AudioPlayClickListener;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.views.MyGridView;
import com.zaldevel.views.MyListView;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumCommAdapter;
import data.adapter.ForumFristPraiseAdapter;
import data.database.ForumDetailDBUtil;
import data.database.LibrarylistDBUtil;
import data.entity.XmlForumComm;
import data.entity.XmlForumList;
import com.zaldevel.xmlparser.XmlFriendList;
import data.entity.XmlLibraryList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumShowActivity extends BaseActivity {
	/**
	 * Request code passed to ForumPrizeActivity and matched in onActivityResult, so the prize
	 * result can be told apart from other results this activity receives.
	 */
	public static final int Private_Activity_Result_Prize = 99908;
	BaseAppConfig appcon;
	String forumID = "";
	/**
	 * Paging cursor holding the SysID of the last comment loaded. "0" means no page has arrived
	 * yet, so the next reply replaces the list and the adapter, and the comment form builds the
	 * adapter itself.
	 */
	String CommentID = "0";
	TextView tvBack,tvShare,tvFriendName,tvCreateTime,
			tvTimeLen,tvContext,tvTitle,tvPrize,tvPraise,
			tvCommNum,tvShowNoData,tvLibrary,tvShow;
	ImageView ivVipFlag,ivVolume,ivPraise;
	LinearLayout layoutVolume,layoutPraise,btnPraise;
	RoundImageView rivHeadIcon;
	Button btnSave;
	EditText edtContext;
	MyListView lvDatalist;
	MyGridView  mgvPraise;
	PullToRefreshScrollView prsDataList;
	ForumCommAdapter forumcommAdapter;
	
	/**
	 * Prize points still left to award. initXmlData sets it only when the viewer created the post
	 * and the post carries prize points, and saveprizehandler lowers it after each award. For any
	 * other viewer it stays 0.
	 */
	int SumPrize = 0;
	/**
	 * The post being shown. It is replaced by the cache read in initData and by each server reply,
	 * and its string fields are compared with equals, so they must not be null.
	 */
	XmlForumList xmlData = new XmlForumList();
	HttpHandler getForumDetailhandler = null,
				setPraisehandler = null,
				getPraisehandler= null,
				getFristPriasehandler = null,
				getForumCommhandler = null;
	
	/**
	 * Comments behind forumcommAdapter. The first page replaces the list, later pages are
	 * appended, and the prize flow uses positions in it.
	 */
	List<XmlForumComm> dataList = new ArrayList<XmlForumComm>();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forum_showforum);
        appcon = BaseApplication.getInstance().GetBaseAppConfig();
        // initView must run first, because initClick and the handlers use the view fields it
        // fills.
        initView();
        initClick();
        // initData starts requests whose replies go to the handlers made in initHandler.
    	initHandler();
        initData();
    }
	
	 /**
     * hidden input keyboard
     */
	private void hideKeyboard() {
		// Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. A focused view is
		// needed because hideSoftInputFromWindow takes that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null){
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onPause() {
		// Tags ivVolume with "closeMuisc" and clicks it from code, so the click listener attached
		// in initXmlData runs on pause. Any exception is swallowed, so super.onPause is always
		// reached.
		try{
			ivVolume.setTag("closeMuisc");
        	ivVolume.performClick();
		}catch(Exception ex){
		}
		super.onPause();
	}
	/**
	 * Every cast must match the widget type declared in forum_showforum, or a ClassCastException
	 * stops onCreate.
	 */
	private void initView(){
		tvBack = (TextView)this.findViewById(R.id.tvBack);
		tvShare = (TextView)this.findViewById(R.id.tvShare);
		tvFriendName = (TextView)this.findViewById(R.id.tvFriendName);
		tvCreateTime = (TextView)this.findViewById(R.id.tvCreateTime); 
		tvContext = (TextView)this.findViewById(R.id.tvContext);
		tvTitle = (TextView)this.findViewById(R.id.tvTitle); 
		tvTimeLen = (TextView)this.findViewById(R.id.tvTimeLen);
		tvPrize = (TextView)this.findViewById(R.id.tvPrize);
		tvPraise = (TextView)this.findViewById(R.id.tvPraise);
		tvCommNum = (TextView)this.findViewById(R.id.tvCommNum);
		tvShowNoData = (TextView)this.findViewById(R.id.tvShowNoData);
		tvLibrary = (TextView)this.findViewById(R.id.tvLibrary);
		tvShow = (TextView)this.findViewById(R.id.tvShow);
		
		mgvPraise = (MyGridView)this.findViewById(R.id.mgvPraise);
		lvDatalist = (MyListView)this.findViewById(R.id.lvDatalist);	
		
		rivHeadIcon = (RoundImageView)this.findViewById(R.id.rivHeadIcon); 
		
		ivVipFlag = (ImageView)this.findViewById(R.id.ivVipFlag);
		ivVolume = (ImageView)this.findViewById(R.id.ivVolume);	
		ivPraise = (ImageView)this.findViewById(R.id.ivPraise);	
		
		layoutVolume = (LinearLayout)this.findViewById(R.id.layoutVolume);
		layoutPraise = (LinearLayout)this.findViewById(R.id.layoutPraise);
		btnPraise = (LinearLayout)this.findViewById(R.id.btnPraise);
		
		
		btnSave = (Button)this.findViewById(R.id.btnSave);
		edtContext = (EditText)this.findViewById(R.id.edtContext);
		prsDataList = (PullToRefreshScrollView)this.findViewById(R.id.prsDataList); 
	}
	private void initClick(){
		tvBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shares a title made of the app name plus a fixed suffix, a link from App_ForumUrl with
		// forumID filled in, and the fixed App_ShareImageUrl image.
		tvShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GlobalApp globalApp = GlobalApp.getGlobalApp();
				String strImg = AppConstants.App_ShareImageUrl;
				String title = getString(com.zaldevel.utils.R.string.app_name)
						+ "【听听我的声音】";
				String childURL = String.format(AppConstants.App_ForumUrl,forumID);
				String fromString = getString(R.string.str_appforum);
				globalApp.setOneKeyShare(title, fromString,
						childURL, strImg);
			}
		});
		
		// Toggles the library text between GONE and VISIBLE and swaps tvShow's label and left icon
		// to match. initXmlData always starts it collapsed.
		tvShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(tvLibrary.getVisibility() == View.GONE){
					tvLibrary.setVisibility(View.VISIBLE);
					tvShow.setText("隐藏");
					Drawable img = getResources().getDrawable(R.mipmap.icon_close);
					tvShow.setCompoundDrawablesWithIntrinsicBounds(img,null,null,null);
				}else{
					tvLibrary.setVisibility(View.GONE);
					tvShow.setText("全文");
					Drawable img = getResources().getDrawable(R.mipmap.icon_show);
					tvShow.setCompoundDrawablesWithIntrinsicBounds(img,null,null,null);
				}
			}
		});
		
		// Each tap sends one like request, and the server's "add" or "del" reply sets the icon in
		// setPraisehandler.
		btnPraise.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setForumPraise();
			}
		});
		// Shows the comment locally at once, then stores the request in the BootAppCacheDBUtil
		// table and asks GlobalApp to process that cache, so the comment appears without waiting
		// for the server. Blank text only shows a toast.
		btnSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(CommFunClass.IsEmpty(edtContext.getText().toString())){
					CommFunClass.showLongToast("请填写评论内容");
					return;
				}
				XmlForumComm item = new XmlForumComm();
				// The local item has no server id, so it keeps SysID "0" until the list is
				// reloaded.
				item.SysID = "0";
				item.ForumID = forumID;
				item.MContext = edtContext.getText().toString();
				item.CreateID = appcon.getSysID();
				item.Creater = appcon.getUserName();
				item.CreateTime = CommFunClass.getDateFarmat(new Date(),"yyyy-MM-dd HH:mm:ss");
				item.UserRank = appcon.getUserRank();
				item.Sex = appcon.getSex();
				item.PrizeSum = "0";
				item.Remark = "";
				try {
					lvDatalist.setVisibility(View.VISIBLE);
					tvShowNoData.setVisibility(View.GONE);
					// While CommentID is "0" no page has loaded and forumcommAdapter may still be
					// null, so the item is appended and a new adapter is built. After a page has
					// loaded, the item is inserted at index 0, above the loaded comments, and the
					// existing adapter is refreshed.
					if(CommentID.equals("0")){
						dataList.add(item);
						forumcommAdapter = new ForumCommAdapter(ForumShowActivity.this, 
	        					dataList,SumPrize,appcon.getSysID(),prizehandler);
						lvDatalist.setAdapter(forumcommAdapter);
					}else{
						dataList.add(0,item);
						forumcommAdapter.notifyDataSetChanged();
					}
					
					BootAppCacheDBUtil db = BootAppCacheDBUtil.getInstance(getBaseContext());
                    String url = AppConstants.App_AppOprUrl + "Putong/AddComment/";
                    String mContext = CommFunClass.getHttpRequestXML(item,
                    														"SysID,UserRank,Sex,PrizeSum,Remark");
		            // The request body and its URL are stored, then GlobalApp is asked to send
		            // what is cached. When delivery happens is decided by those two classes.
		            db.insertXmlData(mContext,url,null,null,false);
		            GlobalApp.getGlobalApp().toRequestBootCache();					

				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
				// The field is cleared and the keyboard hidden even when building the request
				// threw UnsupportedEncodingException.
				edtContext.setText("");
				hideKeyboard();
			}
		});
		// Only pulling up does anything: it loads the page after CommentID. The pull indicator is
		// ended by ListViewRefresh from getForumCommhandler.
		prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getForumCommList();
			}
		});
	}
	private void initData(){	
		// Set by openShow. Every request for the post and its comments is keyed on it.
		forumID = this.getIntent().getStringExtra("forumID");
		
		ForumDetailDBUtil db = ForumDetailDBUtil.getInstance(this);
		xmlData = db.get(forumID);
		// An empty ForumID in the cached record means the post is not cached, so it is fetched
		// now. Otherwise the cached copy is drawn and updateServerForumDetail fetches a fresh one
		// after 1000 ms.
		if(CommFunClass.IsEmpty(xmlData.ForumID)){
			getServerForumDetail();
		}else{
			initXmlData();
			Handler handler = new Handler();
			handler.postDelayed(updateServerForumDetail, 1000);
		}		
		// The comments are requested alongside the post detail, so their reply may arrive before
		// initXmlData has set SumPrize.
		getForumCommList();
	}
	private void initHandler(){	
    	// Given to ForumCommAdapter. msg.what carries a comment position, and ForumPrizeActivity
    	// is opened with that position and the remaining SumPrize. Its result comes back through
    	// onActivityResult to savePrizeSum.
    	prizehandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);		
				ForumPrizeActivity.openForumPrize(ForumShowActivity.this, msg.what,
						SumPrize, Private_Activity_Result_Prize);
			}
		};
    	// Reached only from savePrizeSum after the server returned "true". what is the comment
    	// position and obj is the awarded points as a string, which must parse as an int. Example:
    	// with SumPrize 50, an award of "20" leaves 30 and the label shows 30; a later award of 30
    	// leaves 0 and hides the label.
    	saveprizehandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);		
				hiddenProgress();
				int position = msg.what;
				int tmpPrize = Integer.parseInt(msg.obj.toString());
				//扣减悬赏积分
				SumPrize = SumPrize - tmpPrize;
				if(SumPrize == 0){
					tvPrize.setText("");
					tvPrize.setVisibility(View.GONE);
				}else{
					tvPrize.setText("悬赏积分："+SumPrize);
					tvPrize.setVisibility(View.VISIBLE);
				}
				dataList.get(position).PrizeSum = tmpPrize + "";
				forumcommAdapter.setPrizeValue(SumPrize);
				forumcommAdapter.notifyDataSetChanged();
			}
		};
    	// Parses the reply as a list of posts and uses the first one. A first ForumID of "noData"
    	// leaves the screen as it is. Otherwise the post is written to the cache, made the current
    	// xmlData and redrawn. A parse failure or an empty list is caught and logged.
    	getForumDetailhandler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{					
					XmlForumList model = new XmlForumList();
					List<?> xmllist = XmlUtils.streamText2ModelList(new ByteArrayInputStream(response.toString().getBytes()), 
							model);
					if(xmllist != null && !((XmlForumList)xmllist.get(0)).ForumID.equals("noData")){
						ForumDetailDBUtil db = ForumDetailDBUtil.getInstance(getBaseContext());
						db.update((XmlForumList)xmllist.get(0));
						xmlData = (XmlForumList)xmllist.get(0);
						initXmlData();
					}					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			@Override
			public void mHandlerFair(boolean b) {
			}
		});
    	// "false" shows a failure toast. "add" means the post is now liked: the filled icon is set
    	// and the like is recorded locally. "del" reverses both. Any other value changes nothing.
    	setPraisehandler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{					
					XmlGetReturn model = new XmlGetReturn();
			    	XmlUtils.streamText2Model(new ByteArrayInputStream(response.toString().getBytes()), 
						model);
			    	if(model.Return.equals("false")){
			    		CommFunClass.showLongToast("赞操作失败");
			    	}else if(model.Return.equals("add")){
			    		ivPraise.setImageResource(R.mipmap.btn_praise_new);
			    		ForumDetailDBUtil db = ForumDetailDBUtil.getInstance(getBaseContext());
			    		db.addForumPraise(xmlData.ForumID);
			    	}else if(model.Return.equals("del")){
			    		ivPraise.setImageResource(R.mipmap.btn_praise);
			    		ForumDetailDBUtil db = ForumDetailDBUtil.getInstance(getBaseContext());
			    		db.delForumPraise(xmlData.ForumID);
			    	}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			@Override
			public void mHandlerFair(boolean b) {
			}
		});
    	// Only "false" shows the unliked icon; every other Return value shows the liked one.
    	getPraisehandler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{					
					XmlGetReturn model = new XmlGetReturn();
					XmlUtils.streamText2Model(new ByteArrayInputStream(response.toString().getBytes()), 
							model);
			    	if(model.Return.equals("false")){
			    		ivPraise.setImageResource(R.mipmap.btn_praise);
			    	}else{
			    		ivPraise.setImageResource(R.mipmap.btn_praise_new);
			    	}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			@Override
			public void mHandlerFair(boolean b) {
			}
		});
    	// Fills the grid of first likers unless the first entry's FriendID is the "noData" marker,
    	// in which case the grid is left as it is.
    	getFristPriasehandler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{					
					XmlFriendList model = new XmlFriendList();
					List<?> xmllist = XmlUtils.streamText2ModelList(new ByteArrayInputStream(response.toString().getBytes()), 
							model);
					if(xmllist != null){
						if(!((XmlFriendList)xmllist.get(0)).FriendID.equals("noData")){
							ForumFristPraiseAdapter adapterData = new ForumFristPraiseAdapter(ForumShowActivity.this, xmllist);
							mgvPraise.setAdapter(adapterData);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
			@Override
			public void mHandlerFair(boolean b) {
			}
		});
    	// On the first page (CommentID "0") the parsed list becomes dataList behind a new adapter.
    	// Later pages are appended. Either way CommentID moves to the last item's SysID, so if a
    	// page ends with SysID 57, the next pull sends CommentID 57.
    	getForumCommhandler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{				
					XmlForumComm model = new XmlForumComm();
					List<?> xmllist = XmlUtils.streamText2ModelList(new ByteArrayInputStream(response.toString().getBytes()), 
							model);
					if(xmllist != null){
						if(!((XmlForumComm)xmllist.get(0)).SysID.equals("noData")){
							if(CommentID.equals("0")){
								dataList = (List<XmlForumComm>)xmllist;
								forumcommAdapter = new ForumCommAdapter(ForumShowActivity.this, 
				        					dataList,SumPrize,appcon.getSysID(),prizehandler);
								lvDatalist.setAdapter(forumcommAdapter);
								CommentID = ((XmlForumComm)xmllist.get(xmllist.size() - 1)).SysID;
							}else{
								if(xmllist.size() > 0){
									for(int k = 0;k < xmllist.size();k++){
										dataList.add((XmlForumComm)xmllist.get(k));
									}
									forumcommAdapter.notifyDataSetChanged();
									CommentID = ((XmlForumComm)xmllist.get(xmllist.size() - 1)).SysID;
									// Posted so it runs after the new rows are laid out. It
									// scrolls by the current scrollY plus 100 dp, bringing the
									// appended comments into view.
									prsDataList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        	prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY() + CommFunClass.dip2px(ForumShowActivity.this, 100));
                                        }
                                    });
								}
							}							
						}
					}					
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Runs after success and after failure alike, so the pull-up indicator always
				// ends.
				new ListViewRefresh().execute();
			}			
			@Override
			public void mHandlerFair(boolean b) {
				new ListViewRefresh().execute();
			}
		});
       
	}
	public void initXmlData(){
		// SumPrize is set only for the post's creator when PrizeSum is not "0", so only the
		// creator's adapter gets prize points to award.
		if(!xmlData.PrizeSum.equals("0") && appcon.getSysID().equals(xmlData.CreateID)){
			SumPrize = Integer.parseInt(xmlData.PrizeSum);
			// The comments may have come first, their adapter built while SumPrize was still 0.
			if(forumcommAdapter != null){
				forumcommAdapter.setPrizeValue(SumPrize);
				forumcommAdapter.notifyDataSetChanged();
			}
		}		
		OssHelper.getUserHeadIconRead(rivHeadIcon, xmlData.HeadImgUrl, xmlData.CreateID, xmlData.Sex);
		// A UserRank of "1" hides the VIP flag; any other value shows it.
		if(xmlData.UserRank.equals("1")){
			ivVipFlag.setVisibility(View.GONE);
		}else{
			ivVipFlag.setVisibility(View.VISIBLE);
		}
		tvFriendName.setText(xmlData.Creater);
		// Parsed with the same pattern the comment form uses to write CreateTime, then shown
		// through getTimestampString.
		Date date = CommFunClass.StringFormatDate(xmlData.CreateTime,"yyyy-MM-dd HH:mm:ss");
		tvCreateTime.setText(CommFunClass.getTimestampString(date));
		
		if(CommFunClass.IsEmpty(xmlData.MContext)){
			tvContext.setVisibility(View.GONE);
		}else{	
			tvContext.setVisibility(View.VISIBLE);
			tvContext.setText(xmlData.MContext);	
		}
		
		tvTitle.setText(xmlData.SoundTitle); 
		tvTimeLen.setText(xmlData.SoundTime + "秒");
		if(xmlData.PrizeSum.equals("0")){
			tvPrize.setText("");
			tvPrize.setVisibility(View.GONE);
		}else{	
			tvPrize.setText("悬赏积分："+xmlData.PrizeSum);
			tvPrize.setVisibility(View.VISIBLE);
		}

		// The recording is kept as SoundFile.mp3 under the Record folder of SDcardCommDir. If that
		// file exists, the play listener is attached at once. Otherwise it is downloaded to the
		// same path and the listener is attached when the download handler gets its message; until
		// then ivVolume shows the f0 icon and has no listener.
		final String recordPath = BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Record", 
												xmlData.SoundFile + ".mp3");
		File fileRecord = new File(recordPath);
		if(fileRecord.exists()){
			ivVolume.setImageResource(com.zaldevel.views.R.drawable.chatfrom_voice_playing);			
			AudioPlayClickListener audioplay = new AudioPlayClickListener(ivVolume, ForumShowActivity.this, recordPath);
			ivVolume.setOnClickListener(audioplay);
			layoutVolume.setOnClickListener(audioplay);
		}else{
			final Handler hander = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);		
					try{
						ivVolume.setImageResource(com.zaldevel.views.R.drawable.chatfrom_voice_playing);			
						AudioPlayClickListener audioplay = new AudioPlayClickListener(ivVolume, ForumShowActivity.this, recordPath);
						ivVolume.setOnClickListener(audioplay);
						layoutVolume.setOnClickListener(audioplay);
					}catch(Exception ex){	
					}
				}
			};
			// The remote key puts ShowCreate and a dash before the file name, while the local file
			// name has only SoundFile.
			String KeyID = AppConstants.App_HomePage + "incUpload/Zhuchi/Record/" 
										+ xmlData.ShowCreate + "-" + xmlData.SoundFile + ".mp3";
			ivVolume.setImageResource(com.zaldevel.utils.R.drawable.chatfrom_voice_playing_f0);
			OssHelper.forumMp3(KeyID, recordPath, hander);
		}
		
		// A PraiseNum of "0" hides the likes row and skips the first-likers request.
		if(xmlData.PraiseNum.equals("0")){
			layoutPraise.setVisibility(View.GONE);
		}else{
			layoutPraise.setVisibility(View.VISIBLE);
			tvPraise.setText(xmlData.PraiseNum);
			getFristPraisList();
		}
		tvCommNum.setText("评论 "+xmlData.CommNum+" 次");
		// The comment form makes the list visible again when it adds a comment.
		if(xmlData.CommNum.equals("0")){
			lvDatalist.setVisibility(View.GONE);
			tvShowNoData.setVisibility(View.VISIBLE);
		}else{
			lvDatalist.setVisibility(View.VISIBLE);
			tvShowNoData.setVisibility(View.GONE);
		}		
		// A SoundID of "0" means no library text, so both views are hidden. Otherwise the text is
		// taken from the LibrarylistDBUtil cache, or fetched when the cache is empty.
		if(xmlData.SoundID.equals("0")){
			tvLibrary.setVisibility(View.GONE);
			tvShow.setVisibility(View.GONE);
		}else{
			tvLibrary.setVisibility(View.GONE);
			tvShow.setVisibility(View.VISIBLE);
			LibrarylistDBUtil db = LibrarylistDBUtil.getInstance(getBaseContext());
			String context = db.getContext(xmlData.SoundID);
			if(CommFunClass.IsEmpty(context)){
				initLibraryContext(xmlData.SoundID);
			}else{
				tvLibrary.setText(context);
			}
		}
		// Runs on every draw, so a cached post asks for its like state twice: once for the cached
		// copy and again after the refresh.
		getForumPraise();
	}	
	/**
	 * The handler is local to this call. Each returned item has "$" replaced by CRLF before it is
	 * cached, so cached text is already converted, and each item overwrites tvLibrary, so the last
	 * one stays on screen.
	 */
	private void initLibraryContext(final String LibrarySysID) {	
		final HttpHandler handler = new HttpHandler(new HandlerCallback() {			
			@Override
			public void mHandlerSuccess(Object response, int i) {
				try{				
					XmlLibraryList model = new XmlLibraryList();
					List<?> xmllist = XmlUtils.streamText2ModelList(new ByteArrayInputStream(response.toString().getBytes()), 
							model);
					if(xmllist != null){
						for(int k = 0;k < xmllist.size();k++){
							XmlLibraryList item = (XmlLibraryList)xmllist.get(k);						
							item.Context = item.Context.replace("$", "\r\n");
							LibrarylistDBUtil db = LibrarylistDBUtil.getInstance(getBaseContext());													
							db.update(item);
							tvLibrary.setText(item.Context);
						}						
					}					
				}catch(Exception ex){
					ex.printStackTrace();
				}				
			}			
			@Override
			public void mHandlerFair(boolean b) {
			}
		});		
    	// Like the other request threads, it reports state 1 with the body on HTTP 200, -4 on any
    	// other status, -1 when the cached network state is off and -3 on an exception, then hands
    	// the state and response to its handler.
    	new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("SysID",LibrarySysID);
						String url = AppConstants.App_AppOprUrl 
									+ "Putong/getLibraryContext/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						// Reading the response waits at most 5000 ms; after that the exception
						// path reports state -3.
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				
				Message message = handler.obtainMessage();
				message.what = state;
				message.obj = response;
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Posted 1000 ms after a cached post has been drawn, so the cached copy shows first and is
	 * then replaced by the server's.
	 */
	Runnable updateServerForumDetail = new Runnable(){
	    public void run() {
	    	getServerForumDetail();
	    }
	};	
	/**
	 * Sends forumID, and the reply goes to getForumDetailhandler.
	 */
	private void getServerForumDetail(){
		new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("ForumID",forumID);
						String url = AppConstants.App_AppOprUrl 
									+ "Putong/getForumInfo/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				
				Message message = getForumDetailhandler.obtainMessage();
				message.what = state;
				message.obj = response;
				getForumDetailhandler.sendMessage(message);
			}
		}.start();
	}
	//赞、取消赞
	private void setForumPraise(){
		// Sends the post and user ids. setPraisehandler's "add" or "del" reply says whether the
		// like was added or removed.
		new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("ForumID",xmlData.ForumID);	
						xm.put("UserID",appcon.getSysID());
						String url = AppConstants.App_AppOprUrl 
									+ "Putong/ForumPraise/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				
				Message message = setPraisehandler.obtainMessage();
				message.what = state;
				message.obj = response;
				setPraisehandler.sendMessage(message);
			}
		}.start();
	}
	//判断是否赞过
	private void getForumPraise(){
		// Asks whether the current user has liked the post, and sets the like icon through
		// getPraisehandler.
		new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("ForumID",xmlData.ForumID);	
						xm.put("UserID",appcon.getSysID());
						String url = AppConstants.App_AppOprUrl 
									+ "Putong/getForumPraise/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				
				Message message = getPraisehandler.obtainMessage();
				message.what = state;
				message.obj = response;
				getPraisehandler.sendMessage(message);
			}
		}.start();
	}
	//取最前的赞
	private void getFristPraisList(){
		// Requests the first users who liked the post, for the grid filled by
		// getFristPriasehandler.
		new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("ForumID",xmlData.ForumID);	
						String url = AppConstants.App_AppOprUrl 
									+ "Putong/getForumFristPraise/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				
				Message message = getFristPriasehandler.obtainMessage();
				message.what = state;
				message.obj = response;
				getFristPriasehandler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Reads CommentID when the thread runs, so "0" fetches the first page and any other value
	 * fetches the comments after that id.
	 */
	private void getForumCommList(){
		new Thread(){
			public void run(){
				String response = null;
				int state = 0;
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();	
						xm.put("ForumID",forumID);					
						xm.put("CommentID",CommentID.toString());						
						String url = AppConstants.App_AppOprUrl 
										+ "Putong/getForumCommList/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);					
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							response = CommFunClass.getUTF8String(is);
							state = 1;
						}else{
							state = -4;
						}						
					}else{
						state = -1;
					}			
				}catch(Exception ex){
					ex.printStackTrace();
					state = -3;
				}
				Message message = getForumCommhandler.obtainMessage();
				message.what = state;
				message.obj = response;
				getForumCommhandler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * 任务管理 赏赐 
	 */
	Handler saveprizehandler = null;
	//悬赏积分打开
	Handler prizehandler = null;
	/**
	 * Reads the comment's SysID and CreateID from dataList by position on the background thread.
	 * Only a "true" reply reaches saveprizehandler; no network, a non-200 status, any other reply
	 * or an exception updates nothing.
	 */
	private void savePrizeSum(final int position,final String prizeValue){
		new Thread(){
			public void run(){
				try{
					if(NetworkUtils.getCacheNetState()){
						Map<String,String> xm = new HashMap<String,String>();
						String commID = dataList.get(position).SysID;	
						String prizeNum = prizeValue;
						String userID = dataList.get(position).CreateID;
						xm.put("ForumID",xmlData.ForumID);
						xm.put("CommID",commID);
						xm.put("PrizeNum",prizeNum);
						xm.put("CreateID",userID);
						String url = AppConstants.App_AppOprUrl 
								+ "Putong/savePrizeSum/" + CommFunClass.getHttpRequestXML(xm);
						URL uri = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();			
						if(code == 200){
							InputStream is = conn.getInputStream();    	
							String response = CommFunClass.getUTF8String(is);
							XmlGetReturn item = new XmlGetReturn();
							XmlUtils.streamText2Model(new ByteArrayInputStream(response.toString().getBytes()), 
									item);
							if(item.Return.equals("true")){
								Message message = saveprizehandler.obtainMessage();						
								message.what = position;
								message.obj = prizeValue;
								saveprizehandler.sendMessage(message);
							}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled. The prize result must carry "Position", which
		// defaults to 0, and "SetValue"; exceptions here are swallowed.
		if (resultCode == RESULT_OK) {
			try{
				switch (requestCode) {
					case Private_Activity_Result_Prize:
						savePrizeSum(data.getIntExtra("Position",0),data.getStringExtra("SetValue"));								
						break;
					default:
						super.onActivityResult(requestCode, resultCode, data);
						break;
				}
			}catch(Exception ex){
			}
		}	
	}
	/**
	 * Entry point that puts the post id into the "forumID" extra read by initData.
	 */
	public static void openShow(Activity activity, String forumID){
		Intent intent = new Intent(activity, ForumShowActivity.class);
		intent.putExtra("forumID", forumID);
		activity.startActivity(intent);
	}
	/**
	 * Has an empty background step, so its only effect is onPostExecute ending the pull-to-refresh
	 * indicator on the main thread once the current handler callback has returned.
	 */
	private class ListViewRefresh extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {	        
	        return null;
	    }
	    @Override
		protected void onPostExecute(Void result) {  
	    	prsDataList.onRefreshComplete();
	    }	    
	}
}
