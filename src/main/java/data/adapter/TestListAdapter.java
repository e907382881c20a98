/*
 * Lists course cards with a title, a remark and a cover image looked up by name. Tapping a card
 * routes on its OpenUrl. An exact "jiaocheng.com" opens the course screen. A URL containing
 * "compere_buymember.com" opens the purchase screen for the SysID when logged in, or the login
 * screen otherwise. Any other URL goes to AppHomeActivity.openHome along with the SysID.
 */
package data.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import ui.main.BuylibraryActivity;
import ui.sysmgr.LoginActivity;
import com.zaldevel.compere.R;

import data.entity.XmlCourse;

import java.util.List;

import ui.study.AppCourseActivity;
import ui.study.AppHomeActivity;

/**
 * 课程列表
 * 
 */
public class TestListAdapter extends BaseAdapter 
{
	// 上下文
	private Activity mContext = null;

	// LayoutInflater
	private LayoutInflater mInflater = null;
	
	// 适配器数据源
	private List<XmlCourse> mData = null;
	
	public TestListAdapter(Activity context,List<XmlCourse> BindData)
	{
		mInflater = LayoutInflater.from(context);
		mData = BindData;
		mContext = context;
	}
	//------------------------------------------------------------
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
			convertView = mInflater.inflate(R.layout.mainfragment_home_bind, null);

			holder.layoutContext = convertView.findViewById(R.id.layoutContext);
			holder.ivFengmian = convertView.findViewById(R.id.ivFengmian);
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvContext = convertView.findViewById(R.id.tvContext);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvTitle.setText(mData.get(iPosition).Title);
		holder.tvContext.setText(mData.get(iPosition).Remark);
		// The image id is resolved from ImgName on each bind; getIdentifier returns 0 when no
		// mipmap has that name.
		holder.ivFengmian.setImageResource(getResource(mData.get(iPosition).ImgName));
		holder.layoutContext.setTag(iPosition);
		holder.layoutContext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// This local shadows the bound parameter and reads the tag, so a recycled card
				// opens its current record.
				int iPosition = Integer.parseInt(arg0.getTag().toString());
				// The exact match is tested before the substring match, so "jiaocheng.com" never
				// reaches the purchase branch.
				if(mData.get(iPosition).OpenUrl.equals("jiaocheng.com"))
				{
					Intent intent = new Intent(mContext, AppCourseActivity.class);
					mContext.startActivity(intent);	
				}
				else if(mData.get(iPosition).OpenUrl.indexOf("compere_buymember.com") > -1)
				{
					// Purchase needs a logged-in user; otherwise the login screen opens, with no
					// record id attached.
					if(BaseApplication.getInstance().ifLogin())
					{
						Intent intent = new Intent(mContext, BuylibraryActivity.class);
						intent.putExtra("LibraryId", mData.get(iPosition).SysID);
						mContext.startActivity(intent);		
					}
					else
					{
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				}
				else
				{
					String strUrl = mData.get(iPosition).OpenUrl;
					String strLibrary = mData.get(iPosition).SysID;
					AppHomeActivity.openHome(mContext,strUrl,strLibrary);
				}
			}
		});
		return convertView;
	}

	// 图文混排
	public final class ViewHolder {
		public LinearLayout layoutContext;
		public ImageView ivFengmian;
		public TextView tvTitle;
		public TextView tvContext;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	// 按名称查找 mipmap 资源 ID
	public int getResource(String imageName) {  
		// getIdentifier looks up the name under type "mipmap" in this app's package. For example,
		// "cover1" returns the id of R.mipmap.cover1.
		Context ctx = mContext.getBaseContext();
		return mContext.getResources().getIdentifier(imageName, "mipmap", ctx.getPackageName());
	} 
}
