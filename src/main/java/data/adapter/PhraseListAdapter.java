/*
 * Shows each phrase as a cell with its pinyin above and the phrase text below, and highlights the
 * entry whose IsPinyin is "1". The caller owns the list and the Handler; the adapter only reads
 * the list, so the caller moves the highlight by changing IsPinyin and calling
 * notifyDataSetChanged. Taps on a phrase are not handled here; they go back to the caller as a
 * Handler message.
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
 * 词组朗读：一格一个词组，上面拼音，下面词组；IsPinyin 为 "1" 的是正在播放的词组
 * 
 */
public class PhraseListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinList> mData = null;
	//--------------------------------------------------------------------
	private Handler mhandler = null;
	public PhraseListAdapter(Activity mActivity,List<XmlPinyinList> BindData,Handler mH) 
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

	/**
	 * Cells are recycled through the ViewHolder kept in the view's tag, so both color branches and
	 * the click listener are set on every bind. Without that, a reused cell would keep the old
	 * highlight. IsPinyin must be non-null because equals is called on it.
	 */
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
			
		// 正在播放的词组高亮
		if(mData.get(iPosition).IsPinyin.equals("1"))
			holder.tvContext.setTextColor(mContext.getResources().getColor(R.color.mainbg_color));
		else
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
		
		holder.tvPinyin.setText(mData.get(iPosition).Pinyin);
		holder.tvContext.setText(mData.get(iPosition).Context);
		// Replaced on every bind so that the message carries the position this cell shows now. For
		// example, a cell reused for the fourth phrase sends 3.
		holder.tvContext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击的词组序号放在 what 里
				mhandler.sendEmptyMessage(iPosition);
			}
		});
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * List rows never take clicks themselves; input comes only through the phrase text's own
	 * listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public final class ViewHolder {
		public TextView tvPinyin;
		public TextView tvContext;
	}
}
