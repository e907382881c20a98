/*
 * Binds fan records to rows that show a head icon, the name with a badge, the signature and a
 * follow button whose state comes from IfFriend. Tapping the button while it shows the add-friend
 * label starts addMyFriend on a background thread, which posts the current user's id and the fan's
 * id to the Friend/addFriend endpoint. On success that thread marks the record as followed. It
 * always sends a result code and the tapped Button to addFriendhandler, whose callback toasts and
 * relabels the button on success and toasts on failure. Row binding reads each field from mData by
 * position and recycles rows through a ViewHolder kept in the view tag.
 */
package im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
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

public class MyFansListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<XmlFriendList> mData;
	private Context context;
	/**
	 * This handler receives the result of addMyFriend. The message object is the tapped Button,
	 * which the success callback casts back to relabel it.
	 */
	HttpHandler addFriendhandler;
	public MyFansListAdapter(Context pcontext, List<XmlFriendList> pData) {
		mInflater = LayoutInflater.from(pcontext);
		mData = pData;
		context = pcontext;

		// 声明一个加关注结果的句柄
		addFriendhandler = new HttpHandler(new HandlerCallback() {
			public void mHandlerSuccess(Object obj, int returnCode) {
				CommFunClass.showShortToast("加关注成功！");
				((Button) obj).setText("已关注");
			}
			public void mHandlerFair(boolean ifHideProgress) {
				CommFunClass.showShortToast("加关注失败！");
			}
		});
	}

	public int getCount() {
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
		return false;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_friendlist_bind,
					null);
			holder.layoutUser = (LinearLayout) convertView
					.findViewById(R.id.layoutUser);
			holder.rivHeadIcon = (RoundImageView) convertView
					.findViewById(R.id.rivHeadIcon);
			holder.tvFriendName = (TextView) convertView
					.findViewById(R.id.tvFriendName);
			holder.tvSignature = (TextView) convertView
					.findViewById(R.id.tvAddWealthValue);
			holder.btnOpr = (Button) convertView.findViewById(R.id.btnOpr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OssHelper.setUserListHeadIcon(holder.rivHeadIcon,
				mData.get(position).FriendID, mData.get(position).Sex,
				mData.get(position).HeadImgUrl,this);
		holder.tvFriendName.setText(mData.get(position).FriendName);
		// An empty Signature shows str_signature instead; Signature must be non-null here.
		if (mData.get(position).Signature.isEmpty()) {
			holder.tvSignature.setText(context
					.getString(R.string.str_signature));
		} else {
			holder.tvSignature.setText(mData.get(position).Signature);
		}
		// The fixed id 100001 gets the official flag. Otherwise 男 gets the man icon and any other
		// Sex value gets the women icon. Bounds are set first because setCompoundDrawables draws
		// with them.
		if (mData.get(position).FriendID.equals("100001")) {
			Drawable drawableShowImage = context.getResources().getDrawable(
					R.drawable.official_flag);
			drawableShowImage.setBounds(0, 0,
					drawableShowImage.getMinimumWidth(),
					drawableShowImage.getMinimumHeight());
			holder.tvFriendName.setCompoundDrawables(null, null,
					drawableShowImage, null);
		} else {
			if (mData.get(position).Sex.equals("男")) {
				Drawable drawableShowImage = context.getResources().getDrawable(
						R.drawable.icon_sex_man);
				drawableShowImage.setBounds(0, 0,
						drawableShowImage.getMinimumWidth(),
						drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null,
						drawableShowImage, null);
			} else {
				Drawable drawableShowImage = context.getResources().getDrawable(
						R.drawable.icon_sex_women);
				drawableShowImage.setBounds(0, 0,
						drawableShowImage.getMinimumWidth(),
						drawableShowImage.getMinimumHeight());
				holder.tvFriendName.setCompoundDrawables(null, null,
						drawableShowImage, null);
			}
		}
		// IfFriend 1 shows the followed label, 0 shows the add label, and any other value hides
		// the button.
		if (mData.get(position).IfFriend.equals("1")) {
			holder.btnOpr.setVisibility(View.VISIBLE);
			holder.btnOpr.setText(context
					.getString(R.string.from_showfriend_yesfriend));
		} else if (mData.get(position).IfFriend.equals("0")) {
			holder.btnOpr.setVisibility(View.VISIBLE);
			holder.btnOpr.setText(context
					.getString(R.string.from_showfriend_addfriend));
		} else {
			holder.btnOpr.setVisibility(View.GONE);
		}
		// The tag packs the id and the position; for example, id 200 at row 4 becomes 200,4. The
		// click splits it back into the request id and the list index to update.
		holder.btnOpr.setTag(mData.get(position).FriendID+","+position);	
		// The button is captured so the click can check its current label and pass this Button to
		// the request and then to the result handler.
		final Button btn=holder.btnOpr;
		holder.btnOpr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request starts only when the label equals the add-friend string; any other
				// label just shows a toast.
				if(btn.getText().toString().equals(context.getString(R.string.from_showfriend_addfriend))){
					String[] slValue=v.getTag().toString().split(",");
					addMyFriend(slValue[0],Integer.parseInt(slValue[1]),btn);	
				}else{
					CommFunClass.showShortToast("已经是关注状态");
				}						
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout layoutUser;
		public RoundImageView rivHeadIcon;
		public TextView tvFriendName;
		public TextView tvSignature;
		public Button btnOpr;
	}

	// 加关注（异步）
	private void addMyFriend(final String FriendID,final int Position,final Button btn) {
		new Thread() {
			public void run() {
				URL url;
				HttpURLConnection conn;
				// Result codes sent to the handler are 1 for success, -1 when the network state is
				// off, -3 for an exception, and -4 when the server answered false or returned a
				// status other than 200.
				int iReturnCode = -1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication gApp = BaseApplication.getInstance();
						// 参数
						Map<String, String> mapPost = new HashMap<String, String>();
						// The caller's own id comes from the application config and is paired with
						// the fan's id; both are encoded into the URL.
						mapPost.put("UserID", gApp.GetBaseAppConfig()
								.getSysID());
						mapPost.put("FriendID", FriendID);
						String urlstr = BaseConstants.App_AppItfUrl
								+ "Friend/addFriend/"
								+ CommFunClass.getHttpRequestXML(mapPost);
						url = new URL(urlstr);
						conn = (HttpURLConnection) url.openConnection();
						// 定义请求的请求方式为 POST
						conn.setRequestMethod("POST");
						// 定义请求超时时间
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = conn.getInputStream();
							String inputStr = CommFunClass
									.getUTF8String(inputStream);
							// 解析Xml
							XmlGetReturn returnXML = new XmlGetReturn();
							ByteArrayInputStream byteStream = new ByteArrayInputStream(
									inputStr.getBytes());
							XmlUtils.streamText2Model(byteStream, returnXML);
							if (returnXML != null) {
								// Only the literal false counts as a refusal; any other Return
								// value is taken as success.
								if (returnXML.Return.equals("false")) {
									iReturnCode = -4;
								} else {
									iReturnCode = 1;
									// This update runs on the worker thread so the row shows the
									// followed label on its next bind. Position must still index
									// the same record.
									mData.get(Position).IfFriend = "1";
								}
							}
						} else {
							iReturnCode = -4;
						}
					} else {
						iReturnCode = -1;
					}
				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}
				// The message is sent after every path, with the tapped Button as the object for
				// the callback.
				Message httpMessage = addFriendhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = btn;
				addFriendhandler.sendMessage(httpMessage);
			}
		}.start();
	}
}
