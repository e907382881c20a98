/*
 * Shows one character per cell, pinyin above and the character below, from a list of XmlPinyinList
 * entries. Cells are recycled through a ViewHolder kept in the view tag, and every cell is
 * disabled so the grid only displays. getItem and getItemId return placeholders, so callers must
 * read the list directly.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.compere.R;

import data.entity.XmlPinyinList;

import java.util.List;

/**
 * 文章朗读：一格一个字，上面拼音，下面汉字
 * 
 */
public class ArticleListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinList> mData = null;
	//--------------------------------------------------------------------
	public ArticleListAdapter(Activity mActivity,List<XmlPinyinList> BindData) 
	{
		// The list is kept by reference; changes to it appear only after notifyDataSetChanged.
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
			// Inflated with a null root, so the parent does not apply the layout params from the
			// root of study_pinyin_bind.
			convertView = mInflater.inflate(R.layout.study_pinyin_bind, null);

			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			holder.tvContext = convertView.findViewById(R.id.tvContext);
			convertView.setTag(holder);
		} else {
			// A recycled cell still shows its previous text, so both views are set again below for
			// every position.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 标点等没有拼音的字只显示汉字
		if(mData.get(iPosition).IsPinyin.equals("1"))
			holder.tvPinyin.setText(mData.get(iPosition).Pinyin);
		else
			holder.tvPinyin.setText("");
		// Set on every bind so the pinyin color is the same for new and reused cells.
		holder.tvPinyin.setTextColor(mContext.getResources().getColor(R.color.pinyin));
		holder.tvContext.setText(mData.get(iPosition).Context);
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Disabled items trigger no item click and show no selector.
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
