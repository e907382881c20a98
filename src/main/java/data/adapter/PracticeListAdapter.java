/*
 * Binds practice records to list rows that show the first anchor's name, a single- or multi-anchor
 * icon and the title. Tapping a row opens the study screen with the record's SysID. Tapping the
 * operation icon opens a bottom menu, which posts back to oprHandler with the row position in what
 * and the chosen action in arg1. Positions are captured when a row is bound and index mData
 * directly, so they only hold while the list keeps the same order.
 */
package data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.compere.R;
import com.zaldevel.views.RoundImageView;

import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.util.List;

import ui.dialog.Dialog_Practice_OprMenu;
import ui.practice.PracticeCreateActivity;
import ui.practice.PracticeSettingActivity;
import ui.practice.StudyPracticeNewActivity;

/**
 * 练习列表
 * 
 */
public class PracticeListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mActivity = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPracticeList> mData = null;
	// 操作通知：what 为列表位置，arg1 为操作类型（1 设置，2 编辑，3 删除）
	private Handler oprHandler = null;
	//--------------------------------------------------------------------
	public PracticeListAdapter(Activity activity,List<XmlPracticeList> BindData) 
	{
		mInflater = LayoutInflater.from(activity);
		mData = BindData;
		mActivity = activity;
		// The no-argument Handler binds to the constructing thread's looper, so menu results are
		// handled there. Any exception, such as a stale position, is swallowed and skips the
		// refresh.
		oprHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// The SysID is read before any removal, so action 3 deletes the record that
					// was actually chosen.
					String sysID = mData.get(msg.what).SysID;
					
					if(msg.arg1 == 1) {
						PracticeSettingActivity.ModStudySetting(mActivity, sysID);
					}
					else if(msg.arg1 == 2)
					{
						Intent it = new Intent(mActivity,PracticeCreateActivity.class);
						it.putExtra("SysID", sysID);
						mActivity.startActivity(it);
					}
					else if(msg.arg1 == 3)
					{
						// The database row is deleted first and the list entry second;
						// notifyDataSetChanged then redraws for all three actions.
						PracticelistDBUtil.getInstance(mActivity).delete(sysID);
						mData.remove(msg.what);
					}
					notifyDataSetChanged();
				}
				catch(Exception e) {}
			}
		};
	}	
	//--------------------------------------------------------------------
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int iPosition, View convertView, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.practice_main_bind, null);

			holder.layoutMain = convertView.findViewById(R.id.layoutMain);
			holder.rivHeadIcon = convertView.findViewById(R.id.rivHeadIcon);
			holder.tvAnchor = convertView.findViewById(R.id.tvAnchor);
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.ivOpr = convertView.findViewById(R.id.ivOpr);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// AnchorList holds ";"-separated entries of comma fields, and the name is the second field
		// of the first entry. For example, "7,Li;9,Wang" gives playerName "Li". An entry without a
		// comma throws here.
		String[] arrList = mData.get(iPosition).AnchorList.split(";");
		String playerName = arrList[0].split(",")[1];
		// ReadType "1" means one anchor; any other value adds " 等" and shows the multi-anchor
		// icon.
		if(mData.get(iPosition).ReadType.equals("1"))
		{
			holder.tvAnchor.setText("主播:"+playerName);
			holder.rivHeadIcon.setImageResource(R.mipmap.study_anchorlist_sigle);
		}
		else
		{
			holder.tvAnchor.setText("主播:"+playerName+" 等");
			holder.rivHeadIcon.setImageResource(R.mipmap.study_anchorlist_many);
		}
		
		holder.tvTitle.setText(mData.get(iPosition).Title);
		
		// The position goes into the tag and is read at click time, because recycled rows are
		// rebound to other positions.
		holder.ivOpr.setTag(iPosition);
		holder.ivOpr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog_Practice_OprMenu.getObject(mActivity, oprHandler, (Integer) v.getTag()).showMenuBottom(v);
			}
		});
		
		// The SysID is stored in the tag so the shared click path reads the current row's record.
		holder.layoutMain.setTag(mData.get(iPosition).SysID);
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mActivity,StudyPracticeNewActivity.class);
				it.putExtra("SysID", v.getTag().toString());
				mActivity.startActivity(it);
			}
		});
			
		return convertView;
	}
    
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so the list's own item clicks are off and only the
		// child views' listeners react.
		return false;
	}

	// 图文混排
	public final class ViewHolder {
		public LinearLayout layoutMain;
		public RoundImageView rivHeadIcon;
		public TextView tvAnchor;
		public TextView tvTitle;
		public ImageView ivOpr;
	}
}
