/*
 * Lists pinyin and text pairs and highlights the row whose position equals mCurrentLen. Tapping a
 * row's text sends an empty message whose what is that row's position to the caller's handler.
 * setmCurrentLen only stores the value, so callers must call notifyDataSetChanged for the
 * highlight to move.
 */
package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.entity.XmlPinyinList;

import java.util.List;

/**
 * 拼音词组列表
 * 
 */
public class StudyPhraseAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinList> mData = null;

	/**
	 * -1 matches no position, since positions start at 0, so no row is highlighted at first.
	 */
	private int mCurrentLen = -1;
	//--------------------------------------------------------------------
	private Handler mhandler = null;
	public StudyPhraseAdapter(Activity mActivity,List<XmlPinyinList> BindData,Handler mH) 
	{
		mInflater = LayoutInflater.from(mActivity);
		mData = BindData;
		mContext = mActivity;
		mhandler = mH;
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
			convertView = mInflater.inflate(R.layout.study_pinyin_bind, null);

			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			holder.tvContext = convertView.findViewById(R.id.tvContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		// The colour is set in both branches because a recycled row would otherwise keep the
		// previous row's highlight.
		if(mCurrentLen == iPosition)
			holder.tvContext.setTextColor(mContext.getResources().getColor(R.color.mainbg_color));
		else
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
		
		holder.tvPinyin.setText(mData.get(iPosition).Pinyin);
		holder.tvContext.setText(mData.get(iPosition).Context);
		// A new listener is attached on every bind, so a recycled view sends the position it now
		// shows.
		holder.tvContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mhandler.sendEmptyMessage(iPosition);
			}
		});
		
		return convertView;
	}
	
	public void setmCurrentLen(int mCurrentLen) {
		this.mCurrentLen = mCurrentLen;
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
		public TextView tvPinyin;
		public TextView tvContext;
	}
}
