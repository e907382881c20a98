/*
 * Shows a list of anchor entries handed in by the caller and returns it once no entry is still
 * marked as lacking a reading anchor. OpenAnchorlist starts the screen for a result, with the list
 * in the extra "Anchorlist". onCreate binds the views and wires the buttons, then loads that extra
 * into anchorList and the list adapter. The setting button sends the list back under the lowercase
 * key "anchorlist" with RESULT_OK, while the back text closes without setting a result.
 */
package ui.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyListView;

import data.adapter.SearchAnchorListAdapter;
import data.entity.XmlAnchorList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PracticeAnchorlistActivity extends BaseActivity {

    TextView tvBack;
    ImageTextButton BtnSetting;
    TextView tvShowNoData;
    MyListView lvDatalist;
    SearchAnchorListAdapter searchAnchorlistAdapter;
    /**
     * Replaced in getAnchorlist by the list read from the starting intent; this empty list only
     * exists before that call.
     */
    List<XmlAnchorList> anchorList = new ArrayList<XmlAnchorList>();//主播列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_anchorlist);
        initView();
        initClick();//初始化点击事件
        getAnchorlist();
    }

    /**
     * 初始化动作
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        BtnSetting = (ImageTextButton) findViewById(R.id.BtnSetting);
        tvShowNoData = (TextView) findViewById(R.id.tvShowNoData);
        lvDatalist = (MyListView) findViewById(R.id.lvDatalist);
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the first entry whose PlayID is "-1". For example, with three entries
                // where only the second is "-1", the loop stops at the second entry and savebool
                // becomes false. The toast then names that entry's AnchorName, and the screen
                // stays open.
                String AnchorName = "";
                boolean savebool = true;
                // PlayID 为 "-1" 表示该角色尚未设置朗读主播
                for (int i = 0; i < anchorList.size(); i++) {
                    XmlAnchorList dataxml = anchorList.get(i);
                    if (dataxml.PlayID.equals("-1")) {
                        savebool = false;
                        AnchorName = dataxml.AnchorName;
                        break;
                    }
                }
                if (savebool) {
                    Intent intent = new Intent();
                    intent.putExtra("anchorlist", (Serializable) anchorList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else
                    CommFunClass.showLongToast("[" + AnchorName + "],没有设置朗读主播！");
            }
        });
    }

    /**
     * 获取主播列表
     */
    private void getAnchorlist() {
        // Reads the extra under the capitalised key "Anchorlist" that OpenAnchorlist writes; the
        // no-data text is hidden here whatever the list holds.
        anchorList = (List<XmlAnchorList>) this.getIntent().getSerializableExtra("Anchorlist");
        tvShowNoData.setVisibility(View.GONE);
        lvDatalist.setVisibility(View.VISIBLE);
        searchAnchorlistAdapter = new SearchAnchorListAdapter(this, anchorList);
        lvDatalist.setAdapter(searchAnchorlistAdapter);
    }

    /**
     * 打开选择面板
     */
    public static void OpenAnchorlist(Activity activity, int requestCode, List<XmlAnchorList> anchorlist) {
        Intent intent = new Intent(activity, PracticeAnchorlistActivity.class);
        intent.putExtra("Anchorlist", (Serializable) anchorlist);
        activity.startActivityForResult(intent, requestCode);
    }

}
