/*
 * Builds a pinyin reference screen. It fills six grids, one per group of sounds, and a single text
 * view, using strings held in the code, and it wires up the back and help buttons. Each group
 * string is split into XmlPinyinPlay entries, which a PinyinPlayAdapter renders with a
 * group-specific background. The lone "er" entry is played through PlayPinyinActivity.playPinyin
 * when tapped. Views must be bound before the data step runs, because that step writes straight
 * into them.
 */
package ui.pinyin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyGridView;

import data.adapter.PinyinPlayAdapter;
import data.entity.XmlPinyinPlay;

import java.util.ArrayList;
import java.util.List;

import ui.baseform.WeburlActivity;

public class MainPinyinActivity extends BaseActivity {

    TextView tvBack;
    TextView tvMenu;
    TextView tvEr;
    MyGridView gvSM;
    MyGridView gvDYM;
    MyGridView gvFYM;
    MyGridView gvQBYM;
    MyGridView gvHBYM;
    MyGridView gvZTLD;

    /**
     * Each list below is built once in initData and handed to the adapter declared next to it,
     * which then renders that list in its grid.
     */
    List<XmlPinyinPlay> smData;
    PinyinPlayAdapter smAdapter;

    List<XmlPinyinPlay> dymData;
    PinyinPlayAdapter dymAdapter;

    List<XmlPinyinPlay> fymData;
    PinyinPlayAdapter fymAdapter;

    List<XmlPinyinPlay> qbymData;
    PinyinPlayAdapter qbymAdapter;

    List<XmlPinyinPlay> hbymData;
    PinyinPlayAdapter hbymAdapter;

    /**
     * Kept as a field rather than a local so the anonymous click listener on tvEr can pass the
     * same object to playPinyin.
     */
    XmlPinyinPlay erData;

    List<XmlPinyinPlay> ztldData;
    PinyinPlayAdapter ztldAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinyin_main);
        // initView must run first: initData calls setAdapter and setText on the view fields, and
        // initClick sets listeners on them, so either would throw NullPointerException on unbound
        // fields.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvMenu = (TextView) findViewById(R.id.tvMenu);
        tvEr = (TextView) findViewById(R.id.tvEr);
        gvSM = (MyGridView) findViewById(R.id.gvSM);
        gvDYM = (MyGridView) findViewById(R.id.gvDYM);
        gvFYM = (MyGridView) findViewById(R.id.gvFYM);
        gvQBYM = (MyGridView) findViewById(R.id.gvQBYM);
        gvHBYM = (MyGridView) findViewById(R.id.gvHBYM);
        gvZTLD = (MyGridView) findViewById(R.id.gvZTLD);
    }

    private void initData() {
        smData = new ArrayList<>();
        // Entries are separated by '%' and fields by '#', in the order pinyin, example character,
        // remark. For example, "b#播#..." yields Pinyin "b", Context "播" and the remaining text as
        // Remark. A remark containing '#' would shift the fields, and an entry with fewer than
        // three fields throws ArrayIndexOutOfBoundsException at the index reads below.
        String arrPy = "b#播#发音时，双唇紧闭，阻碍气流，然后双唇突然放开，让气流冲出，读音轻短。%p#泼#发音时，双唇紧闭，阻碍气流，然后双唇突然放开，气流迸出成音。%m#摸#发音时，双唇紧闭，舌后缩，气流从鼻腔出来，打开嘴，声带颤动。%f#佛#发音时，上齿触下唇形成窄缝，让气流从缝中挤出来，摩擦成声。%d#得#发音时，舌尖抵住上牙床，憋住气流后突然放开，气流从口腔迸进出，爆发成音。%t#特#发音时，舌尖抵住上牙床，憋住气后，突然离开，气流从口中迸出。%n#讷#发音时，舌尖抵住上牙床，气流从鼻腔通过，同时冲开舌尖的阻碍，声带颤动。%l#勒#发音时，嘴唇稍开，舌尖抵住上牙床，声带颤动，气流从舌尖两边留出。%g#哥#发音时，舌根前部抵住软腭阻碍气流，让气流冲破舌根的阻碍，爆发成音。%k#科#发音时，舌根前部，抵住上软腭，阻碍气流，让气流冲破舌根的阻碍，迸发成音。%h#喝#发音时，舌根抬高，接近软腭，形成窄缝，气流从缝中挤出，摩擦成音。%j#鸡#发音时，发音时，舌尖抵住下门齿，舌面前部紧贴硬腭，气流从窄缝中冲出，摩擦成音。%q#气#发音时，舌面前部贴住硬腭，气流冲破舌根的阻碍，摩擦成音。%x#西#发音时，舌尖抵住下门齿，舌面前部抬高靠近硬腭，形成窄缝，气流从缝中挤出，摩擦成音。%zh#知#发音时，舌尖上翘，抵住硬腭前部，有较弱的气流冲开舌尖阻碍，从缝中挤出，摩擦成音。%ch#吃#发音时，舌尖上翘，抵住硬腭前部，有较强的气流冲开舌尖阻碍，从缝中挤出，摩擦成音。%sh#狮#发音时，舌尖上翘，靠近硬腭前部，留出窄缝，气流从窄缝中挤出，摩擦成音。%r#日#发音时，舌尖上翘，靠近硬腭前部，留出窄缝，嗓子用力发音，气流从窄缝中挤出，摩擦成音，声带颤动。%z#字#发音时，舌尖抵住上门齿背，阻碍气流，让较弱的气流冲开舌尖阻碍，从窄缝中挤出，摩擦成音。%c#刺#发音时，舌尖抵住上门齿背，阻碍气流，让较强的气流冲开舌尖阻碍，从窄缝中挤出，摩擦成音。%s#丝#发音时，舌尖抵住上门齿背，留出窄缝，气流从舌尖的窄缝中挤出，摩擦成音。%y#医#发音时，嘴微张成扁平状，舌尖抵住下齿龈，舌面抬高，靠近上硬腭，声带颤动。%w#屋#发音时，嘴唇拢圆，突出成小孔，舌面后部隆起，声带颤动。";
        String[] arrPys = arrPy.split("%");
        for (int i = 0; i < arrPys.length; i++) {
            String[] arrPys2 = arrPys[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            // SysID is the entry's position within this list, turned into a string, so ids restart
            // at "0" in every group and are unique only inside one grid.
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = arrPys2[0];
            pinyinpa.Context = arrPys2[1];
            pinyinpa.Remark = arrPys2[2];
            smData.add(pinyinpa);
        }
        // The background drawable passed here is what visually distinguishes this group's cells
        // from the other grids.
        smAdapter = new PinyinPlayAdapter(this, smData, R.drawable.round_pinyin_sm_bg);
        gvSM.setAdapter(smAdapter);

        dymData = new ArrayList<>();
        // Same '%'/'#' three-field format as the list above; six entries, so SysID runs "0" to
        // "5".
        String arrDym = "a#啊#发音时，嘴唇自然张大，舌放平，舌头中间微隆，声带颤动。%o#喔#发音时，嘴唇成圆形，微翘起，舌头向后缩，舌面后部隆起，舌居中，声带颤动。%e#鹅#发音时，嘴半开，舌位靠后，嘴角向两边展开成扁形，声带颤动。%i#衣#发音时，嘴微张成扁平状，舌尖抵住下齿龈，舌面抬高，靠近硬腭，声带颤动。%u#乌#发音时，嘴唇拢圆，突出成小孔，舌面后部隆起，声带颤动。%ü#迂#发音时，嘴唇成圆形，接近闭拢，舌尖抵住下齿龈，舌面前部隆起，声带颤动。";
        String[] arrDyms = arrDym.split("%");
        for (int i = 0; i < arrDyms.length; i++) {
            String[] arrDyms2 = arrDyms[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = arrDyms2[0];
            pinyinpa.Context = arrDyms2[1];
            pinyinpa.Remark = arrDyms2[2];
            dymData.add(pinyinpa);
        }
        // The single-vowel, compound, front-nasal and back-nasal grids all reuse this same
        // background drawable.
        dymAdapter = new PinyinPlayAdapter(this, dymData, R.drawable.round_pinyin_dym_bg);
        gvDYM.setAdapter(dymAdapter);

        fymData = new ArrayList<>();
        String arrFym = "ai#爱#发音时，先发a的音，然后滑向i，气流不中断，读音轻短。%ei#欸#发音时，先发e的音，然后滑向i，气流不中断，嘴角向两边展开。%ui#威#发音时，u的发音轻短，然后滑向ei，嘴形由圆到扁。%ao#熬#发音时，先发a的音，然后舌尖后缩，舌根向上抬，嘴形拢成圆形，轻轻的滑向o。%ou#欧#发音时，先发o的音，嘴唇渐收拢，舌根抬高，口型由大圆到小圆。%iu#优#发音时，先发i，然后向ou滑动，口型由扁到圆。%ie#耶#发音时，先发i，再发e，气流不中断。%üe#约#发音时，先发ü的音，然后向e滑动，口型由圆到扁。";
        String[] arrFyms = arrFym.split("%");
        for (int i = 0; i < arrFyms.length; i++) {
            String[] arrFyms2 = arrFyms[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = arrFyms2[0];
            pinyinpa.Context = arrFyms2[1];
            pinyinpa.Remark = arrFyms2[2];
            fymData.add(pinyinpa);
        }
        fymAdapter = new PinyinPlayAdapter(this, fymData, R.drawable.round_pinyin_dym_bg);
        gvFYM.setAdapter(fymAdapter);

        qbymData = new ArrayList<>();
        String qBym = "an#安#发音时，先发a的音，然后舌尖逐渐抬起，顶住上牙床发n的音。%en#恩#发音时，先发e的音，然后舌面抬高，舌尖抵住上牙床，气流从鼻腔泄出，发n的音。%in#因#发音时，先发i的音，然后舌尖抵住下门齿背，舌面渐至硬腭，气流从鼻腔泄出，发n的音。%un#温#发音时，发音时，先发u的音，然后舌尖抵住上牙床，接着发n音，气流从鼻腔泄出。%ün#晕#发音时，发音时，先发ü的音，然后舌头上抬，抵住上牙床，气流从鼻腔泄出，发n的音。";
        String[] qByms = qBym.split("%");
        for (int i = 0; i < qByms.length; i++) {
            String[] qByms2 = qByms[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = qByms2[0];
            pinyinpa.Context = qByms2[1];
            pinyinpa.Remark = qByms2[2];
            qbymData.add(pinyinpa);
        }
        qbymAdapter = new PinyinPlayAdapter(this, qbymData, R.drawable.round_pinyin_dym_bg);
        gvQBYM.setAdapter(qbymAdapter);

        hbymData = new ArrayList<>();
        String hbym = "ang#昂#发音时，先发a的音，然后舌根抵住上软腭，气流从鼻腔泄出，发后鼻音尾ng的音。%eng#亨#发音时，先发e的音，然后舌尖抵住下牙床，舌根后缩抵住软腭发ng音，气流从鼻腔泄出。%ing#英#发音时，舌尖触下齿龈，舌面隆起至硬腭，鼻腔共鸣成声。%ong#翁#发音时，先发o的音，然后舌根后缩抵住软腭，舌面隆起，嘴唇拢圆，鼻腔共鸣成声。";
        String[] hbyms = hbym.split("%");
        for (int i = 0; i < hbyms.length; i++) {
            String[] hbyms2 = hbyms[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = hbyms2[0];
            pinyinpa.Context = hbyms2[1];
            pinyinpa.Remark = hbyms2[2];
            hbymData.add(pinyinpa);
        }
        hbymAdapter = new PinyinPlayAdapter(this, hbymData, R.drawable.round_pinyin_dym_bg);
        gvHBYM.setAdapter(hbymAdapter);

        // The "er" sound is a single entry, so it is shown in a plain TextView with a hand-wired
        // listener instead of a grid and adapter, and its SysID is fixed at "0".
        erData = new XmlPinyinPlay();
        erData.SysID = "0";
        erData.Pinyin = "er";
        erData.Context = "儿";
        erData.Remark = "发音时，舌位居中发e的音，然后舌尖向硬腭卷起，两个字母同时发音。";
        tvEr.setText(erData.Pinyin);
        tvEr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayPinyinActivity.playPinyin(MainPinyinActivity.this, erData);
            }
        });

        ztldData = new ArrayList<>();
        // These entries carry only two fields, pinyin and character, so reading index 2 here would
        // throw. All 16 entries instead share the fixed Remark assigned in the loop.
        String ztld = "zhi#织%chi#吃%shi#狮%ri#日%zi#字%ci#刺%si#丝%yi#衣%wu#乌%yu#鱼%ye#爷%yue#月%yuan#圆%yin#因%yun#云%ying#鹰";
        String[] ztlds = ztld.split("%");
        for (int i = 0; i < ztlds.length; i++) {
            String[] ztlds2 = ztlds[i].split("#");
            XmlPinyinPlay pinyinpa = new XmlPinyinPlay();
            pinyinpa.SysID = i + "";
            pinyinpa.Pinyin = ztlds2[0];
            pinyinpa.Context = ztlds2[1];
            pinyinpa.Remark = "整体认读音节发音口形舌位不好掌握，把这16个音节当做整体来读。";
            ztldData.add(pinyinpa);
        }
        ztldAdapter = new PinyinPlayAdapter(this, ztldData, R.drawable.round_pinyin_ztld_bg);
        gvZTLD.setAdapter(ztldAdapter);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen launched it; no state needs
                // saving because every list is rebuilt from constants on each create.
                finish();
            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App_ShownewsUrl is treated as a format pattern, with "2" as its only argument,
                // and "#pinyin" is appended as a URL fragment. The result opens in WeburlActivity
                // under the help title.
                String url = String.format(AppConstants.App_ShownewsUrl, "2") + "#pinyin";
                WeburlActivity.openUrl(MainPinyinActivity.this, url, "应用帮助");
            }
        });
    }
}
