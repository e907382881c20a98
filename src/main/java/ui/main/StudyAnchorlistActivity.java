/*
 * Shows an anchor list handed in by the caller and hands it back once every entry has a reading
 * anchor set. A caller starts it through OpenAnchorlist, which puts the list in the intent under
 * the key "Anchorlist". onCreate reads that list back in getAnchorlist and binds it to the list
 * view through SearchAnchorListAdapter. The settings button checks each entry's PlayID. If none is
 * "-1", it returns the same list with RESULT_OK; otherwise it shows a toast and the screen stays
 * open.
 */
package ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

//主播列表
public class StudyAnchorlistActivity extends BaseActivity {

	TextView tvBack;
	ImageTextButton BtnSetting;
	//数据控件
	TextView tvShowNoData;
	MyListView lvDatalist;
	//当前页面参数
	List<XmlAnchorList> anchorList= new ArrayList<XmlAnchorList>();//主播列表
	SearchAnchorListAdapter searchAnchorlistAdapter;//数据源
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.study_anchorlist);
				
		//初始化页面控件
		initView();
		//初始化点击事件
		initClick();
		//获取主播列表
		getAnchorlist();
	}
	
	//页面控件初始化
	private void initView(){
		tvBack=(TextView) findViewById(R.id.tvBack);
		BtnSetting=(ImageTextButton) findViewById(R.id.BtnSetting);
		tvShowNoData=(TextView) findViewById(R.id.tvShowNoData);
		lvDatalist=(MyListView) findViewById(R.id.lvDatalist);
	}
	//初始化控件点击事件
	private void initClick(){
		tvBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StudyAnchorlistActivity.this.finish();
			}	
		});
		BtnSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean ifChoose=true;
				String sAnchorName="";
				// The scan stops at the first entry whose PlayID is "-1", so the toast names only
				// that entry. For example, with PlayIDs "3", "-1", "-1" it names the second entry.
				// An empty list passes the check and returns RESULT_OK.
				for(int i=0;i<anchorList.size();i++){
					XmlAnchorList xmldata=anchorList.get(i);
					if(xmldata.PlayID.equals("-1")){
						ifChoose=false;
						sAnchorName=xmldata.AnchorName;
						break;
					}
				}
				if(ifChoose){
					Intent intent = new Intent();
					// The result key is "anchorlist" in lower case, unlike the incoming
					// "Anchorlist" extra, so the caller must read it with this spelling.
					intent.putExtra("anchorlist", (Serializable) anchorList);
					StudyAnchorlistActivity.this.setResult(RESULT_OK, intent);
					StudyAnchorlistActivity.this.finish();
				}else{
					CommFunClass.showLongToast("["+sAnchorName+"],没有设置朗读主播！");
				}
			}	
		});
	}
	//获取主播列表
	private void getAnchorlist(){
		anchorList =(List<XmlAnchorList>) getIntent().getSerializableExtra("Anchorlist");
		tvShowNoData.setVisibility(View.GONE);
		lvDatalist.setVisibility(View.VISIBLE);
		// The adapter and the settings check share this one list instance. Replacing anchorList
		// later without building a new adapter would make the two disagree.
		searchAnchorlistAdapter=new SearchAnchorListAdapter(this, anchorList);
		lvDatalist.setAdapter(searchAnchorlistAdapter);
	}
	//打开选择设置页面------------------------------------------------------------------------------
	public static void OpenAnchorlist(Activity context,int resultcode,List<XmlAnchorList> pAnchorlist){
		Intent intent=new Intent(context,StudyAnchorlistActivity.class);
		intent.putExtra("Anchorlist", (Serializable) pAnchorlist);
		context.startActivityForResult(intent, resultcode);
	}
}
