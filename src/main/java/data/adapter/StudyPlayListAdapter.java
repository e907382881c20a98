/*
 * Lists playback items and highlights exactly one current item, tracked both by mPosition and by
 * the IsChe flag on the items. The constructor marks the first item, and gotoPosition or a tap on
 * an item's text moves the mark by clearing the old flag before setting the new one. A tap also
 * sends a Handler message with the new position and the tapped view's top offset.
 */
package data.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldevel.compere.R;

import data.entity.XmlStudyPlay;

import java.util.List;

	public class StudyPlayListAdapter extends BaseAdapter {
		// 填充数据的list
		private List<XmlStudyPlay> mData;
		// 用来导入布局
		private LayoutInflater mInflater;
		/**
		 * Index of the item whose IsChe is 1; each change must clear the old item first to keep a
		 * single highlight.
		 */
		private int mPosition=0;
		private Handler mHandler = null;
		@SuppressLint("HandlerLeak") 
		public StudyPlayListAdapter(Activity context, List<XmlStudyPlay> data,Handler handler) {
			// 初始化
			this.mInflater = LayoutInflater.from(context);
			this.mData = data;
			this.mHandler = handler;
			// Needs a non-empty list, because get(0) throws on an empty one.
			mData.get(0).IsChe=1;
			mPosition=0;
		}
		
		/**
		 * Does not call notifyDataSetChanged, so the list shows the move only after the caller
		 * refreshes it; movePosition must be a valid index.
		 */
		public void gotoPosition(int movePosition)
		{
			mData.get(mPosition).IsChe=0;
			mPosition=movePosition;
			mData.get(mPosition).IsChe=1;
		}

		public final class ViewHolder
		{
			public LinearLayout layoutMain;
			public ImageView ivIcon;
			public EditText edtContext;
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
		
		
		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no holder is
			// reused.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.study_play_bind, null);
			holder.layoutMain  = (LinearLayout)convertView.findViewById(R.id.layoutMain);
			holder.ivIcon =  (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.edtContext = (EditText)convertView.findViewById(R.id.edtContext);
			
			if(mData.get(position).IsChe==1)
			{
				holder.ivIcon.setImageResource(R.drawable.icon_play);
				holder.layoutMain.setBackgroundResource(com.zaldevel.im.R.color.white);
			}
			else
			{
				// PlayID values other than "0", "1", "3" and "4" keep the layout's default icon.
				if(mData.get(position).PlayID.equals("0"))
				{
					holder.ivIcon.setImageResource(R.drawable.icon_speak0);	
				}
				else if(mData.get(position).PlayID.equals("1"))
				{
					holder.ivIcon.setImageResource(R.drawable.icon_speak1);	
				}
				else if(mData.get(position).PlayID.equals("3"))
				{
					holder.ivIcon.setImageResource(R.drawable.icon_speak3);	
				}
				else if(mData.get(position).PlayID.equals("4"))
				{
					holder.ivIcon.setImageResource(R.drawable.icon_speak4);	
				}
				
				
				
				holder.layoutMain.setBackgroundResource(R.color.main_bg);
			}
			
			// A positive Sleep appends the pause marker "[停顿]" to the shown text.
			if(mData.get(position).Sleep>0)
			{
				holder.edtContext.setText(mData.get(position).Context+"[停顿]");
			}
			else
			{
				holder.edtContext.setText(mData.get(position).Context);
			}
			// The tag carries the row index, which the listener reads back with parseInt.
			holder.edtContext.setTag(position);
			holder.edtContext.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mData.get(mPosition).IsChe=0;
					mPosition = Integer.parseInt(v.getTag().toString());
					mData.get(mPosition).IsChe=1;
					Message httpMessage = mHandler.obtainMessage();
					httpMessage.what = mPosition;
					// arg1 is the tapped EditText's top edge within its parent; what holds the new
					// position.
					httpMessage.arg1=v.getTop();
					mHandler.sendMessage(httpMessage);
				}
			});
			return convertView;
		}
}
