/*
 * Pages through a fixed list of views built by the caller. Each page is the view itself: it is
 * added to the container when shown, removed when paged out, and returned as the page key that
 * isViewFromObject matches by identity.
 */
package com.zaldevel.medias;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 大图浏览的ViewPager适配器，每页一个图片视图
 */
public class ImagePlayerAdapter extends PagerAdapter {

	private List<View> mPageViews;

	public ImagePlayerAdapter(List<View> pPageViews) {
		mPageViews = pPageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
