/*
 * Fills a list where each row shows a typed pinyin answer above its target phrase and colours the
 * answer by whether it matches. An answer counts as correct when it equals the phrase, or when
 * both have the same length and their characters convert through toPinYin to the same toned
 * syllables. A matching answer is then overwritten with the phrase text in the shared list, so
 * later redraws take the direct-equality path. Tapping a phrase sends its row position to the
 * supplied Handler.
 */
package data.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;

import data.entity.XmlPinyinList;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("DefaultLocale")
public class PhraseRecordAdapter extends BaseAdapter {
		// 填充数据的list
		private List<XmlPinyinList> mData;
		// 用来导入布局
		private LayoutInflater mInflater;
		private Handler mhandler;
		private Activity mContext;
		/**
		 * Number of characters an answer must have before pinyin comparison; 2 and 3 get their own
		 * branches, and any other value compares four characters.
		 */
		private int mTestLen=0;
		public PhraseRecordAdapter(Activity context, List<XmlPinyinList> data,Handler handler,int TestLen) {
			// 初始化
			this.mInflater = LayoutInflater.from(context);
			this.mData = data;
			this.mContext=context;
			this.mhandler=handler;
			this.mTestLen=TestLen;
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
			// Rows are never clickable as list items; the only reaction to a tap comes from the
			// listener set on tvContext.
			return false;
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			 // convertView为null的时候初始化convertView。
	        if (convertView == null) {
	        	holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.test_phrase_bind, null);
	            holder.tvPinyin = (TextView)convertView.findViewById(R.id.tvPinyin);
				holder.tvContext = (TextView)convertView.findViewById(R.id.tvContext);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	        // Identical text is correct at once, with no pinyin lookup.
	        if(mData.get(position).Pinyin.equals(mData.get(position).Context))
	        {
	        	holder.tvPinyin.setTextColor(mContext.getResources().getColor(R.color.pinyin));
	        }
	        else
	        {
	        	// Wrong length or an empty answer is marked red without comparison.
	        	if(!CommFunClass.IsEmpty(mData.get(position).Pinyin) && mData.get(position).Pinyin.length()==mTestLen)
	        	{
	        		String bPinyin="",ePinyin="";
	        		// Each side becomes space-separated syllables, one per character, so the
	        		// target text must have at least as many characters as are read here.
	        		if(mTestLen==2)
		        	{
	        			bPinyin=toPinYin(mData.get(position).Context.charAt(0))+" "+toPinYin(mData.get(position).Context.charAt(1));
		        		ePinyin=toPinYin(mData.get(position).Pinyin.charAt(0))+" "+toPinYin(mData.get(position).Pinyin.charAt(1));
		        	}
		        	else if(mTestLen==3)
		        	{
		        		bPinyin=toPinYin(mData.get(position).Context.charAt(0))+" "+toPinYin(mData.get(position).Context.charAt(1))+" "+toPinYin(mData.get(position).Context.charAt(2));
		        		ePinyin=toPinYin(mData.get(position).Pinyin.charAt(0))+" "+toPinYin(mData.get(position).Pinyin.charAt(1))+" "+toPinYin(mData.get(position).Pinyin.charAt(2));
		        	}
		        	else
		        	{
		        		// Reads exactly four characters from both strings, whatever mTestLen
		        		// holds.
		        		bPinyin=toPinYin(mData.get(position).Context.charAt(0))+" "+toPinYin(mData.get(position).Context.charAt(1))+" "+toPinYin(mData.get(position).Context.charAt(2))+" "+toPinYin(mData.get(position).Context.charAt(3));
		        		ePinyin=toPinYin(mData.get(position).Pinyin.charAt(0))+" "+toPinYin(mData.get(position).Pinyin.charAt(1))+" "+toPinYin(mData.get(position).Pinyin.charAt(2))+" "+toPinYin(mData.get(position).Pinyin.charAt(3));
		        	}
	        		// Homophones are accepted: target 时事 and answer 实事 both give "shí shì", so the
	        		// answer is replaced by the target and shown in the pinyin colour.
	        		if(bPinyin.equals(ePinyin))
	        		{
	        			mData.get(position).Pinyin=mData.get(position).Context;
	        			holder.tvPinyin.setTextColor(mContext.getResources().getColor(R.color.pinyin));
	        		}
	        		else
	        		{
	        			holder.tvPinyin.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));	
	        		}
	        	}
	        	else
	        	{
	        		holder.tvPinyin.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));
	        	}
	        }
	        // Shows the answer after any overwrite above, so an accepted homophone displays as the
	        // target text.
	        holder.tvPinyin.setText(mData.get(position).Pinyin);
	       	holder.tvContext.setText(mData.get(position).Context);
	       	
	       	
	       	// Only the exact string "OK" turns the phrase red; any other value uses context_title.
	       	if(mData.get(position).IsPinyin.equals("OK"))
	       	{
	       		holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.red));	
	       	}
	       	else
	       	{
	       		holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.im.R.color.context_title));	
	       	}
	        
	        final int iPosition=position;
	        holder.tvContext.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The message carries no data beyond its what field, which is the row
					// position.
					mhandler.sendEmptyMessage(iPosition);
				}});
	        return convertView;
		}
		
		public final class ViewHolder
		{
			public TextView tvPinyin;
			public TextView  tvContext;
		}
		
		@SuppressLint("DefaultLocale")
		public  static String toPinYin(char hanzi) {

			HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
			hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			hanyuPinyin.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
			hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

			String[] pinyinArray = null;
			// 只对常用汉字区间（\u4e00 - \u9fa5）查拼音
			if(hanzi>=19968&&hanzi<=40869){

				try {
					pinyinArray = PinyinHelper.toHanyuPinyinStringArray(hanzi, hanyuPinyin);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}


			}
			// Also reached when the lookup inside the range finds no reading.
			if(pinyinArray == null){
				String s=hanzi + "";
				s=s.toLowerCase();
				// The one-character string is searched in the alphabet, so only a single Latin
				// letter is returned; digits and punctuation become "" and drop out of the
				// comparison.
				if("abcdefghijklmnopqrstuvwxyz".indexOf(s)>-1)
				{
					return s;
				}
				else
				{
					return "";
				}

			}
			// For characters with several readings, only the first one counts.
			return pinyinArray[0];
		}
}
