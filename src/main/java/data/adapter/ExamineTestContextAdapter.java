/*
 * Binds each list entry to a row that shows the expected text (Context) beside the entered text
 * (TContext), and grades the entry as it is drawn. For entries whose IsHanzi is "true", getView
 * builds a CommFunClass.toPinYin string for each text through getPinyin and compares the two. It
 * then writes IsEqual, TContext and Pinyin back into the shared list. Other entries are marked
 * equal and their text is cleared. IsEqual then picks the TContext color, and the row whose index
 * equals mCurrentLen draws its Context in the highlight color.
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

public class ExamineTestContextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	private List<XmlPinyinList> mData;

	/**
	 * -1 matches no position, so no Context is highlighted until setmCurrentLen is called; the new
	 * value shows as rows are next bound.
	 */
	private int mCurrentLen=-1;
	
	public ExamineTestContextAdapter(Activity context, List<XmlPinyinList> data) {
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
		// Every row reports itself disabled, so the list raises no item clicks or selection for
		// them.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.examine_testcontext_bind, null);

			holder.tvTContext=(TextView)convertView.findViewById(R.id.tvTContext);
			holder.tvContext=(TextView)convertView.findViewById(R.id.tvContext);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Grading runs on every bind and changes the entry inside mData, so the caller's list
		// holds the results afterwards; IsHanzi, Context and TContext must be non-null strings
		// here.
		if(mData.get(position).IsHanzi.equals("true")) {
			 if(CommFunClass.IsEmpty(mData.get(position).TContext)) {
				 mData.get(position).IsEqual="false";
				 mData.get(position).TContext="";
				 mData.get(position).Pinyin="";
			 } else {
		    	String sContextItem=getPinyin(mData.get(position).Context);
		    	String sTContextItem=getPinyin(mData.get(position).TContext);
		    	if(sContextItem.equals(sTContextItem)) {
		    		mData.get(position).IsEqual="true";
		    		// Replacing TContext with Context on a match keeps later binds stable: the
		    		// next pass compares Context with itself and finds them equal again.
		    		mData.get(position).TContext=mData.get(position).Context;
		    		mData.get(position).Pinyin=sContextItem;
		    	} else {
		    		mData.get(position).IsEqual="false";
		    		mData.get(position).TContext=mData.get(position).TContext;
		    		mData.get(position).Pinyin="";
		    	}
			 }
	    } else {
	    	mData.get(position).IsEqual="true";
	    	mData.get(position).TContext="";
	    	mData.get(position).Pinyin="";
	    }
		
		if(mData.get(position).IsEqual.equals("true")) {
			holder.tvTContext.setTextColor(mContext.getResources().
					 getColor(com.zaldevel.utils.R.color.context_title));
		} else {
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
