/*
 * Lists practice entries from a local table and falls back to the server when the table is empty.
 * Each onResume calls initData, which reads the table. If the table is empty, a background thread
 * POSTs for the list and hands the raw reply to getPracticeListhandler. That handler inserts each
 * parsed entry and then re-reads the table to fill the list. initHandler runs in onCreateView,
 * before onResume can start a fetch, so the handler exists when the thread sends to it.
 */
package ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.PracticeListAdapter;
import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FragmentStudy extends BaseFragment {
	TextView tvShowNoData;
	TextView tvMenu;
	MyListView lvDatalist;
	PracticeListAdapter practicelistAdapter;
	
	HttpHandler getPracticeListhandler = null; // 查询练习

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		View convertView=inflater.inflate(R.layout.main_study, container,true);
		initView(convertView);
		initClick();
		initHandler();
		return convertView;
	}
	
	private void initView(View mainView){
		tvShowNoData=(TextView)mainView.findViewById(R.id.tvShowNoData);
		// This id comes from the com.zaldevel.im resource class, not this module's R.
		tvMenu=(TextView)mainView.findViewById(com.zaldevel.im.R.id.tvMenu);
		lvDatalist=(MyListView)mainView.findViewById(R.id.lvDatalist);
	}
	
	private void initClick(){
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StudyCreateActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initData(){
		List<XmlPracticeList> getList=PracticelistDBUtil.getInstance(getActivity()).getlist();
		// A null list changes nothing: the no-data text and the list keep their current
		// visibility.
		if (getList!=null){
			// An empty table starts a server fetch; since this runs on every resume, each resume
			// with an empty table sends another request.
			if (getList.size()>0){
				tvShowNoData.setVisibility(View.GONE);
				lvDatalist.setVisibility(View.VISIBLE);
	            practicelistAdapter = new PracticeListAdapter(getActivity(),getList);
	            lvDatalist.setAdapter(practicelistAdapter);
			}else{
				// 1:得到我的练习记录
				getServerPracticeList();
			}
		}
	}
	
	// 存放我的练习HTTP访问结果
	private void initHandler(){
		// handler回调处理
		getPracticeListhandler=new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
						XmlPracticeList dataXML = new XmlPracticeList();
						ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes()); 
						List<XmlPracticeList> getList=XmlUtils.streamText2ModelList(is, dataXML);
						if (getList!=null){
							PracticelistDBUtil practiceDB=PracticelistDBUtil.getInstance(getActivity());
							for (int i=0;i<getList.size();i++){
								// Every "$" becomes a CR LF pair before storage, so "a$b" is
								// stored as a, CR LF, b. A null Context throws, and the catch
								// stops the remaining inserts.
								getList.get(i).Context=getList.get(i).Context.replace("$","\r\n");
								practiceDB.insert(getList.get(i));
							}
							// The list is re-read from the table rather than taken from the parsed
							// reply, so it shows what getlist returns after the inserts.
							getList=PracticelistDBUtil.getInstance(getActivity()).getlist();
							if (getList!= null && getList.size()>0){
								tvShowNoData.setVisibility(View.GONE);
								lvDatalist.setVisibility(View.VISIBLE);
					            practicelistAdapter = new PracticeListAdapter(getActivity(),getList);
					            lvDatalist.setAdapter(practicelistAdapter);
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) { }
		});
	}
	

	
	// 获取用户做我的练习
	private void getServerPracticeList() {
		new Thread() {
			public void run() {
				int iReturnCode = -1;
				String inputStr = null;
				try {
					if (NetworkUtils.getCacheNetState()) {
						// 得到URL参数处理
						String urlstr = BaseConstants.App_AppItfUrl + "Zhuchi/getPracticeList/";
		
						// 连接、读取信息
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						// Status 200 reads the body as UTF-8 with code 1, other statuses give -4,
						// exceptions give -3, and no network leaves -1.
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
				Message httpMessage = getPracticeListhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				getPracticeListhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	@Override
	public void onResume(){
		initData();
		super.onResume();
	}

}
