/*
 * Marks reading results in a grid. Each cell holds an XmlPinyinList with the original character
 * (Context), its pinyin and the recognized character (TContext). A cell turns red only when it has
 * pinyin, the two characters differ and their CommFunClass.toPinYin values differ, so a homophone
 * counts as read correctly. Other cells use the normal colors. Cells are recycled through a
 * ViewHolder and are disabled.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.entity.XmlPinyinList;

import java.util.List;

/**
 * 文章测试：一格一个字，上面拼音（识别后为识别出的字），下面原文；读错的字标红
 * 
 */
public class ArticleRecordAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinList> mData = null;
	//--------------------------------------------------------------------
	public ArticleRecordAdapter(Activity mActivity,List<XmlPinyinList> BindData) 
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
			convertView = mInflater.inflate(R.layout.test_phrase_bind, null);

			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			holder.tvContext = convertView.findViewById(R.id.tvContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For items with IsPinyin "1", TContext and Context must be non-empty, since charAt(0)
		// reads their first character; only that first character is compared.
		XmlPinyinList item = mData.get(iPosition);
		// 识别出的字与原文读音相同也算读对
		if(item.IsPinyin.equals("1") && !item.TContext.equals(item.Context)
				&& !CommFunClass.toPinYin(item.TContext.charAt(0)).equals(CommFunClass.toPinYin(item.Context.charAt(0))))
		{
			// Both branches set both colors, so a recycled cell never keeps red from a previous
			// position.
			holder.tvPinyin.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));
		}
		else
		{
			holder.tvPinyin.setTextColor(mContext.getResources().getColor(R.color.pinyin));
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
		}
		
		// The pinyin line always shows the entry's Pinyin, not TContext; cells without pinyin show
		// an empty line.
		if(item.IsPinyin.equals("1"))
			holder.tvPinyin.setText(item.Pinyin);
		else
			holder.tvPinyin.setText("");
		holder.tvContext.setText(item.Context);
		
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
		public TextView tvPinyin;
		public TextView tvContext;
	}
}
