package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.AudioPlayClickListener;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.compere.R;
import com.zaldevel.views.RoundImageView;

import data.entity.XmlForumList;

import java.io.File;
import java.util.Date;
import java.util.List;

import ui.forum.ForumShowActivity;

/**
 * Forum topic list. Each row has an audio clip that plays from local storage or is downloaded on
 * first tap.
 */
public class ForumListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	private List<XmlForumList> mData;
	/**
	 * Holds the play icon of the row bound most recently, not the icon of the clip that is
	 * playing; StopMuisc only uses it to carry the stop request.
	 */
	private ImageView closeMuisc;
	public final class ViewHolder {
		public RoundImageView rivHeadIcon;
		public LinearLayout layoutContext;
		public LinearLayout layoutVolume;
		public LinearLayout layoutHeadIcon;
		public ImageView ivVipFlag;
		public TextView tvFriendName;
		public TextView tvCreateTime;
		public TextView tvContext;
		
		public TextView tvTitle;
		public TextView tvTimeLen;
		public TextView tvPrize;
		
		public TextView tvComment;
		public TextView tvPraiseNum;
		public ImageView ivVolume;
	
	}

	public ForumListAdapter(Activity context, List<XmlForumList> data) {
		 this.mInflater = LayoutInflater.from(context);
		 this.mData = data;
		 this.mContext = context;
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

	/**
	 * The "closeMuisc" tag is placed before the click so the listener can tell a stop request
	 * apart. The click goes to a player listener, not to the row's own one (which, for a clip not
	 * yet downloaded, stops nothing): that stops whichever clip plays, in any row. Any exception,
	 * including a null field before the first bind, is swallowed.
	 */
	public void StopMuisc() {
		try {
			closeMuisc.setTag("closeMuisc");
			new AudioPlayClickListener(closeMuisc, mContext, null).onClick(closeMuisc);
		} catch (Exception e) {}
	}
	
	@Override
	public View getView(final int iPosition, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.forum_main_bind, null);

			holder.rivHeadIcon=(RoundImageView)convertView.findViewById(R.id.rivHeadIcon);
			holder.layoutContext=(LinearLayout)convertView.findViewById(R.id.layoutContext);
			holder.layoutVolume=(LinearLayout)convertView.findViewById(R.id.layoutVolume);
			holder.layoutHeadIcon=(LinearLayout)convertView.findViewById(R.id.layoutHeadIcon);
			
			holder.ivVipFlag=(ImageView)convertView.findViewById(R.id.ivVipFlag);
			holder.ivVolume=(ImageView)convertView.findViewById(R.id.ivVolume);
			
			holder.tvFriendName = (TextView) convertView.findViewById(R.id.tvFriendName);
			holder.tvCreateTime=(TextView) convertView.findViewById(R.id.tvCreateTime);
			holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);
			
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTimeLen=(TextView) convertView.findViewById(R.id.tvTimeLen);
			holder.tvPrize=(TextView) convertView.findViewById(R.id.tvPrize);
			
			holder.tvComment=(TextView) convertView.findViewById(R.id.tvComment);
			holder.tvPraiseNum=(TextView) convertView.findViewById(R.id.tvPraiseNum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		OssHelper.getUserHeadIconRead(holder.rivHeadIcon, CommFunClass.getHeadImgUrl(mData.get(iPosition).HeadImgUrl),
				mData.get(iPosition).CreateID,mData.get(iPosition).Sex);
		
		if(mData.get(iPosition).UserRank.equals("1")) {
			 holder.ivVipFlag.setVisibility(View.GONE);
        } else {
       	 holder.ivVipFlag.setVisibility(View.VISIBLE);
        }
		
		holder.tvFriendName.setText(mData.get(iPosition).Creater);
		
		Date dCreate=CommFunClass.StringFormatDate(mData.get(iPosition).CreateTime, "yyyy-MM-dd HH:mm:ss");
		holder.tvCreateTime.setText(CommFunClass.getTimestampString(dCreate));
		
		if(CommFunClass.IsEmpty(mData.get(iPosition).MContext)) {
			holder.tvContext.setVisibility(View.GONE);
		} else {
			holder.tvContext.setVisibility(View.VISIBLE);
			holder.tvContext.setText(mData.get(iPosition).MContext);
		}
		
		holder.tvTitle.setText(mData.get(iPosition).SoundTitle);
		holder.tvTimeLen.setText(mData.get(iPosition).SoundTime+"秒");
		
		if(mData.get(iPosition).PrizeSum.equals("0"))
			holder.tvPrize.setText("");
		else
			holder.tvPrize.setText("悬赏积分："+mData.get(iPosition).PrizeSum);
		
		holder.tvComment.setText(mData.get(iPosition).CommNum);
		holder.tvPraiseNum.setText(mData.get(iPosition).PraiseNum);
		
		final ImageView ivPaly=holder.ivVolume;
		final LinearLayout layoutPlay=holder.layoutVolume;
		// Overwritten on every getView call.
		closeMuisc=ivPaly;
		final String recordPath = BitmapUtil.getFilePath(
				BaseApplication.SDcardCommDir,"Record",mData.get(iPosition).SoundFile+".mp3");
		layoutPlay.setTag(recordPath);
		
		final File chatFile = new File(recordPath);
		// The local file name is SoundFile plus ".mp3", but the download URL adds ShowCreate as a
		// prefix. Only the local name decides whether a clip counts as cached.
		if(chatFile.exists()){
			ivPaly.setImageResource(com.zaldevel.views.R.drawable.chatfrom_voice_playing);
			AudioPlayClickListener audioPlayClickListener= new AudioPlayClickListener(
					holder.ivVolume, mContext, recordPath);
			ivPaly.setOnClickListener(audioPlayClickListener);
			layoutPlay.setOnClickListener(audioPlayClickListener);
		} else {
			// Created on the calling thread, which is the UI thread inside getView, so
			// handleMessage can update the views. If the view is recycled before the download
			// finishes, the message is ignored for the row that now holds that view.
			final Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						if (!recordPath.equals(layoutPlay.getTag())) return;
						int ivPalyId = com.zaldevel.views.R.drawable.chatfrom_voice_playing;
						ivPaly.setImageResource(ivPalyId);
						AudioPlayClickListener audioPlayClickListener = new AudioPlayClickListener(
								ivPaly, mContext, recordPath);
						ivPaly.setOnClickListener(audioPlayClickListener);
						layoutPlay.setOnClickListener(audioPlayClickListener);
					} catch (Exception e) { }
				};
			};
			
			final String downMp3=AppConstants.App_HomePage+"incUpload/Zhuchi/Record/"
					+mData.get(iPosition).ShowCreate+"-"+mData.get(iPosition).SoundFile+".mp3";
			// The f0 icon marks a clip that has not been downloaded. After the download it is
			// swapped for the playing icon and the play listener.
			ivPaly.setImageResource(com.zaldevel.utils.R.drawable.chatfrom_voice_playing_f0);
			// Each tap starts another download, because nothing records a transfer that is already
			// running. A view tagged "closeMuisc" starts none and only clears its tag.
			layoutPlay.setOnClickListener(null);
			layoutPlay.setClickable(false);
			ivPaly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("closeMuisc".equals(view.getTag())) {
						view.setTag(null);
						return;
					}
					CommFunClass.showLongToast("下载中,下载完成后点击播放");
					OssHelper.forumMp3(downMp3, recordPath, mHandler);
				}
			});
		}

		// The ForumID is kept in the tag so the click reads the current row's id even after the
		// view is recycled.
		holder.layoutContext.setTag(mData.get(iPosition).ForumID);
		holder.layoutContext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String sForumID=view.getTag().toString();
				ForumShowActivity.openShow(mContext, sForumID);
			}
		});
		
		holder.layoutHeadIcon.setTag(mData.get(iPosition).ForumID);
		holder.layoutHeadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String sForumID=view.getTag().toString();
				ForumShowActivity.openShow(mContext, sForumID);
			}
		});
		
		return convertView;
	}
}
