/*
 * Lets the user set how a practice text is read aloud (background music, speed, one reader or
 * several, and a voice for each speaker) and saves it as a row through PracticelistDBUtil.
 * AddStudySetting opens it in "add" mode with raw text, and ModStudySetting opens it in "mod" mode
 * with a stored row id, which initData loads. Choices come back through settingHandler (speed and
 * type dialogs) and onActivityResult (music and anchor screens), and all of them land in the
 * shared fields MuiscID, SpeedValue, ReadType and anchorList. Save and Play both need ifSetAnchor
 * to pass, then insert or update the row; Play also opens StudyPlayActivity.
 */
package ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.ImageTextButton;

import data.database.PracticelistDBUtil;
import data.entity.XmlAnchorList;
import data.entity.XmlPracticeList;

import java.util.ArrayList;
import java.util.List;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_Stuyplay_Speed;
import ui.dialog.Dialog_Stuyplay_Title;
import ui.dialog.Dialog_Stuyplay_Type;

/**
 * 描述： 朗读设置
 */
public class StudySettingActivity extends BaseActivity {
    /**
     * Speed and Type are used as Message.what values read by settingHandler, while MuiscList and
     * Anchor are request codes matched in onActivityResult, so the four values must stay distinct.
     */
    public static final int Private_Activity_Result_MuiscList = 10001;
    public static final int Private_Activity_Result_Speed = 10002;
    public static final int Private_Activity_Result_Type = 10003;
    public static final int Private_Activity_Result_Anchor = 10004;
    TextView tvBack, tvMenu, tvContext;
    Button btnMuisc, btnSpeed, btnType, btnAnchor;
    TextView tvMuisc, tvSpeed, tvType, tvAnchor;
    ImageTextButton BtnPlay, BtnSave;
    Handler settingHandler, saveHandler;
    PracticelistDBUtil practiceDB;

    /**
     * Holds "add" or "mod". Play switches it to "mod" after its first insert.
     */
    String settingType;//add;mod
    String settingId, settingContext;

    /**
     * Defaults for a new setting. In mod mode initData overwrites them from the stored row.
     * ReadType 1 means a single reader and any other value means several; the code sets 2 for that
     * case.
     */
    int MuiscID = 0, SpeedValue = 5, ReadType = 1;
    /**
     * One entry per speaker. PlayID "-1" marks a speaker with no voice chosen yet, which is what
     * ifSetAnchor checks for.
     */
    List<XmlAnchorList> anchorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes the loaded values into the
        // text views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_setting);
        initView();
        initData();
        initHandle();
        initClick();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvMenu = (TextView) findViewById(com.zaldevel.im.R.id.tvMenu);
        tvContext = (TextView) findViewById(R.id.tvContext);
        btnMuisc = (Button) findViewById(R.id.btnMuisc);
        btnSpeed = (Button) findViewById(R.id.btnSpeed);
        btnType = (Button) findViewById(R.id.btnType);
        btnAnchor = (Button) findViewById(R.id.btnAnchor);
        tvMuisc = (TextView) findViewById(R.id.tvMuisc);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvType = (TextView) findViewById(R.id.tvType);
        tvAnchor = (TextView) findViewById(R.id.tvAnchor);

        BtnPlay = (ImageTextButton) findViewById(R.id.BtnPlay);
        BtnSave = (ImageTextButton) findViewById(R.id.BtnSave);
    }

    private void initData() {
        practiceDB = PracticelistDBUtil.getInstance(getBaseContext());
        settingType = getIntent().getStringExtra("settingType");//add;mod
        // settingType must be present, because equals is called on it directly; AddStudySetting
        // and ModStudySetting always set it.
        if (settingType.equals("add")) {
            settingContext = getIntent().getStringExtra("playContext");
            tvContext.setText(settingContext);
        } else {
            settingId = getIntent().getStringExtra("settingId");
            // If no row matches, or its SysID is empty, the screen keeps the defaults and shows no
            // text.
            XmlPracticeList xmldata = practiceDB.getid(settingId);
            if (xmldata != null && !CommFunClass.IsEmpty(xmldata.SysID)) {
                settingContext = xmldata.Context;
                tvContext.setText(settingContext);

                // The numeric columns are stored as strings. A non-numeric value makes parseInt
                // throw NumberFormatException out of onCreate.
                MuiscID = Integer.parseInt(xmldata.MuiscID);
                tvMuisc.setText(xmldata.MuiscName);
                SpeedValue = Integer.parseInt(xmldata.SpeedValue);
                tvSpeed.setText("朗读语速" + SpeedValue);
                ReadType = Integer.parseInt(xmldata.ReadType);
                if (ReadType == 1) {
                    tvType.setText("单人朗读");
                } else {
                    tvType.setText("多人朗读");
                }
                setAnchorList(xmldata.AnchorList);

                // A stored row already carries its anchors, so the label is set to the "already
                // configured" text without checking the PlayIDs.
                tvAnchor.setText("已设置主播");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandle() {
        // msg.what chooses which setting changes and arg1 carries its new value. Other what codes
        // are ignored, and any exception is swallowed so a bad message leaves the screen
        // unchanged.
        settingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == Private_Activity_Result_Speed) {
                        SpeedValue = msg.arg1;
                        tvSpeed.setText("朗读语速" + SpeedValue);
                    } else if (msg.what == Private_Activity_Result_Type) {
                        ReadType = msg.arg1;
                        if (ReadType == 1) {
                            tvType.setText("单人朗读");
                        } else {
                            tvType.setText("多人朗读");
                        }
                    }
                } catch (Exception ex) {

                }
            }
        };

        // Receives the title the user confirmed, as msg.obj, from the title dialog opened by Save
        // in add mode. It builds a row from the current settings, inserts it and closes the
        // screen. No SysID is set here.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    XmlPracticeList practice = new XmlPracticeList();
                    practice.Title = msg.obj.toString();
                    practice.Context = settingContext;
                    practice.MuiscID = MuiscID + "";
                    practice.MuiscName = tvMuisc.getText().toString();
                    practice.SpeedValue = SpeedValue + "";
                    practice.ReadType = ReadType + "";
                    practice.AnchorList = getAnchorList();
                    practiceDB.insert(practice);
                    finish();
                } catch (Exception ex) {

                }
            }
        };
    }

    private void setAnchorList(String anchorlist) {
        // Parses the stored form "SysID,AnchorName,PlayID,PlayName;..." that getAnchorList writes.
        // Each record needs four comma fields, otherwise slValue[3] throws. getAnchorList stores
        // ',' and ';' in names as their full-width forms, so such names come back in that form.
        // Entries are appended, not replacing, so this should run only once, on load.
        String[] slList = anchorlist.split(";");
        for (int i = 0; i < slList.length; i++) {
            String[] slValue = slList[i].split(",");
            XmlAnchorList xmldata = new XmlAnchorList();
            xmldata.SysID = slValue[0];
            xmldata.AnchorName = slValue[1];
            xmldata.PlayID = slValue[2];
            xmldata.PlayName = slValue[3];

            anchorList.add(xmldata);
        }
    }

    /**
     * Joins the records with ';' and their fields with ','. For example, anchors {1,Tom,7,V1} and
     * {2,Ann,9,V2} give "1,Tom,7,V1;2,Ann,9,V2", and an empty list gives "". Only AnchorName has
     * its separators swapped for full-width forms, so a ',' or ';' in PlayName would split the
     * record wrongly when it is read back.
     */
    private String getAnchorList() {
        String sAnchorList = "";
        for (int i = 0; i < anchorList.size(); i++) {
            String stemp = anchorList.get(i).SysID + "," + anchorList.get(i).AnchorName.replace(",", "，").replace(";", "；") + "," + anchorList.get(i).PlayID + "," + anchorList.get(i).PlayName;
            if (CommFunClass.IsEmpty(sAnchorList)) {
                sAnchorList = stemp;
            } else {
                sAnchorList += (";" + stemp);
            }
        }
        return sAnchorList;
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page is App_ShownewsUrl formatted with "2", with the "#study" fragment
                // added.
                String surl = String.format(BaseConstants.App_ShownewsUrl, "2") + "#study";
                WeburlActivity.openUrl(StudySettingActivity.this, surl, "应用帮助");
            }
        });
        btnMuisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen music returns through onActivityResult under this request code.
                StudyMuisclistActivity.OpenMuisclist(StudySettingActivity.this, Private_Activity_Result_MuiscList);
            }
        });
        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current SpeedValue is passed so the dialog can start from it. The new value
                // comes back through settingHandler with what set to
                // Private_Activity_Result_Speed.
                Dialog_Stuyplay_Speed stuyplaySpeed = Dialog_Stuyplay_Speed.getObject(StudySettingActivity.this, settingHandler, SpeedValue);
                stuyplaySpeed.showMenuBottom(v);
            }
        });
        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Stuyplay_Type stuyplayType = Dialog_Stuyplay_Type.getObject(StudySettingActivity.this, settingHandler);
                stuyplayType.showMenuBottom(v);
            }
        });
        btnAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分析出主播列表
                if (ReadType == 2) {
                    // In multi-reader mode the speaker list is rebuilt from the text, so voices
                    // chosen earlier are dropped. The speaker on each line is the text before the
                    // first ASCII ':', or the first full-width '：' if there is no ASCII colon.
                    // Example: "Tom: hi\nAnn：yo\nTom: bye" gives Tom with SysID 1 and Ann with
                    // SysID 2, because the repeated Tom is skipped.
                    anchorList.clear();
                    // Line endings are normalised so the split below works for both CRLF and LF
                    // text. This also writes the changed text back into settingContext, which is
                    // what gets saved.
                    settingContext = settingContext.replace("\r\n", "\n");
                    settingContext = settingContext.replace("\n\n", "\n");
                    String[] ps = settingContext.split("\n");
                    for (int i = 0; i < ps.length; i++) {
                        String sContext = ps[i];
                        int iAnchor = sContext.indexOf(":");
                        if (iAnchor == -1) {
                            iAnchor = sContext.indexOf("：");
                        }
                        // Lines with no colon, including empty lines left by the split, add no
                        // speaker.
                        if (iAnchor > -1) {
                            String sAnchor = sContext.substring(0, iAnchor);
                            boolean ifInsert = true;
                            for (int j = 0; j < anchorList.size(); j++) {
                                if (anchorList.get(j).AnchorName.equals(sAnchor)) {
                                    ifInsert = false;
                                    break;
                                }
                            }
                            if (ifInsert) {
                                // SysIDs follow the order of first appearance, starting at 1.
                                int iSysID = anchorList.size() + 1;
                                XmlAnchorList xmldata = new XmlAnchorList();
                                xmldata.SysID = iSysID + "";
                                xmldata.AnchorName = sAnchor;
                                xmldata.PlayID = "-1";
                                xmldata.PlayName = "选择朗读主播";

                                anchorList.add(xmldata);
                            }
                        }
                    }
                } else {
                    // In single-reader mode there is always exactly one placeholder speaker
                    // waiting for a voice.
                    anchorList.clear();
                    XmlAnchorList xmldata = new XmlAnchorList();
                    xmldata.SysID = "1";
                    xmldata.AnchorName = "单人朗读";
                    xmldata.PlayID = "-1";
                    xmldata.PlayName = "选择朗读主播";

                    anchorList.add(xmldata);
                }
                // The edited list returns through onActivityResult under
                // Private_Activity_Result_Anchor.
                StudyAnchorlistActivity.OpenAnchorlist(StudySettingActivity.this, Private_Activity_Result_Anchor, anchorList);
            }
        });
        BtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is blocked until every speaker has a voice. On a new add screen the list
                // is empty, so the user must first open the anchor screen.
                if (ifSetAnchor()) {
                    if (settingType.equals("add")) {
                        // The suggested title is the text with CRLF pairs removed, cut to 60
                        // characters. A 100-character text therefore gives its first 60, and lone
                        // '\n' characters stay in the title.
                        String title = settingContext.replace("\r\n", "");
                        if (title.length() > 60) {
                            title = title.substring(0, 60);
                        }
                        Dialog_Stuyplay_Title stuyplayTitle = Dialog_Stuyplay_Title.getObject(StudySettingActivity.this, saveHandler, title);
                        stuyplayTitle.showMenuBottom(v);
                    } else {
                        // In mod mode the update carries only the playback fields and SysID; Title
                        // and Context are not set.
                        XmlPracticeList practice = new XmlPracticeList();
                        practice.SysID = settingId;
                        practice.MuiscID = MuiscID + "";
                        practice.MuiscName = tvMuisc.getText().toString();
                        practice.SpeedValue = SpeedValue + "";
                        practice.ReadType = ReadType + "";
                        practice.AnchorList = getAnchorList();
                        practiceDB.update(practice);
                        finish();
                    }
                } else {
                    CommFunClass.showLongToast("朗读主播没有设置！");
                }
            }
        });
        BtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play uses the same anchor check as Save. In add mode it inserts at once with the
                // default title, without showing the title dialog.
                if (ifSetAnchor()) {
                    if (settingType.equals("add")) {
                        String title = settingContext.replace("\r\n", "");
                        if (title.length() > 60) {
                            title = title.substring(0, 60);
                        }
                        XmlPracticeList practice = new XmlPracticeList();
                        practice.Title = title;
                        practice.Context = settingContext;
                        practice.MuiscID = MuiscID + "";
                        practice.MuiscName = tvMuisc.getText().toString();
                        practice.SpeedValue = SpeedValue + "";
                        practice.ReadType = ReadType + "";
                        practice.AnchorList = getAnchorList();
                        // insert's return value becomes settingId so StudyPlayActivity can load
                        // the new row. The screen then edits that row, so a later Play or Save
                        // updates it.
                        settingId = practiceDB.insert(practice) + "";
                        settingType = "mod";
                    } else {
                        XmlPracticeList practice = new XmlPracticeList();
                        practice.SysID = settingId;
                        practice.MuiscID = MuiscID + "";
                        practice.MuiscName = tvMuisc.getText().toString();
                        practice.SpeedValue = SpeedValue + "";
                        practice.ReadType = ReadType + "";
                        practice.AnchorList = getAnchorList();
                        practiceDB.update(practice);
                    }
                    // The player is given the row id under "SysID". This screen stays open, so the
                    // user can come back, change settings and play again.
                    Intent intent = new Intent(StudySettingActivity.this, StudyPlayActivity.class);
                    intent.putExtra("SysID", settingId);
                    startActivity(intent);
                } else {
                    CommFunClass.showLongToast("朗读主播没有设置！");
                }
            }
        });
    }

    /**
     * Returns false when the list is empty or when any speaker still has PlayID "-1"; otherwise it
     * returns true.
     */
    private boolean ifSetAnchor() {
        boolean bool = true;
        if (anchorList.size() > 0) {
            for (int i = 0; i < anchorList.size(); i++) {
                if (anchorList.get(i).PlayID.equals("-1")) {
                    bool = false;
                    break;
                }
            }
        } else {
            bool = false;
        }
        return bool;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results other than RESULT_OK are ignored completely, including request codes this
            // screen does not handle.
            if (resultCode == RESULT_OK) {
                if (requestCode == Private_Activity_Result_MuiscList) {
                    tvMuisc.setText(data.getStringExtra("MuiscName"));
                    // If the reply has no MuiscID, it falls back to 1001.
                    MuiscID = data.getIntExtra("MuiscID", 1001);
                } else if (requestCode == Private_Activity_Result_Anchor) {
                    // The returned list replaces the current one. ReadType is then derived from
                    // its size: one entry gives 1 (single reader), and any other count, including
                    // zero, gives 2.
                    anchorList = (List<XmlAnchorList>) data.getSerializableExtra("anchorlist");

                    if (anchorList.size() == 1) {
                        ReadType = 1;
                        tvType.setText("单人朗读");
                    } else {
                        ReadType = 2;
                        tvType.setText("多人朗读");
                    }

                    tvAnchor.setText("已设置主播");
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Starts the screen in add mode with the text to be read.
     */
    public static void AddStudySetting(Activity context, String playtext) {
        Intent intent = new Intent(context, StudySettingActivity.class);
        intent.putExtra("settingType", "add");
        intent.putExtra("playContext", playtext);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in mod mode for the stored row with this id.
     */
    public static void ModStudySetting(Activity context, String playid) {
        Intent intent = new Intent(context, StudySettingActivity.class);
        intent.putExtra("settingType", "mod");
        intent.putExtra("settingId", playid);
        context.startActivity(intent);
    }
}
