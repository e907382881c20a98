/*
 * Binds forum comments to rows that show the author icon, name, VIP mark, relative creation time,
 * text and any points already awarded. It also decides for each row whether to offer an award
 * button. The button appears only while mSumPrize is above zero, the comment has no award yet and
 * its author is not mUserID. Tapping it sends the row index to mPrizeHandler, and setPrizeValue
 * changes the threshold for later binds.
 */
package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.RoundImageView;

import data.entity.XmlForumComm;

import java.util.Date;
import java.util.List;

public class ForumCommAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<XmlForumComm> mData;
	private Handler mPrizeHandler;
	/**
	 * Remaining award points; a value of 0 or less hides every award button on the next bind.
	 */
	private int mSumPrize=0;
	private String mUserID="";
	public final class ViewHolder {
		public RoundImageView rivHeadIcon;
		public TextView tvFriendName;
		public TextView tvCreateTime;
		public TextView tvPrizeNum;
		public ImageView ivVipFlag;
		public TextView tvContext;
		public TextView tvPrize;
		public LinearLayout layoutPrizeNum;
	}

	public ForumCommAdapter(Activity context, List<XmlForumComm> data, 
			int pSumPrize, String pUserID,Handler pHandler) {
		 this.mInflater = LayoutInflater.from(context);
		 this.mData = data;
		 this.mPrizeHandler=pHandler;
		 this.mSumPrize=pSumPrize;
		 this.mUserID=pUserID;
	}
	
	public void setPrizeValue(int pSumPrize) {
		this.mSumPrize=pSumPrize;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int iPosition) {
		return null;
	}

	@Override
	public long getItemId(int iPosition) {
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
	public View getView(final int iPosition, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.forum_showforum_bind, null);

			holder.rivHeadIcon=(RoundImageView)convertView.findViewById(R.id.rivHeadIcon);
			holder.layoutPrizeNum=(LinearLayout)convertView.findViewById(R.id.layoutPrizeNum);
			holder.ivVipFlag=(ImageView)convertView.findViewById(R.id.ivVipFlag);
			holder.tvFriendName = (TextView) convertView.findViewById(R.id.tvFriendName);
			holder.tvCreateTime=(TextView) convertView.findViewById(R.id.tvCreateTime);
			holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);
			holder.tvPrizeNum = (TextView) convertView.findViewById(R.id.tvPrizeNum);
			holder.tvPrize = (TextView) convertView.findViewById(R.id.tvPrize);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		OssHelper.getUserHeadIconRead(holder.rivHeadIcon, CommFunClass.getHeadImgUrl(mData.get(iPosition).HeadImgUrl),
				mData.get(iPosition).CreateID,mData.get(iPosition).Sex);
		
		// A UserRank of "1" hides the VIP mark; any other value, including an empty one, shows it.
		if(mData.get(iPosition).UserRank.equals("1")) {
			 holder.ivVipFlag.setVisibility(View.GONE);
        } else {
       	 holder.ivVipFlag.setVisibility(View.VISIBLE);
        }
		
		holder.tvFriendName.setText(mData.get(iPosition).Creater);
		
		// CreateTime must match yyyy-MM-dd HH:mm:ss to parse, and CommFunClass.getTimestampString
		// turns the parsed date into the displayed text.
		Date dCreate=CommFunClass.StringFormatDate(mData.get(iPosition).CreateTime, "yyyy-MM-dd HH:mm:ss");
		holder.tvCreateTime.setText(CommFunClass.getTimestampString(dCreate));
		
		holder.tvContext.setText(mData.get(iPosition).MContext);
		// PrizeSum is compared as text, so only the exact string "0" counts as no award; "00" or
		// "" would show the award line.
		if(mData.get(iPosition).PrizeSum.equals("0")) {
			holder.tvPrizeNum.setText("");
			holder.layoutPrizeNum.setVisibility(View.GONE);
		} else {
			holder.tvPrizeNum.setText("获得积分："+mData.get(iPosition).PrizeSum);
			holder.layoutPrizeNum.setVisibility(View.VISIBLE);
		}
		
		if(mSumPrize>0) {	//主题没有超过悬赏结束，才可以继续悬赏
			if(mData.get(iPosition).PrizeSum.equals("0")) {	//评论如果已有被悬赏，这里显示空
				// Authors cannot award their own comment. With mUserID "u1", a comment whose
				// CreateID is "u1" hides the button, while one by "u2" at position 3 shows it, and
				// a tap sends a message with what = 3.
				if(mData.get(iPosition).CreateID.equals(mUserID))
					holder.tvPrize.setVisibility(View.GONE);
				else {
					holder.tvPrize.setVisibility(View.VISIBLE);
					holder.tvPrize.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The handler receives only the position in msg.what, so it must read
							// the comment from the same list it gave this adapter.
							mPrizeHandler.sendEmptyMessage(iPosition);
						}
					});
				}
			} else 
				holder.tvPrize.setVisibility(View.GONE);
		} else {
			holder.tvPrize.setVisibility(View.GONE);
		}
		return convertView;
	}
}
