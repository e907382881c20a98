/*
 * Fills a grid of pinyin initials, finals or syllables, one tappable cell each, and every cell
 * uses the background drawable given to the constructor. Tapping a cell hands its XmlPinyinPlay
 * entry and the owning Activity to PlayPinyinActivity.playPinyin.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.entity.XmlPinyinPlay;

import java.util.List;

import ui.pinyin.PlayPinyinActivity;

/**
 * 拼音表：一格一个声母/韵母/音节，点击进入发音练习
 * 
 */
public class PinyinPlayAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinPlay> mData = null;
	// 格子背景
	private int mBgResource = 0;
	//--------------------------------------------------------------------
	public PinyinPlayAdapter(Activity mActivity,List<XmlPinyinPlay> BindData,int BgResource) 
	{
		mInflater = LayoutInflater.from(mActivity);
		mData = BindData;
		mContext = mActivity;
		mBgResource = BgResource;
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
			convertView = mInflater.inflate(R.layout.pinyin_main_bind, null);

			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background and the listener are set on every bind because the cell may be recycled
		// from another position. The listener looks up mData when it is clicked, so it gets the
		// entry stored at that position at that moment.
		holder.tvPinyin.setBackgroundResource(mBgResource);
		holder.tvPinyin.setText(mData.get(iPosition).Pinyin);
		holder.tvPinyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayPinyinActivity.playPinyin(mContext, mData.get(iPosition));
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
		// The row itself is not clickable; only the text view's listener responds.
		return false;
	}

	public final class ViewHolder {
		public TextView tvPinyin;
	}
}
