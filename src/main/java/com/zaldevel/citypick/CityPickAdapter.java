/*
 * Adapter for a city list in which each section's rows sit next to each other. A row starts a
 * section when its title differs from the previous row's title. That first row shows the title
 * inline, while scroll callbacks tell PinnedHeaderListView which title to pin and whether the next
 * section is pushing it up.
 */
package com.zaldevel.citypick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.im.R;

import java.util.List;

/**
 * 城市选择列表适配器，每组第一行显示分组标题，滚动时更新固定在顶部的标题
 */
public class CityPickAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private LayoutInflater mInflater;
	private List<CityItemEntity> mData;

	public CityPickAdapter(Context pcontext, List<CityItemEntity> pData) {
		mInflater = LayoutInflater.from(pcontext);
		mData = pData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 是否为所在分组的第一行 */
	private boolean isSectionStart(int position) {
		// Example: titles X, A, A, B give section starts at 0, 1 and 3. Rows must be grouped,
		// because a title that reappears later starts a new section.
		return position == 0 || !mData.get(position).getTitle().equals(mData.get(position - 1).getTitle());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bind_city_item, parent, false);
			holder = new ViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.tvHeader);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.areaname = (TextView) convertView.findViewById(R.id.areaname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityItemEntity item = mData.get(position);
		if (isSectionStart(position)) {
			holder.header.setText(item.getTitle());
			holder.header.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly because a recycled row may have shown a header before.
			holder.header.setVisibility(View.GONE);
		}
		holder.content.setText(item.getContent());
		holder.areaname.setText(item.getAreaName());
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// 下一行开始新的分组时，当前标题被顶上去
		if (position + 1 < getCount() && isSectionStart(position + 1)) {
			// Example with titles A, A, B: position 1 returns pushed-up, and position 0 returns
			// visible.
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.tvHeader)).setText(mData.get(position).getTitle());
		// The list passes alpha from 0 to 255, so dividing by 255 maps it to the view's 0 to 1
		// alpha range.
		header.setAlpha(alpha / 255f);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView has a header to update. firstVisibleItem becomes the
		// position that sets the header's title and state.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	static class ViewHolder {
		TextView header;
		TextView content;
		TextView areaname;
	}
}
