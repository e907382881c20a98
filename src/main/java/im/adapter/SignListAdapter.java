/*
 * Renders the month's sign-in cells. Each XmlSignList item is either a treasure chest (Day "99")
 * or a day cell whose Title and IfSign choose its background. Tapping a make-up cell opens a
 * confirm dialog. On confirm, setSignDay posts the request on a worker thread and then always
 * sends the result code, the reply body and the day number to setSignDayhandler. On a successful
 * reply, the callback marks the item at index day−1 as signed, refreshes the list and notifies the
 * caller's handler, so the list must hold day 1 at index 0.
 */
package im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerargCallback;
import com.zaldevel.commhandler.HttpargHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.im.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlSignList;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.SignSendActivity;

/**签到列表
 * @see android.widget.ListAdapter#isEnabled(int)
 */
public class SignListAdapter extends BaseAdapter{

	private Activity mcontext;// 运行上下文
	private LayoutInflater mInflater;
	public List<XmlSignList> mData;
	/**
	 * Caller-supplied handler. It receives empty message 0 after each successful make-up sign-in.
	 */
	Handler mSetSignDayNum = null;
	HttpargHandler setSignDayhandler = null;
	/**
	 * Runs before the constructor body, so the config is read once when the adapter is created.
	 */
	BaseAppConfig appcon = BaseApplication.getInstance().GetBaseAppConfig();

	public SignListAdapter(Activity pcontext, List<XmlSignList> pData,Handler pSetSignDayNum) {
		mInflater = LayoutInflater.from(pcontext);
		mData = pData;
		mcontext = pcontext;
		mSetSignDayNum = pSetSignDayNum;
		setSignDayhandler = new HttpargHandler(new HandlerargCallback(){
			@Override
			public void mHandlerSuccess(Object obj, int returnCode,int arg1, int arg2) {
					try {
						XmlGetReturn returnXML = new XmlGetReturn();
						ByteArrayInputStream is = new ByteArrayInputStream(obj.toString().getBytes());
						XmlUtils.streamText2Model(is, returnXML);
						if (returnXML != null) {
							// A reply of "false" means failure. Any other value is shown as the
							// number of coins gained and treated as success.
							if(returnXML.Return.equals("false")){
								CommFunClass.showLongToast("补到失败！");
							}else{
								CommFunClass.showLongToast("补签成功，获得"+returnXML.Return+"币");
								// arg1 is the day sent by setSignDay, e.g. day 5 updates mData
								// index 4: its Title becomes "5" and IfSign becomes "true".
								mData.get(arg1-1).Title = arg1+"";
								mData.get(arg1-1).IfSign = "true";
								notifyDataSetChanged();//刷新列表
								mSetSignDayNum.sendEmptyMessage(0);
							}
							
						}
					} catch (Exception e) {
						// A parse failure or a bad index is only printed, and the cell is left
						// unchanged.
						e.printStackTrace();
					}
				}
			@Override
			public void mHandlerFair(boolean ifHideProgress) {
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

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every cell is disabled at list level, so only the view-level listeners set in getView react
	 * to taps.
	 */
	public boolean isEnabled(int position) {
		return false;
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.baseform_signlist_bind, null);
			holder.tvSign = (TextView) convertView.findViewById(R.id.tvSign);
			holder.ivSign = (ImageView) convertView.findViewById(R.id.ivSign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Day "99" marks the chest cell. It shows the image instead of the text and always uses
		// the unsigned background.
		if(mData.get(position).Day.equals("99")){//宝箱
			holder.ivSign.setVisibility(View.VISIBLE);
			holder.tvSign.setVisibility(View.GONE);
			// The position is stored in the tag so that the shared click code can find the item.
			holder.ivSign.setTag(position);
			holder.ivSign.setBackgroundResource(R.drawable.round_signlist_bg_wq);
			holder.ivSign.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					XmlSignList item = mData.get(index);
					// The chest opens only when its own IfSign is "true". Otherwise a toast
					// explains that a full month of sign-ins is required.
					if(item.IfSign.equals("true")){//已签
						SignSendActivity.OpenSignSend(mcontext);
					} else{
						CommFunClass.showLongToast("只有签满整个月，才送宝箱!!!");
					}
				}
			});
		}else{
			holder.ivSign.setVisibility(View.GONE);
			holder.tvSign.setVisibility(View.VISIBLE);
			holder.tvSign.setTag(position);
			// FontColor must be a colour string that Color.parseColor accepts, such as "#FF0000".
			// Otherwise it throws IllegalArgumentException.
			holder.tvSign.setTextColor(Color.parseColor(mData.get(position).FontColor));
			holder.tvSign.setText(mData.get(position).Title);
			holder.tvSign.setOnClickListener(null);
			if(mData.get(position).Title.equals("补")){//补签
				holder.tvSign.setBackgroundResource(R.drawable.round_signlist_bg_bq);
				// Only the make-up cells get a listener; other cells have it cleared above,
				// since isEnabled does not stop view-level clicks.
				holder.tvSign.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						final int index = Integer.parseInt(v.getTag().toString());
						new SweetAlertDialog(mcontext, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("补签提醒")
								.setContentText("每次补签，需要扣15个币？")
								.setCancelText("取消")
								.setConfirmText("补签")
								.showCancelButton(true)
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sDialog){
										sDialog.dismiss();
									}
								})
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
									@Override
									public void onClick(SweetAlertDialog sDialog){
										XmlSignList item = mData.get(index);
										// The cell's Day string becomes the day sent to the
										// server, e.g. "7" becomes 7. On success the callback then
										// updates index 6.
										setSignDay(Integer.parseInt(item.Day));//补签
										sDialog.dismiss();
									}
								})
								.show();
					}
				});
			}else if(mData.get(position).Title.equals("今")){//今天
				// "今" marks today. It gets its own background and no listener.
				holder.tvSign.setBackgroundResource(R.drawable.round_signlist_bg_dt);
			}else{
				// An IfSign value other than "true" or "false" sets no background, so the cell
				// keeps whatever a recycled view last showed.
				if(mData.get(position).IfSign.equals("true")){
					holder.tvSign.setBackgroundResource(R.drawable.round_signlist_bg_yq);
				}else if(mData.get(position).IfSign.equals("false")){
					holder.tvSign.setBackgroundResource(R.drawable.round_signlist_bg_wq);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * 补签
	 */
	private void setSignDay(final int buday) {
		new Thread() {
			@Override
			public void run() {
				// Stays null unless the server replies with status 200.
				String inputStr = null;
				// Result codes: 1 for a 200 reply, -4 for any other status, -1 for no network, -3
				// for an exception. Every path assigns one, so a message is always sent.
				int iReturnCode;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> mapPost = new HashMap<String, String>();
						mapPost.put("UserID", appcon.getSysID());
						mapPost.put("BuDay", buday+"");
						String urlstr = BaseConstants.App_AppItfUrl+"Main/BuSignDay/" + CommFunClass.getHttpRequestXML(mapPost);
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							inputStr = CommFunClass.getUTF8String(inputStream);
							iReturnCode = 1;
						} else {
							iReturnCode = -4;
						}
					} else { // 无网络
						iReturnCode = -1;
					}

				} catch (Exception e) {
					iReturnCode = -3;
					e.printStackTrace();
				}
				// The message is sent whatever the outcome, and arg1 carries the day so that the
				// success callback can find the cell to update.
				Message httpMessage = setSignDayhandler.obtainMessage();
				httpMessage.what = iReturnCode;
				httpMessage.obj = inputStr;
				httpMessage.arg1 = buday;
				setSignDayhandler.sendMessage(httpMessage);
			}
		}.start();
	}
	
	public final class ViewHolder {
		public TextView tvSign;
		public ImageView ivSign;
	}
}
