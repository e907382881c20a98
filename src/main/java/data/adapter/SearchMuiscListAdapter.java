package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.AudioPlayClickListener;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.compere.R;
import com.zaldevel.views.RoundImageView;

import data.entity.XmlMuiscList;

import java.io.File;
import java.util.List;

/**
 * 背景音乐列表
 * 
 */
public class SearchMuiscListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mActivity = null;
	// LayoutInflater
	private LayoutInflater mInflater = null;
	// 适配器数据源
	private List<XmlMuiscList> mData = null;

	/**
	 * Holds the play button of the row bound most recently. StopMuisc only uses it to carry the
	 * stop request.
	 */
	private ImageView closeMuisc = null;
	//--------------------------------------------------------------------
	Handler mHandler = null;
	public SearchMuiscListAdapter(Activity activity,List<XmlMuiscList> BindData,Handler h) 
	{
		mInflater = LayoutInflater.from(activity);
		mData = BindData;
		mActivity = activity;
		mHandler = h;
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
	public View getView(int iPosition, View convertView, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.practice_muisclist_bind, null);

			holder.rivHeadIcon = convertView.findViewById(R.id.rivHeadIcon);
			holder.tvMuiscName = convertView.findViewById(R.id.tvMuiscName);
			holder.ivPlay = convertView.findViewById(R.id.ivPlay);
			holder.tvChoose = convertView.findViewById(R.id.tvChoose);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvMuiscName.setText(mData.get(iPosition).MuiscName);
		
		final ImageView ivPlay = holder.ivPlay;closeMuisc =ivPlay;
		final RoundImageView rvHeadIcon = holder.rivHeadIcon;
		// The local file lives at SDcardCommDir/Muisc/<SysID>.mp3, and the remote key below uses
		// the same name.
		final String muiscPath = BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Muisc", mData.get(iPosition).SysID+".mp3");
		rvHeadIcon.setTag(muiscPath);
		File f = new File(muiscPath);
		// Playback is wired up only once the file exists. Until then the pressed icon is shown and
		// the button has no player.
		if(f.exists())
		{
			holder.rivHeadIcon.setImageResource(R.mipmap.study_muisclist_default);
			ivPlay.setOnClickListener(new AudioPlayClickListener(holder.ivPlay,mActivity,muiscPath));
		}
		else
		{
			// 本地没有音乐文件时先下载，下载完成后再启用播放
			holder.rivHeadIcon.setImageResource(R.mipmap.study_muisclist_press);
			ivPlay.setOnClickListener(null);
			// When the download finishes, it swaps in the default icon and attaches the player to
			// the views captured from this bind, if they still show this song.
			Handler downH = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					try
					{
						if (!muiscPath.equals(rvHeadIcon.getTag())) return;
						rvHeadIcon.setImageResource(R.mipmap.study_muisclist_default);
						ivPlay.setOnClickListener(new AudioPlayClickListener(ivPlay,mActivity,muiscPath));
					}
					catch(Exception e) {}
				}
			};
			// A download starts on every bind of a row whose file is still missing, including
			// rebinds while scrolling.
			OssHelper.downloadFileOss(OssHelper.appRootDir+"/Muisc/"+mData.get(iPosition).SysID+".mp3", muiscPath,downH);
		}
		holder.tvChoose.setTag(iPosition);
		holder.tvChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final XmlMuiscList xo = mData.get(Integer.parseInt(v.getTag().toString()));
				Message final_msg = mHandler.obtainMessage();
				// SysID must parse as an int, or a NumberFormatException is thrown. The song ID
				// goes in what and its name in obj.
				final_msg.what = Integer.parseInt(xo.SysID);
				final_msg.obj = xo.MuiscName;
				mHandler.sendMessage(final_msg);
				
			}
		});
		
		return convertView;
	}
    
	/**
	 * Requires getView to have run at least once, since closeMuisc is null until then. The
	 * "closeMuisc" tag is set before the click so the listener can tell a stop request apart. The
	 * click goes to a player listener, not to the row's own one (none while its song downloads):
	 * that stops whichever song plays, in any row.
	 */
	public void StopMuisc()
	{
		closeMuisc.setTag("closeMuisc");
		new AudioPlayClickListener(closeMuisc, mActivity, null).onClick(closeMuisc);
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	// 图文混排
	public final class ViewHolder {
		public RoundImageView rivHeadIcon;
		public TextView tvMuiscName;
		public ImageView ivPlay;
		public TextView tvChoose;
	}
}
