/*
 * Shows another member's profile screen. It first fills the views from the locally stored friend
 * record and then starts background threads that fetch the full profile, fetch the member's forum
 * list and log a profile visit; follow and unfollow requests start later, from button taps. Each
 * request thread builds a URL from a base address, a path and a parameter map, sends it, and posts
 * a result code and the response text to its own HttpHandler in a Message, whose callback parses
 * the XML and updates the views. friendXML is the shared state: setFriendInfo renders it, the
 * full-info callback replaces it, and the follow callbacks rewrite its IfFriend field.
 */
package ui.sysmgr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.baseclass.BasePopupWindow_Report;
import com.zaldevel.baseclass.SystemStatusManager;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.database.FriendListDBUtil;
import com.zaldevel.share.ShareUtil;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyListView;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ForumListAdapter;
import data.entity.XmlForumList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.WeburlActivity;

/**
 * 显示好友个人资料
 */
public class ShowFriendActivity extends BaseImageActivity {

    /**
     * Id of the member being shown, read from the "FriendID" intent extra. It is the key for the
     * local lookup and the target id in every request this screen sends.
     */
    private String FriendID;
    private String ShareImageUrl = "";
    /**
     * Record rendered by setFriendInfo. It is whatever the local friend table returns for
     * FriendID, possibly null, until a full-info response with a real FriendID replaces it.
     */
    private XmlFriendList friendXML;
    /**
     * The four handlers are created in initHandler and receive the Messages that the request
     * threads send, so initHandler must run before any request method starts.
     */
    private HttpHandler FriendAllInfohandler = null;
    private HttpHandler addFriendhandler = null;
    private HttpHandler delFriendhandler = null;
    private HttpHandler getForumListhandler = null;
    /**
     * Config read once when the activity is constructed and used by the share listener; the
     * request threads fetch the config again each time they run.
     */
    BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();


    TextView tvBack;// 返回按钮
    TextView tvShare;// 分享
    ScrollView scrollView;

    TextView tvShowNoData;// 无数据提示

    TextView tvFriendName;// 昵称
    TextView tvAge;// 年龄
    TextView tvFriendID;// 编号
    TextView tvCityName;// 城市
    TextView tvSignature;// 个性签名
    TextView tvIntegral;// 积分
    TextView tvFans;// 粉丝
    TextView tvFriend;// 关注
    // 头像
    RoundImageView rivHeadIcon;
    ImageView ivHeadFlag;
    ImageView ivHeadPB;

    // 显示列表
    MyListView lvDatalist;

    LinearLayout layoutlist;

    ImageTextButton BtnChatMsg; // 聊天

    ImageTextButton BtnAddFriend; // 关注
    ImageTextButton BtnReport; // 举报

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        setTranslucentStatus();
        setContentView(R.layout.sysmgr_showfriend);
        // Read before every init step, because initData, the click listeners and addLookme all use
        // FriendID.
        FriendID = getIntent().getStringExtra("FriendID");
        initView();
        initClick();
        // Must come before initData: getFriendAllInfo and getMyForumList start threads that call
        // obtainMessage on these handlers.
        initHandler();
        initData();
        addLookme();
    }


    /**
     * 设置状态栏透明
     */
    @SuppressLint("InlinedApi")
    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS is only available from KitKat (API 19), so older devices skip
        // the window flag and only the tint manager below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }

        // The tint manager is set up on every API level, after the flag so the translucent window
        // is already in place; resource 0 is passed as the tint.
        SystemStatusManager tintManager = new SystemStatusManager(this);
        //激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏 
        tintManager.setStatusBarTintResource(0);
    }

    /**
     * Binds every view field; it must run before initClick attaches listeners and before
     * setFriendInfo writes into these views.
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvShare = (TextView) findViewById(R.id.tvShare);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tvShowNoData = (TextView) findViewById(R.id.tvShowNoData);

        tvFriendName = (TextView) findViewById(R.id.tvFriendName);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvFriendID = (TextView) findViewById(R.id.tvFriendID);
        tvCityName = (TextView) findViewById(R.id.tvCityName);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        tvFans = (TextView) findViewById(R.id.tvFans);
        tvFriend = (TextView) findViewById(R.id.tvFriend);

        rivHeadIcon = (RoundImageView) findViewById(R.id.rivHeadIcon);
        ivHeadFlag = (ImageView) findViewById(R.id.ivHeadFlag);
        ivHeadPB = (ImageView) findViewById(R.id.ivHeadPB);

        lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
        layoutlist = (LinearLayout) findViewById(R.id.layoutlist);

        BtnChatMsg = (ImageTextButton) findViewById(R.id.BtnChatMsg);
        BtnAddFriend = (ImageTextButton) findViewById(R.id.BtnAddFriend);
        BtnReport = (ImageTextButton) findViewById(R.id.BtnReport);


    }

    private void initData() {
        // 数据库获取基本资料
        friendXML = FriendListDBUtil.getInstance(this).getLocalFriendName(FriendID);
        // Renders the cached record at once so the screen is filled before the network answer;
        // getFriendAllInfo then refreshes it in the background.
        setFriendInfo();
        getFriendAllInfo();
        // 主持数据列表
        getMyForumList();
    }

    /**
     * 设置好友资料
     */
    private void setFriendInfo() {
        // Without a record, or with an empty FriendID, nothing is written and the views keep their
        // layout defaults.
        if (friendXML != null && !CommFunClass.IsEmpty(friendXML.FriendID)) {
            tvFriendName.setText(friendXML.FriendName);
            if (!CommFunClass.IsEmpty(friendXML.Birthday)) {
                // Age is derived from the birthday and shown with a "岁" suffix; an empty birthday
                // shows "0岁".
                tvAge.setText(new StringBuilder().append(CommFunClass.getAge(friendXML.Birthday)).append("岁").toString());
            } else {
                tvAge.setText("0岁");
            }
            if (!CommFunClass.IsEmpty(friendXML.Sex)) {
                // Exactly "男" selects the male background; any other non-empty value selects the
                // female one, and an empty Sex leaves the background unchanged.
                if (friendXML.Sex.equals("男")) {
                    tvAge.setBackgroundResource(R.drawable.bg_gender_man_userspace);
                } else {
                    tvAge.setBackgroundResource(R.drawable.bg_gender_woman_userspace);
                }
            }
            // The id line always shows the record's FriendID, which the guard above ensures is
            // non-empty.
            tvFriendID.setText("会员号:" + friendXML.FriendID);

            if (!CommFunClass.IsEmpty(friendXML.CityID)) {
                // City name comes from the local city table by CityID; an empty CityID leaves the
                // city text unchanged.
                tvCityName.setText(CitysDBUtil.getInstance(this).getCityName(friendXML.CityID));
            }

            // Loads the head image from HeadImgUrl, with the FriendID also passed to the helper.
            OssHelper.setSigleImage(rivHeadIcon, friendXML.FriendID, friendXML.HeadImgUrl);

            if (CommFunClass.IsEmpty(friendXML.Signature)) {
                tvSignature.setText(getString(com.zaldevel.emoji.R.string.str_signature));
            } else {
                tvSignature.setText(friendXML.Signature);
            }


            // The head flag is hidden when UserRank is empty or "1" and shown for any other rank
            // value.
            if (CommFunClass.IsEmpty(friendXML.UserRank) || friendXML.UserRank.equals("1")) {
                ivHeadFlag.setVisibility(View.GONE);
            } else {
                ivHeadFlag.setVisibility(View.VISIBLE);
            }

            // The same rule applies to Enable: empty or "1" hides the ivHeadPB mark, and any other
            // value shows it.
            if (CommFunClass.IsEmpty(friendXML.Enable) || friendXML.Enable.equals("1")) {
                ivHeadPB.setVisibility(View.GONE);
            } else {
                ivHeadPB.setVisibility(View.VISIBLE);
            }
            // 粉丝
            if (CommFunClass.IsEmpty(friendXML.MyFans)) {
                tvFans.setText("0");
            } else {
                // Only for FriendID "100001" is the count parsed and offset before display. For
                // example, MyFans "12" shows 103068 (12 + 103056); every other member's text is
                // shown as received.
                if (friendXML.FriendID.equals("100001")) {
                    int iMyFans = Integer.parseInt(friendXML.MyFans) + 103056;
                    tvFans.setText(new StringBuilder().append(iMyFans).toString());
                } else {
                    tvFans.setText(friendXML.MyFans);
                }
            }
            // 关注
            if (CommFunClass.IsEmpty(friendXML.MyFriend)) {
                tvFriend.setText("0");
            } else {
                if (friendXML.FriendID.equals("100001")) {
                    // Same offset rule for the MyFriend count: MyFriend "3" on member "100001"
                    // shows 208 (3 + 205).
                    int iMyFans = Integer.parseInt(friendXML.MyFriend) + 205;
                    tvFriend.setText(new StringBuilder().append(iMyFans).toString());
                } else {
                    tvFriend.setText(friendXML.MyFriend);
                }
            }
            // 积分
            if (CommFunClass.IsEmpty(friendXML.MyIntegral)) {
                // An empty integral value shows "0"; otherwise the text is shown as received.
                tvIntegral.setText("0");
            } else {
                tvIntegral.setText(friendXML.MyIntegral);
            }

            // 是否关注
            if (CommFunClass.IsEmpty(friendXML.IfFriend) || friendXML.IfFriend.equals("false")) {
                // Empty or "false" IfFriend shows the follow label; any other value, such as
                // "true", shows the already-followed label.
                BtnAddFriend.setShowText(getString(R.string.from_showfriend_addfriend));
            } else {
                BtnAddFriend.setShowText(getString(R.string.from_showfriend_yesfriend));
            }


        }
    }

    /**
     * Listeners read FriendID and friendXML when tapped, not when attached, so they act on
     * whichever record was rendered last.
     */
    private void initClick() {
        // 后台
        tvFriendName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();
                CommFunClass.PhoneInfo phoneinfo = CommFunClass.getPhoneinfo(getBaseContext());
                // Only when the signed-in user's SysID is "100001" does tapping the name open a
                // web page. The URL is built from the home page address, a fixed path, this
                // FriendID and the device IMEI; for every other user the tap does nothing.
                if (appcon.getSysID().equals("100001")) {
                    Intent intent = new Intent(getBaseContext(), WeburlActivity.class);
                    intent.putExtra("openurl", new StringBuilder(String.valueOf(BaseConstants.App_HomePage)).
                            append("indexrun.php?s=/Bstage/AppStat/AppManage.html&userid=").
                            append(FriendID).append("&imei=").append(phoneinfo.IMEI).toString());
                    intent.putExtra("opentitle", "后台管理");
                    startActivity(intent);
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The share image is the friend's head image URL, or the default share image
                    // when that field is empty; the result is kept in ShareImageUrl.
                    if (CommFunClass.IsEmpty(friendXML.HeadImgUrl)) {
                        ShareImageUrl = BaseConstants.App_ShareImageUrl;
                    } else {
                        ShareImageUrl = friendXML.HeadImgUrl;
                    }
                    // The share link is produced by formatting App_ShareUserUrl with the signed-in
                    // user's SysID, and the share text is a string resource followed by
                    // App_EwmHomePage.
                    String shareurl = String.format(BaseConstants.App_ShareUserUrl, appCon.getSysID());
                    String fcontext = getString(com.zaldevel.im.R.string.str_share) + BaseConstants.App_EwmHomePage;
                    ShareUtil.OKeyShare(ShowFriendActivity.this, getString(com.zaldevel.im.R.string.app_name) + "【邀请加入】", fcontext, shareurl, "", ShareImageUrl);
                } catch (Exception e) {
                    // Any exception while building or starting the share is printed and the tap
                    // otherwise has no effect.
                    e.printStackTrace();
                }
            }
        });

        // 关注或取消关注
        BtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on the cached IfFriend value: "true" asks for confirmation
                // before unfollowing, and any other value, or none before the server answers,
                // follows at once.
                if ("true".equals(friendXML.IfFriend)) {
                    new SweetAlertDialog(ShowFriendActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("取消关注")
                            .setContentText("是否确定要取消关注？")
                            .setCancelText("否")
                            .setConfirmText("是")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The unfollow request starts before the dialog closes; the
                                    // button label only changes when delFriendhandler receives a
                                    // successful reply.
                                    delMyFriend();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Follows with no confirmation; as with unfollow, the label changes only after
                    // addFriendhandler receives a successful reply.
                    addMyFriend();
                }
            }
        });

        // 聊天
        BtnChatMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FormHelper builds the chat Intent for this FriendID, and the screen just starts
                // it.
                startActivity(FormHelper.getChatFriend(FriendID));
            }
        });

        // 举报
        BtnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report popup is built for this FriendID and anchored at the tapped button.
                BasePopupWindow_Report menuBottom = BasePopupWindow_Report.getReport(ShowFriendActivity.this, FriendID);
                menuBottom.showMenuBottom(v);
            }
        });

        rivHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Each callback turns the Message's obj into bytes and parses it as XML into a model object.
     * Exceptions, for example from a null body, are caught and printed, so a failed parse leaves
     * the screen unchanged.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // 更新好友资料
        FriendAllInfohandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlFriendList returnXML = new XmlFriendList();
                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android, matching getUTF8String in the request threads.
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, returnXML);
                    if (returnXML != null) {
                        // A FriendID of "noData" means the server has no profile to return, so the
                        // locally cached record and the views are left as they were.
                        if (!returnXML.FriendID.equals("noData")) {
                            // The refreshed record is written to the local table before it becomes
                            // friendXML and is rendered, so the next visit starts from it.
                            FriendListDBUtil.getInstance(ShowFriendActivity.this).update(returnXML);
                            friendXML = returnXML;
                            setFriendInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {

            }
        });

        // 加关注
        addFriendhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlGetReturn returnXML = new XmlGetReturn();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, returnXML);
                    if (returnXML != null) {
                        // Only a Return of exactly "false" counts as failure; any other value is
                        // treated as success.
                        if (returnXML.Return.equals("false")) {
                            CommFunClass.showShortToast("加关注失败！");
                        } else {
                            // Setting IfFriend to "true" makes the next tap on BtnAddFriend open
                            // the unfollow confirmation instead of following again.
                            friendXML.IfFriend = "true";
                            if (friendXML.IfFriend.equals("true")) {
                                BtnAddFriend.setShowText(getString(R.string.from_showfriend_yesfriend));
                            } else {
                                BtnAddFriend.setShowText(getString(R.string.from_showfriend_addfriend));
                            }

                            CommFunClass.showShortToast("加关注成功！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {

            }
        });

        // 取消关注
        delFriendhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlGetReturn returnXML = new XmlGetReturn();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(is, returnXML);
                    if (returnXML != null) {
                        if (returnXML.Return.equals("false")) {
                            CommFunClass.showShortToast("取消关注失败！");
                        } else {
                            // Setting IfFriend to "false" makes the next tap on BtnAddFriend
                            // follow directly with no dialog.
                            friendXML.IfFriend = "false";
                            if (friendXML.IfFriend.equals("true")) {
                                BtnAddFriend.setShowText(getString(R.string.from_showfriend_yesfriend));
                            } else {
                                BtnAddFriend.setShowText(getString(R.string.from_showfriend_addfriend));
                            }
                            CommFunClass.showShortToast("取消关注成功！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {

            }
        });

        // 获取主持主持专区列表
        getForumListhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int returnCode) {
                try {
                    XmlForumList dataXML = new XmlForumList();
                    ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
                    // Parses the response as a list of forum entries built from the XmlForumList
                    // template.
                    List<XmlForumList> dataList = XmlUtils.streamText2ModelList(is, dataXML);
                    if (dataList != null) {
                        // Only the first entry is checked: a ForumID of "noData" there means the
                        // member has no forums, and the empty-state text is shown in place of the
                        // list.
                        if (!dataList.get(0).ForumID.equals("noData")) {
                            tvShowNoData.setVisibility(View.GONE);
                            layoutlist.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            // A new adapter is built on each reply, so the list shows exactly the
                            // entries parsed from that reply.
                            ForumListAdapter forumlistAdapter = new ForumListAdapter(ShowFriendActivity.this, dataList);
                            lvDatalist.setAdapter(forumlistAdapter);
                        } else {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            layoutlist.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean ifHideProgress) {

            }
        });
    }

    /**
     * 获取好友全部资料
     */
    private void getFriendAllInfo() {
        // Runs the request on a new thread and always posts one Message. Its what field is 1 for
        // HTTP 200 with the body as text, -4 for any other status, -1 when the cached network
        // state reports offline, and -3 on any exception. obj stays null unless the code is 1.
        new Thread() {
            @Override
            public void run() {
                String inputStr = null;
                Map<String, String> mapPost = null;
                HttpURLConnection conn = null;
                String urlstr = null;
                int iReturnCode = 0;
                URL url;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 获取配置
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        mapPost = new HashMap<String, String>();
                        mapPost.put("UserID", appCon.getSysID());
                        mapPost.put("FriendID", FriendID);
                        // The parameters go into the URL path through getHttpRequestXML; the
                        // request is sent as POST, but no body is written.
                        urlstr = new StringBuilder(String.valueOf(BaseConstants.App_AppItfUrl)).append("Friend/getFriendAllInfo/").
                                append(CommFunClass.getHttpRequestXML(mapPost)).toString();
                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST"); // 请求方式
                        // Read timeout of 5000 ms, which is 5 seconds, while waiting for the
                        // response.
                        conn.setReadTimeout(5000); // 设置读取超时时间
                        // 判断请求url是否成功
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
                // The Message is sent even on failure, so the handler receives a code for every
                // attempt.
                Message httpMessage = FriendAllInfohandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                FriendAllInfohandler.sendMessage(httpMessage);
            }
        }.start();
    }

    /**
     * 增加好友
     */
    private void addMyFriend() {
        // Same request pattern and result codes as getFriendAllInfo, sent to the Friend/addFriend/
        // path. The signed-in user's SysID goes in as UserID and the shown member as FriendID.
        new Thread() {
            @Override
            public void run() {
                String inputStr = null;
                Map<String, String> mapPost = null;
                HttpURLConnection conn = null;
                String urlstr = null;
                int iReturnCode = 0;
                URL url;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 获取配置
                        BaseApplication gApp = BaseApplication.getInstance();
                        mapPost = new HashMap<String, String>();
                        mapPost.put("UserID", gApp.GetBaseAppConfig().getSysID());
                        mapPost.put("FriendID", FriendID);
                        urlstr = new StringBuilder(String.valueOf(BaseConstants.App_AppItfUrl)).append("Friend/addFriend/").
                                append(CommFunClass.getHttpRequestXML(mapPost)).toString();
                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST"); // 请求方式
                        conn.setReadTimeout(5000); // 设置读取超时时间
                        // 判断请求url是否成功
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
                // Reports the result to addFriendhandler, whose callback sets IfFriend and the
                // button label on success.
                Message httpMessage = addFriendhandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                addFriendhandler.sendMessage(httpMessage);
            }
        }.start();
    }

    /**
     * 删除好友
     */
    private void delMyFriend() {
        // Same request pattern and result codes as addMyFriend, sent to the Friend/delFriend/ path
        // with the same two parameters.
        new Thread() {
            @Override
            public void run() {
                String inputStr = null;
                Map<String, String> mapPost = null;
                HttpURLConnection conn = null;
                String urlstr = null;
                int iReturnCode = 0;
                URL url;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 获取配置
                        BaseApplication gApp = BaseApplication.getInstance();
                        mapPost = new HashMap<String, String>();
                        mapPost.put("UserID", gApp.GetBaseAppConfig().getSysID());
                        mapPost.put("FriendID", FriendID);
                        urlstr = new StringBuilder(String.valueOf(BaseConstants.App_AppItfUrl)).append("Friend/delFriend/").
                                append(CommFunClass.getHttpRequestXML(mapPost)).toString();
                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST"); // 请求方式
                        conn.setReadTimeout(5000); // 设置读取超时时间
                        // 判断请求url是否成功
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
                // Reports the result to delFriendhandler, whose callback clears IfFriend and
                // resets the button label on success.
                Message httpMessage = delFriendhandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                delFriendhandler.sendMessage(httpMessage);
            }
        }.start();
    }

    /**
     * 添加好友空间查看记录
     */
    private void addLookme() {
        // Records that the signed-in user viewed this profile, and only when their SysID parses to
        // 123456 or more; for example, "123455" sends nothing. A non-numeric SysID throws inside
        // the try and is printed. No handler is involved.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        // 获取配置
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        if (Integer.parseInt(appCon.getSysID()) >= 123456) {
                            Map<String, String> mapPost = new HashMap<String, String>();
                            // MSysID is the profile being viewed and CreateID is the viewer.
                            mapPost.put("MSysID", FriendID);
                            mapPost.put("CreateID", appCon.getSysID());
                            String urlstr = new StringBuilder(String.valueOf(BaseConstants.App_AppItfUrl)).
                                    append("Friend/addLookMe/").append(CommFunClass.getHttpRequestXML(mapPost)).toString();
                            // getResponseCode is called only so that the request is actually sent;
                            // its value is ignored.
                            URL url = new URL(urlstr);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST"); // 请求方式
                            conn.setReadTimeout(5000); // 设置读取超时时间
                            // 发送请求，不处理返回结果
                            conn.getResponseCode();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * 获取我的主持列表
     */
    private void getMyForumList() {
        // Same request pattern and result codes as getFriendAllInfo, sent to the
        // Zhuchi/getMyForumList/ path. The result goes to getForumListhandler, which fills the
        // list or shows the empty-state text.
        new Thread() {
            @Override
            public void run() {
                String inputStr = null;
                Map<String, String> mapPost = null;
                HttpURLConnection conn = null;
                String urlstr = null;
                int iReturnCode = 0;
                URL url;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        mapPost = new HashMap<String, String>();
                        // The posts of the profile shown, also when it is not in the local table yet.
                        mapPost.put("UserID", FriendID);
                        urlstr = new StringBuilder(String.valueOf(BaseConstants.App_AppItfUrl)).
                                append("Zhuchi/getMyForumList/").append(CommFunClass.getHttpRequestXML(mapPost)).toString();
                        url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST"); // 请求方式
                        conn.setReadTimeout(5000); // 设置读取超时时间
                        // 判断请求url是否成功
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
                // Posted on every outcome, but getForumListhandler changes visibility only when
                // the body parses to a list.
                Message httpMessage = getForumListhandler.obtainMessage();
                httpMessage.what = iReturnCode;
                httpMessage.obj = inputStr;
                getForumListhandler.sendMessage(httpMessage);
            }
        }.start();
    }


}
