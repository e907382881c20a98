/*
 * Shows a reading-test result with one character per cell: the pinyin on top and the recognized
 * text TContext below, turned red when that character was read wrongly. Only entries flagged
 * IsPinyin "1" are checked. The caller owns the list and fills TContext before the list is drawn.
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
 * 朗读测试：一格一个字，上面拼音，下面识别出的字（TContext）；读错的字标红
 * 
 */
public class PinyinListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlPinyinList> mData = null;
	//--------------------------------------------------------------------
	public PinyinListAdapter(Activity mActivity,List<XmlPinyinList> BindData) 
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
		
		XmlPinyinList item = mData.get(iPosition);
		// 与测试结果的判断相同：不区分大小写，getDiffNumber 认可的也算读对
		String context = item.Context.toLowerCase();
		String tcontext = item.TContext.toLowerCase();
		// Red only when all three conditions hold. Example: Context "Ni" and TContext "ni" both
		// lowercase to "ni", so the cell keeps the normal color and getDiffNumber is never called.
		// Context and TContext must be non-null because both are lowercased first.
		if(item.IsPinyin.equals("1") && !context.equals(tcontext) && !CommFunClass.getDiffNumber(context, tcontext))
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));
		else
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
		
		holder.tvPinyin.setText(item.Pinyin);
		// The cell shows what was recognized, not the expected Context, so a wrong reading is
		// visible as written.
		holder.tvContext.setText(item.TContext);
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Display only: rows are not clickable and no listeners are set.
		return false;
	}

	public final class ViewHolder {
		public TextView tvPinyin;
		public TextView tvContext;
	}
}
