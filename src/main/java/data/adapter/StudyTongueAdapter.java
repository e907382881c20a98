/*
 * Shows readable text segments and marks one as current through IsChe and mPosition. Tapping a
 * segment moves the mark and posts to the caller's handler with what as the new position and arg1
 * as the tapped view's top in pixels. gotoPosition moves the mark without posting. Neither path
 * refreshes the list, so the handler's owner must call notifyDataSetChanged.
 */
package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldevel.compere.R;

import data.entity.XmlStudyPlay;

import java.util.List;

/**
 * 朗读内容列表
 * 
 */
public class StudyTongueAdapter extends BaseAdapter 
{
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlStudyPlay> mData = null;
	// 当前播放
	private int mPosition = 0;
	//--------------------------------------------------------------------
	private Handler mHandler = null;
	public StudyTongueAdapter(Activity activity,List<XmlStudyPlay> BindData,Handler h) 
	{
		mInflater = LayoutInflater.from(activity);
		mData = BindData;
		mHandler = h;
		// Requires a non-empty list, since element 0 is marked current at once and an empty list
		// throws.
		mData.get(0).IsChe = 1;
		mPosition = 0;
	}	
	
	public void gotoPosition(int iPosition)
	{
		// Negative positions are ignored and no upper bound is checked, so an out-of-range index
		// throws after the old mark is already cleared.
		if(iPosition > -1)
		{
			// Clearing the old mark first keeps exactly one entry with IsChe 1.
			mData.get(mPosition).IsChe = 0;
			mPosition = iPosition;
			mData.get(mPosition).IsChe = 1;
		}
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
	public View getView(final int iPosition, View convertView, ViewGroup arg2)
	{
		ViewHolder holder = null;
		holder = new ViewHolder();
		// convertView is ignored and a fresh row is inflated on each call, so no icon or
		// background carries over from another row.
		convertView = mInflater.inflate(R.layout.study_tongue_bind, null);

		holder.layoutMain = convertView.findViewById(R.id.layoutMain);
		holder.ivIcon = convertView.findViewById(R.id.ivIcon);
		holder.edtContext = convertView.findViewById(R.id.edtContext);
		
		if(mData.get(iPosition).IsChe == 1)
		{
			holder.ivIcon.setImageResource(R.mipmap.icon_play);
			holder.layoutMain.setBackgroundResource(com.zaldevel.utils.R.color.white);
		}
		else
		{
			// A PlayID other than "0", "1", "3" or "4" leaves the icon from the freshly inflated
			// layout.
			if(mData.get(iPosition).PlayID.equals("0"))
				holder.ivIcon.setImageResource(R.mipmap.icon_speak0);
			else if(mData.get(iPosition).PlayID.equals("1"))
				holder.ivIcon.setImageResource(R.mipmap.icon_speak1);
			else if(mData.get(iPosition).PlayID.equals("3"))
				holder.ivIcon.setImageResource(R.mipmap.icon_speak3);
			else if(mData.get(iPosition).PlayID.equals("4"))
				holder.ivIcon.setImageResource(R.mipmap.icon_speak4);
			
			holder.layoutMain.setBackgroundResource(R.color.main_bg);
		}
		// A positive Sleep adds a pause marker to the displayed text only; Context itself is not
		// changed.
		if(mData.get(iPosition).Sleep > 0)
			holder.edtContext.setText(mData.get(iPosition).Context+"[停顿]");
		else
			holder.edtContext.setText(mData.get(iPosition).Context);
		holder.edtContext.setTag(iPosition);
		holder.edtContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This repeats the gotoPosition steps using the tapped row's tag, then reports the
				// new position.
				mData.get(mPosition).IsChe = 0;
				mPosition = Integer.parseInt(v.getTag().toString());
				mData.get(mPosition).IsChe = 1;
				final Message final_msg = mHandler.obtainMessage();
				final_msg.what = mPosition;
				// getTop is measured within the text view's parent, so the receiver gets an offset
				// local to the row.
				final_msg.arg1 = v.getTop();
				mHandler.sendMessage(final_msg);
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
		return false;
	}

	// 图文混排
	public final class ViewHolder {
		public LinearLayout layoutMain;
		public ImageView ivIcon;
		public EditText edtContext;
	}
}
