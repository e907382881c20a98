/*
 * Binds each list entry to a row that shows the expected text (Context) beside the entered text
 * (TContext), and grades every entry as it is drawn, with no IsHanzi check. getView builds a
 * CommFunClass.toPinYin string for both texts through getPinyin and writes IsEqual, TContext and
 * Pinyin back into the shared list. It colors TContext by the result, and the row at mCurrentLen
 * draws its Context in mainbg_color.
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

public class ExamineTestPhraseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	private List<XmlPinyinList> mData;

	private int mCurrentLen=-1;
	
	public ExamineTestPhraseAdapter(Activity context, List<XmlPinyinList> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.examine_testphrase_bind, null);

			holder.tvTContext=(TextView)convertView.findViewById(R.id.tvTContext);
			holder.tvContext=(TextView)convertView.findViewById(R.id.tvContext);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		 // An empty entered text counts as unequal and is cleared to "", so the row is colored red
		 // but shows nothing.
		 if(CommFunClass.IsEmpty(mData.get(position).TContext)) {
			 mData.get(position).IsEqual="false";
			 mData.get(position).TContext="";
			 mData.get(position).Pinyin="";
		 } else {
	    	String sContextItem=getPinyin(mData.get(position).Context);
	    	String sTContextItem=getPinyin(mData.get(position).TContext);
	    	// For example, if both texts yield the same converted string, IsEqual becomes "true",
	    	// TContext is replaced by Context and Pinyin keeps that string; a later bind then
	    	// compares Context with itself and stays equal.
	    	if(sContextItem.equals(sTContextItem)) {
	    		mData.get(position).IsEqual="true";
	    		mData.get(position).TContext=mData.get(position).Context;
	    		mData.get(position).Pinyin=sContextItem;
	    	} else {
	    		mData.get(position).IsEqual="false";
	    		mData.get(position).TContext=mData.get(position).TContext;
	    		mData.get(position).Pinyin="";
	    	}
	    }
		
		if(mData.get(position).IsEqual.equals("true")) {
			holder.tvTContext.setTextColor(mContext.getResources().
					 getColor(com.zaldevel.utils.R.color.context_title));
		} else {
			// Among unequal entries, a TContext of exactly "无" takes mainbg_color, while any other
			// value gets red.
			if(mData.get(position).TContext.equals("无")) {
				holder.tvTContext.setTextColor(mContext.getResources().
						 getColor(R.color.mainbg_color));
			} else {
				holder.tvTContext.setTextColor(mContext.getResources().
						 getColor(com.zaldevel.utils.R.color.red));
			}
		}
		
		if(mCurrentLen==position) {
			holder.tvContext.setTextColor(mContext.getResources().
					getColor(R.color.mainbg_color));
		} else {
			holder.tvContext.setTextColor(mContext.getResources().
					getColor(com.zaldevel.utils.R.color.context_title));
		}
		
		holder.tvTContext.setText(mData.get(position).TContext);
		holder.tvContext.setText(mData.get(position).Context);
		return convertView;
	}
	
	/**
	 * Appends one converted string per char of sContext; an empty string yields "" and a null one
	 * throws, so Context must be set before binding.
	 */
	private String getPinyin(String sContext) {
		String sReturn="";
		int i1=sContext.length();
		for(int j1=0;j1<i1;j1++) {
			char c1=sContext.charAt(j1);
			String s=CommFunClass.toPinYin(c1);
			sReturn+=s;
		}
		return sReturn;
	}

	public final class ViewHolder {
		public TextView tvTContext;
		public TextView tvContext;
	}

	public void setmCurrentLen(int mCurrentLen) {
		this.mCurrentLen = mCurrentLen;
	}
}
