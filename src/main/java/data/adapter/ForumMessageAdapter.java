/*
 * Lists forum messages, one row each with sender, time and text, colors the sender by read state,
 * and makes each row open its forum post. A tap reads the row index back from the row's tag and
 * opens ForumShowActivity for that message's ForumID. It then calls readForumMessage, which
 * reports the message's SysID to the server on a background thread. Nothing here changes IfRead
 * locally, so the sender color changes only when the list data is replaced.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.compere.R;

import data.entity.XmlForumMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.forum.ForumShowActivity;

public class ForumMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<XmlForumMessage> mData;
	private Activity mContext;
	public final class ViewHolder {
		public LinearLayout layoutMain;
		public TextView tvCreater;
		public TextView tvCreateTime;
		public TextView tvTitle;
	}

	public ForumMessageAdapter(Activity context, List<XmlForumMessage> data) {
		 this.mInflater = LayoutInflater.from(context);
		 this.mData = data;
		 this.mContext=context;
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
			convertView = mInflater.inflate(R.layout.forum_message_bind, null);

			holder.layoutMain=(LinearLayout)convertView.findViewById(R.id.layoutMain);
			holder.tvCreater = (TextView) convertView.findViewById(R.id.tvCreater);
			holder.tvCreateTime=(TextView) convertView.findViewById(R.id.tvCreateTime);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvCreater.setText(mData.get(position).Creater);
		holder.tvCreateTime.setText(mData.get(position).CreateTime);
		holder.tvTitle.setText(mData.get(position).MContext);
		// Only the exact string "1" counts as read and gets context_subtitle; any other value is
		// shown in context_title.
		if(mData.get(position).IfRead.equals("1"))	//已读
			holder.tvCreater.setTextColor(mContext.getResources().
					getColor(com.zaldevel.utils.R.color.context_subtitle));
		else
			holder.tvCreater.setTextColor(mContext.getResources().
					getColor(com.zaldevel.utils.R.color.context_title));
		
		// The tag is reset on each bind, so a recycled row opens the entry it now shows rather
		// than the one it was inflated for.
		holder.layoutMain.setTag(position);
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int iPosition=Integer.parseInt(view.getTag().toString());
				XmlForumMessage forumMessage=mData.get(iPosition);
				ForumShowActivity.openShow(mContext, forumMessage.ForumID);
				
				String pSysID=forumMessage.SysID;	//点击后不在显示红点（针对后台消息设置）
				readForumMessage(pSysID);
			}
		});
		return convertView;
	}
	
	private void readForumMessage(final String pSysID) {
		// A new thread per tap keeps the network call off the UI thread, where Android rejects it.
		new Thread() {
			@Override
			public void run() {
				try {
					// When the cached network state reports no connection, nothing is sent and the
					// read mark is not retried.
					if(NetworkUtils.getCacheNetState()) {
						Map<String, String> mapParam = new HashMap<String, String>();
						mapParam.put("SysID", pSysID);
						// CommFunClass.getHttpRequestXML encodes the SysID parameter, and the
						// result is appended to the path rather than sent as a body.
						String sParamPost=CommFunClass.getHttpRequestXML(mapParam);
						String urlPath = AppConstants.App_AppOprUrl+
								"Putong/readForumMessage/"+sParamPost;
						URL url = new URL(urlPath);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// getResponseCode is what sends the request; the status and body are
						// ignored, and any failure is only printed.
						conn.getResponseCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
