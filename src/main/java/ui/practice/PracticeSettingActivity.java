/*
 * Edits the settings of one reading-practice entry and then saves it, or saves it and opens the
 * player. The settings are background music, speed, single or multi-reader type, and the voice
 * chosen for each speaker. The entry opens either with new text to read (add mode) or with the id
 * of a stored row (mod mode), and initData loads whichever it gets. Speed and type come back from
 * bottom dialogs through settingHandler, music and anchors come back through onActivityResult, and
 * a new entry's title comes back through saveHandler. MuiscID, SpeedValue, ReadType and anchorList
 * hold the current choices, and they are turned into an XmlPracticeList for every insert or
 * update.
 */
package ui.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.ImageTextButton;

import data.database.PracticelistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlPracticeList;

import java.util.ArrayList;
import java.util.List;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_Practice_Speed;
import ui.dialog.Dialog_Practice_Title;
import ui.dialog.Dialog_Practice_Type;

/**
 *  朗读跟播设置界面
 *
 */
public class PracticeSettingActivity extends BaseActivity {

    //背景乐曲选择的Request值
    public static final int Private_Activity_Result_MuiscList = 10001;

    //语速设置的消息类型
    public static final int Private_Activity_Result_Speed = 10002;

    //朗读类型设置的消息类型
    public static final int Private_Activity_Result_Type = 10003;

    //主播选择的Request值
    public static final int Private_Activity_Result_Anchor = 10004;

    /**
     * Gets messages from the speed and type dialogs: what is Private_Activity_Result_Speed or
     * Private_Activity_Result_Type, and the chosen value is in arg1.
     */
    Handler settingHandler;  //设置方法的消息处理

    /**
     * Gets the title entered in Dialog_Practice_Title as msg.obj, and is used only when saving in
     * add mode.
     */
    Handler saveHandler;  //保存方法的消息处理

    //控件对象声明
    TextView tvBack; //返回

    TextView tvMenu; //菜单

    TextView tvContext; //朗读内容

    Button btnMuisc; //设置背景乐曲

    Button btnSpeed; //语速

    Button btnType; //类型

    Button btnAnchor; //主播

    TextView tvMuisc; //背景乐曲名

    TextView tvSpeed; //语速数值

    TextView tvType; //朗读类型

    TextView tvAnchor; //主播设置情况

    ImageTextButton BtnPlay;

    ImageTextButton BtnSave;

    //其他对象
    String settingType = ""; //标志类型：add-增加 mod-修改

    /**
     * Row id used for update and passed to the player. It comes from the intent in mod mode, or
     * from insert's return value when playing in add mode.
     */
    String settingId = ""; //对象ID

    String settingContext; //朗读内容

    /**
     * Stays 0 until a value is loaded from the stored row or a music result arrives.
     */
    int MuiscID = 0; //背景乐曲

    int SpeedValue = 5; //语速

    int ReadType = 1; //1-单人朗读 2-多人朗读

    /**
     * Maps each speaker to a chosen voice. PlayID "-1" marks a speaker with no voice picked yet,
     * and this blocks both save and play.
     */
    List<XmlAnchorList> anchorList = new ArrayList<>();

    PracticelistDBUtil practiceDB; //数据库对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.practice_setting);

        // initView must run before initData, which writes into the text views it looks up.
        initView();

        initData();

        initHandle();

        initClick();
    }

    /**
    * 初始化视图
    */
    private void initView() {
        tvBack = (TextView) this.findViewById(R.id.tvBack);
        tvMenu = (TextView) this.findViewById(R.id.tvMenu);

        tvContext = (TextView) this.findViewById(R.id.tvContext);

        btnMuisc = (Button) this.findViewById(R.id.btnMuisc);
        btnSpeed = (Button) this.findViewById(R.id.btnSpeed);
        btnType = (Button) this.findViewById(R.id.btnType);
        btnAnchor = (Button) this.findViewById(R.id.btnAnchor);

        tvMuisc = (TextView) this.findViewById(R.id.tvMuisc);
        tvSpeed = (TextView) this.findViewById(R.id.tvSpeed);
        tvType = (TextView) this.findViewById(R.id.tvType);
        tvAnchor = (TextView) this.findViewById(R.id.tvAnchor);

        BtnPlay = (ImageTextButton) this.findViewById(R.id.BtnPlay);
        BtnSave = (ImageTextButton) this.findViewById(R.id.BtnSave);
    }

    /**
     * 初始化数据
    */
    private void initData() {
        practiceDB = PracticelistDBUtil.getInstance(getBaseContext()); //初始化数据处理对象

        settingType = this.getIntent().getStringExtra("settingType");
        // Add mode only shows the passed text, so the speed, type, music and anchors keep their
        // field defaults.
        if (settingType.equals("add")){
            settingContext = this.getIntent().getStringExtra("playContext");
            tvContext.setText(settingContext);
        }else{
            settingId = this.getIntent().getStringExtra("settingId");
            XmlPracticeList practicelist = practiceDB.getid(settingId);
            // If the row is missing or its SysID is empty, the defaults stay, the text view stays
            // blank and no anchors are loaded.
            if (practicelist == null || CommFunClass.IsEmpty(practicelist.SysID)) {
                return;
            }
            settingContext = practicelist.Context ;
            tvContext.setText(settingContext);

            // Numbers are stored as text (saved as ""+value), so parseInt turns them back into
            // ints.
            MuiscID = Integer.parseInt(practicelist.MuiscID);
            tvMuisc.setText( practicelist.MuiscName);

            SpeedValue = Integer.parseInt(practicelist.SpeedValue);
            tvSpeed.setText("朗读语速"+SpeedValue);

            ReadType = Integer.parseInt(practicelist.ReadType);
            if (ReadType == 1){
                tvType.setText("单人朗读");
            }else{
                tvType.setText("多人朗读");
            }

            // Appends to anchorList, which is still empty at this point because onCreate runs once
            // per instance.
            setAnchorList(practicelist.AnchorList);
            tvAnchor.setText("已设置主播");
        }
    }


    private void initHandle(){
        settingHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Any exception while updating the views is caught and ignored, so the message
                    // is dropped without effect.
                    if (msg.what == Private_Activity_Result_Speed){
                        SpeedValue = msg.arg1;
                        tvSpeed.setText("朗读语速"+SpeedValue);
                    }else if(msg.what== Private_Activity_Result_Type){
                        ReadType = msg.arg1;
                        if (ReadType ==1){
                            tvType.setText("单人朗读");
                        }else{
                            tvType.setText("多人朗读");
                        }
                    }
                }catch (Exception ex){}
            }
        };


        saveHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Builds a full new row from the current choices and the dialog title, inserts
                    // it and closes the screen. Any exception skips both the insert and the close.
                    XmlPracticeList practicelist = new XmlPracticeList();
                    practicelist.Title = msg.obj.toString();
                    practicelist.Context =settingContext;
                    practicelist.MuiscID = ""+MuiscID;
                    practicelist.MuiscName = tvMuisc.getText().toString();
                    practicelist.SpeedValue = ""+SpeedValue;
                    practicelist.ReadType = ""+ReadType;
                    practicelist.AnchorList = getAnchorList();

                    practiceDB.insert(practicelist);
                    PracticeSettingActivity.this.finish();
                }catch (Exception ex){}
            }
        };
    }

    private void setAnchorList(String anchorString){
        // Stored anchor list format: entries separated by ";" and fields by ",", in the order
        // SysID, AnchorName, PlayID, PlayName. For example, "1,A,7,B;2,C,9,D" gives two anchors.
        // Each entry must have at least four fields, or indexing item[3] throws. getAnchorList
        // stores "," and ";" in names as their full-width forms, so such names come back in that
        // form.
        String[] anchor = anchorString.split(";");
        for (int i = 0; i < anchor.length; i++) {
            String anchorItem = anchor[i];
            String[] item = anchorItem.split(",");

            XmlAnchorList anchorModel = new XmlAnchorList();
            anchorModel.SysID = item[0];
            anchorModel.AnchorName = item[1];
            anchorModel.PlayID = item[2];
            anchorModel.PlayName = item[3];

            anchorList.add(anchorModel);
        }
    }

    /**
     * Joins the anchors back into the form setAnchorList reads, with ";" only between entries. For
     * example, two anchors give "1,Tom,7,X;2,Amy,9,Y", and an empty list gives "".
     */
    private String getAnchorList(){
        String strAnchorlist = "";
        for (int i = 0; i < anchorList.size(); i++) {
            String anchorItem = anchorList.get(i).SysID+","+anchorList.get(i).AnchorName.replace(",", "，").replace(";", "；")+","+
                    anchorList.get(i).PlayID+","+anchorList.get(i).PlayName;
            if (CommFunClass.IsEmpty(strAnchorlist))
                strAnchorlist = anchorItem;
            else
                strAnchorlist = strAnchorlist + ";"+anchorItem;
        }
        return strAnchorlist;
    }

    /**
     * 点击事件设置
     */
    private void initClick() {
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PracticeSettingActivity.this.finish();
            }
        });

        //帮助
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the help URL template with "2" and adds the "#study" fragment before
                // opening it in the web view.
                String strUrl = String.format(AppConstants.App_ShownewsUrl,"2");
                strUrl = strUrl +"#study";

                WeburlActivity.openUrl(PracticeSettingActivity.this,strUrl,"应用帮助");
            }
        });

        btnMuisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked music returns through onActivityResult under
                // Private_Activity_Result_MuiscList.
                PracticeMuisclistActivity.OpenMuisclist(PracticeSettingActivity.this, Private_Activity_Result_MuiscList);
            }
        });

        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current speed so the dialog can show it. The new value returns
                // through settingHandler.
                Dialog_Practice_Speed.getObject(PracticeSettingActivity.this, settingHandler, SpeedValue).showMenuBottom(v);
            }
        });

        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Practice_Type.getObject(PracticeSettingActivity.this, settingHandler).showMenuBottom(v);
            }
        });

        btnAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor list is rebuilt from scratch on each tap, so voices picked earlier
                // are dropped before the picker opens.
                if (ReadType == 2) { //多人朗读
                    anchorList.clear();

                    // Line endings are normalized in settingContext itself, so later titles and
                    // saves see the changed text. One pass turns "\n\n" into "\n", so three
                    // newlines still leave an empty line, which has no colon and is skipped.
                    settingContext = settingContext.replace("\r\n", "\n");
                    settingContext = settingContext.replace("\n\n", "\n");
                    String[] content = settingContext.split("\n");
                    for (int i = 0; i < content.length; i++) {
                        String contentItem = content[i];
                        // The ASCII colon is checked first, and the full-width one only when the
                        // line has no ASCII colon. A line such as "Tom: hi" gives speaker "Tom".
                        int iSplit = contentItem.indexOf(":");
                        if (iSplit == -1)
                            iSplit = contentItem.indexOf("：");

                        if (iSplit > -1) {
                            String AnchorName = contentItem.substring(0, iSplit);

                            // Speakers are de-duplicated by exact name, so "Tom: hi\nAmy：yo\nTom:
                            // bye" yields two anchors, Tom and Amy.
                            boolean ifCanAdd = true;
                            for (int j = 0; j < anchorList.size(); j++) {
                                if (anchorList.get(j).AnchorName.equals(AnchorName)) {
                                    ifCanAdd = false;
                                    break;
                                }
                            }

                            if (ifCanAdd) {
                                // SysID runs 1, 2, 3 in order of first appearance in the text.
                                int idex = anchorList.size() + 1;
                                XmlAnchorList anchorModel = new XmlAnchorList();
                                anchorModel.SysID = "" + idex;
                                anchorModel.AnchorName = AnchorName;
                                anchorModel.PlayID = "-1";
                                anchorModel.PlayName = "选择朗读主播";

                                anchorList.add(anchorModel);
                            }
                        }
                    }
                }
                else{ //单人朗读
                    // Single reading always gets exactly one placeholder anchor, so after the
                    // voice is picked the anchor result sets ReadType to 1.
                    anchorList.clear();

                    XmlAnchorList anchorModel = new XmlAnchorList();
                    anchorModel.SysID = "1";
                    anchorModel.AnchorName ="单人朗读";
                    anchorModel.PlayID = "-1";
                    anchorModel.PlayName = "选择朗读主播";

                    anchorList.add(anchorModel);
                }

                // The edited list comes back through onActivityResult under
                // Private_Activity_Result_Anchor.
                PracticeAnchorlistActivity.OpenAnchorlist(PracticeSettingActivity.this,Private_Activity_Result_Anchor,anchorList);
            }
        });

        //保存
        BtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs every speaker to have a voice; otherwise a toast is shown and
                // nothing is written.
                if (ifSetAnchor()){
                    if (settingType.equals("add")){
                        // The default title drops only "\r\n" pairs and keeps the first 60
                        // characters, so a 100-character text gives a 60-character title.
                        String strTilte = settingContext.replace("\r\n","");
                        if (strTilte.length() > 60)
                            strTilte = strTilte.substring(0,60);
                        Dialog_Practice_Title.getObject(PracticeSettingActivity.this,saveHandler,strTilte).showMenuBottom(view);
                    }
                    else{
                        // Mod mode updates the row by settingId with the current music, speed,
                        // type and anchors, then closes the screen.
                        XmlPracticeList practicelist = new XmlPracticeList();
                        practicelist.SysID = settingId;
                        practicelist.MuiscID = ""+MuiscID;
                        practicelist.MuiscName = tvMuisc.getText().toString();
                        practicelist.SpeedValue = ""+SpeedValue;
                        practicelist.ReadType = ""+ReadType;
                        practicelist.AnchorList = getAnchorList();

                        practiceDB.update(practicelist);
                        PracticeSettingActivity.this.finish();
                    }
                }else{
                    CommFunClass.showLongToast("朗读主播没有设置！");
                }
            }
        });

        //播放
        BtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays under the same anchor check as save. Unlike save, this screen stays open
                // after the player starts.
                if (ifSetAnchor()){
                    if (settingType.equals("add")){
                        String strTilte = settingContext.replace("\r\n","");
                        if (strTilte.length() > 60)
                            strTilte = strTilte.substring(0,60);

                        XmlPracticeList practicelist = new XmlPracticeList();
                        practicelist.Title = strTilte;
                        practicelist.Context =settingContext;
                        practicelist.MuiscID = ""+MuiscID;
                        practicelist.MuiscName = tvMuisc.getText().toString();
                        practicelist.SpeedValue = ""+SpeedValue;
                        practicelist.ReadType = ""+ReadType;
                        practicelist.AnchorList = getAnchorList();

                        // In add mode, play inserts a new row and keeps the returned id. The
                        // player then opens by that id. settingType turns "mod", so a later play
                        // or save updates that row.
                        settingId = ""+ practiceDB.insert(practicelist);
                        settingType = "mod";
                    }
                    else{
                        XmlPracticeList practicelist = new XmlPracticeList();
                        practicelist.SysID = settingId;
                        practicelist.MuiscID = ""+MuiscID;
                        practicelist.MuiscName = tvMuisc.getText().toString();
                        practicelist.SpeedValue = ""+SpeedValue;
                        practicelist.ReadType = ""+ReadType;
                        practicelist.AnchorList = getAnchorList();

                        practiceDB.update(practicelist);
                    }

                    // The player opens the row by id, so the row must be inserted or updated
                    // first.
                    Intent strActivity = new Intent(PracticeSettingActivity.this, StudyPracticeActivity.class);

                    strActivity.putExtra("SysID", settingId);
                    startActivity(strActivity);
                }else{
                    CommFunClass.showLongToast("朗读主播没有设置！");
                }
            }
        });
    }

    /**
     * Returns true only when the list is not empty and no entry still has the placeholder PlayID
     * "-1".
     */
    private boolean ifSetAnchor(){
        if (anchorList.size() > 0){
            for (int j = 0; j < anchorList.size(); j++) {
                if (anchorList.get(j).PlayID.equals("-1"))
                    return false;
            }
            return true;
        }
        else
            return false;
    }

    /**
     * 返回结果处理方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Exceptions from a null intent or a missing extra are
        // caught and ignored, so the fields keep their values.
        if (resultCode == RESULT_OK) {
            try {
                 if (requestCode == Private_Activity_Result_MuiscList) { //背景乐曲
                    tvMuisc.setText(data.getStringExtra("MuiscName"));
                    // Falls back to 1001 when the result has no MuiscID extra.
                    MuiscID = data.getIntExtra("MuiscID", 1001);
                }
                else if (requestCode == Private_Activity_Result_Anchor){
                    // The type follows the anchor count: exactly one anchor means single reading,
                    // and any other count means multi-reader.
                    anchorList = (List<XmlAnchorList>) data.getSerializableExtra("anchorlist");
                    if (anchorList.size() == 1){
                        ReadType = 1;
                        tvType.setText("单人朗读");
                    }else{
                        ReadType = 2;
                        tvType.setText("多人朗读");
                    }
                    tvAnchor.setText("已设置主播");
                 }
                else{
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }catch (Exception ex){

            }
        }
    }

    /**
     * 增加朗读跟播
     */
    public static void AddStudySetting(Activity currentActivity,String playContext) {
        // Starts the screen in add mode. initData reads the "settingType" and "playContext"
        // extras.
        Intent strActivity = new Intent(currentActivity, PracticeSettingActivity.class);

        strActivity.putExtra("settingType", "add");
        strActivity.putExtra("playContext", playContext);
        currentActivity.startActivity(strActivity);

    }

    /**
     * 修改朗读跟播
     */
    public static void ModStudySetting(Activity currentActivity,String settingId) {
        // Starts the screen in mod mode. initData reads the "settingType" and "settingId" extras.
        Intent strActivity = new Intent(currentActivity, PracticeSettingActivity.class);

        strActivity.putExtra("settingType", "mod");
        strActivity.putExtra("settingId", settingId);
        currentActivity.startActivity(strActivity);

    }
}
