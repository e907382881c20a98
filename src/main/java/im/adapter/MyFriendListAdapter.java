/*
 * Shows the user's followed friends as rows with head icon, name, signature, an official or sex
 * icon and an action button. Tapping the button opens a confirm dialog. On confirm, delMyFriend
 * sends the delete request on a worker thread. When the server answers "true", the worker posts a
 * message to updateUihandler, which removes the row from mData by index and refreshes the list.
 * mData is changed only inside that handler, never on the worker thread.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.im.R;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlFriendList;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**用户信息
 * @see android.widget.ListAdapter#isEnabled(int)
 */
public class MyFriendListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<XmlFriendList> mData;
    private LayoutInflater mInflater;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * adapter must be constructed on the UI thread for removals and refreshes to run there.
     */
    Handler updateUihandler = null;
    @SuppressLint("HandlerLeak")
    public MyFriendListAdapter(Context pcontext, List<XmlFriendList> pData) {
        mInflater = LayoutInflater.from(pcontext);
        mData = pData;
		context = pcontext;
		updateUihandler = new Handler(){
			public void handleMessage(Message msg){
				// Message 1 carries the row index in arg1, e.g. obtainMessage(1, 3, 0) removes
				// mData index 3. Any other code only refreshes the list.
				if (msg.what == 1) {
					mData.remove(msg.arg1);
				}
				MyFriendListAdapter.this.notifyDataSetChanged();
			}
		};
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * No item or id is exposed, so callers must read mData directly rather than use getItem or
     * getItemId.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row is disabled, so list-level item clicks and selection never fire. The button's own
     * listener still receives clicks.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    @SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag. Every view is reset below, so no
        // state from the previous row remains.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_friendlist_bind, null);
            holder.layoutUser = (LinearLayout) convertView.findViewById(R.id.layoutUser);
            holder.rivHeadIcon =	(RoundImageView)convertView.findViewById(R.id.rivHeadIcon);
            holder.tvFriendName = (TextView) convertView.findViewById(R.id.tvFriendName);
            holder.tvSignature = (TextView) convertView.findViewById(R.id.tvAddWealthValue);
            holder.btnOpr = (Button)convertView.findViewById(R.id.btnOpr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
      
        //用户头像
		OssHelper.setUserListHeadIcon(holder.rivHeadIcon, mData.get(position).FriendID, mData.get(position).Sex, mData.get(position).HeadImgUrl,this);
		
        //设置名称
        holder.tvFriendName.setText(mData.get(position).FriendName);
		//设置签名
		if (mData.get(position).Signature.isEmpty()) {
			holder.tvSignature.setText(context.getString(R.string.str_signature));
		} else {
			holder.tvSignature.setText(mData.get(position).Signature);
		}
        //设置官方标识或性别图标
        if(mData.get(position).FriendID.equals("100001")){
        	Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.official_flag);
			drawableShowImage.setBounds(0, 0, drawableShowImage.getMinimumWidth(), drawableShowImage.getMinimumHeight());
			holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);
        }else{
	        // Only the exact value "男" selects the male icon. Any other value, including an empty
	        // string, gets the female icon.
	        if (mData.get(position).Sex.equals("男")) {
				Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.icon_sex_man);
				drawableShowImage.setBounds(0, 0, drawableShowImage.getMinimumWidth(), drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);
			} else {
				Drawable drawableShowImage = context.getResources().getDrawable(R.drawable.icon_sex_women);
				drawableShowImage.setBounds(0, 0, drawableShowImage.getMinimumWidth(), drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null, drawableShowImage, null);
			}
        }
      //按关注状态显示操作按钮
        if(mData.get(position).IfFriend.equals("1")){
        	holder.btnOpr.setVisibility(View.VISIBLE);
        	holder.btnOpr.setText(context.getString(R.string.from_showfriend_okfriend));
        }else if(mData.get(position).IfFriend.equals("0")){
        	holder.btnOpr.setVisibility(View.VISIBLE);
        	holder.btnOpr.setText(context.getString(R.string.from_showfriend_delfriend));
        }else{
        	holder.btnOpr.setVisibility(View.GONE);
        }
        // The tag packs the friend ID and row index, e.g. "12345,3". The listener splits it on the
        // comma to recover "12345" and 3, which assumes the ID has no comma.
        holder.btnOpr.setTag((mData.get(position).FriendID)+","+position);
        holder.btnOpr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				final String[] slValue = v.getTag().toString().split(",");
				final String sFriendID = slValue[0];
				final int iPosition = Integer.parseInt(slValue[1]);
				// Cancel only closes the dialog. Confirm starts the delete and then closes the
				// dialog.
				new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText("取消关注")
				.setContentText("是否确定要取消这条关注？")
				.setCancelText("否")
				.setConfirmText("是")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sDialog)
						{
							sDialog.dismiss();					
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() 
					{
						public void onClick(SweetAlertDialog sDialog)
						{
							delMyFriend(sFriendID,iPosition);
							sDialog.dismiss();
						}
					})
					.show();				
			}
        });
       
        return convertView;
    }
    
    /**
     * 删除我关注的人
     * @param FriendID
     * @param Position
     */
    private void delMyFriend(final String FriendID,final int Position){
		// The network call runs on its own thread because blocking I/O is not allowed on the UI
		// thread. Results come back only through updateUihandler.
		new Thread() {
			@Override
			public void run() {
				try {
					// With no cached network state, nothing is sent and the row stays.
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication gApp = BaseApplication.getInstance();
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", gApp.GetBaseAppConfig().getSysID());
						mapPost.put("FriendID", FriendID);
						// The parameters are turned into a string that is appended to the URL
						// path. The request is then sent as a POST with a 5-second read timeout.
						String urlstr = BaseConstants.App_AppItfUrl+"Friend/delFriend/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						// A non-200 response is dropped without any message, so the list is
						// unchanged.
						if (conn.getResponseCode() == 200) {

							InputStream inputStream = conn.getInputStream();
							String inputStr = CommFunClass.getUTF8String(inputStream);
							XmlGetReturn returnXML = new XmlGetReturn();
							ByteArrayInputStream is = new ByteArrayInputStream(inputStr.getBytes());
							XmlUtils.streamText2Model(is, returnXML);
							// returnXML was created above, so it is never null here. The row is
							// removed only when Return is exactly "true".
							if (returnXML != null) {
								if (returnXML.Return.equals("true")) {
									//删除成功
									updateUihandler.obtainMessage(1, Position, 0).sendToTarget();
								}
							}
						}
					}

				} catch (Exception e) {
					// Any failure is only printed, and the row stays in the list.
					e.printStackTrace();
				}
			}
		}.start();
    }
    
    /**
     * Caches the row's child views so that getView does not look them up again on each rebind.
     */
    public final class ViewHolder {
        public LinearLayout layoutUser; 
    	public RoundImageView rivHeadIcon;
        public TextView tvFriendName;
        public Button btnOpr;
        public TextView tvSignature;

    }
}
