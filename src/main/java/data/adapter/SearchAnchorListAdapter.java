/*
 * Lists anchors with the player assigned to each, and the choose button opens an anchor picker
 * dialog for that row. The dialog answers through oprHandler with the row position in what, the
 * player id in arg1 and the player name in obj. The handler writes these into the row's entry and
 * refreshes the list.
 */
package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.entity.XmlAnchorList;

import java.util.List;

import ui.dialog.Dialog_Practice_Anchor;

/**
 * 主播列表
 * 
 */
public class SearchAnchorListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mActivity = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlAnchorList> mData = null;

	private Handler oprHandler = null;
	public SearchAnchorListAdapter(Activity activity,List<XmlAnchorList> BindData) 
	{
		mInflater = LayoutInflater.from(activity);
		mData = BindData;
		mActivity = activity;

		oprHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// For example, arg1 3 and obj "Wang" give PlayID "3" and PlayName "Wang". A
					// null obj throws after PlayID is already set, and the refresh is then
					// skipped.
					mData.get(msg.what).PlayID = msg.arg1+"";
					mData.get(msg.what).PlayName = msg.obj.toString();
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
			convertView = mInflater.inflate(R.layout.practice_anchorlist_bind, null);

			holder.tvAnchorName = convertView.findViewById(R.id.tvAnchorName);
			holder.tvAnchorPlay = convertView.findViewById(R.id.tvAnchorPlay);
			holder.tvChoose = convertView.findViewById(R.id.tvChoose);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvAnchorName.setText(mData.get(iPosition).AnchorName);
		holder.tvAnchorPlay.setText(mData.get(iPosition).PlayName);
		
		// The position is kept as a tag and parsed back when clicked, so a recycled row reports
		// its current position.
		holder.tvChoose.setTag(iPosition);
		holder.tvChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog_Practice_Anchor dlg = Dialog_Practice_Anchor.getObject(mActivity,oprHandler,Integer.parseInt(v.getTag().toString()));
				dlg.showMenuBottom(v);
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
		// Rows report disabled, so taps only reach the choose button.
		return false;
	}

	public final class ViewHolder {
		public TextView tvAnchorName;
		public TextView tvAnchorPlay;
		public TextView tvChoose;
	}
}
