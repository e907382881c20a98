/*
 * Shows a row of round avatars for the users who praised first. Each cell casts its item to
 * XmlFriendList, loads the avatar through OssHelper and opens that user's page on tap. The list is
 * typed List<?>, so any element that is not an XmlFriendList throws ClassCastException in getView.
 * Cells are recycled through a ViewHolder, and item clicks are disabled, so only the avatar's own
 * listener reacts.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.compere.R;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlFriendList;

import java.util.List;

/**
 * 社团详细：最先点赞的用户头像，点击查看用户
 * 
 */
public class ForumFristPraiseAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源（XmlFriendList）
	private List<?> mData = null;
	//--------------------------------------------------------------------
	public ForumFristPraiseAdapter(Activity mActivity,List<?> BindData) 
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
			convertView = mInflater.inflate(R.layout.forum_praise_bind, null);

			holder.rivHeadIcon = convertView.findViewById(R.id.rivHeadIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listener captures this position's user.
		final XmlFriendList friend = (XmlFriendList) mData.get(iPosition);
		OssHelper.setUserListHeadIcon(holder.rivHeadIcon, friend.FriendID, friend.Sex, friend.HeadImgUrl, this);
		// A new listener replaces the old one on a recycled view, so a tap always opens the user
		// now shown in the cell.
		holder.rivHeadIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started from the Activity context, so the intent needs no NEW_TASK flag.
				mContext.startActivity(FormHelper.getShowFriend(friend.FriendID));
			}
		});
		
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
		public RoundImageView rivHeadIcon;
	}
}
