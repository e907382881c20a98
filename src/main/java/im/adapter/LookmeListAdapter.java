/*
 * Binds a list of XmlFriendList records to rows that show a head icon, the name with a badge, the
 * signature or a default text, and the creation time. getView recycles rows through a ViewHolder
 * kept in the view tag, reads each field from mData by position, and passes the head-icon work to
 * OssHelper together with this adapter. Each row's user layout carries the friend id and name
 * joined by a comma as its tag. The shared click listener splits that tag to start the friend-info
 * screen. A Handler built in the constructor calls notifyDataSetChanged for any message it
 * receives.
 */
package im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.im.R;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlFriendList;

import java.util.Date;
import java.util.List;

public class LookmeListAdapter extends BaseAdapter {
	/**
	 * Any message delivered to this handler triggers notifyDataSetChanged, so code holding the
	 * reference can ask for a refresh from another thread.
	 */
	Handler setOprhandler = null;
	private LayoutInflater mInflater;
	private List<XmlFriendList> mData;
	private Context context;

	@SuppressLint("HandlerLeak")
	public LookmeListAdapter(Context pcontext,
			List<XmlFriendList> pData) {
		mInflater = LayoutInflater.from(pcontext);
		// mData is the caller's list itself, so changes to that list show up only after the
		// adapter is notified.
		mData = pData;
		context=pcontext;
		// 声明一个句柄
		setOprhandler = new Handler() {
			// 收到消息后刷新列表
			@Override
			public void handleMessage(Message msg) {
				notifyDataSetChanged();
			}
		};
	}
	public int getCount() {
		// The row count follows mData directly, and getView indexes mData by position rather than
		// going through getItem.
		return mData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes list items unselectable as such; taps go
		// through the listener set on layoutUser instead.
		return false;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatform_loolmelist_bind,
					null);
			holder.layoutUser = (LinearLayout) convertView
					.findViewById(R.id.layoutUser);
			holder.rivHeadIcon = (RoundImageView) convertView
					.findViewById(R.id.rivHeadIcon);
			holder.tvFriendName = (TextView) convertView
					.findViewById(R.id.tvFriendName);
			holder.tvSignature = (TextView) convertView
					.findViewById(R.id.tvAddWealthValue);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvFriendName.setText(mData.get(position).FriendName);
		// An empty Signature shows the str_signature resource instead; Signature must be non-null
		// here.
		if(mData.get(position).Signature.isEmpty()){
			holder.tvSignature.setText(context.getString(R.string.str_signature));
		}else{
			holder.tvSignature.setText(mData.get(position).Signature);	
		}
		// CreateTime is parsed as a full timestamp with seconds and shown again to the minute, so
		// the seconds are dropped.
		Date dt=CommFunClass.StringFormatDate(mData.get(position).CreateTime, "yyyy-MM-dd HH:mm:ss");
		holder.tvCreateTime.setText(CommFunClass.getDateFarmat(dt, "yyyy-MM-dd HH:mm"));			
		// The fixed id 100001 gets the official flag. Other users get a sex icon, and any Sex
		// value other than 男 falls to the women icon.
		if(mData.get(position).FriendID.equals("100001")){
			Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.official_flag);
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// its minimum size first; without this the badge has empty bounds.
			drawableShowImage.setBounds(0, 0,drawableShowImage.getMinimumWidth(),drawableShowImage.getMinimumHeight());
			holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);			
		}else{
			if(mData.get(position).Sex.equals("男")){
				Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.icon_sex_man);
				drawableShowImage.setBounds(0, 0,drawableShowImage.getMinimumWidth(),drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);							
			}else{
				Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.icon_sex_women);
				drawableShowImage.setBounds(0, 0,drawableShowImage.getMinimumWidth(),drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);					
			}		
		}
		OssHelper.setUserListHeadIcon(
				holder.rivHeadIcon,
				mData.get(position).FriendID,
				mData.get(position).Sex,
				mData.get(position).HeadImgUrl,this);
		// The click listener splits this tag on commas and uses only the first piece, so a comma
		// inside the name does not change the id that is opened.
		holder.layoutUser.setTag(mData.get(position).FriendID+","+mData.get(position).FriendName);
		holder.layoutUser.setOnClickListener(openFriendInfo);
		return convertView;
	}

	private View.OnClickListener openFriendInfo = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Any exception here, such as a missing tag or an activity that cannot start, is
				// caught and the click has no effect.
				String[] slValue = v.getTag().toString().split(",");
				context.startActivity(FormHelper.getShowFriend(slValue[0]));
			} catch (Exception ex) {
			}
		}
	};

	public final class ViewHolder {
		public LinearLayout layoutUser;
		public RoundImageView rivHeadIcon;
		public TextView tvFriendName;
		public TextView tvSignature;
		public TextView tvCreateTime;
	}

}
