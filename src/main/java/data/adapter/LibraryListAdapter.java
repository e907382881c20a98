/*
 * Lists article titles; tapping a row's layoutContext opens ForumRecordActivity with that
 * article's LibraryID and closes the hosting Activity. Rows are recycled through a ViewHolder, and
 * list items are disabled, so only the inner layout's listener handles taps. getItem and getItemId
 * return placeholders.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.entity.XmlLibraryList;

import java.util.List;

import ui.forum.ForumRecordActivity;

/**
 * 美文列表：点击一篇进入录音
 * 
 */
public class LibraryListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlLibraryList> mData = null;
	//--------------------------------------------------------------------
	public LibraryListAdapter(Activity mActivity,List<XmlLibraryList> BindData) 
	{
		mInflater = LayoutInflater.from(mActivity);
		mData = BindData;
		mContext = mActivity;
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
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.forum_librarylist_bind, null);

			holder.layoutContext = convertView.findViewById(R.id.layoutContext);
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvTitle.setText(mData.get(iPosition).Title);
		// A new listener replaces the old one on each bind; it reads mData at click time, so a
		// list changed after binding gives the element now at that index.
		holder.layoutContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 与“自由录音”一样，打开录音后关闭列表
				ForumRecordActivity.openRecord(mContext, mData.get(iPosition).LibraryID);
				// finish follows the start request, so the list screen is removed from the back
				// stack once the record screen opens.
				mContext.finish();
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

	public final class ViewHolder {
		public LinearLayout layoutContext;
		public TextView tvTitle;
	}
}
